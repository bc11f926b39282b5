/*
 * Shows one newsfeed item in a NewsfeedDetailsFragment declared in the layout, the item's external
 * id arriving as an intent extra. onCreate reads the id. onPostCreate hands it to the fragment,
 * starts its load and registers the fragment as an inherited init listener. Comment requests open
 * SendCommentFragment, the entered text goes through insertComment, and when that request finishes
 * init reloads the item.
 */
package fr.daldafen.hektor;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import fr.daldafen.hektor.base.MenuAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.NewsfeedDetailsFragment;
import fr.daldafen.hektor.fragments.SendCommentFragment;
import fr.daldafen.hektor.fragments.utils.SendCommentListener;

public class NewsfeedDetailsActivity extends MenuAwareActivity implements SendCommentListener {

	public static final String EVENT_EXTERNAL_ID_KEY = "event_external_id";
	/**
	 * Read only from the intent extras. It is saved in onSaveInstanceState, but onCreate does not
	 * read it back, so after recreation it comes again from the intent.
	 */
	private String eventExternalId;
	private String insertCommentRequestId;
	
	public NewsfeedDetailsActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
        setContentView(R.layout.activity_newsfeed_details);
        setHeaderTitle(R.string.newsfeed_label);
        // Missing extras or a missing key leave the id null. onPostCreate then skips
        // sendFragmentParams, and the fragment gets no id.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
        	if (extras.containsKey(EVENT_EXTERNAL_ID_KEY)){
        		eventExternalId = extras.getString(EVENT_EXTERNAL_ID_KEY);
        	}
        }
        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
		View menuButton = findViewById(R.id.menuButton);
		String screenType = getString(R.string.screen_type);
		// The menu button is tinted only on the "phone" screen type. The offline button is always
		// tinted.
		if ("phone".equals(screenType)){
			CustomizationUtils.addColorMask(menuButton, currentColor);
		}
		View offlineButton = findViewById(R.id.offlineButton);
		CustomizationUtils.addColorMask(offlineButton, currentColor);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EVENT_EXTERNAL_ID_KEY, eventExternalId);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Runs after onCreate, when the layout's fragment is attached. getFragment casts whatever
		// sits in newsfeed_details, so the layout must hold a NewsfeedDetailsFragment there.
		super.onPostCreate(savedInstanceState);	
    	NewsfeedDetailsFragment fragment = getFragment();
    	if (eventExternalId != null){
    		sendFragmentParams(fragment);
    	}
		if (fragment instanceof InitListener){
			// Registration lets the inherited init, called after a comment insert, reach the
			// fragment.
			addInitListener((InitListener)fragment);
		}		
	}

	/**
	 * Repeats the null check, so callers need not check first. It sets the id before onInit
	 * because the load depends on it.
	 */
	protected void sendFragmentParams(NewsfeedDetailsFragment fragment) {
		if (eventExternalId != null){
			fragment.setEventExternalId(eventExternalId);
			fragment.onInit();
		}
	}

	protected NewsfeedDetailsFragment getFragment() {
		NewsfeedDetailsFragment fragment = (NewsfeedDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.newsfeed_details);
		return fragment;
	}
	
	protected void loadContextMenuItems(Cursor data) {
	}

	@Override
	public void onCommentRequested(String eventExternalId) {
		SendCommentFragment commentFragment = new SendCommentFragment();
		commentFragment.setEventExternalId(eventExternalId);
		commentFragment.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onCommentEntered(String eventExternalId, String comment) {
		// The id is compared in onFinished below.
		insertCommentRequestId = insertComment(eventExternalId, comment);
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
		super.onFinished(requestId, data);
		// Once the comment is stored, the item reloads with its comments.
		if (requestId.equals(insertCommentRequestId)) {
			init();
		}
	}

}
