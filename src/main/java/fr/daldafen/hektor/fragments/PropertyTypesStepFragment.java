/*
 * A wizard step where the user picks one offer and one property type from two spinners, and the
 * choice is written into the PropertyDetails bound as the wizard model. Once the view exists,
 * onInit asks a DataAwareActivity for both lists and registers for both results. onFinished tells
 * the results apart by request id, fills the matching spinner, and also stores the id and name
 * pairs as the values of the "offredem" or "idtype" attribute descriptor. Registration is dropped
 * on pause and added back on resume for whichever ids are set. The next button checks both
 * selections before writing them to the model and calling done.
 */
package fr.daldafen.hektor.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.CustomizedArrayAdapter;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.models.Offer;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.models.PropertyType;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

import org.codepond.android.wizardroid.WizardStep;

public class PropertyTypesStepFragment extends WizardStep implements InitListener, ServiceListener, Comparable<PropertyTypesStepFragment>, View.OnClickListener {
    /**
     * Wizard model, set by onModelBound; onClick writes the chosen ids into it, so it must be
     * bound before next is clicked.
     */
    private PropertyDetails property;

    /**
     * Ids returned by getOffers and getPropertyTypes; onFinished routes each result by comparing
     * against these.
     */
    private String offersRequestId;
    private String typesRequestId;

    public PropertyTypesStepFragment() {
        super();
    }

    @Override
    public void onModelBound(Parcelable model) {
        super.onModelBound(model);
        // A model that is not a PropertyDetails makes this cast throw ClassCastException.
        this.property = (PropertyDetails)model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_property_types_step, container, false);
        View nextStepButton = v.findViewById(R.id.nextStepButton);
        // The layout must contain nextStepButton, otherwise findViewById returns null and this
        // call throws.
        nextStepButton.setOnClickListener(this);

        View dotButton = v.findViewById(R.id.typesStep);
        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
        // Tints the step's dot with the current customization colour.
        CustomizationUtils.addColorMask(dotButton, currentColor);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests go out only after the view exists, so onFinished can find the spinners.
        this.onInit();
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = this.getActivity();
        // Ids are kept while paused, so onResume can register for the same requests again.
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            if (this.offersRequestId != null) {
                dataContext.removeForwardListener(this.offersRequestId, this);
            }
            if (this.typesRequestId != null) {
                dataContext.removeForwardListener(this.typesRequestId, this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = this.getActivity();
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            // On the first resume the ids set by onInit are already registered, so
            // addForwardListener receives the same pair a second time.
            if (this.offersRequestId != null) {
                dataContext.addForwardListener(this.offersRequestId, this);
            }
            if (this.typesRequestId != null) {
                dataContext.addForwardListener(this.typesRequestId, this);
            }
        }
    }

    private boolean isCacheSupported() {
        // Always false, so onInit always calls the one-argument form with false.
        return false;
    }

    @Override
    public void onInit() {
        onInit(isCacheSupported());
    }

