/*
 * Main menu hub. It wires the menu buttons to their activities and shows the current user's name,
 * photo and logo. On layouts that contain a newsfeed_list container, it hosts the newsfeed list,
 * the notifications list and newsfeed details as fragments that take turns in that one container.
 * On each resume it requests notifications through the inherited getNotifications, and onFinished
 * turns the result cursor into the notifications list and the counter badge. Item selection, the
 * back key and posting comments or news swap fragments and re-request data, while the stored
 * request ids tell the shared onFinished which request returned.
 */
package fr.daldafen.hektor;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.MenuAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.NewsfeedDetailsFragment;
import fr.daldafen.hektor.fragments.NewsfeedListFragment;
import fr.daldafen.hektor.fragments.NotificationsListFragment;
import fr.daldafen.hektor.fragments.SendCommentFragment;
import fr.daldafen.hektor.fragments.SendNewsFragment;
import fr.daldafen.hektor.fragments.utils.SendCommentListener;
import fr.daldafen.hektor.fragments.utils.SendNewsListener;
import fr.daldafen.hektor.models.Notification;
import fr.daldafen.hektor.models.Rights;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.ArrayList;
import java.util.List;

public class MainMenuActivity extends MenuAwareActivity implements View.OnClickListener, NewsfeedListFragment.Callbacks, SendCommentListener, SendNewsListener{

	/**
	 * Bundle key under which notificationsRequestId is saved across recreation.
	 */
	private static final String NOTIFICATIONS_REQEST_ID_KEY = "notifications_request_id";
	private static final String NEWSFEED_LIST_TAG = "newsfeed_list";
	private static final String NOTIFICATIONS_TAG = "notifications";
	/**
	 * Id of the latest notifications request, reset in onResume and whenever onBackPressed
	 * rebuilds the list.
	 */
	private String notificationsRequestId;
	/**
	 * Notifications from the last result. The list is rebuilt in onFinished, shrinks as items are
	 * opened, and is handed to NotificationsListFragment.
	 */
	private List<Notification> notifications = new ArrayList<Notification>();
	/**
	 * Id of the last comment insert. When its result arrives, the fragment in the container
	 * reloads.
	 */
	private String insertCommentRequestId;
	
	public MainMenuActivity() {
		super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base class can finish the activity during super.onCreate; processNoUser below calls
		// finish() when there is no user. Returning here skips all layout work.
		if (isFinishing()) {
			return;
		}
        setContentView(R.layout.activity_main_menu);
        TextView headerTitleView = (TextView)findViewById(R.id.headerTitle);
        if (headerTitleView != null)
        	headerTitleView.setText(R.string.newsfeed_header_title);
		// Only a layout with a newsfeed_list container hosts the list inline. Without it, selected
		// items open in NewsfeedDetailsActivity instead.
		View newsfeedList = findViewById(R.id.newsfeed_list);
		if (newsfeedList != null)
			initNewsfeedList();
		personalize();
		// onResume runs after this and replaces the restored id with that of a new request.
		if (savedInstanceState != null){
			if (savedInstanceState.containsKey(NOTIFICATIONS_REQEST_ID_KEY)){
				notificationsRequestId = savedInstanceState.getString(NOTIFICATIONS_REQEST_ID_KEY);
			}
		}
		// These four buttons get no null check, so every layout variant must contain them. The
		// buttons looked up after them are optional.
		View myProperties = findViewById(R.id.myProperties);
		myProperties.setOnClickListener(this);
		View agenda = findViewById(R.id.agenda);
		agenda.setOnClickListener(this);
		View myBuyers = findViewById(R.id.myBuyers);
		myBuyers.setOnClickListener(this);
		View mySellers = findViewById(R.id.mySellers);
		mySellers.setOnClickListener(this);
		View newsfeed = findViewById(R.id.newsfeed);
		if (newsfeed != null)
			newsfeed.setOnClickListener(this);
		View showNotifications = findViewById(R.id.showNotifications);
		if (showNotifications != null)
			showNotifications.setOnClickListener(this);
		View sendNews = findViewById(R.id.sendNews);
		if (sendNews != null)
			sendNews.setOnClickListener(this);
		// Reservations are offered only to users with the Protexa right.
		Rights rights = HektorApplication.getCurrentUser().getRights();
		if (rights != null && rights.getProtexa() != 0){
			View protexa = findViewById(R.id.protexa);
			protexa.setVisibility(View.VISIBLE);
			protexa.setOnClickListener(this);
		}
		
		ColorStateList currentColor = CustomizationUtils.getCurrentColor();
		View menuButton = findViewById(R.id.menuButton);
		if (menuButton != null){
			// The menu button is tinted only when the screen_type resource is "phone". The offline
			// button is tinted on any layout that has it.
			String screenType = getString(R.string.screen_type);
			if ("phone".equals(screenType)){
				CustomizationUtils.addColorMask(menuButton, currentColor);
			}
		}
		View offlineButton = findViewById(R.id.offlineButton);
		if (offlineButton != null){
			CustomizationUtils.addColorMask(offlineButton, currentColor);
		}
	}

