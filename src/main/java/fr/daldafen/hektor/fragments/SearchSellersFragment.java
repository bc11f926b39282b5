/*
 * Searches sellers, lists the matches and passes the external id of a tapped seller to the hosting
 * activity. On attach it requests all sellers and registers itself for that request. When
 * onFinished sees that request's id, it runs the search again. Each search cursor is copied into
 * BasicSeller objects for an alternating-row adapter. mCallbacks falls back to a shared no-op
 * object whenever no activity is attached.
 */
package fr.daldafen.hektor.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.AlternatingSellersArrayAdapter;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.fragments.utils.SearchEntitiesFragment;
import fr.daldafen.hektor.models.simplified.BasicSeller;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.service.helper.ServiceListener;

import java.util.ArrayList;
import java.util.List;

public class SearchSellersFragment extends SearchEntitiesFragment implements ServiceListener, TextWatcher,
		AdapterView.OnItemClickListener {

	private static SellersListFragment.Callbacks sDummyCallbacks = new SellersListFragment.Callbacks() {

		@Override
		public void onItemSelected(String id) {
		}

	};

	private SellersListFragment.Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * The request that stores all sellers.
	 */
	private String sellersRequestId;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		if (activity instanceof SellersListFragment.Callbacks) {
			this.mCallbacks = (SellersListFragment.Callbacks) activity;
		}

		// All sellers are requested as soon as the fragment attaches, in the default order and
		// with no archive filter: the search reads the stored sellers, so it runs again once they
		// are stored.
		if (activity instanceof DataAwareActivity) {
			final DataAwareActivity dataAwareActivity = (DataAwareActivity) activity;
			final String orderBy = "";
			final String orderWay = "";
			final String archived = "";
			final boolean cached = false;
			final boolean cachedOnly = false;

			this.sellersRequestId = dataAwareActivity.getSellers(orderBy, orderWay, archived, cached, cachedOnly);
			// The fragment registers itself for the id just returned, which pairs this request
			// with the check in onFinished.
			dataAwareActivity.addForwardListener(this.sellersRequestId, this);
		}
	}

	@Override
	public void onFinished(final String requestId, final Cursor data) {
		// The base class handles the result first. Only the all-sellers request triggers
		// processSearch, so a search result does not start another search.
		super.onFinished(requestId, data);

		if (requestId.equals(this.sellersRequestId)) {
			processSearch();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		this.mCallbacks = sDummyCallbacks;
	}

	@Override
	protected String invokeDataRequest(final DataAwareActivity dataContext, final String query) {
		final String requestId = dataContext.searchSellers(query, false);

		return requestId;
	}

	@Override
	protected int getHintResId() {
		return R.string.search_seller_hint;
	}

	@Override
	protected void loadData(final Cursor data, final ListView listView) {
		// A closed cursor is not read, and the list keeps its current adapter.
		if (data.isClosed() == false) {
			final List<BasicSeller> sellers = new ArrayList<BasicSeller>();
			final int count = data.getCount();
			// An empty cursor skips the loop but still sets an adapter over an empty list,
			// clearing earlier matches.
			final boolean moved = data.moveToFirst();

			if (moved) {
				for (int index = 0; index < count; index++) {
					data.moveToPosition(index);
					final BasicSeller seller = BasicSeller.from(data);

					sellers.add(seller);
				}

			}

			// Seller rows reuse the buyer list item layout.
			final AlternatingSellersArrayAdapter adapter = new AlternatingSellersArrayAdapter(getActivity(),
					R.layout.buyer_list_item, 0, sellers);

			listView.setAdapter(adapter);

		}
	}

	@Override
	protected void loadAttributeValueData(final int position, final Cursor data, final AttributeValue value) {
		final int extenralIdColumnIndex = data.getColumnIndex("external_id");
		final String externalId = data.getString(extenralIdColumnIndex);
		// The display name is only the s_last_name column.
		final int nameColumnIndex = data.getColumnIndex("s_last_name");
		final String name = data.getString(nameColumnIndex);

		value.setKey(externalId);
		value.setName(name);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The item is read through the AdapterView and must be a BasicSeller, as the adapter from
		// loadData supplies.
		final BasicSeller selectedSeller = (BasicSeller) parent.getItemAtPosition(position);

		this.mCallbacks.onItemSelected(selectedSeller.externalId);
	}

}
