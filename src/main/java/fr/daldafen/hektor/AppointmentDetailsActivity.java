/*
 * Shows one appointment in a details fragment and routes each edited field to the matching form
 * view before saving it. Edits arrive through onEdit, the option chooser and onActivityResult, and
 * all of them end in the updateField override. That override picks a branch from the descriptor's
 * param name. Choosing a buyer, a seller or a new contact clears the other kinds of contact
 * fields. A start or end date is kept only while the start stays before the end. The external id
 * list and selected position are inherited and are passed to the fragment only when the position
 * is within range.
 */
package fr.daldafen.hektor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import fr.daldafen.hektor.base.AppointmentAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.fragments.AppointmentDetailsFragment;
import fr.daldafen.hektor.fragments.OptionChooserFragment;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.fragments.utils.Option;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.ValueTypes;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.views.FieldView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The Appointment details Activity.
 */
public class AppointmentDetailsActivity extends AppointmentAwareActivity implements OptionChooserFragment.OptionChooserListener {

    /**
     * Request code used to match the result that carries a new "selected_position" back into this
     * activity.
     */
    private static final int DETAILS_VIEW_REQUEST_CODE = 10;

    /**
     * Passes the id list and position to the fragment, then calls onInit so the fragment sees both
     * values. It does nothing unless the position is a valid index, e.g. with 3 ids, position 3 is
     * skipped.
     */
    protected void sendFragmentParams(fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment fragment) {
        if(externalIds != null && externalIds.size() > selectedPosition) {
            fragment.setExternalIds(externalIds);
            fragment.setSelectedPosition(selectedPosition);
            fragment.onInit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case DETAILS_VIEW_REQUEST_CODE:
                if(Activity.RESULT_OK == resultCode && data != null) {
                    // Keeps the current position when the extra is absent.
                    selectedPosition = data.getIntExtra("selected_position", selectedPosition);
                    EntityDetailsBaseFragment fragment = getFragment();
                    sendFragmentParams(fragment);
                }
                break;
            case PROPERTIES_SELECT_REQUEST_CODE:
                if(Activity.RESULT_OK == resultCode && data != null) {
                    // Both ids and names arrive as single strings and are stored as the key and
                    // name of one AttributeValue.
                    String ids = data.getStringExtra("property_ids");
                    String names = data.getStringExtra("property_names");
                    AttributeDescriptor descriptor = AttributeDescriptorUtils.getAppointmentDescriptorByName("annonces");
                    AttributeValue value = new AttributeValue();
                    value.setKey(ids);
                    value.setName(names);
                    List<AttributeValue> list = new ArrayList<AttributeValue>();
                    list.add(value);
                    // Goes through onEdit with the "annonces" descriptor, so the property
                    // selection is applied like any other field edit.
                    onEdit(descriptor, list, null);
                }
                break;
        }
    }

    @Override
    protected void deliverSelectedPosition() {
        EntityDetailsBaseFragment fragment = getFragment();
        sendFragmentParams(fragment);
    }

    @Override
    protected EntityDetailsBaseFragment getFragment() {
        EntityDetailsBaseFragment fragment = (EntityDetailsBaseFragment) getSupportFragmentManager().findFragmentById(R.id.appointment_details);
        return fragment;
    }

    /**
     * Contributes no items from the cursor; this screen's menu is built elsewhere.
     */
    @Override
    protected void loadContextMenuItems(Cursor data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass may already have finished the activity, so no layout is set up in that
        // case.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_appointment_details);
        setHeaderTitle(R.string.appointment_title);

        ColorStateList stateList = CustomizationUtils.getCurrentColor();

        View menuButton = findViewById(R.id.menuButton);
        String screenType = getString(R.string.screen_type);
        // The menu button is tinted only on phone layouts, while the offline button is always
        // tinted.
        if ("phone".equals(screenType)) {
            CustomizationUtils.addColorMask(menuButton, stateList);
        }

        View offlineButton = findViewById(R.id.offlineButton);
        CustomizationUtils.addColorMask(offlineButton, stateList);
    }

    /**
     * Matches the chosen label against the same localized strings used to build the options in
     * createEditFragment. It then simulates a tap on that contact container, which opens that
     * field's own editor. A label that matches none of them is ignored.
     */
    @Override
    public void onOptionChosen(String option) {
        String buyer = getString(R.string.option_buyer);
        String seller = getString(R.string.option_seller);
        String newContact = getString(R.string.option_new_contact);
        if(option.equals(buyer)) {
            View buyerContainer = findViewById(R.id.buyerContainer);
            buyerContainer.performClick();
        } else if(option.equals(seller)) {
            View sellerContainer = findViewById(R.id.sellerContainer);
            sellerContainer.performClick();
        } else if(option.equals(newContact)) {
            View newContactContainer = findViewById(R.id.newContactContainer);
            newContactContainer.performClick();
        }
    }