	/**
	 * Shows the controls and adds the list fragment under NEWSFEED_LIST_TAG. If the container
	 * already holds a fragment, for instance one restored after recreation, it returns without
	 * adding a second one, and the new instance is simply dropped.
	 */
	protected void initNewsfeedList() {
		View controls = findViewById(R.id.controls);
		if (controls != null){
			controls.setVisibility(View.VISIBLE);
		}
		NewsfeedListFragment detailsFragment =  new NewsfeedListFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.findFragmentById(R.id.newsfeed_list) != null){
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.newsfeed_list, detailsFragment, NEWSFEED_LIST_TAG);
		transaction.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(NOTIFICATIONS_REQEST_ID_KEY, notificationsRequestId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts a fresh notifications request. The counter is hidden until onFinished
		// shows the new count, and INVISIBLE keeps its layout space meanwhile.
		notificationsRequestId = getNotifications();
		View notificationCounter = findViewById(R.id.notificationCounter);
		if (notificationCounter != null){
			notificationCounter.setVisibility(View.INVISIBLE);
		}
	}

	private void personalize() {
		User currentUser = HektorApplication.getCurrentUser();
		if (currentUser != null){
			processName(currentUser);
			processProfileImage(currentUser);
			processLogoImage(currentUser);
		}		
	}

	private void processLogoImage(User currentUser) {
		String logoUrl = currentUser.getLogoUrl();
		// A null or empty URL leaves the view as the layout set it. Otherwise image_background is
		// the library's default drawable for the view while the remote image loads.
		if (logoUrl != null && !"".equals(logoUrl)){
			ImageView logoView = (ImageView) findViewById(R.id.logoImage);
			UrlImageViewHelper.setUrlDrawable(logoView, logoUrl, R.drawable.image_background);
		}
	}

	private void processProfileImage(User currentUser) {
		String photoUrl = currentUser.getPhotoUrl();
		if (photoUrl != null && !"".equals(photoUrl)){
			ImageView currentProfileView = (ImageView) findViewById(R.id.currentProfileImage);
			UrlImageViewHelper.setUrlDrawable(currentProfileView, photoUrl, R.drawable.image_background);
		}
	}

	private void processName(User currentUser) {
		String name = PersonUtils.getFullName(currentUser);
		TextView fullnameView = (TextView) findViewById(R.id.fullname);
		if (fullnameView != null){
			fullnameView.setText(name);
		}
	}

