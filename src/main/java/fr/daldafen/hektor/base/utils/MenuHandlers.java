/*
 * Routes clicks from an activity's side menu, choosing the action from the clicked view's id.
 * Navigation rows start their target activity and finish the current one. The menu button asks the
 * activity to toggle its menu, and a section header shows or hides the menu items beside it.
 * Logout clears the stored credentials, the current user and the local database, broadcasts
 * ACTION_LOGOUT locally, then opens the login screen. Clicks on views with unlisted ids do
 * nothing.
 */
package fr.daldafen.hektor.base.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import fr.daldafen.hektor.AgendaActivity;
import fr.daldafen.hektor.BuyersListActivity;
import fr.daldafen.hektor.LoginActivity;
import fr.daldafen.hektor.MainMenuActivity;
import fr.daldafen.hektor.NewsfeedListActivity;
import fr.daldafen.hektor.PropertiesListActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.SellersListActivity;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.MenuAwareActivity;
import fr.daldafen.hektor.database.HektorDatabaseHelper;
import fr.daldafen.hektor.utils.Constants;
import fr.daldafen.hektor.views.MenuItemView;
import fr.daldafen.hektor.views.utils.ViewsUtils;

public class MenuHandlers implements View.OnClickListener {

	/** The activity. */
	private MenuAwareActivity activity;
	
    /**
     * Instantiates a new custom click listener.
     *
     * @param activity the activity
     */
    public MenuHandlers(MenuAwareActivity activity) {
        // The activity serves as the context for every intent and as the target of the menu,
        // credential and tablet calls.
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        Intent intent = null;
        int id = view.getId();
        
        switch(id) {
        
            // Toggle menu.
            case R.id.menuButton:
                activity.toggleMenu();
                break;
                
            // Go to main menu.
            case R.id.backButtonRow:
                intent = new Intent(activity, MainMenuActivity.class);
                activity.startActivity(intent);
                // Finishing right after starting keeps menu jumps from piling activities onto the
                // back stack. Every navigation row follows this pattern.
                activity.finish();
                break;
            // Go to my buyers.
            case R.id.myBuyersRow:
                intent = new Intent(activity, BuyersListActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            // Go to my ads.
            case R.id.adsListRow:
                intent = new Intent(activity, PropertiesListActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            // Go to newsfeed.
            case R.id.newsfeedRow:
            	// In tablet : go to main menu.
            	if(activity.isTablet()) {
                    // On tablets the destination is the main menu screen instead of the newsfeed
                    // list.
                    intent = new Intent(activity, MainMenuActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
            	}
            	// In smartphone : go to list.
            	else {
                    intent = new Intent(activity, NewsfeedListActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
            	}
                break;
            // Go to agenda.
            case R.id.agendaRow:
                intent = new Intent(activity, AgendaActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            // Go to my sellers.
            case R.id.mySellersRow:
                intent = new Intent(activity, SellersListActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            // Logout.
            case R.id.logoutRow:
                
                // Erase credentials.
                activity.deleteCredentials();

                // Erase current user.
                HektorApplication.setCurrentUser(null);
                
                // Erase data.
                HektorDatabaseHelper db = new HektorDatabaseHelper(activity);
                // Credentials, user and database are all cleared before the broadcast, so by the
                // time any receiver runs, the signed-out state is already in place.
                db.clear();
                
				// Notify all the other fragments the user is now 
                // disconnected. 
				Intent restartIntent = new Intent();
				restartIntent.setAction(Constants.ACTION_LOGOUT);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(restartIntent);

				// Launch login activity.
                intent = new Intent(activity, LoginActivity.class);
                // Unlike the navigation rows, this branch does not finish the current activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                
                break;
            // Toggle section.
            case R.id.header:
            	this.toggleSection(view);
                break;
        }
    }

    /**
     * Toggle section menu.
	 * @param view Section header button.
	 */
	private void toggleSection(View view) {
		ViewParent parent = view.getParent();
		// Only the header's direct siblings are toggled, and only those that are MenuItemView
		// instances; all other views keep their visibility.
		if(parent != null && parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)parent;
			int childCount = group.getChildCount();
			for(int index = 0; index < childCount; index++) {
				View child = group.getChildAt(index);
				if(child instanceof MenuItemView) {
					this.toggleVisibility(child);
				}
			}
			
		}
		
	}

	/**
	 * Toggle view visibility.
	 * @param child The view to show or hide.
	 */
	private void toggleVisibility(View child) {
		// Each item flips on its own, so a section with mixed visibility stays mixed, just
		// swapped. Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
		int visibility = child.getVisibility();
		if(visibility == View.VISIBLE) {
			ViewsUtils.fadeOut(child);
			child.setVisibility(View.GONE);
		}
		else {
			ViewsUtils.fadeIn(child);
			child.setVisibility(View.VISIBLE);
		}
	}
}
