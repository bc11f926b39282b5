/*
 * Lets the user pick several cities from search results and saves them as one combined value.
 * selectedValues and selectedIds are kept in step: each row tap toggles a city in both lists and
 * passes the ids to the adapter so rows show their state. loadData adds the descriptor's current
 * value to the selection only the first time results arrive. processSave joins the chosen keys and
 * names with commas before handing them to the listener.
 */
package fr.daldafen.hektor.fragments;

import android.database.Cursor;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.SelectableCitiesCursorAdapter;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.viewbinders.PropertyBinder;

import java.util.ArrayList;
import java.util.List;

public class SearchMultiCitiesFragment extends SearchCitiesFragment implements ServiceListener, TextWatcher,
		AdapterView.OnItemClickListener {

	/**
	 * Keys of the cities in selectedValues, in the same order, given to the adapter so rows can be
	 * shown as selected.
	 */
	private List<String> selectedIds;

	/**
	 * Set once the descriptor's current value has been added to the selection.
	 */
	private boolean currentValueSeeded;

	/**
	 * Both collections start empty and non-null, so toggling and seeding can add to them without a
	 * null check.
	 */
	public SearchMultiCitiesFragment() {
		selectedIds = new ArrayList<String>();

		setSelectedValues(new ArrayList<AttributeValue>());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.multiselect_autocomplete_search_fragment;
	}

	@Override
	protected void initInputField(View v) {
		super.initInputField(v);

		final ListView listView = getListView();

		if (listView != null) {
			// Multiple-choice mode is set only if the list already exists when the input field is
			// set up.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		processItemSelection(parent, position);
	}

	@Override
	protected boolean processItemSelection(AdapterView<?> parent, int position) {
		boolean result = false;
		// If createAttributeValue gives null, the selection stays unchanged and false is returned.
		final AttributeValue selectedValue = createAttributeValue(parent, position);

		if (selectedValue != null) {

			// contains and remove rely on AttributeValue equality, so tapping the same city twice
			// adds it and then removes it; the id list is changed by key to stay aligned.
			if (selectedValues.contains(selectedValue)) {
				selectedValues.remove(selectedValue);
				selectedIds.remove(selectedValue.getKey());

			} else {
				selectedValues.add(selectedValue);
				selectedIds.add(selectedValue.getKey());

			}

			final ListView listView = getListView();
			final SelectableCitiesCursorAdapter adapter = (SelectableCitiesCursorAdapter) listView.getAdapter();

			// The adapter receives the same list object each time, after it has been changed.
			if (adapter != null) {
				adapter.setSelectedIds(selectedIds);
			}

			result = true;
		}

		return result;
	}

	@Override
	public void onFinished(final String requestId, final Cursor data) {
		super.onFinished(requestId, data);

		if (requestId.equals(loadDataRequestId)) {

		}

	}

	@Override
	protected void processSave() {
		hideKeyboard();
		
		final View view = getView();
		List<AttributeValue> values = getValue(view);

		// Several cities become one value: keys 12 and 34 with names A and B give key "12,34" and
		// name "A,B". A null or empty list is passed on unchanged.
		if ((CollectionUtils.isEmpty(values) == false)) {
			boolean first = true;
			String separator = ",";
			final StringBuilder keyBuilder = new StringBuilder();
			final StringBuilder nameBuilder = new StringBuilder();

			for (AttributeValue value : values) {
				// The separator goes before every value except the first, so there is no leading
				// or trailing comma.
				if (first == false) {
					keyBuilder.append(separator);
					nameBuilder.append(separator);
				} else {
					first = false;
				}

				keyBuilder.append(value.getKey());
				nameBuilder.append(value.getName());
			}

			AttributeValue value = new AttributeValue();
			String key = keyBuilder.toString();
			String name = nameBuilder.toString();

			value.setKey(key);
			value.setName(name);

			values = new ArrayList<AttributeValue>();
			values.add(value);
		}

		cleanup();

		getListener().onEdit(descriptor, values, editParams);

	}

	@Override
	protected void loadData(final Cursor data, final ListView listView) {
		final String[] from = new String[] {
				"name", "zip_code" };
		final int[] to = new int[] {
				R.id.name, R.id.zipCode };
		// Rows use selectable_city_row instead of the parent's city_row.
		final SelectableCitiesCursorAdapter adapter = new SelectableCitiesCursorAdapter(getActivity(),
				R.layout.selectable_city_row, data, from, to, 0);

		adapter.setViewBinder(new PropertyBinder());

		List<AttributeValue> currentValue = descriptor.getCurrentValue();

		if (CollectionUtils.isEmpty(currentValue) == false) {
			List<String> externalIds = new ArrayList<String>();

			for (AttributeValue value : currentValue) {
				externalIds.add(value.getKey());
			}

			// Seeding happens once per fragment instance. Later result sets reuse the toggled
			// selection, so a city the user removed is not added back by the next search.
			if (currentValueSeeded == false) {
				selectedValues.addAll(currentValue);
				selectedIds.addAll(externalIds);
				currentValueSeeded = true;
			}

			adapter.setSelectedIds(selectedIds);
		}

		listView.setAdapter(adapter);
	}

}
