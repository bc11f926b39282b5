/*
 * Collects the mandatory data for a new appointment as a wizard step and submits it through the
 * hosting activity. When the view is created, onInit passes a fixed list of field containers
 * through processField, which seeds the buyer, seller, contact and type fields from the bound
 * Appointment and from names set by the host, then maps each field from the model. It also parses
 * the appointment's property collection and renders one list item per property. The next and save
 * buttons run doCreate, which reads each field's key, checks the type and both dates, and asks the
 * DataAwareActivity to insert. The returned request id is tracked across pause and resume so that
 * onFinished or onError can close the progress dialog and report the result.
 */
package fr.daldafen.hektor.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.daldafen.hektor.PropertyDetailsActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.InitManager;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.events.AppointmentUpdate;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.AppointmentPropertyListItemView;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.utils.AppointmentPropertyListener;
import fr.daldafen.hektor.views.utils.FieldViewUtils;
import fr.daldafen.services.utils.http.StatusCodes;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

import org.codepond.android.wizardroid.WizardStep;
import org.joda.time.DateTime;

/**
 * Acts as its own listener for init, service callbacks, clicks and property deletions, so every
 * callback reaches this one instance and works on its shared fields.
 */
public class AppointmentMandatoryDataStepFragment extends WizardStep implements InitListener, ServiceListener, Comparable<AppointmentMandatoryDataStepFragment>, View.OnClickListener, AppointmentPropertyListener {

    /**
     * Bundle key for the pending insert request id; it is restored in onActivityCreated, which
     * runs before onResume, so the pending request can be listened to again.
     */
    private static final String CREATE_APPOINTMENT_KEY = "create_appointment";

    private static final String BUYER_NAME_KEY = "buyer_name";

    private static final String SELLER_NAME_KEY = "seller_name";

    /**
     * One tag is shared by requestProgressDialog in doCreate and dismissProgressDialog in
     * onFinished and onError, so those calls act on the same dialog.
     */
    private static final String CREATE_APPOINTMENT_DIALOG_TAG = "create_appointment_dialog";

    /**
     * Unlike the other saved values, this one is restored in onCreate, so the list exists before
     * onViewCreated triggers onInit.
     */
    private static final String PROPERTIES_KEY = "properties";

    /**
     * Set only by onModelBound and read without null checks by processField, onInit,
     * generatedEditParams and onDelete, so a model must be bound before the view is created.
     */
    private Appointment appointment;

    /**
     * Stays null until doCreate sends an insert; the service callbacks compare against it, and
     * onPause and onResume use it to detach and re-attach the request listener.
     */
    private String createAppointmentRequestId;

    private String initialBuyerName;

    private String initialSellerName;

    /**
     * Set through setType; processField uses it to seed the type field, and doCreate falls back to
     * it when that field has no key.
     */
    private String appointmentTypeId;

    private String appointmentTypeName;

    /**
     * May be null; it comes from saved state or setProperties, or else is parsed from the model in
     * onInit, and it drives the rows built by loadPropetyViews.
     */
    private ArrayList<Property> properties;

    public ArrayList<Property> getProperties() {
        return properties;
    }

    /**
     * A non-empty list set before onInit stops onInit from parsing the model's collection string.
     */
    public void setProperties(ArrayList<Property> properties) {
        this.properties = properties;
    }

