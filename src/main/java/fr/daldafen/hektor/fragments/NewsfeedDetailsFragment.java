/*
 * Shows one news item's header and its comments, fetching both through the hosting
 * DataAwareActivity and matching each result to a stored request id. onViewCreated calls onInit,
 * and loadData then requests the news and the comments and registers this fragment for both
 * results. onStarted, onFinished and onError route each callback by comparing its id with the
 * stored ones, then drive processNews, processComments or the progress and list visibility. The
 * request ids, eventExternalId and the all flag go into the saved state, and listeners are
 * registered in onResume and removed in onPause. Posting a comment starts an insert request, and
 * when it finishes, onInit reloads everything.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.CommentsCursorAdapter;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.LoadingNotificationTypes;
import fr.daldafen.hektor.fragments.utils.SendCommentListener;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.viewbinders.CommentBinder;
import fr.daldafen.hektor.viewbinders.NewsfeedBinder;
import fr.daldafen.hektor.views.utils.ViewsUtils;
import fr.daldafen.services.utils.http.StatusCodes;

public class NewsfeedDetailsFragment extends Fragment implements ServiceListener, Comparable<NewsfeedDetailsFragment>, InitListener, View.OnClickListener {
	
	/**
	 * Bundle keys under which onSaveInstanceState writes the fields below and onActivityCreated
	 * reads them back.
	 */
	private static final String STATE_COMMENTS_REQUEST_ID = "comments_request_id";	
	private static final String STATE_NEWS_REQUEST_ID = "news_request_id";
	private static final String STATE_INSERT_REQUEST_ID = "insert_request_id";	
	private static final String STATE_EVENT_EXTERNAL_ID = "event_external_id";
	private static final String STATE_ALL = "all";
	/**
	 * Set in onResume only when the activity implements SendCommentListener and cleared in
	 * onPause, so comment-button clicks while paused are dropped.
	 */
	private SendCommentListener listener;
	
	/**
	 * Null until a request is made; onFinished, onStarted and onError compare incoming ids against
	 * these three to decide what a result means.
	 */
	private String commentsRequestId = null;
	private String newsRequestId = null;
	private String insertCommentRequestId = null;
	private String eventExternalId;
	
	/**
	 * "1" requests every comment and keeps the show-all button hidden; any other value, including
	 * the default "0", is passed to getComment unchanged.
	 */
	private String all = "0";	
	public String getEventExternalId() {
		return eventExternalId;
	}
	public void setEventExternalId(String eventExternalId) {
		this.eventExternalId = eventExternalId;
	}
	public String getAll() {
		return all;
	}
	public void setAll(String all) {
		this.all = all;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.newsfeed_details, null);		
		
		ListView comments = (ListView) view.findViewById(R.id.comments);
		comments.setDividerHeight(0);
				
		View showAllButton = view.findViewById(R.id.showAllButton);		
		showAllButton.setOnClickListener(this);

		// Optional in the layout; the null check keeps layouts without an inline comment box
		// working.
		View createCommentButton = view.findViewById(R.id.createCommentButton); 
		if(createCommentButton != null){
			createCommentButton.setOnClickListener(this);
		}		
		return view;
	}	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Each value is restored only if its key was saved, so a missing key leaves the current
		// field value in place.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(STATE_EVENT_EXTERNAL_ID)) {
				setEventExternalId(savedInstanceState.getString(STATE_EVENT_EXTERNAL_ID));
			}
			if (savedInstanceState.containsKey(STATE_ALL)) {
				setAll(savedInstanceState.getString(STATE_ALL));
			}
			if (savedInstanceState.containsKey(STATE_COMMENTS_REQUEST_ID)) {
				commentsRequestId = savedInstanceState.getString(STATE_COMMENTS_REQUEST_ID);
			}
			if (savedInstanceState.containsKey(STATE_NEWS_REQUEST_ID)) {
				newsRequestId = savedInstanceState.getString(STATE_NEWS_REQUEST_ID);
			}
			if (savedInstanceState.containsKey(STATE_INSERT_REQUEST_ID)) {
				insertCommentRequestId = savedInstanceState.getString(STATE_INSERT_REQUEST_ID);
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);	
		
		View commentButton = view.findViewById(R.id.commentButton);
		if(commentButton != null){
			commentButton.setOnClickListener(this);
		}
		
		// Loading starts only once the view exists, because processNews and processComments write
		// into getView().
		onInit();
	}
	
	/**
	 * Returns null before the view is created or after it is destroyed; getListAdapter and
	 * setListAdapter rely on that null to do nothing.
	 */
	protected ListView getListView() {

		ListView list = null;

		View view = getView();
		if (view != null) {
			
			list = (ListView) view.findViewById(R.id.comments);
		}

		return list;
	}
	
	protected ListAdapter getListAdapter() {
		
		ListAdapter adapter = null;		
		ListView list = getListView();
		
		if(list != null) {
			
			adapter = list.getAdapter();
		}
		
		return adapter;
	}
	
	protected void setListAdapter(ListAdapter adapter){
		
		ListView list = getListView();
		if(list != null){
			
			list.setAdapter(adapter);
		}
	}
	
	@Override
	public void onInit() {

		FragmentActivity activity = getActivity();
		// Without a DataAwareActivity host nothing is requested and the fragment stays empty.
		if (activity instanceof DataAwareActivity) {
			
			loadData(activity);
		}		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString(STATE_EVENT_EXTERNAL_ID, getEventExternalId());
		outState.putString(STATE_ALL, getAll());
		outState.putString(STATE_COMMENTS_REQUEST_ID, commentsRequestId);
		outState.putString(STATE_NEWS_REQUEST_ID, newsRequestId);
		outState.putString(STATE_INSERT_REQUEST_ID, insertCommentRequestId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		FragmentActivity activity = getActivity();

		// onPause removed these registrations, so each pending request id is registered again,
		// including ids restored from the saved state.
		if (commentsRequestId != null && activity instanceof DataAwareActivity) {

			DataAwareActivity dataContext = (DataAwareActivity) activity;
			dataContext.addForwardListener(commentsRequestId, this);
		}
		if (newsRequestId != null && activity instanceof DataAwareActivity) {

			DataAwareActivity dataContext = (DataAwareActivity) activity;
			dataContext.addForwardListener(newsRequestId, this);
		}
		if (insertCommentRequestId != null && activity instanceof DataAwareActivity) {

			DataAwareActivity dataContext = (DataAwareActivity) activity;
			dataContext.addForwardListener(insertCommentRequestId, this);
		}
		if(activity instanceof SendCommentListener){
			listener = (SendCommentListener)activity;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		FragmentActivity activity = getActivity();

		if (commentsRequestId != null && activity instanceof DataAwareActivity) {

			DataAwareActivity dataContext = (DataAwareActivity) activity;
			dataContext.removeForwardListener(commentsRequestId, this);
		}
		if (newsRequestId != null && activity instanceof DataAwareActivity) {

			DataAwareActivity dataContext = (DataAwareActivity) activity;
			dataContext.removeForwardListener(newsRequestId, this);
		}
		if (insertCommentRequestId != null && activity instanceof DataAwareActivity) {

			DataAwareActivity dataContext = (DataAwareActivity) activity;
			dataContext.removeForwardListener(insertCommentRequestId, this);
		}
		listener = null;
	}
	
	public void setActivateOnItemClick(boolean activateOnItemClick) {
	}
	
	@Override
	public void onStarted(String requestId) {
		
		// Only the comments and insert requests switch to the progress state; a news request
		// leaves the comment list as it is.
		if (requestId.equals(commentsRequestId) || requestId.equals(insertCommentRequestId)) {
			
			View view = getView();
			
			if (view != null) {
				
				View progress = view.findViewById(R.id.progress);
				View showAllButton = view.findViewById(R.id.showAllButton);
				View comments = view.findViewById(R.id.comments);
				
				// processComments later hides progress and shows the list again, while the
				// show-all button is restored only by processNews.
				progress.setVisibility(View.VISIBLE);
				showAllButton.setVisibility(View.GONE);
				comments.setVisibility(View.GONE);
		    }
		}
	}

	@Override
	public void onFinished(String requestId, Cursor data) {

		// requestId must be non-null here; an id matching none of the three stored ids is ignored.
		if (requestId.equals(commentsRequestId)) {

			processComments(data);
		}
		else if (requestId.equals(newsRequestId)) {

			processNews(data);		
		}
		else if (requestId.equals(insertCommentRequestId)){
			
			// A finished insert reloads both news and comments, so the header count and the list
			// reflect the new comment.
			onInit();
		}		
	}
	
	protected void processComments(Cursor data) {
		
		// A null cursor changes nothing, so the progress view stays visible.
		if (data != null) {
			
			ListAdapter prev = getListAdapter();
			
			// The first result builds the adapter, mapping the five cursor columns to the five row
			// views by position; later results swap their cursor into the same adapter.
			if (prev == null) {				
				
				String[] from = { "date", "n_last_name", "photo_url", "text", "source" };
				int[] to = { R.id.date, R.id.name, R.id.profile, R.id.content, R.id.source };
				
				SimpleCursorAdapter adapter = new CommentsCursorAdapter(getActivity(), 0, data, from, to, 0);
				adapter.setViewBinder(new CommentBinder());

				setListAdapter(adapter);
			}
			else {
				
				// The cast holds because the only adapter ever set on this list is the
				// CommentsCursorAdapter created above.
				SimpleCursorAdapter adapter = (SimpleCursorAdapter)prev;
				adapter.swapCursor(data);				
			}
			
			View view = getView();
			
			if (view != null) {
			
				View progress = view.findViewById(R.id.progress);
				View comments = view.findViewById(R.id.comments);
	
				progress.setVisibility(View.GONE);
				comments.setVisibility(View.VISIBLE);
			}
		}
	}
	protected void processNews(Cursor data) {

		// Only the first row is read; an empty or null cursor leaves the header untouched.
		if (data != null && data.moveToFirst()) {
			
			View view = getView();
			if (view != null) {
				
				ViewGroup container = (ViewGroup) view.findViewById(R.id.header);
				
				int imgIndex = data.getColumnIndex("user_image");
				int authorIndex = data.getColumnIndex("user_name");
				int contentIndex = data.getColumnIndex("comments");
				int dateIndex = data.getColumnIndex("content_date");
				int titleIndex = data.getColumnIndex("head_title");
				
				int layoutIndex = data.getColumnIndex("layout_type");
				int countCommentsIndex = data.getColumnIndex("comments_count");

				String image = data.getString(imgIndex);
				data.getString(authorIndex);
				String content = data.getString(contentIndex);
				// Holds the comment count. With 5, the button shows the show_all_comments string
				// filled with "5"; with 3 or fewer, it is hidden.
				int text = data.getInt(countCommentsIndex);				

				Button showAllButton = (Button) view.findViewById(R.id.showAllButton);
				if (3 < text) {
					String allComments = getResources().getString(R.string.show_all_comments, Integer.toString(text));
					showAllButton.setText(allComments);
					showAllButton.setVisibility(View.VISIBLE);
				}else{
					showAllButton.setVisibility(View.GONE);
				}
				
				// Once all is "1" the button stays hidden whatever the count, since every comment
				// is already requested.
				if("1".equals(all)){
					showAllButton.setVisibility(View.GONE);
				}				
				
				// The "comments" column is shown as the count only when it is all digits;
				// otherwise "0" is displayed.
				String commentsCount = TextUtils.isDigitsOnly(content) ? content : "0";
				String date = data.getString(dateIndex);
				String title = data.getString(titleIndex);
				
				String layout = data.getString(layoutIndex);
				
				// Rebuilds the R.id.content area from this same cursor row before the header's
				// image and text fields are filled.
				processNewsfeedContent(data,view, container, layout);

				// A layout without a profile view simply skips the image load.
				ImageView imageView = (ImageView) container.findViewById(R.id.profile);				
				if (imageView != null) {
					
					UrlImageViewHelper.setUrlDrawable(imageView, image);
				}
				
				ViewsUtils.setText(container, R.id.commentsCount, commentsCount);
				ViewsUtils.setText(container, R.id.date, date);
				ViewsUtils.setText(container, R.id.title, title);
			}
		}
	}

	/**
	 * Clears the content area, then lets a nested NewsfeedBinder fill it from the row's
	 * layout_type column.
	 */
	protected void processNewsfeedContent(Cursor data, View view, ViewGroup container, String layout) {
		ViewGroup detailsContainer = (ViewGroup)view.findViewById(R.id.content);
		detailsContainer.removeAllViews();
		
		NewsfeedBinder newsfeedBinder = new NewsfeedBinder(this);
		newsfeedBinder.setNested(true);
 		newsfeedBinder.setViewValue(detailsContainer, data, data.getColumnIndex("layout_type"));
	}
	
	@Override
	public int compareTo(NewsfeedDetailsFragment another) {
			
		// Returns 0 only for an equal fragment and 1 for anything else.
		return equals(another) ? 0 : 1;
	}

	@Override
	public void onError(String requestId, StatusCodes error, String explanations) {

		// News, comments and insert request failures end the progress state. Offline and Online
		// statuses are ignored here.
		if (requestId != null && (requestId.equals(newsRequestId) || requestId.equals(commentsRequestId) || requestId.equals(insertCommentRequestId)) && !StatusCodes.Offline.equals(error) && !StatusCodes.Online.equals(error)) {

			// Ends the progress state and shows the scroller; the comment list is made visible
			// again unless the failure came from the news request.
			View container = getView();
			
			if (container != null) {
			
				View progress = container.findViewById(R.id.progress);				
				View list = container.findViewById(R.id.scroller);
								
				progress.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				if (!requestId.equals(newsRequestId)) {
					container.findViewById(R.id.comments).setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@SuppressWarnings("null")
	protected void loadData(FragmentActivity activity) {
		loadData(activity, LoadingNotificationTypes.None);
	}
	
	@SuppressWarnings("null")
	protected void loadData(FragmentActivity activity, LoadingNotificationTypes loadingNotificationTypes) {
		
		// With an empty event id nothing is requested and the stored request ids keep their old
		// values.
		if(!StringUtils.isEmpty(eventExternalId)){

			// The cast relies on callers such as onInit having checked that the activity is a
			// DataAwareActivity.
			DataAwareActivity dataContext = (DataAwareActivity) activity;	
	
			// Each new id replaces the stored one, so results for earlier ids no longer match in
			// onFinished.
			newsRequestId = dataContext.getNewsById(eventExternalId, true);
			dataContext.addForwardListener(newsRequestId, this);
			
			commentsRequestId = dataContext.getComment(eventExternalId, all, false);
			dataContext.addForwardListener(commentsRequestId, this);			
			// The list hides at once: a comment inserted through the dialog shares the comments
			// loader, whose restart closes the cursor the list holds until this result replaces it.
			onStarted(commentsRequestId);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.showAllButton:
			// Sets the flag before reloading, so the new comments request asks for every comment
			// and processNews keeps the button hidden.
			all = "1";
			onInit();
			break;
		case R.id.commentButton:
			if(listener!=null){
				listener.onCommentRequested(eventExternalId);
			}		
			break;
		// Blank input is ignored. Otherwise the text is sent as an insert request, the field is
		// cleared and the keyboard is hidden; the finished insert then triggers a reload through
		// onFinished.
		case R.id.createCommentButton:
			FragmentActivity activity = getActivity();
			if(activity instanceof DataAwareActivity){
				DataAwareActivity dataContext = (DataAwareActivity)activity;
			
			
			View view = getView();
			if(view != null){
				EditText input = (EditText)view.findViewById(R.id.input);
				String text = input.getText().toString();
				if(!StringUtils.isEmpty(text)){
					insertCommentRequestId = dataContext.insertComment(eventExternalId, text);
					dataContext.addForwardListener(insertCommentRequestId, this);
					input.setText("");
					InputMethodManager imm = (InputMethodManager)dataContext.getSystemService(
						      Context.INPUT_METHOD_SERVICE);
						// Closes the soft keyboard attached to the input's window once the comment
						// is sent.
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}
			}
			}
			break;
		default:
			break;
		}		
	}
}
