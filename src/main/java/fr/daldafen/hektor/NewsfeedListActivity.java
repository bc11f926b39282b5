/*
 * Standalone newsfeed screen. It hosts a NewsfeedListFragment from the layout and has a text box
 * for posting news. Pressing Done posts the text with insertNews and gives the request id to the
 * fragment so it can follow the insert; the delete button clears the box. Selecting an item opens
 * NewsfeedDetailsActivity with the item's id. Comments go through SendCommentFragment and
 * insertComment, and once an insert finishes the inherited init reloads the list. Loading
 * callbacks fade a loading row in and out.
 */
package fr.daldafen.hektor;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import fr.daldafen.hektor.base.MenuAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.NewsfeedListFragment;
import fr.daldafen.hektor.fragments.SendCommentFragment;
import fr.daldafen.hektor.fragments.utils.SendCommentListener;
import fr.daldafen.hektor.views.utils.ViewsUtils;

public class NewsfeedListActivity extends MenuAwareActivity implements NewsfeedListFragment.Callbacks, TextView.OnEditorActionListener, View.OnClickListener, SendCommentListener {

	/**
	 * Id of the last comment insert. Its result triggers init in onFinished.
	 */
	private String insertCommentRequestId;

	public NewsfeedListActivity() {
		super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
        setContentView(R.layout.activity_newsfeed_list);
        setHeaderTitle(R.string.newsfeed_label);		
		ColorStateList currentColor = CustomizationUtils.getCurrentColor();
		View menuButton = findViewById(R.id.menuButton);
		String screenType = getString(R.string.screen_type);
		if ("phone".equals(screenType)){
			CustomizationUtils.addColorMask(menuButton, currentColor);
		}
		View offlineButton = findViewById(R.id.offlineButton);
		CustomizationUtils.addColorMask(offlineButton, currentColor);
		// The comment box and delete button get no null check, so the layout must contain both.
		EditText comment = (EditText)findViewById(R.id.comment);
		comment.setOnEditorActionListener(this);
		View delete = findViewById(R.id.delete);
		delete.setOnClickListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Registering the fragment lets the inherited init reach it.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.newsfeed_list);
		if (fragment instanceof InitListener){
			addInitListener((InitListener)fragment);
		}
	}

	@Override
	public void onItemSelected(String id) {
		Intent intent = new Intent(this, NewsfeedDetailsActivity.class);
		intent.putExtra(NewsfeedDetailsActivity.EVENT_EXTERNAL_ID_KEY, id);
		startActivity(intent);
	}

	@Override
	public void onLoadingNotificationRequested() {
		// With no null check here, the layout must contain loadingRow.
		View loadingRow = findViewById(R.id.loadingRow);
		ViewsUtils.fadeIn(loadingRow);
	}

	@Override
	public void onLoadingNotificationDismissed() {
		View loadingRow = findViewById(R.id.loadingRow);
		ViewsUtils.fadeOut(loadingRow);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the Done action is handled. Other actions return false so the editor keeps its
		// default behaviour.
		if (actionId == EditorInfo.IME_ACTION_DONE){
			CharSequence text = v.getText();
			String comment = text.toString();
			// The text is posted as typed, even when empty, with source and link fields passed as
			// empty strings.
			String requestId = insertNews(comment, "", "", "");			
			// The cast assumes newsfeed_list holds a NewsfeedListFragment.
			NewsfeedListFragment fragment = (NewsfeedListFragment) getSupportFragmentManager().findFragmentById(R.id.newsfeed_list);
			fragment.setDataRequestId(requestId);
	        // Hides the keyboard and clears the box. Returning true tells the editor the action
	        // was consumed.
	        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			v.setText(null);
			handled = true;
		}
		return handled;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		case R.id.delete:
	        // Clears the box without posting anything.
	        EditText comment = (EditText) findViewById(R.id.comment);
	        comment.setText(null);
			break;
		}
	}

	@Override
	public void onCommentRequested(String eventExternalId) {
		SendCommentFragment commentFragment = new SendCommentFragment();
		commentFragment.setEventExternalId(eventExternalId);
		commentFragment.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onCommentEntered(String eventExternalId, String comment) {
		insertCommentRequestId = insertComment(eventExternalId, comment);
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
		super.onFinished(requestId, data);
		// Once the comment is stored, the list reloads to show the new count.
		if (requestId.equals(insertCommentRequestId)) {
			// init reloads every registered listener, including the list fragment from
			// onPostCreate.
			init();
		}
	}

}
