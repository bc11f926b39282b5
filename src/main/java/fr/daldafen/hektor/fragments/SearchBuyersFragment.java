/*
 * Searches buyers, lists the matches and passes the external id of a tapped buyer to the hosting
 * activity. When attached to a DataAwareActivity, it first asks for all buyers with no filter.
 * Each search query then goes through invokeDataRequest. loadData turns the resulting cursor into
 * BasicBuyer objects for an alternating-row adapter. mCallbacks holds the activity while it is
 * attached and a shared no-op object otherwise, so a click never meets a null callback.
 */
package fr.daldafen.hektor.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.AlternatingBuyersArrayAdapter;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.fragments.utils.SearchEntitiesFragment;
import fr.daldafen.hektor.models.simplified.BasicBuyer;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.service.helper.ServiceListener;

import java.util.ArrayList;
import java.util.List;

public class SearchBuyersFragment extends SearchEntitiesFragment implements ServiceListener, TextWatcher,
		AdapterView.OnItemClickListener {

	private static BuyersListFragment.Callbacks sDummyCallbacks = new BuyersListFragment.Callbacks() {

		@Override
		public void onItemSelected(String id) {
		}

	};

	private BuyersListFragment.Callbacks mCallbacks = sDummyCallbacks;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// An activity that does not implement the callbacks leaves the no-op object in place, so
		// buyer selections are dropped.
		if (activity instanceof BuyersListFragment.Callbacks) {
			this.mCallbacks = (BuyersListFragment.Callbacks) activity;
		}

		if (activity instanceof DataAwareActivity) {
			final DataAwareActivity dataAwareActivity = (DataAwareActivity) activity;
			// Empty filters and false flags request all buyers. The other filters are null.
			final String orderBy = "";
			final String orderWay = "";
			final String archived = "";
			final boolean cached = false;
			final boolean cachedOnly = false;
			final boolean connected = false;
			final String cityId = null;
			final ArrayList<String> typeIds = null;
			final ArrayList<String> offerIds = null;
			final String maxPrice = null;

			dataAwareActivity.getAllBuyers(orderBy, orderWay, archived, cached, cachedOnly, connected, cityId, typeIds,
					offerIds, null, maxPrice);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Resetting on detach keeps later clicks from reaching an activity that is no longer
		// attached.
		this.mCallbacks = sDummyCallbacks;
	}

	@Override
	protected String invokeDataRequest(final DataAwareActivity dataContext, final String query) {
		// The false flag is passed to searchBuyers as given; the returned id identifies this
		// search request.
		final String requestId = dataContext.searchBuyers(query, false);

		return requestId;
	}

	@Override
	protected int getHintResId() {
		return R.string.search_buyer_hint;
	}

	@Override
	protected void loadData(final Cursor data, final ListView listView) {
		// A closed cursor is not read, and the list keeps whatever adapter it already had.
		if (data.isClosed() == false) {
			final List<BasicBuyer> buyers = new ArrayList<BasicBuyer>();
			final int count = data.getCount();
			// moveToFirst returns false on an empty cursor; the loop is then skipped but an
			// adapter over an empty list is still set, clearing earlier matches.
			final boolean moved = data.moveToFirst();

			if (moved) {
				// Rows are visited by absolute position: with count 3 the loop reads rows 0, 1 and
				// 2 and builds one BasicBuyer per row.
				for (int index = 0; index < count; index++) {
					data.moveToPosition(index);
					final BasicBuyer buyer = BasicBuyer.from(data);

					buyers.add(buyer);
				}

			}

			final AlternatingBuyersArrayAdapter adapter = new AlternatingBuyersArrayAdapter(getActivity(),
					R.layout.buyer_list_item, 0, buyers);

			listView.setAdapter(adapter);

		}
	}

	@Override
	protected void loadAttributeValueData(final int position, final Cursor data, final AttributeValue value) {
		// Reads the cursor's current row: the key comes from external_id and the display name only
		// from b_last_name, with no first name.
		final int extenralIdColumnIndex = data.getColumnIndex("external_id");
		final String externalId = data.getString(extenralIdColumnIndex);
		final int nameColumnIndex = data.getColumnIndex("b_last_name");
		final String name = data.getString(nameColumnIndex);

		value.setKey(externalId);
		value.setName(name);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The cast relies on loadData having installed this adapter type, so position indexes the
		// same BasicBuyer list.
		final AlternatingBuyersArrayAdapter adapter = (AlternatingBuyersArrayAdapter) parent.getAdapter();
		final BasicBuyer item = adapter.getItem(position);

		this.mCallbacks.onItemSelected(item.externalId);

	}

}
