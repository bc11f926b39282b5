/*
 * Lists the properties of one seller, identified by its external id. onAttach calls onInit, which
 * asks the hosting DataAwareActivity for that seller's properties and listens on the returned
 * request id. The listener is removed on pause and added again on resume while a request is
 * pending. onStarted shows the list's progress state, and onFinished fills the list from the
 * cursor; both onFinished and most errors drop the request. A tap opens PropertyDetailsActivity
 * with the ids of all listed properties and the tapped position.
 */
package fr.daldafen.hektor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import fr.daldafen.hektor.PropertyDetailsActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.CustomizedSellerPropertiesArrayAdapter;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class SellerPropertiesFragment extends ListFragment implements
		InitListener, ServiceListener, Comparable<Fragment> {

	private static final String SELLER_EXTERNAL_ID_KEY = "seller_external_id";
	private String sellerExternalId;
	private String requestId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs after onAttach, so an id restored here is not yet seen by the onInit call
		// made in onAttach.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(SELLER_EXTERNAL_ID_KEY)) {
			setSellerExternalId(savedInstanceState.getString(SELLER_EXTERNAL_ID_KEY));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null id is saved as null, and because the key is present, onCreate restores it as
		// null.
		outState.putString(SELLER_EXTERNAL_ID_KEY, getSellerExternalId());
	}

	public String getSellerExternalId() {
		return sellerExternalId;
	}

	public void setSellerExternalId(String sellerExternalId) {
		this.sellerExternalId = sellerExternalId;
	}

	@Override
	public void onInit() {
		// Nothing is requested without a seller id or outside a DataAwareActivity.
		if (!StringUtils.isEmpty(sellerExternalId)) {
			Activity act = getActivity();
			if (act instanceof DataAwareActivity) {
				DataAwareActivity dataContext = (DataAwareActivity) act;
				requestId = dataContext.getSellerProperties(false,
						sellerExternalId);
				dataContext.addForwardListener(requestId, this);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listens again only while a request is pending; clearRequestListener sets requestId to
		// null once the request ends.
		if (!StringUtils.isEmpty(requestId)) {
			Activity act = getActivity();
			if (act instanceof DataAwareActivity) {
				DataAwareActivity dataContext = (DataAwareActivity) act;
				dataContext.addForwardListener(requestId, this);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The request id is kept when the listener is removed, so that onResume can register it
		// again.
		if (!StringUtils.isEmpty(requestId)) {
			Activity act = getActivity();
			if (act instanceof DataAwareActivity) {
				DataAwareActivity dataContext = (DataAwareActivity) act;
				dataContext.removeForwardListener(requestId, this);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onInit();
	}

	@Override
	public void onStarted(String requestId) {
		View v = getView();
		// setListShown needs the content view, so it is called only while the view exists.
		if (v != null) {
			setListShown(false);
		}
	}

	@Override
	public void onFinished(String requestId, Cursor cursor) {
		View v = getView();
		// Callbacks for other request ids, or those arriving when there is no view, are ignored.
		if ((v != null) && (this.requestId != null) && this.requestId.equals(requestId)) {
			loadData(cursor);
			setListShown(true);
			clearRequestListener();
		}
	}

	/**
	 * requestId is cleared only when the activity is a DataAwareActivity, since only then is the
	 * listener removed.
	 */
	protected void clearRequestListener() {
		Activity act = getActivity();
		if (act instanceof DataAwareActivity) {
			DataAwareActivity dataContext = (DataAwareActivity) act;
			dataContext.removeForwardListener(requestId, this);
			requestId = null;
		}
	}

	@Override
	public void onError(String requestId, StatusCodes code, String message) {
		View v = getView();
		if ((v != null) && (this.requestId != null) && this.requestId.equals(requestId)) {
			// Online and Offline codes leave the request pending and the list hidden; any other
			// error shows the list as it was and stops listening.
			if (!StatusCodes.Online.equals(code) && !StatusCodes.Offline.equals(code)) {
				setListShown(true);
				clearRequestListener();
			}
		}
	}

	protected void loadData(Cursor cursor) {
		List<Property> properties = new ArrayList<Property>();
		// Reads every row by position, so 3 rows give positions 0, 1 and 2; for an empty cursor
		// moveToFirst is false and the adapter gets an empty list.
		int last = cursor.getCount();
		if (cursor.moveToFirst()) {
			for (int i = 0; i < last; i++) {
				cursor.moveToPosition(i);
				Property b = Property.from(cursor);
				properties.add(b);
			}
		}
		// Each load replaces the previous adapter rather than adding to it.
		CustomizedSellerPropertiesArrayAdapter adapter = new CustomizedSellerPropertiesArrayAdapter(
				getActivity(), R.layout.buyer_list_item, 0, properties);
		setListAdapter(adapter);
	}

	/**
	 * A tapped property opens in the property details, which page through the seller's properties.
	 */
	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		// The ids keep the adapter's order, so "selected_position" indexes into "ids"; a tap on
		// the third row sends 2, and ids at index 2 is that property's id.
		ArrayList<String> ids = new ArrayList<String>();
		for (Property property : getProperties()) {
			ids.add(property.getExternalId());
		}
		Intent intent = new Intent(getActivity(), PropertyDetailsActivity.class);
		intent.putStringArrayListExtra("ids", ids);
		intent.putExtra("selected_position", position);
		startActivity(intent);
	}

	@Override
	public int compareTo(Fragment another) {
		// Returns 0 only for an equal fragment and -1 otherwise, so the result is never positive.
		int ret = -1;
		if (equals(another)) {
			ret = 0;
		}
		return ret;
	}

	public List<Property> getProperties() {
		// Never returns null: it gives an empty list before any data is loaded or when the adapter
		// returns none.
		List<Property> list = null;
		CustomizedSellerPropertiesArrayAdapter adapter = (CustomizedSellerPropertiesArrayAdapter) getListAdapter();
		if (adapter != null) {
			list = adapter.getProperties();
		}
		if (list == null) {
			list = new ArrayList<Property>();
		}
		return list;
	}

}
