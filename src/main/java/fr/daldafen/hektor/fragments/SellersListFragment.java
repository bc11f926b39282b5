package fr.daldafen.hektor.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.AlternatingSellersArrayAdapter;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.fragments.utils.ManagableListFragment;
import fr.daldafen.hektor.models.simplified.BasicSeller;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.views.utils.ListViewUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment representing a list of Sellers.
 */
public class SellersListFragment extends ManagableListFragment implements
		AdapterView.OnItemClickListener, ServiceListener,
		Comparable<SellersListFragment> {

	private static final String ARCHIVED_KEY = "archived";

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used when no activity callback is available.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id) {
		}
	};

	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	private String dataRequestId = null;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = getListView();
		ListViewUtils.setDivider(getActivity(), listView);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Starts one data request and listens for it by id: a text search when params hold "query",
	 * otherwise the sellers list sorted and filtered from params. Does nothing when the activity
	 * is not a DataAwareActivity.
	 */
	@Override
	public void onInit() {
		Activity activity = getActivity();
		if (activity instanceof DataAwareActivity) {
			String orderParamName = null;
			String orderWay = null;
			String archived = null;
			boolean cachedOnly = false;
			DataAwareActivity dataContext = (DataAwareActivity) activity;
			if (params != null) {
				if (params.containsKey("query")) {
					String query = params.getString("query");
					dataRequestId = dataContext.searchSellers(query, false);
					dataContext.addForwardListener(dataRequestId, this);
					return;
				}
				orderParamName = params.getString("order_param_name");
				orderWay = params.getString("order_way");
				archived = params.getString(ARCHIVED_KEY);
				cachedOnly = params.getBoolean("cached_only");
			}
			dataRequestId = dataContext.getSellers(orderParamName, orderWay, archived, true, cachedOnly);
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
	public void onPause() {
		super.onPause();
		Activity activity = getActivity();
		if (dataRequestId != null && activity instanceof DataAwareActivity) {
			((DataAwareActivity) activity).removeForwardListener(dataRequestId, this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Activity activity = getActivity();
		if (getListAdapter() == null && dataRequestId != null && activity instanceof DataAwareActivity) {
			((DataAwareActivity) activity).addForwardListener(dataRequestId, this);
		}
		// Reloads only when a list has already been shown.
		if (getListAdapter() != null) {
			onInit();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		BasicSeller item = (BasicSeller) listView.getItemAtPosition(position);
		// The activity receives the seller's externalId, not the list position.
		mCallbacks.onItemSelected(item.externalId);
	}

	@Override
	public void onStarted(String requestId) {
		// A request may start before the list view exists.
		try {
			setListShown(false);
		} catch (Exception exception) {
		}
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
		// Results for any request other than the current one are ignored.
		if (requestId.equals(dataRequestId)) {
			List<BasicSeller> sellers = new ArrayList<BasicSeller>();
			if (data.moveToFirst()) {
				do {
					sellers.add(BasicSeller.from(data));
				} while (data.moveToNext());
			}
			ListAdapter adapter = new AlternatingSellersArrayAdapter(getActivity(),
					R.layout.sellers_list_item, 0, sellers);
			setListAdapter(adapter);
			setListShown(true);
		}
	}

	@Override
	public void onError(String requestId, StatusCodes code, String message) {
	}

	/**
	 * The forward listeners are kept in a sorted set: only equals() gives 0.
	 */
	@Override
	public int compareTo(SellersListFragment another) {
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