	/**
	 * Navigation buttons start their activities, sendNews opens SendNewsFragment as a dialog, and
	 * showNotifications toggles the notifications list.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		case R.id.newsfeed:
			Intent intent = new Intent(this, NewsfeedListActivity.class);
			startActivity(intent);
			break;
		case R.id.agenda:
			intent = new Intent(this, AgendaActivity.class);
			startActivity(intent);
			break;
		case R.id.myProperties:
			intent = new Intent(this, PropertiesListActivity.class);
			startActivity(intent);
			break;
		case R.id.myBuyers:
			intent = new Intent(this, BuyersListActivity.class);
			startActivity(intent);
			break;
		case R.id.mySellers:
			intent = new Intent(this, SellersListActivity.class);
			startActivity(intent);
			break;
		case R.id.protexa:
			intent = new Intent(this, ProtexaActivity.class);
			startActivity(intent);
			break;
		case R.id.sendNews:
			SendNewsFragment newsFragment =  new SendNewsFragment();
        	FragmentManager fragmentManager2 = getSupportFragmentManager();
        	newsFragment.show(fragmentManager2, null);
			break;
		// Works as a toggle. If the notifications list is showing, popping its back-stack entry
		// returns to the fragment underneath. Otherwise the list is added on top with a back-stack
		// entry, but only when there is at least one notification; with none, the click does
		// nothing.
		case R.id.showNotifications:
			fragmentManager2 = getSupportFragmentManager();
			Fragment fragment = fragmentManager2.findFragmentById(R.id.newsfeed_list);
			if (fragment instanceof NotificationsListFragment){
				fragmentManager2.popBackStack();
			}
			else{
				if (!CollectionUtils.isEmpty(notifications)){
					NotificationsListFragment detailsFragment =  new NotificationsListFragment();
					detailsFragment.setNotifications(notifications);
					FragmentTransaction transaction = fragmentManager2.beginTransaction();
					transaction.add(R.id.newsfeed_list, detailsFragment, NOTIFICATIONS_TAG);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
			break;
		}
	}
	
    @Override
    protected void processNoUser() {
		// Called when there is no current user: it goes up to SplashActivity and finishes, which
		// the isFinishing check in onCreate relies on.
		Intent upIntent = new Intent(this, SplashActivity.class);
		NavUtils.navigateUpTo(this, upIntent);
		finish();
    }	
    
	@Override
	public void onFinished(String requestId, Cursor data) {
		super.onFinished(requestId, data);
		// For a notifications result, the badge shows the row count: 3 rows show "3", and 0 rows
		// hide the counter with GONE.
		if (requestId.equals(notificationsRequestId)){
			TextView notificationCounter = (TextView) findViewById(R.id.notificationCounter);
			if (notificationCounter != null){
				int count = data.getCount();
				if (count > 0){
					notificationCounter.setText(Integer.toString(count));
					notificationCounter.setVisibility(View.VISIBLE);
				}
				else{
					notificationCounter.setVisibility(View.GONE);
				}
			}
			// The list is only rebuilt when the counter view exists. On layouts without it the
			// list stays empty, so showNotifications adds nothing there.
			if (notificationCounter != null){
				notifications.clear();
				// Each row becomes a Notification. moveToNext followed by the isAfterLast test
				// ends the loop after the last row.
				if (data.moveToFirst()){
					do{
						Notification notification = Notification.from(data);
						notifications.add(notification);
						data.moveToNext();
					}
					while (!data.isAfterLast());
				}
			}
		}
		else if (requestId.equals(insertCommentRequestId)){		
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.newsfeed_list);
			if (fragment != null && fragment instanceof InitListener){
				((InitListener)fragment).onInit();				
			}
		}
	}

	@Override
	public void onItemSelected(String id) {
		// Two-pane layout: details replace the list in the same container. Without the container,
		// the else branch opens a separate details activity.
		View newsfeedList = findViewById(R.id.newsfeed_list);
		if (newsfeedList != null){
			View controls = findViewById(R.id.controls);
			if (controls != null){
				controls.setVisibility(View.GONE);
			}
			NewsfeedDetailsFragment detailsFragment =  new NewsfeedDetailsFragment();
			detailsFragment.setEventExternalId(id);
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment listFragment = fragmentManager.findFragmentByTag(NEWSFEED_LIST_TAG);
			Fragment notificationsFragment = fragmentManager.findFragmentByTag(NOTIFICATIONS_TAG);
			// The list is removed in its own transaction with no back-stack entry. It runs at once
			// through executePendingTransactions, so the container is cleared before the
			// notifications entry is popped. Back therefore cannot restore the list; onBackPressed
			// rebuilds it instead.
			FragmentTransaction cleanUpTransaction = fragmentManager.beginTransaction();
			if (listFragment != null){
				cleanUpTransaction.remove(listFragment);
			}			
			cleanUpTransaction.commit();
			fragmentManager.executePendingTransactions();
			if (notificationsFragment != null){
				fragmentManager.popBackStack();
			}
			// The details fragment gets a back-stack entry, so back removes it and leaves the
			// container empty.
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.newsfeed_list, detailsFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			// Opening an item counts as reading its notification. The loop keeps the last entry
			// with a matching external id and removes only that one. The counter is then
			// recounted: 3 becomes 2, and 1 becomes hidden.
			if (!CollectionUtils.isEmpty(notifications)){
				Notification selected = null;
				for (Notification notification: notifications){
					if (id.equals(notification.getExternalId())){
						selected = notification;
					}
				}
				if (selected != null){
					notifications.remove(selected);
				}
				TextView notificationCounter = (TextView) findViewById(R.id.notificationCounter);
				if (notificationCounter != null){
					int count = notifications.size();
					if (count > 0){
						notificationCounter.setText(Integer.toString(count));
						notificationCounter.setVisibility(View.VISIBLE);
					}
					else{
						notificationCounter.setVisibility(View.GONE);
					}
				}
			}
		}		
		else{
			Intent intent = new Intent(this, NewsfeedDetailsActivity.class);
			intent.putExtra(NewsfeedDetailsActivity.EVENT_EXTERNAL_ID_KEY, id);
			startActivity(intent);
		}
	}

	@Override
	public void onLoadingNotificationRequested() {
		View loadingRow = findViewById(R.id.loadingRow);
		if (loadingRow != null){
			ViewsUtils.fadeIn(loadingRow);
		}
	}

	@Override
	public void onLoadingNotificationDismissed() {
		View loadingRow = findViewById(R.id.loadingRow);
		if (loadingRow != null){
			ViewsUtils.fadeOut(loadingRow);
		}
	}

	@Override
	public void onNewsRequested() {
	}

	/**
	 * super.onBackPressed pops first. If that leaves the container empty, for instance after
	 * closing the details, the list is recreated and notifications are requested again.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		View newsfeedList = findViewById(R.id.newsfeed_list);
		if (newsfeedList != null){
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = fragmentManager.findFragmentById(R.id.newsfeed_list);
			if (fragment == null){
				initNewsfeedList();
				notificationsRequestId = getNotifications();					
			}				
		}
	}

	@Override
	public void onCommentEntered(String eventExternalId, String comment) {
		// The result is recognised in onFinished through this id.
		insertCommentRequestId = insertComment(eventExternalId, comment);
	}

	@Override
	public void onCommentRequested(String eventExternalId) {
		SendCommentFragment commentFragment =  new SendCommentFragment();
		commentFragment.setEventExternalId(eventExternalId);
    	FragmentManager fragmentManager = getSupportFragmentManager();
    	commentFragment.show(fragmentManager, null);
	}	
	
	@Override
	public void onNewsEntered(String comment, String source, String linkedObjectType, String linkedObjectId) {
		// The insert request id goes to the list fragment only when the list is showing. With
		// details or notifications in the container, the id is not passed on.
		String requestId = insertNews(comment, source, linkedObjectType, linkedObjectId);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.newsfeed_list);
		if (fragment instanceof NewsfeedListFragment){
			((NewsfeedListFragment)fragment).setDataRequestId(requestId);
		}
	}	
	
}
