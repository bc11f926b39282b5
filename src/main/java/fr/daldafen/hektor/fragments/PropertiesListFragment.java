/*
 * A property list filled through the hosting DataAwareActivity. onInit reads the params bundle and
 * starts one request: a text search when "query" is non-empty, otherwise a nearby search when both
 * latitude and longitude are set, otherwise a filtered listing when an offer id is set. It keeps
 * the returned request id and registers as the forward listener for it. onFinished accepts only
 * that id, rebuilds the adapter from the cursor and sets hasData. The id and hasData are saved and
 * restored; the listener is removed on every pause and registered again on resume only while no
 * data has arrived.
 */
package fr.daldafen.hektor.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.CustomizedPropertiesArrayAdapter;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.fragments.utils.ManagableListFragment;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ListViewUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class PropertiesListFragment extends ManagableListFragment implements AdapterView.OnItemClickListener, ServiceListener,
		Comparable<PropertiesListFragment> {

	private static final String DATA_REQUEST_ID_KEY = "data_request_id";
	/**
	 * These are the params keys onInit reads; a missing key leaves that filter null.
	 */
	public static final String TYPE_KEY = "type";
	public static final String STATE_KEY = "state";
	public static final String SHARED_KEY = "shared";
	public static final String STATUS_KEY = "status";
	public static final String MIN_PRICE_KEY = "min_price";
	public static final String MAX_PRICE_KEY = "max_price";
	public static final String MIN_SURFACE_KEY = "min_surface";
	public static final String MAX_SURFACE_KEY = "max_surface";
	public static final String CITIES_KEY = "cities";
	public static final String LATITUDE_KEY = "latitude";
	public static final String LONGITUDE_KEY = "longitude";
	public static final String USER_ID_KEY = "user_id";
	public static final String NETWORK_KEY = "network";
	public static final String OFFER_ID_KEY = "offer_id";
	/**
	 * Saved so that a recreated fragment that already showed results does not start listening
	 * again.
	 */
	private static final String HAS_DATA_KEY = "has_data";

	public String getDataRequestId() {
		return dataRequestId;
	}

	public void setDataRequestId(String dataRequestId) {
		this.dataRequestId = dataRequestId;
	}

	private String dataRequestId = null;
	private boolean hasData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(HAS_DATA_KEY)) {
				hasData = savedInstanceState.getBoolean(HAS_DATA_KEY);
			}
			if (savedInstanceState.containsKey(DATA_REQUEST_ID_KEY)) {
				setDataRequestId(savedInstanceState.getString(DATA_REQUEST_ID_KEY));
				// onAttach has already run here, so getActivity is set and a pending request can
				// be listened to again after recreation.
				resumeListening();
			}

		}
	}

	public void resumeListening() {
		FragmentActivity activity = getActivity();

		// Listening restarts only for a known request with no result yet. Id "r1" with hasData
		// false registers, and the same id with hasData true does not.
		if (getDataRequestId() != null && activity != null && !hasData) {
			if (activity instanceof DataAwareActivity) {
				DataAwareActivity dataContext = (DataAwareActivity) activity;
				dataContext.addForwardListener(getDataRequestId(), this);
			}
		}
	}

	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/**
	 * Holds the no-op callbacks whenever the fragment is not attached, so calls made then do
	 * nothing.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * -1 matches ListView.INVALID_POSITION, which onSaveInstanceState checks before saving.
	 */
	private int mActivatedPosition = -1;

	public static interface Callbacks {

		public void onItemSelected(int position, Cursor data);

		public void onItemSelected(int position, Property property);

		public void onPropertiesLoaded(Cursor data);

	}

	private static Callbacks sDummyCallbacks = new Callbacks() {

		@Override
		public void onPropertiesLoaded(Cursor data) {

		}

		@Override
		public void onItemSelected(int position, Cursor data) {

		}

		@Override
		public void onItemSelected(int position, Property property) {

		}
	};

	public PropertiesListFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			// Safe here because the list view already exists when onActivityCreated runs.
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = getListView();
		ListViewUtils.setSmallDivider(getActivity(), listView);
		listView.setOnItemClickListener(this);
		// This text is shown when the adapter has no rows.
		String emptyLabel = getString(R.string.no_properties);
		setEmptyText(emptyLabel);
		
	}

	/**
	 * Later branches are reached only when earlier ones do not apply. A bundle with query "flat"
	 * and coordinates runs only the text search, and coordinates without a query run the nearby
	 * search even if an offer id is set.
	 */
	public void onInit() {

		FragmentActivity activity = getActivity();
		if (activity instanceof DataAwareActivity) {
			DataAwareActivity dataContext = (DataAwareActivity) activity;

			String offerId = null;
			String type = null;
			String state = null;
			String shared = null;
			String status = null;
			String minPrice = null;
			String maxPrice = null;
			String minSurface = null;
			String maxSurface = null;
			String cities = null;
			String latitude = null;
			String longitude = null;
			String userId = null;
			String network = null;
			String orderParamName = null;
			String orderWay = null;

			if (params != null) {
				if (params.containsKey("query")) {
					String query = params.getString("query");
					if (!StringUtils.isEmpty(query)) {
						// Cleared before each new request so resumeListening will register for the
						// new id after a pause.
						hasData = false;
						setDataRequestId(dataContext.searchProperties(query, "1"));
						dataContext.addForwardListener(getDataRequestId(), this);
						return;
					}
				}

				if (params.containsKey(OFFER_ID_KEY)) {
					offerId = params.getString(OFFER_ID_KEY);
				}

				if (params.containsKey(LATITUDE_KEY)) {
					latitude = params.getString(LATITUDE_KEY);
				}
				if (params.containsKey(LONGITUDE_KEY)) {
					longitude = params.getString(LONGITUDE_KEY);
				}
				// Both coordinates must be non-empty; the offer id may still be null for the
				// nearby search.
				if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
					hasData = false;
					setDataRequestId(dataContext.searchNearbyProperties(offerId, latitude, longitude,
							null));
					dataContext.addForwardListener(getDataRequestId(), this);
					return;
				}
				if (params.containsKey(TYPE_KEY)) {
					type = params.getString(TYPE_KEY);
				}
				if (params.containsKey(STATE_KEY)) {
					state = params.getString(STATE_KEY);
				}
				if (params.containsKey(SHARED_KEY)) {
					shared = params.getString(SHARED_KEY);
				}
				if (params.containsKey(STATUS_KEY)) {
					status = params.getString(STATUS_KEY);
				}
				if (params.containsKey(MIN_PRICE_KEY)) {
					minPrice = params.getString(MIN_PRICE_KEY);
				}
				if (params.containsKey(MAX_PRICE_KEY)) {
					maxPrice = params.getString(MAX_PRICE_KEY);
				}
				if (params.containsKey(MIN_SURFACE_KEY)) {
					minSurface = params.getString(MIN_SURFACE_KEY);
				}
				if (params.containsKey(MAX_SURFACE_KEY)) {
					maxSurface = params.getString(MAX_SURFACE_KEY);
				}
				if (params.containsKey(CITIES_KEY)) {
					cities = params.getString(CITIES_KEY);
				}
				if (params.containsKey(USER_ID_KEY)) {
					userId = params.getString(USER_ID_KEY);
				}
				if (params.containsKey(NETWORK_KEY)) {
					network = params.getString(NETWORK_KEY);
				}
				if (params.containsKey("order_param_name")) {
					orderParamName = params.getString("order_param_name");
				}
				if (params.containsKey("order_way")) {
					orderWay = params.getString("order_way");
				}
			}

			// Without an offer id no listing request starts, and the list keeps whatever it showed
			// before.
			if (!StringUtils.isEmpty(offerId)) {
				hasData = false;
				setDataRequestId(dataContext.getProperties(offerId, type, state, shared, status,
						orderParamName, orderWay, minPrice, maxPrice, minSurface, maxSurface, cities, userId, network,
						true));
				dataContext.addForwardListener(getDataRequestId(), this);
			}
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			// Thrown from onAttach, so a host that does not implement Callbacks fails as soon as
			// the fragment attaches.
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a real position is saved, so onActivityCreated restores a selection only when one
		// was made.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
		// The id is written even when null. onCreate then restores null, and resumeListening skips
		// it.
		outState.putString(DATA_REQUEST_ID_KEY, getDataRequestId());
		outState.putBoolean(HAS_DATA_KEY, hasData);
	}

	@Override
	public void onPause() {
		super.onPause();
		FragmentActivity activity = getActivity();
		// Always unregisters for a known id, whether or not data has arrived.
		if (getDataRequestId() != null) {
			if (activity instanceof DataAwareActivity) {
				DataAwareActivity dataContext = (DataAwareActivity) activity;
				dataContext.removeForwardListener(getDataRequestId(), this);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeListening();

	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
	}

	private void setActivatedPosition(int position) {
		// Moves the list to the position and remembers it, so it is saved with the instance state.
		getListView().setSelection(position);
		mActivatedPosition = position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The items are the Property objects built in loadData, so the cast matches the adapter
		// contents.
		mCallbacks.onItemSelected(position, (Property) parent.getItemAtPosition(position));
	}

	@Override
	public void onStarted(String requestId) {
		// Hides the list while a request runs; onFinished and most errors show it again.
		setListShown(false);
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
		// Results for any other request id are ignored, so a replaced search cannot overwrite the
		// list.
		if (requestId.equals(dataRequestId)) {
			getListAdapter();
			loadData(data);
			if (mCallbacks != null) {
				mCallbacks.onPropertiesLoaded(data);
			}
			setListShown(true);
		}
	}

	/**
	 * Copies every cursor row into a Property. An empty cursor fails moveToFirst and yields an
	 * empty list, but the adapter is still replaced and hasData set.
	 */
	protected void loadData(Cursor data) {
		List<Property> properties = new ArrayList<Property>();
		int count = data.getCount();
		if (data.moveToFirst()) {

			for (int index = 0; index < count; index++) {
				data.moveToPosition(index);
				Property property = Property.from(data);
				properties.add(property);
			}
		}
		Log.e("#####", Integer.toString(count));
		// An existing adapter is cleared and detached from the list before a new one is built on
		// the new rows.
		CustomizedPropertiesArrayAdapter prev = (CustomizedPropertiesArrayAdapter) getListAdapter();
		if (prev == null) {
			CustomizedPropertiesArrayAdapter adapter = new CustomizedPropertiesArrayAdapter(getActivity(),
					R.layout.buyer_list_item, 0, properties);
			setListAdapter(adapter);
		} else {
			prev.clear();
			getListView().setAdapter(null);
			setListAdapter(null);
			CustomizedPropertiesArrayAdapter adapter = new CustomizedPropertiesArrayAdapter(getActivity(),
					R.layout.buyer_list_item, 0, properties);
			setListAdapter(adapter);
		}
		// Once set, resumeListening no longer registers for this request.
		hasData = true;
	}

	@Override
	public int compareTo(PropertiesListFragment other) {
		int result = 1;
		if (equals(other)) {
			result = 0;
		}
		return result;
	}

	@Override
	public void onError(String requestId, StatusCodes code, String message) {
		// Offline and Online codes leave the list hidden. Any other error for the current request
		// shows it, with the empty text when there are no rows.
		if (requestId.equals(dataRequestId) && !StatusCodes.Offline.equals(code)
				&& !StatusCodes.Online.equals(code)) {
			setListShown(true);
		}
	}

}