    @Override
    protected Fragment createEditFragment(AttributeDescriptor descriptor, Bundle params) {
        ValueTypes type = descriptor.getType();
        Fragment fragment = null;
        switch(type) {
            // Each option uses the localized label as both its value and its presentation, so
            // onOptionChosen can compare the returned value with the labels.
            case ContactTypeSelectBox:
                Resources res = getResources();
                ArrayList<Option> options = new ArrayList<Option>();
                Option seller = new Option();
                String sellerLabel = res.getString(R.string.option_seller);
                seller.setValue(sellerLabel);
                seller.setPresentation(sellerLabel);
                options.add(seller);
                Option buyer = new Option();
                String buyerLabel = res.getString(R.string.option_buyer);
                buyer.setValue(buyerLabel);
                buyer.setPresentation(buyerLabel);
                options.add(buyer);
                Option newContact = new Option();
                String newContactLabel = res.getString(R.string.option_new_contact);
                newContact.setValue(newContactLabel);
                newContact.setPresentation(newContactLabel);
                options.add(newContact);
                fragment = new OptionChooserFragment();
                ((OptionChooserFragment)fragment).setOption(options);
                break;
            default:
                fragment = super.createEditFragment(descriptor, params);
                break;
        }
        return fragment;
    }

    /**
     * Writes a single value into the field view with the given id, using the value's key and name.
     */
    protected void updateField(int fieldId, AttributeValue value) {
        updateField(fieldId, value.getKey(), value.getName());
    }

    /**
     * Looks up the FieldView and wraps the key and name in a one-element list for its descriptor.
     * It calls the superclass directly, so the param-name routing in the override below is not
     * entered again; that routing itself clears fields. A missing view is skipped.
     */
    protected void updateField(int fieldId, String key, String value) {
        FieldView field = (FieldView)findViewById(fieldId);
        if(field != null) {
            AttributeDescriptor descriptor = field.getDescriptor();
            AttributeValue emptyValue = new AttributeValue();
            emptyValue.setKey(key);
            emptyValue.setName(value);
            List<AttributeValue> values = new ArrayList<AttributeValue>();
            values.add(emptyValue);
            super.updateField(descriptor, values, null);
        }
    }

    /**
     * Clears a field by writing a single space as both its key and its name.
     */
    protected void clearField(int fieldId) {
        String emptyValue = " ";
        updateField(fieldId, emptyValue, emptyValue);
    }

    /**
     * Returns true on every path, even when a date change is dropped because it would put the
     * start after the end. A null descriptor, or a null or empty list, changes nothing.
     */
    @Override
    protected boolean updateField(AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
        boolean result = true;
        AppointmentDetailsFragment fragment = (AppointmentDetailsFragment)getFragment();
        if (descriptor != null && values != null && values.size() > 0) {
            String paramName = descriptor.getParamName();
            // A new contact replaces any chosen buyer or seller and fills name and phone by
            // position: index 0 first name, 1 last name, 2 phone. With two values, only the names
            // are set.
            if ("new_contact".equals(paramName)) {
                clearField(R.id.buyerContainer);
                clearField(R.id.sellerContainer);

                int size = values.size();
                if (2 < size) {
                    AttributeValue attributeValue = values.get(2); //Phone
                    updateField(R.id.phoneContainer, attributeValue);
                }
                if (size > 0) {
                    AttributeValue attributeValue = values.get(0); //First Name
                    updateField(R.id.firstNameContainer, attributeValue);
                }
                if (1 < size) {
                    AttributeValue attributeValue = values.get(1); //Last Name
                    updateField(R.id.lastNameContainer, attributeValue);
                }
            } else if("acquereur".equals(paramName)) {
                clearField(R.id.sellerContainer);
                clearField(R.id.firstNameContainer);
                clearField(R.id.lastNameContainer);
                clearField(R.id.phoneContainer);
                super.updateField(descriptor, values, null);
            } else if("mandant".equals(paramName)) {
                clearField(R.id.buyerContainer);
                clearField(R.id.firstNameContainer);
                clearField(R.id.lastNameContainer);
                clearField(R.id.phoneContainer);
                super.updateField(descriptor, values, null);
            } else if("annonces".equals(paramName)) {
                super.updateField(descriptor, values, null);
            } else if("start_date".equals(paramName)) {
                if (!CollectionUtils.isEmpty(values)) {
                    AttributeValue singluarCurrentValue = values.get(0);
                    String startDate = singluarCurrentValue.getKey();
                    // Compares against the end date currently shown in the fragment.
                    String endDate = fragment.extractValue(R.id.endDateContainer);
                    DateTime startDateTime = DateUtils.parseDateTime(startDate);
                    DateTime endDateTime = DateUtils.parseDateTime(endDate);
                    // The new start is applied only if it is strictly before the current end. With
                    // start 10:00 and end 09:00, or two equal times, the field keeps its old
                    // value.
                    if (startDateTime.isBefore(endDateTime)) {
                        super.updateField(descriptor, values, null);
                    }
                } else {
                    super.updateField(descriptor, values, null);
                }
            } else if("end_date".equals(paramName)) {
                if (!CollectionUtils.isEmpty(values)) {
                    AttributeValue singluarCurrentValue = values.get(0);
                    String startDate = fragment.extractValue(R.id.startDateContainer);
                    String endDate = singluarCurrentValue.getKey();
                    DateTime startDateTime = DateUtils.parseDateTime(startDate);
                    DateTime endDateTime = DateUtils.parseDateTime(endDate);
                    // The same strict check from the other side: a new end at or before the shown
                    // start is dropped.
                    if (startDateTime.isBefore(endDateTime)) {
                        super.updateField(descriptor, values, null);
                    }
                } else {
                    super.updateField(descriptor, values, null);
                }
            } else {
                super.updateField(descriptor, values, null);
            }
        }
        return result;
    }
}
