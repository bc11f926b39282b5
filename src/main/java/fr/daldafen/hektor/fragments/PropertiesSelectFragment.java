/*
 * Lets the user pick several properties from a cursor-backed list and reports the choice as one
 * attribute edit. Three collections stay in step: external ids, AttributeValues and Property
 * objects. setSelectedProperties rebuilds all three and onItemClick toggles an entry in each.
 * loadData builds the adapter and gives it the ids to mark selected rows, and each click hands
 * them over again. processSave joins the selection into a single value and sends it, with the
 * property list in the edit params, to the listener. onResume takes that listener from the hosting
 * activity and onPause clears it.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.SelectablePropertiesArrayAdapter;
import fr.daldafen.hektor.fragments.utils.AttributeEditor;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PropertiesSelectFragment extends PropertiesListFragment implements AttributeEditor {

	/**
	 * External ids handed to the adapter on load and after each click so it can mark the selected
	 * rows.
	 */
	private List<String> selectedIds = new ArrayList<String>();
	private ArrayList<Property> selectedProperties = new ArrayList<Property>();
	protected List<AttributeValue> selectedValues = new ArrayList<AttributeValue>();
	private EditBaseFragment.Listener listener;
	private AttributeDescriptor descriptor;
	private Bundle editParams;
	
	public PropertiesSelectFragment() {
		super();
	}
	
	public ArrayList<Property> getSelectedProperties() {
		return selectedProperties;
	}

	public void setSelectedProperties(ArrayList<Property> selectedProperties) {
		// A null argument becomes an empty list, so onItemClick can add and remove on it. Ids and
		// values are cleared before the rebuild so the three collections match entry for entry.
		this.selectedProperties = selectedProperties != null ? selectedProperties : new ArrayList<Property>();
		this.selectedIds.clear();
		this.selectedValues.clear();
		
		if(!CollectionUtils.isEmpty(selectedProperties)) {
			for(Property current : selectedProperties) {
				selectedIds.add(current.getExternalId());
				AttributeValue value = createAttributeValue(current);
				selectedValues.add(value);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Property data = (Property) parent.getItemAtPosition(position);
		final AttributeValue value = createAttributeValue(data);
		if(value != null) {
			// The clicked row gives a freshly built value, so contains and remove depend on
			// AttributeValue equality. A selected row is removed from all three collections; any
			// other row is added to all three.
			if(selectedValues.contains(value)) {
				selectedValues.remove(value);
				selectedIds.remove(value.getKey());
				getSelectedProperties().remove(data);
			} else {
				selectedValues.add(value);
				selectedIds.add(value.getKey());
				getSelectedProperties().add(data);
			}
			final ListView listView = getListView();
			final SelectablePropertiesArrayAdapter adapter = (SelectablePropertiesArrayAdapter) listView.getAdapter();
			
			// The adapter is only set once loadData has run, so a click before then updates the
			// collections alone.
			if(adapter != null) {
				adapter.setSelectedIds(selectedIds);
			}
		}
	}
	
	protected AttributeValue createAttributeValue(Property data) {
		AttributeValue value = null;
		if(data != null) {
			value = new AttributeValue();
			loadAttributeValueData(data, value);
		}
		return value;
	}
	
	/**
	 * Same as the Property overload but reads the row from the AdapterView; a null row yields
	 * null.
	 */
	protected AttributeValue createAttributeValue(AdapterView<?> parent, int position) {
		final Property data = (Property) parent.getItemAtPosition(position);
		AttributeValue value = null;
		if(data != null) {
			value = new AttributeValue();
			loadAttributeValueData(data, value);
		}
		return value;
	}
	
	/**
	 * The key is the external id and the display name is the title.
	 */
	protected void loadAttributeValueData(Property data, AttributeValue value) {
		String externalId = data.getExternalId();
		String name = data.getTitle();
		value.setKey(externalId);
		value.setName(name);
	}
	
	/**
	 * Reads the "external_id" and "title" columns at the cursor's current row.
	 */
	protected void loadAttributeValueData(int position, Cursor data, AttributeValue value) {
		final int extenralIdColumnIndex = data.getColumnIndex("external_id");
		String externalId = data.getString(extenralIdColumnIndex);
		final int nameColumnIndex = data.getColumnIndex("title");
		String name = data.getString(nameColumnIndex);
		value.setKey(externalId);
		value.setName(name);
	}

	@Override
	protected void loadData(Cursor data) {
		List<Property> properties = new ArrayList<Property>();
		final int count = data.getCount();
		// On an empty cursor moveToFirst fails and the adapter gets an empty list; otherwise rows
		// 0 to count-1 each become a Property.
		if (data.moveToFirst()) {
			for (int index = 0; index < count; index++) {
				data.moveToPosition(index);
				Property property = Property.from(data);
				properties.add(property);
			}
		}
		final SelectablePropertiesArrayAdapter adapter = new SelectablePropertiesArrayAdapter(getActivity(), R.layout.buyer_list_item, 0, properties);
		// Passing the ids restores the current selection when the data is reloaded.
		adapter.setSelectedIds(selectedIds);
		setListAdapter(adapter);
	}

	@Override
	public void setDescriptor(AttributeDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public void setListener(EditBaseFragment.Listener listener) {
		this.listener = listener;
	}

	@Override
	public void setEditParams(Bundle params) {
		this.editParams = params;
	}

	@Override
	public Bundle getEditParams() {
		return editParams;
	}
	
	public void processSave() {
		// With nothing selected the empty selectedValues list is sent as the result.
		List<AttributeValue> result = selectedValues;
		if (!CollectionUtils.isEmpty(selectedValues)) {
			boolean first = true;
			String keySeparator = "|";
			String nameSeparator = ", ";
			StringBuilder keyBuilder = new StringBuilder();
			StringBuilder nameBuilder = new StringBuilder();
			for(AttributeValue current : selectedValues) {
				// The separator goes before every entry but the first, so none leads or trails.
				// For keys "A","B" and names "Flat","House" the result is key "A|B" and name
				// "Flat, House".
				if (!first) {
					keyBuilder.append(keySeparator);
					nameBuilder.append(nameSeparator);
				}
				else
					first = false;
				keyBuilder.append(current.getKey());
				nameBuilder.append(current.getName());
			}
			AttributeValue newValue = new AttributeValue();
			String key = keyBuilder.toString();
			String name = nameBuilder.toString();
			newValue.setKey(key);
			newValue.setName(name);
			// The joined value is sent in its own list, while selectedValues, selectedIds and the
			// property list keep the individual entries.
			result = new ArrayList<AttributeValue>();
			result.add(newValue);
		}
		// The bundle is created on demand so the selected properties can always be attached under
		// "properties".
		if(editParams == null) {
			editParams = new Bundle();
		}
		editParams.putParcelableArrayList("properties", this.getSelectedProperties());
		// Without a listener, as while paused, saving only fills the edit params.
		if (listener != null) {
			listener.onEdit(descriptor, result, editParams);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		// The listener is taken only when the activity implements it, so a plain host leaves any
		// listener set through setListener.
		if (activity != null && activity instanceof EditBaseFragment.Listener) {
			this.listener = (EditBaseFragment.Listener) activity;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.listener = null;
	}
	
	@Override
	public AttributeDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Method call to hide keyboard when leaving this page
	 */
	@Override
	public void cleanup() {
		View v = this.getView();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stopping hides the soft keyboard through cleanup.
		cleanup();
	}
}
