/*
 * Lists buyers loaded through the hosting DataAwareActivity and passes a tapped buyer's externalId
 * to the activity's Callbacks. onInit reads filters from params, starts either a search or a
 * buyers request, and registers this fragment as the forward listener for the returned request id.
 * onFinished then turns the matching cursor into an AlternatingBuyersArrayAdapter. onResume and
 * onPause re-add and remove that listener and register and unregister with the application bus,
 * and onResume reruns onInit once an adapter exists. The activated position and the allBuyers flag
 * survive recreation.
 */
package fr.daldafen.hektor.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.AlternatingBuyersArrayAdapter;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.fragments.utils.ManagableListFragment;
import fr.daldafen.hektor.models.simplified.BasicBuyer;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.views.utils.ListViewUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment representing a list of Buyers.
 */
public class BuyersListFragment extends ManagableListFragment implements
		AdapterView.OnItemClickListener, ServiceListener,
		Comparable<BuyersListFragment> {

	/**
	 * Keys that onInit reads from params; any key left out keeps the default set in onInit.
	 */
	public static final String ARCHIVED_KEY = "archived";

	public static final String CITY_ID_KEY = "city_id";

	public static final String TYPE_IDS_KEY = "type_ids";

	public static final String MIN_PRICE_KEY = "min_price";

	public static final String MAX_PRICE_KEY = "max_price";

	public static final String CONNECTED_KEY = "connected";
	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	private static final String STATE_ALL_BUYERS = "all_buyers";

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used when no activity callback is available.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id) {
		}
	};

	public static final String OFFER_IDS_KEY = "offer_ids";

	/**
	 * The current activated item position.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * Id of the request whose results this fragment waits for; onFinished ignores any other id,
	 * and onInit and onPause use it to remove the listener for the current request.
	 */
	private String dataRequestId = null;

	/**
	 * Selects getAllBuyers over getMyBuyers in onInit; it is saved and restored with the instance
	 * state.
	 */
	private boolean allBuyers = false;

	public boolean isAllBuyers() {
		return allBuyers;
	}

	public void setAllBuyers(boolean allBuyers) {
		this.allBuyers = allBuyers;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = getListView();
		ListViewUtils.setDivider(getActivity(), listView);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
				setActivatedPosition(savedInstanceState
						.getInt(STATE_ACTIVATED_POSITION));
			}
			if (savedInstanceState.containsKey(STATE_ALL_BUYERS)) {
				setAllBuyers(savedInstanceState.getBoolean(STATE_ALL_BUYERS));
			}
		}
	}

	@Override
	public void onInit() {
		Activity activity = getActivity();
		if (activity instanceof DataAwareActivity) {

			String orderParamName = null;
			String orderWay = null;
			boolean cachedOnly = false;
			String archived = null;
			boolean connected = false;
			String cityId = null;
			// Defaults used when params lacks a key: no city, empty type and offer lists, and a
			// price range from "0" to "2147483647".
			ArrayList<String> typeIds = new ArrayList<>();
			ArrayList<String> offerIds = new ArrayList<>();
			String minPrice = "0";
			String maxPrice = Integer.toString(Integer.MAX_VALUE);
			DataAwareActivity dataContext = (DataAwareActivity) activity;
			// The listener for the previous request is removed first, so results from a replaced
			// request stop arriving here.
			if (dataRequestId != null) {
				dataContext.removeForwardListener(dataRequestId, this);
			}
            if (params != null) {
                // A query short-circuits the method: only searchBuyers runs, with false as the
                // second argument, and every other filter in params is ignored.
                if (params.containsKey("query")) {
                    String query = params.getString("query");
                    dataRequestId = dataContext.searchBuyers(query, false);
                    dataContext.addForwardListener(dataRequestId, this);
                    return;
                }
                if (params.containsKey("order_param_name")) {
                    orderParamName = params.getString("order_param_name");
                }
                if (params.containsKey("order_way")) {
                    orderWay = params.getString("order_way");
                }
                if (params.containsKey(ARCHIVED_KEY)) {
                    archived = params.getString(ARCHIVED_KEY);
                }
                if (params.containsKey("cached_only")) {
                    cachedOnly = params.getBoolean("cached_only");
                }
                if (params.containsKey(CONNECTED_KEY)) {
                    connected = params.getBoolean(CONNECTED_KEY);
                }
                if (params.containsKey(CITY_ID_KEY)) {
                    cityId = params.getString(CITY_ID_KEY);
                }
                if (params.containsKey(TYPE_IDS_KEY)) {
                    typeIds = params.getStringArrayList(TYPE_IDS_KEY);
                }
                if (params.containsKey(OFFER_IDS_KEY)) {
                    offerIds = params.getStringArrayList(OFFER_IDS_KEY);
                }
                if (params.containsKey(MIN_PRICE_KEY)) {
                    minPrice = params.getString(MIN_PRICE_KEY);
                }
                if (params.containsKey(MAX_PRICE_KEY)) {
                    maxPrice = params.getString(MAX_PRICE_KEY);
                }
            }
            // Both branches pass the same arguments, including a literal true in fourth place;
            // only the called method differs.
            if (allBuyers) {
                dataRequestId = dataContext.getAllBuyers(orderParamName, orderWay,
                        archived, true, cachedOnly, connected, cityId, typeIds,
                        offerIds, minPrice, maxPrice);
            } else {
                dataRequestId = dataContext.getMyBuyers(orderParamName, orderWay,
                        archived, true, cachedOnly, connected, cityId, typeIds,
                        offerIds, minPrice, maxPrice);
            }
			dataContext.addForwardListener(dataRequestId, this);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Use the activity as callback when it implements the callbacks.
		if (activity instanceof Callbacks) {
			mCallbacks = (Callbacks) activity;
		}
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
		// The position is written only when one was set, so on restore onActivityCreated finds no
		// key and the field stays at INVALID_POSITION.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
		outState.putBoolean(STATE_ALL_BUYERS, allBuyers);
	}

	@Override
	public void onPause() {
		super.onPause();
		Activity activity = getActivity();
		// This removal pairs with the addForwardListener calls in onResume and onInit.
		if (dataRequestId != null && activity instanceof DataAwareActivity) {
			DataAwareActivity dataContext = (DataAwareActivity) activity;
			dataContext.removeForwardListener(dataRequestId, this);
		}
		HektorApplication.getBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Activity activity = getActivity();
		if (dataRequestId != null && activity instanceof DataAwareActivity) {
			DataAwareActivity dataContext = (DataAwareActivity) activity;
			dataContext.addForwardListener(dataRequestId, this);
		}

		// A non-null adapter means a load finished earlier, so the request is rerun to refresh the
		// list; before the first result arrives, this method only re-adds the listener.
		ListAdapter adapter = getListAdapter();
		if (adapter != null) {
			onInit();
		}

		HektorApplication.getBus().register(this);
	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
	}

	private void setActivatedPosition(int position) {
		// Scrolls the list to the restored position; this needs the list view, so it is called
		// from onActivityCreated, after the view exists.
		getListView().setSelection(position);
		mActivatedPosition = position;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		// The cast holds because onFinished is the only place in this class that sets an adapter.
		// mCallbacks is never null: without an implementing activity it is the no-op instance.
		AlternatingBuyersArrayAdapter adapter = (AlternatingBuyersArrayAdapter) listView
				.getAdapter();
		BasicBuyer item = adapter.getItem(position);
		mCallbacks.onItemSelected(item.externalId);
	}

	@Override
	public void onStarted(String requestId) {
		// Hiding the list shows the progress state. Any exception, for example when the content
		// view is not available yet, is swallowed, so the notice is simply ignored.
		try {
			setListShown(false);
		} catch (Exception exception) {
		}
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
		if (requestId.equals(dataRequestId)) {
			ListAdapter adapter = getListAdapter();
			List<BasicBuyer> buyers = new ArrayList<BasicBuyer>();
			int count = data.getCount();
			// moveToFirst fails on an empty cursor, giving an empty list; the adapter is still
			// replaced and the list shown. With a count of 3, the loop reads rows 0, 1 and 2.
			if (data.moveToFirst()) {
				for (int i = 0; i < count; i++) {
					data.moveToPosition(i);
					BasicBuyer buyer = BasicBuyer.from(data);
					buyers.add(buyer);
				}
			}
			adapter = new AlternatingBuyersArrayAdapter(getActivity(),
					R.layout.buyer_list_item, 0, buyers);
			setListAdapter(adapter);
			setListShown(true);
		}
	}

	@Override
	public void onError(String requestId, StatusCodes code, String message) {
	}

	/**
	 * Returns 0 when equals(another) holds and 1 otherwise; no other ordering is defined.
	 */
	@Override
	public int compareTo(BuyersListFragment another) {
		int result = 1;
		if (equals(another)) {
			result = 0;
		}
		return result;
	}

	/**
	 * A callback interface that allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(String id);
	}

}