    /**
     * Sends both requests, replacing any earlier ids, and registers under each new id.
     */
    public void onInit(boolean cached) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            this.offersRequestId = dataContext.getOffers(0);
            dataContext.addForwardListener(this.offersRequestId, this);
            this.typesRequestId = dataContext.getPropertyTypes();
            dataContext.addForwardListener(this.typesRequestId, this);
        }
    }

    @Override
    public void onStarted(String requestId) {

    }

    @Override
    public void onFinished(String requestId, Cursor data) {
        if (requestId.equals(this.offersRequestId)) {
            if (data != null) {
                // A null cursor is skipped, leaving the spinner and descriptor as they were.
                data.moveToFirst();
                final List<Offer> offers = new ArrayList<Offer>();
                final List<AttributeValue> values = new ArrayList<AttributeValue>();
                while (!data.isAfterLast()) {
                    Offer current = Offer.from(data);
                    offers.add(current);

                    // The cursor moves before the value is built, but current already holds this
                    // row's data, so the value still matches it.
                    data.moveToNext();

                    AttributeValue value = new AttributeValue();
                    value.setKey(current.getExternalId());
                    value.setName(current.getName());
                    values.add(value);
                }
                // The descriptor's values are replaced with one entry per offer, keyed by external
                // id and named by offer name.
                AttributeDescriptor offersDescriptor = AttributeDescriptorUtils.getPropertyDescriptorByName("offredem");
                offersDescriptor.setValues(values);

                ArrayAdapter<Offer> adapter = new CustomizedArrayAdapter<Offer>(getActivity(), android.R.layout.simple_spinner_item, offers);
                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                View view = this.getView();
                // Without a view the spinner is not filled, though the descriptor has already been
                // updated.
                if (view != null) {
                    Spinner offerSelector = (Spinner) view.findViewById(R.id.offerTypes);
                    offerSelector.setAdapter(adapter);
                }
            }
        }
        else if (requestId.equals(this.typesRequestId)) {
            if (data != null) {
                // Same steps as for offers, here for property types and the "idtype" descriptor.
                data.moveToFirst();
                final List<PropertyType> types = new ArrayList<PropertyType>();
                final List<AttributeValue> values = new ArrayList<AttributeValue>();
                while(!data.isAfterLast()) {
                    PropertyType current = PropertyType.from(data);
                    types.add(current);

                    data.moveToNext();

                    AttributeValue value = new AttributeValue();
                    value.setKey(current.getExternalId());
                    value.setName(current.getName());
                    values.add(value);
                }
                // The descriptor's values become one entry per type, in cursor order, with
                // external id as key.
                AttributeDescriptor typesDescriptor = AttributeDescriptorUtils.getPropertyDescriptorByName("idtype");
                typesDescriptor.setValues(values);

                ArrayAdapter<PropertyType> adapter = new CustomizedArrayAdapter<PropertyType>(getActivity(), android.R.layout.simple_spinner_item, types);
                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                View view = this.getView();
                if (view != null) {
                    Spinner typeSelector = (Spinner) view.findViewById(R.id.propertyTypes);
                    typeSelector.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onError(String requestId, StatusCodes code, String message) {

    }

    @Override
    public int compareTo(PropertyTypesStepFragment other) {
        // Equal fragments give 0; otherwise order follows identity hash codes, so two distinct
        // fragments that share one also give 0.
        int result = 1;
        if (this.equals(other)) {
            result = 0;
        } else {
            int mine = System.identityHashCode(this);
            int theirs = System.identityHashCode(other);
            result = mine < theirs ? -1 : (mine == theirs ? 0 : 1);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.nextStepButton:
                View view = this.getView();
                if (view != null) {
                    Spinner offerSelector = (Spinner) view.findViewById(R.id.offerTypes);
                    // An empty spinner, or one whose adapter is not yet set, gives null here and
                    // leaves the id null.
                    Offer offer = (Offer) offerSelector.getSelectedItem();
                    String offerExternalId = null;
                    if (offer != null) {
                        offerExternalId = offer.getExternalId();
                    }

                    Spinner typesSelector = (Spinner) view.findViewById(R.id.propertyTypes);
                    PropertyType type = (PropertyType)typesSelector.getSelectedItem();
                    String typeExternalId  = null;
                    if (type != null) {
                        typeExternalId = type.getExternalId();
                    }
                    // If either id is null or empty, a toast is shown and break skips done,
                    // leaving the model unchanged.
                    if (StringUtils.isEmpty(offerExternalId) || StringUtils.isEmpty(typeExternalId)) {
                        Toast.makeText(getActivity(), R.string.fill_mandatory_data_error, Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Both ids are written only after both have passed the check.
                    this.property.setOfferType(offerExternalId);
                    this.property.setTypeId(typeExternalId);
                }
                // With no view, done is called without writing either id to the model.
                done();
                break;
            default:
                break;
        }
    }
}
