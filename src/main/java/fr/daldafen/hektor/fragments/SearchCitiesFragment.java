/*
 * Searches cities for an editor, switching between a hidden list, a progress bar and the result
 * list as a search goes on. An empty query hides the list and does not search. Otherwise the base
 * class runs the query through invokeDataRequest; dataLoadingStarted then shows the progress bar
 * and dataLoaded shows the list. loadData binds the cursor's name and zip_code columns to each row
 * and marks the cities whose keys are already in selectedValues.
 */
package fr.daldafen.hektor.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.SelectableCitiesCursorAdapter;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.fragments.utils.SearchEntitiesEditorFragment;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.viewbinders.PropertyBinder;

import java.util.ArrayList;
import java.util.List;

public class SearchCitiesFragment extends SearchEntitiesEditorFragment implements ServiceListener, TextWatcher,
		AdapterView.OnItemClickListener {

	@Override
	protected String invokeDataRequest(final DataAwareActivity dataContext, final String query) {
		// Unlike the buyer and seller searches, the flag comes first and the query second.
		final String requestId = dataContext.searchCities(false, query);

		return requestId;
	}

	@Override
	protected int getHintResId() {
		return R.string.search_city_hint;
	}

	@Override
	protected void loadData(final Cursor data, final ListView listView) {
		// from and to are paired by index: name fills R.id.name and zip_code fills R.id.zipCode.
		final String[] from = new String[] {
				"name", "zip_code" };
		final int[] to = new int[] {
				R.id.name, R.id.zipCode };

		List<String> ids = new ArrayList<String>();

		// With selectedValues null or empty, ids stays empty and no row is marked as selected.
		if (CollectionUtils.isEmpty(selectedValues) == false) {
			for (AttributeValue value : selectedValues) {
				ids.add(value.getKey());
			}
		}

		// The cursor itself backs this adapter; the buyer and seller searches copy rows into a
		// list instead.
		final SelectableCitiesCursorAdapter adapter = new SelectableCitiesCursorAdapter(getActivity(),
				R.layout.city_row, data, from, to, 0);

		adapter.setSelectedIds(ids);
		adapter.setViewBinder(new PropertyBinder());

		listView.setAdapter(adapter);
	}
	
	@Override
	public void dataLoaded() {
		super.dataLoaded();
		
		// Showing the list after the base handling also hides the progress bar that was shown when
		// loading started.
		showList();
	}

	@Override
	public void dataLoadingStarted() {
		super.dataLoadingStarted();
		
		showProgressBar();
	}

	@Override
	protected void loadAttributeValueData(int position, Cursor data, AttributeValue value) {
		// The value takes its key from external_id and its name from name; the zip code is not
		// kept.
		int extenralIdColumnIndex = data.getColumnIndex("external_id");
		final String externalId = data.getString(extenralIdColumnIndex);
		int nameColumnIndex = data.getColumnIndex("name");
		final String name = data.getString(nameColumnIndex);

		value.setKey(externalId);
		value.setName(name);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The list starts hidden and appears only once a non-empty query has returned results.
		hideList();
	}

	@Override
	protected void processQuery() {
		// Clearing the field hides both the list and the progress bar instead of searching for
		// every city.
		if (StringUtils.isEmpty(query) == false) {
			super.processQuery();
		} else {
			hideList();
		}
	}

	/**
	 * Returns null before the view exists or when the layout has no R.id.progress; every show or
	 * hide method below skips null views.
	 */
	protected View getProgressBar() {
		View progressBar = null;
		View v = getView();

		if (v != null) {
			progressBar = v.findViewById(R.id.progress);	
		}

		return progressBar;
	}

	/**
	 * The list and the progress bar are never visible together: showList, showProgressBar and
	 * hideList each set at least one of them to GONE.
	 */
	public void showList() {
		ListView listView = getListView();
		View progressBar = getProgressBar();

		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	public void showProgressBar() {
		ListView listView = getListView();
		View progressBar = getProgressBar();

		if (listView != null) {
			listView.setVisibility(View.GONE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideList() {
		ListView listView = getListView();
		View progressBar = getProgressBar();

		if (listView != null) {
			listView.setVisibility(View.GONE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

}