    @Override
    public void onModelBound(Parcelable model) {
        super.onModelBound(model);
        // The cast requires the wizard model to be an Appointment; any other Parcelable throws
        // ClassCastException here.
        this.appointment = (Appointment) model;
        // The hosts name the buyer or seller on the model itself; these names prefill the fields.
        if (StringUtils.isEmpty(initialBuyerName)) {
            // The value is filled only when empty, so a name given through setBuyerName, or
            // restored from saved state, is kept instead of the model's.
            initialBuyerName = appointment.buyerName;
        }
        if (StringUtils.isEmpty(initialSellerName)) {
            initialSellerName = appointment.sellerName;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the property list is restored at this point; the request id and the names are
        // restored later, in onActivityCreated.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PROPERTIES_KEY)) {
                properties = savedInstanceState.getParcelableArrayList(PROPERTIES_KEY);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_appointment_mandatory_data_step, container, false);
        View nextStepButton = v.findViewById(R.id.nextStepButton);
        nextStepButton.setOnClickListener(this);

        // The properties field stays in the layout but hidden, and the names container is shown
        // instead; the add button still opens that hidden field by simulating a click on it.
        v.findViewById(R.id.propertiesContainer).setVisibility(View.GONE);
        View propertyNamesContainer = v.findViewById(R.id.propertyNamesContainer);
        if (propertyNamesContainer != null) {
            propertyNamesContainer.setVisibility(View.VISIBLE);
        }

        // Each of these optional buttons is null-checked, so the layout does not have to contain
        // them; only nextStepButton is dereferenced without a check.
        View addButton = v.findViewById(R.id.addButton);
        if (addButton != null) {
            addButton.setOnClickListener(this);
        }

        View cancelButton = v.findViewById(R.id.cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        View saveButton = v.findViewById(R.id.save);
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(CREATE_APPOINTMENT_KEY, createAppointmentRequestId);
        outState.putString(BUYER_NAME_KEY, initialBuyerName);
        outState.putString(SELLER_NAME_KEY, getSellerName());
        // A null list is stored as well, so after a restore containsKey is true and properties
        // comes back null.
        outState.putParcelableArrayList(PROPERTIES_KEY, getProperties());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CREATE_APPOINTMENT_KEY)) {
                // Restoring the id before onResume lets onResume register this fragment again as
                // the listener for an insert that is still pending.
                createAppointmentRequestId = savedInstanceState.getString(CREATE_APPOINTMENT_KEY);
            }
            if (savedInstanceState.containsKey(BUYER_NAME_KEY)) {
                initialBuyerName = savedInstanceState.getString(BUYER_NAME_KEY);
            }
            if (savedInstanceState.containsKey(SELLER_NAME_KEY)) {
                // The seller name goes through setSellerName while the buyer name is assigned
                // directly; both end up in the same kind of field.
                setSellerName(savedInstanceState.getString(SELLER_NAME_KEY));
            }
        }
    }

    /**
     * Prepares one field container: it looks up its FieldView (skipping the id if absent), picks a
     * descriptor, seeds the descriptor from the model or from host values depending on the param
     * name, then maps the field and registers this fragment for its clicks.
     */
    protected void processField(View v, int fieldId) {
        FieldView field = (FieldView) v.findViewById(fieldId);
        if (field != null) {
            final String paramName = field.getParamName();
            AttributeDescriptor descriptor = field.getDescriptor();
            if (descriptor == null) {
                // When the view carries no descriptor, it is looked up by param name from the
                // appointment descriptors; the branches below dereference it without a check.
                descriptor = AttributeDescriptorUtils.getAppointmentDescriptorByName(paramName);
            }

            // Passed to FieldViewUtils.map and set to true only for the property list fields,
            // "property_names" and "annonces".
            boolean remap = false;
            if ("acquereur".equals(paramName)) {
                String buyerId = appointment.getBuyer();
                if (!StringUtils.isEmpty(buyerId) && !StringUtils.isEmpty(initialBuyerName)) {
                    // Seeding happens only when the buyer field has no current value yet, so a
                    // value the user already picked is not replaced. For example, buyer id B with
                    // name N becomes one value, key B and name N, written into both the buyer and
                    // the contact descriptors.
                    if (CollectionUtils.isEmpty(descriptor.getCurrentValue())) {
                        AttributeValue value = new AttributeValue();
                        value.setKey(buyerId);
                        value.setName(initialBuyerName);
                        descriptor.setCurrentValue(value);

                        // The buyer value is mirrored into the contact field as well; onInit
                        // processes contact before buyer and seller, so this write replaces
                        // whatever the contact branch set earlier in the same pass.
                        FieldView contactContainer = (FieldView) getView().findViewById(R.id.contactContainer);
                        AttributeDescriptor contactDescriptor = contactContainer.getDescriptor();
                        if (contactDescriptor != null) {
                            contactDescriptor.setCurrentValue(value);
                        }
                        contactContainer.setDescriptor(contactDescriptor);
                    }
                }
            } else if ("mandant".equals(paramName)) {
                String sellerId = appointment.getSeller();
                if (!StringUtils.isEmpty(sellerId) && !StringUtils.isEmpty(initialSellerName)) {
                    if (CollectionUtils.isEmpty(descriptor.getCurrentValue())) {
                        AttributeValue value = new AttributeValue();
                        value.setKey(sellerId);
                        value.setName(initialSellerName);
                        descriptor.setCurrentValue(value);

                        FieldView contactContainer = (FieldView) getView().findViewById(R.id.contactContainer);
                        AttributeDescriptor contactDescriptor = contactContainer.getDescriptor();
                        if (contactDescriptor != null) {
                            contactDescriptor.setCurrentValue(value);
                        }
                        contactContainer.setDescriptor(contactDescriptor);
                    }
                }
            } else if ("contact".equals(paramName)) {
                String sellerId = appointment.getSeller();
                String buyerId = appointment.getBuyer();
                String lastName = appointment.getLastName();
                if (!StringUtils.isEmpty(sellerId)) {
                    FieldView sellerContainer = (FieldView) getView().findViewById(R.id.sellerContainer);
                    AttributeDescriptor attributeDescriptor = sellerContainer.getDescriptor();
                    if (attributeDescriptor != null) {
                        List<AttributeValue> currentValue = attributeDescriptor.getCurrentValue();
                        descriptor.setCurrentValue(currentValue);
                    }
                } else if (!StringUtils.isEmpty(buyerId)) {
                    FieldView buyerContainer = (FieldView) getView().findViewById(R.id.buyerContainer);
                    AttributeDescriptor attributeDescriptor = buyerContainer.getDescriptor();
                    if (attributeDescriptor != null) {
                        List<AttributeValue> currentValue = attributeDescriptor.getCurrentValue();
                        descriptor.setCurrentValue(currentValue);
                    }
                } else if (!StringUtils.isEmpty(lastName)) {
                    AttributeValue value = new AttributeValue();
                    value.setKey(lastName);
                    value.setName(lastName);
                    descriptor.setCurrentValue(value);
                }
            } else if ("property_names".equals(paramName) || "annonces".equals(paramName)) {
                remap = true;
            } else if ("type".equals(paramName)) {
                // Only a type given through setType is seeded; the same value object is written
                // into the appointmentTypeContainer's descriptor, or, if that container has none,
                // the looked-up descriptor is installed on it.
                if (!StringUtils.isEmpty(appointmentTypeId)) {
                    AttributeValue value = new AttributeValue();
                    value.setKey(appointmentTypeId);
                    value.setName(appointmentTypeName);
                    descriptor.setCurrentValue(value);

                    FieldView appointmentTypeContainer = (FieldView) getView().findViewById(R.id.appointmentTypeContainer);
                    AttributeDescriptor appointmentTypeDescriptor = appointmentTypeContainer.getDescriptor();
                    if (appointmentTypeDescriptor != null) {
                        appointmentTypeDescriptor.setCurrentValue(value);
                    } else {
                        appointmentTypeDescriptor = descriptor;
                    }
                    appointmentTypeContainer.setDescriptor(appointmentTypeDescriptor);
                }
            }

            // The seeded descriptor and the remap flag are handed to the mapping together, after
            // all the seeding above.
            FieldViewUtils.map(appointment, field, descriptor, remap);
            // A field click is handled by the default branch of onClick, which forwards the field
            // to the activity.
            field.setOnClickListener(this);

            // After mapping, the displayed name of the buyer's single current value is replaced by
            // the model's buyerName; the mandant block below does the same with sellerName.
            if (!StringUtils.isEmpty(appointment.buyerName) && "acquereur".equals(paramName)) {
                AttributeDescriptor d = field.getDescriptor();
                AttributeValue singluarCurrentValue = d.getSingluarCurrentValue();
                if (singluarCurrentValue != null) {
                    singluarCurrentValue.setName(appointment.buyerName);
                }
                field.setDescriptor(descriptor);
            }

            if (!StringUtils.isEmpty(appointment.sellerName) && "mandant".equals(paramName)) {
                AttributeDescriptor d = field.getDescriptor();
                AttributeValue singluarCurrentValue = d.getSingluarCurrentValue();
                if (singluarCurrentValue != null) {
                    singluarCurrentValue.setName(appointment.sellerName);
                }
                field.setDescriptor(descriptor);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Besides this call, the InitManager can call onInit again through the listener registered
        // in onResume, so onInit must be able to run more than once.
        onInit();
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        // Removal mirrors the registration in onResume, so request and init callbacks reach this
        // fragment only while it is resumed; the request listener is touched only while an insert
        // id exists.
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            if (createAppointmentRequestId != null) {
                dataContext.removeForwardListener(createAppointmentRequestId, this);
            }
        }
        if (activity instanceof InitManager) {
            ((InitManager) activity).removeInitListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            if (createAppointmentRequestId != null) {
                dataContext.addForwardListener(createAppointmentRequestId, this);
            }
        }
        if (activity instanceof InitManager) {
            ((InitManager) activity).addInitListener(this);
        }
    }

    private boolean isCacheSupported() {
        return false;
    }

    @Override
    public void onInit() {
        // isCacheSupported returns false, so this path passes false to onInit(boolean).
        onInit(isCacheSupported());
    }

    public void onInit(boolean cached) {
        View v = getView();

        // Field seeding needs the view, while the property parsing below runs even without it;
        // loadPropetyViews then checks the view again on its own.
        if (v != null) {
            processField(v, R.id.appointmentContentContainer);
            processField(v, R.id.startDateContainer);
            processField(v, R.id.endDateContainer);
            processField(v, R.id.appointmentTypeContainer);
            processField(v, R.id.placeContainer);
            processField(v, R.id.contactContainer);
            processField(v, R.id.buyerContainer);
            processField(v, R.id.sellerContainer);
            processField(v, R.id.lastNameContainer);
            processField(v, R.id.firstNameContainer);
            processField(v, R.id.phoneContainer);
            processField(v, R.id.newContactContainer);
            processField(v, R.id.propertiesContainer);
            processField(v, R.id.propertyNamesContainer);
        }

        // Parsing runs only when the list is null or empty, so a list that was set, restored or
        // shortened by onDelete survives repeated init calls.
        if (CollectionUtils.isEmpty(properties)) {
            String collectionString = appointment.getPropertiesCollection();
            if (!StringUtils.isEmpty(collectionString)) {
                SerializableFactory<Property> factory = new Property().getFactory();
                if (collectionString != null) {
                    properties = (ArrayList<Property>) factory.parseEntities(collectionString);
                }
            }
        }

        loadPropetyViews();
    }

    @Override
    public void onStarted(String requestId) {
    }

    @Override
    public void onFinished(String requestId, Cursor data) {
        // Callbacks for other request ids are ignored; on success the dialog is closed,
        // AppointmentUpdate is posted on the application bus, and done() ends this wizard step.
        if (requestId.equals(createAppointmentRequestId)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof DataAwareActivity) {
                DataAwareActivity dataContext = (DataAwareActivity) activity;
                dataContext.dismissProgressDialog(CREATE_APPOINTMENT_DIALOG_TAG);
            }
            Toast.makeText(getActivity(), R.string.create_appointment_success, Toast.LENGTH_LONG).show();
            HektorApplication.getBus().post(new AppointmentUpdate());
            done();
        }
    }

    @Override
    public void onError(String requestId, StatusCodes code, String message) {
        // The failure path runs for any code other than Online, or for Online with a message.
        // Online with an empty message does nothing, so the progress dialog stays open.
        if (requestId.equals(createAppointmentRequestId) && (!StatusCodes.Online.equals(code) || !StringUtils.isEmpty(message))) {
            FragmentActivity activity = getActivity();
            if (activity instanceof DataAwareActivity) {
                DataAwareActivity dataContext = (DataAwareActivity) activity;
                dataContext.dismissProgressDialog(CREATE_APPOINTMENT_DIALOG_TAG);
            }
            Toast.makeText(getActivity(), R.string.create_appointment_failure, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int compareTo(AppointmentMandatoryDataStepFragment other) {
        // Returns 0 only when equals holds; otherwise it returns 1 in both directions, which gives
        // no real ordering.
        int result = 1;
        if (this.equals(other)) {
            result = 0;
        }
        return result;
    }

    /**
     * Returns the key of the field's single current value, not its display name, or null when
     * there is no descriptor or no value; for the buyer and seller fields this is the id that gets
     * sent.
     */
    protected String extractValue(FieldView field) {
        String result = null;
        AttributeDescriptor descriptor = field.getDescriptor();
        if (descriptor != null) {
            AttributeValue currentValue = descriptor.getSingluarCurrentValue();
            if (currentValue != null) {
                result = currentValue.getKey();
            }
        }
        return result;
    }

    protected void doCreate() {
        // The view is used without a null check, so this runs only from clicks on a live view.
        View container = getView();
        FieldView appointmentContentContainer = (FieldView) container.findViewById(R.id.appointmentContentContainer);
        FieldView startDateContainer = (FieldView) container.findViewById(R.id.startDateContainer);
        FieldView endDateContainer = (FieldView) container.findViewById(R.id.endDateContainer);
        FieldView appointmentTypeContainer = (FieldView) container.findViewById(R.id.appointmentTypeContainer);
        FieldView placeContainer = (FieldView) container.findViewById(R.id.placeContainer);

        FieldView buyerContainer = (FieldView) container.findViewById(R.id.buyerContainer);
        FieldView sellerContainer = (FieldView) container.findViewById(R.id.sellerContainer);

        FieldView lastNameContainer = (FieldView) container.findViewById(R.id.lastNameContainer);
        FieldView firstNameContainer = (FieldView) container.findViewById(R.id.firstNameContainer);
        FieldView phoneContainer = (FieldView) container.findViewById(R.id.phoneContainer);

        FieldView propertiesContainer = (FieldView) container.findViewById(R.id.propertiesContainer);

        String content = extractValue(appointmentContentContainer);
        String startDate = extractValue(startDateContainer);
        String endDate = extractValue(endDateContainer);
        String type = extractValue(appointmentTypeContainer);
        String place = extractValue(placeContainer);

        String buyer = extractValue(buyerContainer);
        String seller = extractValue(sellerContainer);

        String lastName = extractValue(lastNameContainer);
        String firstName = extractValue(firstNameContainer);
        String phone = extractValue(phoneContainer);

        // The properties value is the key of the hidden properties field, sent as one string.
        String properties = extractValue(propertiesContainer);

        if (StringUtils.isEmpty(type)) {
            type = appointmentTypeId;
        }

        // Only the type and the two dates are required; content, place, parties, contact details
        // and properties may be null and are passed through as they are.
        if (!StringUtils.isEmpty(type) && !StringUtils.isEmpty(startDate) && !StringUtils.isEmpty(endDate)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof DataAwareActivity) {
                DataAwareActivity dataContext = (DataAwareActivity) activity;
                // The argument order is fixed by insertAppointment: seller comes before buyer, and
                // the contact's last name before the first name.
                createAppointmentRequestId = dataContext.insertAppointment(content, startDate, endDate, type, place, seller, buyer, properties, lastName, firstName, phone);
                // The listener is registered right away because onResume, the usual place for
                // registration, will not run again until the next resume.
                dataContext.addForwardListener(createAppointmentRequestId, this);
                dataContext.requestProgressDialog(CREATE_APPOINTMENT_DIALOG_TAG);
            }
        } else {
            // When the activity is not a DataAwareActivity, nothing is sent and no message is
            // shown; this toast appears only when a required value is missing.
            Toast.makeText(getActivity(), R.string.fill_mandatory_data_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // The next and save buttons both submit, so either one can be present in the layout.
            case R.id.nextStepButton:
                doCreate();
                break;
            case R.id.save:
                doCreate();
                break;
            case R.id.cancel: {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            }
            case R.id.addButton: {
                View content = getView();
                if (content != null) {
                    View propertiesContainer = content.findViewById(R.id.propertiesContainer);
                    if (propertiesContainer != null) {
                        // processField registered this fragment on that container, so the
                        // simulated click comes back through the default branch as a field
                        // selection.
                        propertiesContainer.performClick();
                    }
                }
                break;
            }
            default:
                if (v instanceof FieldView) {
                    FieldView field = (FieldView) v;
                    FragmentActivity activity = getActivity();
                    if (activity instanceof EntityDetailsBaseFragment.Listener) {
                        ((EntityDetailsBaseFragment.Listener) activity).onFieldSelected(field, generatedEditParams(field));
                    }
                } else if (v instanceof AppointmentPropertyListItemView) {
                    AppointmentPropertyListItemView itemView = (AppointmentPropertyListItemView) v;
                    ArrayList<String> propertiesExternalIds = new ArrayList<String>();
                    // Builds the list of external ids for the details screen and locates the
                    // clicked property by equals; indexOf yields -1 if the item's property is no
                    // longer in the list.
                    for (Property property : properties) {
                        propertiesExternalIds.add(property.getExternalId());
                    }
                    int selectedPropertyPosition = properties.indexOf(itemView.getProperty());
                    Intent intent = new Intent(getActivity(), PropertyDetailsActivity.class);
                    intent.putExtra("ids", propertiesExternalIds);
                    intent.putExtra("selected_position", selectedPropertyPosition);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Supplies the opposite date as a bound for the date editor: editing "start_date" while the
     * model has an end date yields a Bundle with "end_date" in epoch milliseconds. Other fields,
     * or a missing opposite date, yield null.
     */
    protected Bundle generatedEditParams(FieldView field) {
        Bundle editParams = null;
        String paramName = field.getParamName();
        if ("start_date".equals(paramName)) {
            String endDate = appointment.getEndDate();
            if (!StringUtils.isEmpty(endDate)) {
                DateTime dateTime = DateUtils.parseDateTime(endDate);
                editParams = new Bundle();
                editParams.putLong("end_date", dateTime.getMillis());
            }
        } else if ("end_date".equals(paramName)) {
            String startDate = appointment.getStartDate();
            if (!StringUtils.isEmpty(startDate)) {
                DateTime dateTime = DateUtils.parseDateTime(startDate);
                editParams = new Bundle();
                editParams.putLong("start_date", dateTime.getMillis());
            }
        }
        return editParams;
    }

    public String getBuyerName() {
        return initialBuyerName;
    }

    /**
     * Names set here win over the model's names because onModelBound fills them only when they are
     * empty.
     */
    public void setBuyerName(String buyerName) {
        this.initialBuyerName = buyerName;
    }

    public String getSellerName() {
        return initialSellerName;
    }

    public void setSellerName(String sellerName) {
        this.initialSellerName = sellerName;
    }

    /**
     * The id seeds the type field and serves as the fallback in doCreate; the name is used only as
     * the seeded value's display name.
     */
    public void setType(String typeId, String typeName) {
        this.appointmentTypeId = typeId;
        this.appointmentTypeName = typeName;
    }

    /**
     * Rebuilds the property rows from scratch each time, so repeated init calls and deletions do
     * not duplicate rows; a separator is inflated before every row, including the first.
     */
    protected void loadPropetyViews() {
        int length;
        Property property;

        View view = getView();
        if (view != null) {
            ViewGroup results = (ViewGroup) view.findViewById(R.id.propertiesList);
            if (results != null) {
                results.removeAllViews();
                if (properties != null) {
                    // One id list is built and shared as the tag of every row, together with each
                    // row's own index.
                    ArrayList<String> propertyExternalIds = new ArrayList<String>();
                    for (Property listedProperty : properties) {
                        propertyExternalIds.add(listedProperty.getExternalId());
                    }

                    length = properties.size();
                    for (int index = 0; index < length; index++) {
                        property = properties.get(index);
                        View.inflate(getActivity(), R.layout.export_horizontal_separator, results);
                        AppointmentPropertyListItemView itemView = new AppointmentPropertyListItemView(getActivity());
                        itemView.loadData(property);
                        itemView.setOnClickListener(this);
                        itemView.setListener(this);
                        itemView.setTag(R.id.external_ids, propertyExternalIds);
                        itemView.setTag(R.id.selected_position, Integer.valueOf(index));
                        CustomizationUtils.setDynamicStyles(itemView);
                        results.addView(itemView);
                    }
                }
            }
        }
    }

    @Override
    public void onDelete(AppointmentPropertyListItemView view) {
        Property removed = view.getProperty();
        // Removal uses equals on the row's property; the remaining external ids are then joined
        // with "|" into the model, so ids A and B become "A|B", and the rows are rebuilt.
        properties.remove(removed);

        int propertiesCount = properties.size();
        String[] ids = new String[propertiesCount];

        for (int index = 0; index < propertiesCount; index++) {
            ids[index] = properties.get(index).getExternalId();
        }
        String value = TextUtils.join("|", ids);
        appointment.setProperties(value);

        loadPropetyViews();
    }

}
