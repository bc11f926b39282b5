/*
 * Adds editing to the appointment details screen. The fragment keeps two pieces of state. One is
 * the appointment's property list, restored from saved state or parsed once from the cursor's
 * properties_collection column, then drawn as removable item views. The other is a map of pending
 * attribute edits that is overlaid on each field as it loads. Deleting a property rewrites the
 * list and records the remaining ids as an edit. Save sends each edit through the hosting
 * DataAwareActivity and then posts an AppointmentUpdate on the application bus. Cancel goes back,
 * and tapping a property opens its details.
 */
package fr.daldafen.hektor.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.PropertyDetailsActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.events.AppointmentUpdate;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.views.AppointmentPropertyListItemView;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.utils.AppointmentPropertyListener;
import fr.daldafen.hektor.views.utils.FieldViewUtils;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppointmentDetailsEditFragment extends
		AppointmentDetailsFragment implements AppointmentPropertyListener {

	private static final String PROPERTIES_KEY = "properties";

	/**
	 * Stays null until restored or parsed. Item views, and so the click and delete handlers that
	 * walk this list, only exist once it is non-null.
	 */
	private ArrayList<Property> properties;

	public ArrayList<Property> getProperties() {
		return properties;
	}

	public void setProperties(ArrayList<Property> properties) {
		this.properties = properties;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(PROPERTIES_KEY)) {
			// A restored list takes precedence, because processStaticFields only parses the cursor
			// when no list is set.
			properties = savedInstanceState.getParcelableArrayList(PROPERTIES_KEY);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null list is stored too. onCreate then restores null, and processStaticFields parses
		// the cursor again.
		outState.putParcelableArrayList(PROPERTIES_KEY, getProperties());
	}

	/**
	 * Pending edits keyed by attribute name. saveUpdates sends only the key of the first value in
	 * each list.
	 */
	private Map<String, List<AttributeValue>> updates = new HashMap<String, List<AttributeValue>>();

	public Map<String, List<AttributeValue>> getUpdates() {
		return updates;
	}

	public void setUpdates(Map<String, List<AttributeValue>> updates) {
		this.updates = updates;
	}

	@Override
	protected void loadFieldData(Cursor data, FieldView field,
			AttributeDescriptor descriptor) {
		super.loadFieldData(data, field, descriptor);

		// Runs after super has loaded the cursor value, so the pending edits are passed to
		// FieldViewUtils.map last for each field.
		FieldViewUtils.map(updates, field, descriptor, true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Each button is optional in the layout, and this fragment handles all three clicks in
		// onClick.
		View button = view.findViewById(R.id.cancel);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = view.findViewById(R.id.save);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = view.findViewById(R.id.addButton);
		if (button != null) {
			button.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {
		case R.id.cancel:
			FragmentActivity context = getActivity();
			if (context != null) {
				context.onBackPressed();
			}
			break;
		case R.id.save:
			saveUpdates();
			break;
		// Simulates a click on the properties field container, reusing whatever click handling
		// that container has.
		case R.id.addButton:
			View target = getView();
			if (target != null) {
				target = target.findViewById(R.id.propertiesContainer);
				if (target != null) {
					target.performClick();
				}
			}
			break;
		default:
			if (view instanceof AppointmentPropertyListItemView) {
				AppointmentPropertyListItemView propertyView = (AppointmentPropertyListItemView) view;
				
				// The full id list lets the details screen cover every property of the
				// appointment. The index is the tapped one's position: 1 for the second of three,
				// or -1 if Property.equals matches none.
				List<String> ids = new ArrayList<String>();
				for (Property property : properties) {
					ids.add(property.getExternalId());
				}
				
				int index = properties.indexOf(propertyView.getProperty());
				
				Intent intent = new Intent(getActivity(),
						PropertyDetailsActivity.class);
				intent.putExtra("ids", (ArrayList<String>) ids);
				intent.putExtra("selected_position", index);
				startActivity(intent);
			} else {
				super.onClick(view);	
			}
			
			break;
		}
	}

	public void saveUpdates() {
		FragmentActivity context = getActivity();
		if (context instanceof DataAwareActivity) {
			DataAwareActivity activity = (DataAwareActivity) context;
			// externalIds and selectedPosition are inherited and pick the appointment being
			// edited.
			String externalId = externalIds.get(selectedPosition);
			
			Set<String> names = updates.keySet();
			for (String name : names) {
				// One call per edited attribute. An attribute mapped to an empty list would throw
				// on get(0).
				activity.updateAppointment(externalId, name, updates.get(name).get(0).getKey());
			}
			
			// Posted once after all calls, and only when the host is a DataAwareActivity.
			HektorApplication.getBus().post(new AppointmentUpdate());	
		}
	}
	
	protected void processStaticFields(Cursor data, View view, List<Integer> ids) {
		super.processStaticFields(data, view, ids);
		
		// The properties column is read from the first row.
		data.moveToFirst();
		
		if (properties == null) {
			// A missing column (-1) or a null value leaves properties null, and then no item views
			// are built.
			int columnIndex = data.getColumnIndex("properties_collection");
			if (-1 < columnIndex) {
				String value = data.getString(columnIndex);
				SerializableFactory<Property> factory = new Property().getFactory();
				if (value != null) {
					properties = (ArrayList<Property>) factory.parseEntities(value);	
				}
			}
		}
		
		loadPropetyViews();
	}
	
	protected void loadPropetyViews() {
		View view = getView();
		if (view != null) {
			ViewGroup container = (ViewGroup) view.findViewById(R.id.propertiesList);
			// Cleared on every call so a rebuild after a delete does not duplicate items.
			// propertiesList must exist in the layout.
			container.removeAllViews();

			if (properties != null) {
				List<String> ids = new ArrayList<String>();
				for (Property property : properties) {
					ids.add(property.getExternalId());
				}
				
				for (int i = 0, length = properties.size(); i < length; i++) {
					Property property = properties.get(i);
					
					// A separator is inflated before every item, the first included.
					View.inflate(getActivity(), R.layout.export_horizontal_separator, container);
					
					AppointmentPropertyListItemView propertyView = new AppointmentPropertyListItemView(getActivity());
					propertyView.loadData(property);
					propertyView.setOnClickListener(AppointmentDetailsEditFragment.this);
					propertyView.setListener(AppointmentDetailsEditFragment.this);
					// Each item carries the shared id list and its own position as tags.
					propertyView.setTag(R.id.external_ids, ids);
					propertyView.setTag(R.id.selected_position, i);
					
					CustomizationUtils.setDynamicStyles(propertyView);					
					container.addView(propertyView);
				}
			}
		}
	}
	
	@Override
	public void onDelete(AppointmentPropertyListItemView view) {
		Property property = view.getProperty();
		// Removal matches by Property.equals, and the rebuilt views come from this shortened list.
		properties.remove(property);
		
		int length = properties.size();
		String[] values = new String[length];
		for (int i = 0; i < length; i++) {
			values[i] = properties.get(i).getExternalId();
		}
		
		// For example, remaining ids A and C give "A|C" as both key and name.
		String key = TextUtils.join("|", values);
		
		AttributeValue value = new AttributeValue();
		value.setKey(key);
		value.setName(key);
		
		List<AttributeValue> list = new ArrayList<AttributeValue>();
		list.add(value);
		
		// Stored under annonces, which replaces any earlier deletion's entry, so saving sends the
		// whole remaining list in one call.
		updates.put("annonces", list);
		
		
		loadPropetyViews();
	}
}
