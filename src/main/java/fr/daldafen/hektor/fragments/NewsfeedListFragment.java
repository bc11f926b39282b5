/*
 * Shows a paged newsfeed list, loading pages through the hosting DataAwareActivity and growing as
 * the user scrolls to the bottom. onViewCreated restores the page number and known external ids,
 * then onInit asks getNewsfeed for a page and registers this fragment under the returned request
 * id. onFinished collects the external ids in the cursor, decides whether more data exists,
 * refills the adapter from every row and shows the list. onScroll and onScrollStateChanged request
 * the next page when the end is visible, more data is known and no load is pending. The
 * notificationTypes map tells onStarted and onFinished whether to raise or dismiss the activity's
 * loading notification.
 */
package fr.daldafen.hektor.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.CustomizedNewsfeedArrayAdapter;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.LoadingNotificationTypes;
import fr.daldafen.hektor.fragments.utils.SendCommentListener;
import fr.daldafen.hektor.models.simplified.BasicNews;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NewsfeedListFragment extends ListFragment implements AdapterView.OnItemClickListener, ServiceListener,
Comparable<NewsfeedListFragment>, AbsListView.OnScrollListener, InitListener, View.OnClickListener {
	
	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	/**
	 * Bundle keys for the current page number and the set of already known external ids.
	 */
	private static final String STATE_CURRENT_PAGE = "current_page";
	private static final String STATE_CURRENT_IDS = "current_ids";
	
	private static final int INITIAL_PAGE = 0;
	private int currentPage = INITIAL_PAGE;
	
	/**
	 * External ids gathered from every result. They are sent with each page request and compared
	 * with the next cursor's size to set hasMoreData.
	 */
	private AbstractSet<String> ids = new HashSet<String>();	
	/**
	 * One loading-notification type per live request id; loadData removes the old id's entry
	 * whenever it replaces the request.
	 */
	private AbstractMap<String, LoadingNotificationTypes> notificationTypes = new ConcurrentHashMap<String, LoadingNotificationTypes>(8, 0.9f, 1);
	
	private SendCommentListener listener;

	public interface Callbacks {
		
		public void onItemSelected(String id);
		
		public void onLoadingNotificationRequested();
		
		public void onLoadingNotificationDismissed();
	}

	/**
	 * A no-op implementation used before attach and after detach, so callback calls never need a
	 * null check.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		
		@Override
		public void onItemSelected(String id) {
		}

		@Override
		public void onLoadingNotificationRequested() {
		}

		@Override
		public void onLoadingNotificationDismissed() {
		}
	};

	private Callbacks mCallbacks = sDummyCallbacks;
	private String dataRequestId = null;

	/**
	 * hasMoreData stays false until a result arrives, so no extra page is requested before the
	 * first load; isLoading blocks overlapping page requests.
	 */
	private boolean hasMoreData = false;
	private Boolean isLoading = false;	
	public String getDataRequestId() {
		return dataRequestId;
	}

	/**
	 * Moves the listener registration to the new id, resets paging and the known ids, and hides
	 * the list until onFinished. It does nothing without a DataAwareActivity and adds no
	 * notificationTypes entry for the new id.
	 */
	public void setDataRequestId(String dataRequestId) {
		
		FragmentActivity activity = getActivity();
		
		if(activity instanceof DataAwareActivity){
			
			DataAwareActivity dataContext = (DataAwareActivity)activity;
			
			if(getDataRequestId() != null){
				
				dataContext.removeForwardListener(getDataRequestId(), this);
			}		
			
			currentPage = INITIAL_PAGE;
			ids.clear();			
			
			this.dataRequestId = dataRequestId;
			
			setListShown(false);
			
			dataContext.addForwardListener(getDataRequestId(), this);
		}
	}

	private int mActivatedPosition = ListView.INVALID_POSITION;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = getListView();
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(0);
		
		// Restores position, page and known ids before onInit, so the first request after
		// recreation resumes the saved page with those ids.
		if (savedInstanceState != null) {
			
			if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
				setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
			}
			if (savedInstanceState.containsKey(STATE_CURRENT_PAGE)) {
				currentPage = savedInstanceState.getInt(STATE_CURRENT_PAGE);
			}
			if (savedInstanceState.containsKey(STATE_CURRENT_IDS)) {
				ArrayList<String> idsList = savedInstanceState.getStringArrayList(STATE_CURRENT_IDS);
				for (String id : idsList) {
					ids.add(id);
				}
			}
		}
		
		onInit();
	}	

	@Override
	public void onInit() {

		FragmentActivity activity = getActivity();
		if (activity instanceof DataAwareActivity) {
			
			loadData(activity);
		}		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host must implement Callbacks; attaching to any other activity fails at once.
		if (!(activity instanceof Callbacks)) {			
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
		if(activity instanceof SendCommentListener) {
			listener = (SendCommentListener) activity;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Reverting to the no-op callbacks stops item and loading events from reaching a detached
		// activity.
		mCallbacks = sDummyCallbacks;
		listener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}		
		outState.putInt(STATE_CURRENT_PAGE, currentPage);		
		// The ids are saved as a list copied from a HashSet, so their saved order is unspecified.
		outState.putStringArrayList(STATE_CURRENT_IDS, new ArrayList<String>(ids));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		FragmentActivity activity = getActivity();
		
		if(dataRequestId != null && activity instanceof DataAwareActivity){
			
			DataAwareActivity dataContext = (DataAwareActivity)activity;			
			dataContext.addForwardListener(dataRequestId, this);			
		}		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The known ids are kept across a pause, so a page requested after resuming carries the
		// previously loaded ids.
		
		FragmentActivity activity = getActivity();
		
		if(dataRequestId != null && activity instanceof DataAwareActivity){
			
			DataAwareActivity dataContext = (DataAwareActivity)activity;			
			dataContext.removeForwardListener(dataRequestId, this);			
		}
	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
	}

	private void setActivatedPosition(int position) {
		getListView().setSelection(position);
		mActivatedPosition = position;		
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

		// Items come from CustomizedNewsfeedArrayAdapter, whose objects are BasicNews, and only
		// the external id is passed on.
		BasicNews data = (BasicNews)listView.getItemAtPosition(position);
		String externalId = data.externalId;
		
		mCallbacks.onItemSelected(externalId);		
	}

	@Override
	public void onStarted(String requestId) {
		
		// Only requests made through loadData have an entry; a None type shows nothing, while the
		// Footer type from onScroll raises the notification.
		if (notificationTypes.containsKey(requestId)) {

			LoadingNotificationTypes notificationType = notificationTypes.get(requestId);
			
			if (!LoadingNotificationTypes.None.equals(notificationType) && mCallbacks != null) {

				mCallbacks.onLoadingNotificationRequested();
			}
		}
	}

	@Override
	public void onFinished(String requestId, Cursor cursor) {
		
		if(requestId.equals(dataRequestId)){
			
			if(cursor!=null) {
				// Compares before this cursor's ids are added. With 20 known ids and 30 rows, more
				// data is assumed; a later 30-row cursor after those ids were added gives false.
				hasMoreData = ids.size() < cursor.getCount();
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					int externalIdIndex = cursor.getColumnIndex("external_id");
					String externalId = cursor.getString(externalIdIndex);
					ids.add(externalId);
					cursor.moveToNext();
				}
				// The adapter is refilled with every row of this cursor rather than appended to.
				loadData(cursor);	
			}	
			// Reset even for a null cursor, so scrolling can trigger a new request.
			isLoading = false;
			if (notificationTypes.containsKey(requestId)) {

				LoadingNotificationTypes notificationType = notificationTypes.get(requestId);
				
				if (!LoadingNotificationTypes.None.equals(notificationType) && mCallbacks != null) {

					mCallbacks.onLoadingNotificationDismissed();
				}
			}
			setListShown(true);
		}
	}

	protected void loadData(Cursor cursor) {
		List<BasicNews> properties = new ArrayList<BasicNews>();
		int count = cursor.getCount();
		// An empty cursor gives an empty list, which still replaces the adapter contents.
		if(cursor.moveToFirst()) {
			
			for (int i=0; i < count; i++) {
				cursor.moveToPosition(i);
				BasicNews property = BasicNews.from(cursor);
				properties.add(property);
			}
		}		
		
		ListAdapter listAdapter = getListAdapter();
		
		// The existing adapter's backing list is cleared and refilled in place, then notified, so
		// the ListView keeps the same adapter.
		if(listAdapter !=null && listAdapter instanceof CustomizedNewsfeedArrayAdapter){
			
			CustomizedNewsfeedArrayAdapter adapter = (CustomizedNewsfeedArrayAdapter)listAdapter;
			List<BasicNews> objects = adapter.getObjects();
			objects.clear();
			objects.addAll(properties);
			adapter.notifyDataSetChanged();			
		}
		else{	
			
			// This fragment is passed as the adapter's listener, so comment buttons in rows reach
			// onClick.
			CustomizedNewsfeedArrayAdapter adapter = new CustomizedNewsfeedArrayAdapter(getActivity(), 0, 0, properties);
			adapter.setListener(this);
			setListAdapter(adapter);				
		}
	}
	
	@Override
	public int compareTo(NewsfeedListFragment another) {

		if (this.equals(another)) {
			return 0;
		}
		// Unequal fragments are ordered by identity hash, so two distinct fragments with the same
		// identity hash compare as 0.
		int thisHash = System.identityHashCode(this);
		int otherHash = System.identityHashCode(another);
		return thisHash < otherHash ? -1 : (thisHash == otherHash ? 0 : 1);
	}

	@Override
	public void onError(String requestId, StatusCodes error, String explanations) {
		
	}

	@Override
	public void onScroll(AbsListView list, int firstVisible, int visibleCount,
			int totalCount) {
		
		// True once the last visible row reaches the total: first 15 plus 5 visible against a
		// total of 20 gives 20 >= 20.
		boolean loadMore = firstVisible + visibleCount >= totalCount;
		
		synchronized (isLoading) {
			
			// The page counter advances only when a DataAwareActivity is present, and the request
			// carries the Footer notification type.
			if (loadMore && hasMoreData && !isLoading) {
				isLoading = true;	
				FragmentActivity activity = getActivity();
				
				if (activity instanceof DataAwareActivity) {
					currentPage++;
					loadData(activity, LoadingNotificationTypes.Footer);
				}
			}
		}	
	}

	@Override
	public void onScrollStateChanged(AbsListView list, int state) {
		
		// On idle the visible range is recomputed and passed to onScroll: first 10 and last 19
		// give 10 visible rows, so a load can start after a fling stops.
		if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int first = list.getFirstVisiblePosition();
			int last = list.getLastVisiblePosition();
			int visible = last - first + 1;
			int count = list.getCount();
			onScroll(list, first, visible, count);
		}
	}	
	
	@SuppressWarnings("null")
	protected void loadData(FragmentActivity activity) {
		loadData(activity, LoadingNotificationTypes.None);
	}
	
	@SuppressWarnings("null")
	protected void loadData(FragmentActivity activity, LoadingNotificationTypes loadingNotificationTypes) {

		DataAwareActivity dataContext = (DataAwareActivity) activity;
		
		// Only page 0 is requested with emptyState true.
		boolean emptyState = (currentPage==INITIAL_PAGE);
		
		// Drops the previous request's listener and notification entry so that only the newest id
		// reaches onFinished and onStarted.
		if (dataRequestId != null) {
			dataContext.removeForwardListener(dataRequestId, this);
			notificationTypes.remove(dataRequestId);
		}
		
		// The known ids are copied into a new list for the request, so later additions to the set
		// do not change it.
		dataRequestId = dataContext.getNewsfeed(currentPage, new ArrayList<String>(ids), emptyState);
		
		dataContext.addForwardListener(dataRequestId, this);
		notificationTypes.put(dataRequestId, loadingNotificationTypes);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.commentButton:
			// The clicked button's tag holds the event's external id, which is passed to the
			// comment listener when one is attached.
			String eventExternalId = (String)v.getTag();
			if(listener!=null){
				listener.onCommentRequested(eventExternalId);
			}		
			break;
		default:
			break;
		}
	}	
}
