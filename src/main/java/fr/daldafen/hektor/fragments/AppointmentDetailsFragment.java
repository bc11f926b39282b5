/*
 * Shows an appointment's details from a fixed layout and a fixed list of field containers handled
 * as static fields. The section, structure and tab names are all null, so fields come only from
 * those containers. After the base class fills the fields, processStaticFields derives the contact
 * field from the seller, buyer and last name fields. getFieldValue reads a field's value, and its
 * empty-string fallback drives that choice.
 */
package fr.daldafen.hektor.fragments;

import android.database.Cursor;
import android.view.View;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.utils.AppointmentDetailsBaseFragment;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;

import java.util.ArrayList;
import java.util.List;

public class AppointmentDetailsFragment extends AppointmentDetailsBaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.appointment_details;
	}

	/**
	 * processStaticFields below expects the contact, seller, buyer and last name containers from
	 * this list to be FieldViews in the layout.
	 */
	protected List<Integer> getFieldIds() {
		List<Integer> ids = new ArrayList<Integer>();
		
		ids.add(R.id.appointmentContentContainer);
		ids.add(R.id.startDateContainer);
		ids.add(R.id.endDateContainer);
		ids.add(R.id.appointmentTypeContainer);
		ids.add(R.id.placeContainer);
		ids.add(R.id.buyerContainer);
		ids.add(R.id.sellerContainer);
		ids.add(R.id.lastNameContainer);
		ids.add(R.id.firstNameContainer);
		ids.add(R.id.phoneContainer);
		ids.add(R.id.newContactContainer);
		ids.add(R.id.contactContainer);
		ids.add(R.id.propertiesContainer);
		
		return ids;
	}
	
	@Override
	protected String getSectionName() {
		return null;
	}

	@Override
	protected String getStructureColumn() {
		return null;
	}

	@Override
	protected String getTabName() {
		return null;
	}
	
	@Override
	protected String getEditabilityColumnName() {
		return "";
	}
	
	/**
	 * Returns "" rather than null when the field, its descriptor or its single current value is
	 * missing, so each caller can test the result with StringUtils.isEmpty alone.
	 */
	protected String getFieldValue(FieldView field) {
		String value = "";
		
		if (field != null) {
			AttributeDescriptor descriptor = field.getDescriptor();
			if (descriptor != null) {
				AttributeValue attributeValue = descriptor.getSingluarCurrentValue();
				if (attributeValue != null) {
					value = attributeValue.getKey();
				}
			}
		}
		
		return value;
	}
	
	protected void processStaticFields(Cursor data, View view, List<Integer> ids) {
		super.processStaticFields(data, view, ids);

		// getView() must be non-null here, and the contact field must already have a descriptor,
		// or the calls below throw.
		FieldView contactField = (FieldView) getView().findViewById(R.id.contactContainer);
		AttributeDescriptor descriptor = contactField.getDescriptor();
		
		FieldView sellerField = (FieldView) getView().findViewById(R.id.sellerContainer);
		FieldView buyerField = (FieldView) getView().findViewById(R.id.buyerContainer);
		FieldView lastNameField = (FieldView) getView().findViewById(R.id.lastNameContainer);
		
		String seller = getFieldValue(sellerField);
		String buyer = getFieldValue(buyerField);
		String lastName = getFieldValue(lastNameField);
				
		// The contact shows the seller, else the buyer, else the typed last name
		if (!StringUtils.isEmpty(seller)) {			
			// The whole value list of the seller is copied, not just the single value that was
			// tested.
			AttributeDescriptor sellerDescriptor = sellerField.getDescriptor(); 
			if (sellerDescriptor != null) {
				List<AttributeValue> value = sellerDescriptor.getCurrentValue();
				descriptor.setCurrentValue(value);
			}
		} else if (!StringUtils.isEmpty(buyer)) {
			AttributeDescriptor buyerDescriptor = buyerField.getDescriptor(); 
			if (buyerDescriptor != null) {
				List<AttributeValue> value = buyerDescriptor.getCurrentValue();
				descriptor.setCurrentValue(value);
			}
		} else if (!StringUtils.isEmpty(lastName)) {
			// The last name has no value list, so a single value is built with the same key and
			// name.
			AttributeValue value = new AttributeValue();
			value.setKey(lastName);
			value.setName(lastName);
			descriptor.setCurrentValue(value);
		}
		
		// The descriptor is set back on every pass, even when no branch matched and it is
		// unchanged.
		contactField.setDescriptor(descriptor);
	}
}
