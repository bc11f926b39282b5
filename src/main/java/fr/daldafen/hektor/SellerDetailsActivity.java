/*
 * Shows one seller's details, with a context menu that switches the main area between the seller's
 * information, the seller's appointments and a new appointment request, and on non-phone layouts a
 * list of the seller's properties beside it. Fragments are found by the tags "content" and
 * "large_content". Field edits arriving through updateField are routed by which fragment holds
 * "large_content": an appointment edit form, an appointment creation step, or otherwise the seller
 * record itself. The seller's display name is built from a cursor, saved across recreation and
 * copied into new appointments. Property choices come back through onActivityResult and either
 * feed an appointment edit or relink properties to the seller, with a progress dialog shown until
 * that request finishes or fails.
 */
package fr.daldafen.hektor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import fr.daldafen.hektor.base.ContactAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.AppointmentDetailsEditFragment;
import fr.daldafen.hektor.fragments.AppointmentMandatoryDataStepFragment;
import fr.daldafen.hektor.fragments.OptionChooserFragment;
import fr.daldafen.hektor.fragments.SellerAppointmentsFragment;
import fr.daldafen.hektor.fragments.SellerDetailsFragment;
import fr.daldafen.hektor.fragments.SellerEditDialogFragment;
import fr.daldafen.hektor.fragments.SellerPropertiesFragment;
import fr.daldafen.hektor.fragments.SideSellerDetailsFragment;
import fr.daldafen.hektor.fragments.utils.ContactDetailsFragment;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.fragments.utils.Option;
import fr.daldafen.hektor.fragments.utils.SellerDetailsEditListener;
import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.simplified.BasicSeller;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.ValueTypes;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.CursorUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.http.StatusCodes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codepond.android.wizardroid.WizardStep;
import org.joda.time.DateTime;

public class SellerDetailsActivity extends ContactAwareActivity implements View.OnClickListener,
        SellerDetailsEditListener, OptionChooserFragment.OptionChooserListener {
    /**
     * Tag of the progress dialog shown while properties are being linked; the same tag is used to
     * request and to dismiss it.
     */
    private static final String PROGRESS_DIALOG_TAG = "progress_dialog";
    /**
     * Id of the pending request returned by insertPropertySeller. It is non-null only while that
     * request is outstanding; onFinished and onError compare incoming ids against it and reset it
     * to null when they end the wait.
     */
    private String addPropertySellerRequestId;

    /**
     * Bundle key under which name survives activity recreation.
     */
    private static final String SELLER_NAME_KEY = "name";
    /**
     * Seller display name built in loadContextMenuItems; it stays null until then unless restored
     * from the saved state, and is copied into new appointments and into the
     * CreateAppointmentActivity extras.
     */
    private String name;
    /**
     * Delay in milliseconds before wizardStepRemover runs once an appointment step ends.
     */
    private static final int STEP_REMOVE_DELAY = 100;
    /**
     * Created while the activity is constructed, so runnables posted to it run on the UI thread.
     */
    private Handler handler = new Handler();
    // Closes the appointment wizard.
    private Runnable wizardStepRemover = new Runnable() {

        @Override
        public void run() {
            // Goes through the same path as a Back press, which takes away the "add_appointment"
            // back-stack entry pushed by requestAppointmentById.
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass may already have finished the activity during its own onCreate; layout
        // and listener setup are skipped then.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_seller_details);
        // The name is restored only when it was saved; otherwise it stays null until
        // loadContextMenuItems fills it.
        if (null != savedInstanceState && savedInstanceState.containsKey(SELLER_NAME_KEY)) {
            name = savedInstanceState.getString(SELLER_NAME_KEY);
        }
        // Inflated without a parent and handed to addContextMenuItem; its three rows all send
        // their clicks to onClick.
        View contextMenu = LayoutInflater.from(this).inflate(R.layout.menu_context_seller_details,
                null);
        CustomizationUtils.setDynamicStyles(contextMenu);
        addContextMenuItem(contextMenu);
        View informationRow = contextMenu.findViewById(R.id.informationRow);
        informationRow.setOnClickListener(this);
        View appointmentsRow = contextMenu.findViewById(R.id.appointmentsRow);
        appointmentsRow.setOnClickListener(this);
        View requestAppointmentRow = contextMenu.findViewById(R.id.requestAppointmentRow);
        requestAppointmentRow.setOnClickListener(this);

        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
        View menuButton = findViewById(R.id.menuButton);
        String screenType = getString(R.string.screen_type);
        // The screen_type resource decides the layout variant; only the phone variant tints the
        // menu button.
        if ("phone".equals(screenType)) {
            CustomizationUtils.addColorMask(menuButton, currentColor);
        }
        View createButton = findViewById(R.id.createButton);
        // Only some layouts contain the create button, hence the null check.
        if (null != createButton) {
            createButton.setOnClickListener(this);
        }

        View offlineButton = findViewById(R.id.offlineButton);
        // The offline button is tinted in every layout variant, so it must exist in each of them.
        CustomizationUtils.addColorMask(offlineButton, currentColor);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The information fragments are placed after super.onPostCreate, using a fresh transaction
        // that initInformationRow commits itself.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        initInformationRow(transaction);
    }

    /**
     * Initialize the seller information row.
     *
     * @param transaction
     */
    public void initInformationRow(final FragmentTransaction transaction) {
        // Phones show the details fragment in R.id.content. Other layouts show a side details
        // fragment in R.id.sideContent and a properties fragment in R.id.properties_list. The
        // transaction is committed here, so callers must pass a fresh, uncommitted one.
        int containerId = R.id.content;
        String screenType = getString(R.string.screen_type);
        ContactDetailsFragment fragment = null;
        if ("phone".equals(screenType)) {
            fragment = new SellerDetailsFragment();
        } else {
            fragment = new SideSellerDetailsFragment();
            containerId = R.id.sideContent;
            SellerPropertiesFragment propertiesFragment = new SellerPropertiesFragment();
            // This branch reads externalIds at selectedPosition before the bounds check below, so
            // on non-phone layouts externalIds must already hold an entry at that position.
            propertiesFragment.setSellerExternalId(externalIds.get(selectedPosition));
            addInitListener(propertiesFragment);
            // The "large_content" tag is how onClick and onActivityResult later find this fragment
            // to read the currently linked properties.
            transaction.replace(R.id.properties_list, propertiesFragment, "large_content");
        }
        // Ids and position are handed over, and onInit called, only when the position is valid;
        // otherwise the fragment is added without them.
        if (null != externalIds && externalIds.size() > selectedPosition) {
            fragment.setExternalIds(externalIds);
            fragment.setSelectedPosition(selectedPosition);
            fragment.onInit();
        }
        // ContactDetailsFragment is not assumed to be an InitListener, so registration depends on
        // the concrete class.
        if (fragment instanceof InitListener) {
            addInitListener((InitListener) fragment);
        }
        // Replaced, so that tapping the information row again shows one set of fragments.
        transaction.replace(containerId, fragment, "content");
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // name may still be null here; onCreate then restores a null name.
        outState.putString(SELLER_NAME_KEY, name);
        // Always call the superclass so it can save the view hierarchy state.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed fall through to the empty default.
        int id = v.getId();
        switch (id) {
        case R.id.createButton: {
            // The properties linked now are passed as pre-selected, so the chooser opens with them
            // ticked; with no properties fragment the list is empty. The result comes back in
            // onActivityResult under PROPERTIES_SELECT_REQUEST_CODE.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("large_content");
            ArrayList<Property> selectedProperties = new ArrayList<Property>();
            if (null != fragment && fragment instanceof SellerPropertiesFragment) {
                selectedProperties.addAll(((SellerPropertiesFragment) fragment).getProperties());
            }
            Intent intent = new Intent();
            intent.setClass(this, PropertiesSelectActivity.class);
            intent.putParcelableArrayListExtra("pre_selected_properties",
                    selectedProperties);
            startActivityForResult(intent, PROPERTIES_SELECT_REQUEST_CODE);
            break;
        }

        case R.id.requestAppointmentRow:
            // Each menu row checks that selectedPosition lies inside externalIds; otherwise the
            // tap is ignored.
            if (null != externalIds && externalIds.size() > selectedPosition) {
                final String externalId = externalIds.get(selectedPosition);
                requestAppointmentById(externalId);
            }
            break;
        case R.id.informationRow:
            if (null != externalIds && externalIds.size() > selectedPosition) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Rebuilds the information fragments in a new transaction, then closes the menu.
                initInformationRow(transaction);
                toggleMenu();
            }
            break;
        case R.id.appointmentsRow:
            if (null != externalIds && externalIds.size() > selectedPosition) {
                final String externalId = externalIds.get(selectedPosition);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The appointments list replaces the main content under "large_content" and goes
                // on the back stack, so Back returns to the previous content.
                SellerAppointmentsFragment fragment = new SellerAppointmentsFragment();
                fragment.setExternalId(externalId);

                transaction.replace(R.id.content, fragment, "large_content");
                transaction.addToBackStack(null);
                transaction.commit();
                toggleMenu();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void removeEditDialogs(FragmentManager fragmentManager) {
        // Pops the appointment wizard entry, along with everything above it, before the superclass
        // removes its own edit dialogs.
        fragmentManager.popBackStackImmediate("add_appointment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        super.removeEditDialogs(fragmentManager);
    }

    /**
     * Request an appointment with the seller referred by the external identifier.
     *
     * @param externalId The seller external identifier.
     */
    public void requestAppointmentById(String externalId) {
        // Tablets run the appointment wizard step inline in R.id.content; other devices open
        // CreateAppointmentActivity with the seller's id and name as extras.
        if (isTablet()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment prev = fragmentManager.findFragmentByTag("large_content");
            // When the creation step is already showing, nothing happens, so repeated requests
            // don't stack several steps.
            if (!(prev instanceof AppointmentMandatoryDataStepFragment)) {
                // Open edit dialogs are popped first, so the step is not placed above one.
                fragmentManager.popBackStackImmediate("edit_dialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The new appointment starts with the seller's id and display name, which is null
                // or empty if the name has not been loaded.
                Appointment appointment = new Appointment();
                appointment.sellerName = name;
                appointment.setSeller(externalId);
                AppointmentMandatoryDataStepFragment fragment = new AppointmentMandatoryDataStepFragment();
                fragment.saveModel(appointment);
                fragment.setOnStepDoneListener(new WizardStep.OnStepStateChangedListener() {
                    @Override
                    public void onStepStateChanged(WizardStep step) {
                        // Close the wizard once the step has ended.
                        if (2 == step.getState() || 3 == step.getState()) {
                            // When the step reports state 2 or 3, the wizard is closed later
                            // through the handler, after this callback has returned, and init()
                            // reloads the screen.
                            handler.postDelayed(wizardStepRemover, STEP_REMOVE_DELAY);
                            init();
                        }
                    }
                });
                // The earlier "large_content" fragment is removed explicitly before the step
                // replaces R.id.content.
                if (null != prev) {
                    transaction.remove(prev);
                }
                transaction.replace(R.id.content, fragment, "large_content");
                // The entry name is what removeEditDialogs pops by.
                transaction.addToBackStack("add_appointment");
                transaction.commit();
                // Runs the commit at once, so the step is attached to the activity before onInit
                // is called on it.
                fragmentManager.executePendingTransactions();
                fragment.onInit();
            }
        } else {
            Intent intent = new Intent(this, CreateAppointmentActivity.class);
            intent.putExtra("seller_external_id", externalId);
            intent.putExtra("seller_name", name);
            startActivity(intent);
        }
    }

    @Override
    protected boolean updateField(AttributeDescriptor descriptor, List<AttributeValue> values,
            Bundle editParams) {
        // Routes an edit by the fragment tagged "large_content". An appointment edit form applies
        // the values and saves them; a creation step updates its Appointment model; otherwise the
        // seller itself is updated. The result is false only when the creation step rejects a
        // date, and it is true when descriptor or values are missing.
        boolean result = true;
        if (null != descriptor && null != values && values.size() > 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("large_content");
            if (null != fragment && fragment instanceof AppointmentDetailsEditFragment) {
                processEditAppointmentUpdateField((AppointmentDetailsEditFragment) fragment,
                        descriptor, values, editParams);
                ((AppointmentDetailsEditFragment) fragment).saveUpdates();
            } else if (null != fragment && fragment instanceof AppointmentMandatoryDataStepFragment) {
                AppointmentMandatoryDataStepFragment stepFragment = (AppointmentMandatoryDataStepFragment) fragment;
                Appointment appointment = (Appointment) stepFragment.getModel();
                result = processCreateAppointmentUpdateField(stepFragment, appointment, descriptor,
                        values, editParams);
            } else {
                // Only the first value is used: its key is sent as the new value of the
                // descriptor's parameter, and the returned request id is given to the information
                // fragment.
                AttributeValue value = values.get(0);
                if (null != value) {
                    String externalId = externalIds.get(selectedPosition);
                    String requestId = updateSeller(externalId, descriptor.getParamName(),
                            value.getKey());
                    Fragment prev = getFragment();
                    if (null != prev && prev instanceof EntityDetailsBaseFragment) {
                        ((EntityDetailsBaseFragment) prev).setDetailsRequestId(requestId);
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void deliverSelectedPosition() {
    }

    @Override
    protected void loadContextMenuItems(Cursor data) {
        // Builds the display name from title, first name and last name, leaving out empty parts
        // and joining the rest with single spaces: title "A", first name "" and last name "B" give
        // "A B". Appointment requests are enabled only when the cursor has rows.
        if (data.getCount() > 0) {
            int titleIndex = data.getColumnIndex("title");
            int firstNameIndex = data.getColumnIndex("first_name");
            int lastNameColumnIndex = data.getColumnIndex("s_last_name");
            String title = CursorUtils.getStringWithDefault(data, titleIndex, "");
            String firstName = CursorUtils.getStringWithDefault(data, firstNameIndex, "");
            String lastName = CursorUtils.getStringWithDefault(data, lastNameColumnIndex, "");
            List<String> parts = new ArrayList<String>();
            if (!StringUtils.isEmpty(title)) {
                parts.add(title);
            }
            if (!StringUtils.isEmpty(firstName)) {
                parts.add(firstName);
            }
            if (!StringUtils.isEmpty(lastName)) {
                parts.add(lastName);
            }
            name = TextUtils.join(" ", parts.toArray(new String[0]));
            View requestAppointmentRow = findViewById(R.id.requestAppointmentRow);
            if (null != requestAppointmentRow) {
                requestAppointmentRow.setEnabled(true);
            }
        } else {
            // With no row the name becomes empty, not null, and appointments can't be requested.
            name = "";
            View requestAppointmentRow = findViewById(R.id.requestAppointmentRow);
            if (null != requestAppointmentRow) {
                requestAppointmentRow.setEnabled(false);
            }
        }
    }

    /**
     * Returns the information fragment added under "content", or null when none is attached.
     */
    protected Fragment getFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("content");
        return fragment;
    }

    @Override
    public void onEmailLoaded(String email) {
    }

    @Override
    public void onEditRequested(BasicSeller seller) {
        // A new seller edit dialog is created only when no SellerEditDialogFragment is attached
        // under "edit_dialog". It is only queued in editFragments and not shown from here.
        Fragment f = getSupportFragmentManager().findFragmentByTag("edit_dialog");
        if (!(f instanceof SellerEditDialogFragment)) {
            SellerEditDialogFragment fragment = new SellerEditDialogFragment();
            fragment.setSeller(seller);
            editFragments.add(fragment);
        }
    }

    /**
     * Applies an edit to the open appointment form. The contact kinds exclude each other: picking
     * a buyer clears the seller and new-contact fields, picking a seller clears the buyer and
     * new-contact fields, and a new contact clears buyer and seller. For "new_contact", value 0 is
     * the first name, 1 the last name and 2 the phone, each written only when present; two values
     * fill both names and leave the phone as it was.
     */
    protected void processEditAppointmentUpdateField(AppointmentDetailsEditFragment fragment,
            AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
        String paramName = descriptor.getParamName();
        if ("new_contact".equals(paramName)) {
            // Clearing writes a single space into the field's key and name through the same path
            // as a normal edit.
            clearField(R.id.buyerContainer);
            clearField(R.id.sellerContainer);
            int size = values.size();
            if (2 < size) {
                AttributeValue attributeValue = values.get(2);
                updateField(R.id.phoneContainer, attributeValue);
            }
            if (0 < size) {
                AttributeValue attributeValue = values.get(0);
                updateField(R.id.firstNameContainer, attributeValue);
            }
            if (1 < size) {
                AttributeValue attributeValue = values.get(1);
                updateField(R.id.lastNameContainer, attributeValue);
            }
        } else {
            if ("acquereur".equals(paramName)) {
                clearField(R.id.sellerContainer);
                clearField(R.id.firstNameContainer);
                clearField(R.id.lastNameContainer);
                clearField(R.id.phoneContainer);
                doUpdateField(descriptor, values, null);
            } else if ("mandant".equals(paramName)) {
                clearField(R.id.buyerContainer);
                clearField(R.id.firstNameContainer);
                clearField(R.id.lastNameContainer);
                clearField(R.id.phoneContainer);
                doUpdateField(descriptor, values, null);
            } else if ("annonces".equals(paramName)) {
                doUpdateField(descriptor, values, editParams);
            } else if ("start_date".equals(paramName)) {
                // A new start date is applied only when it falls strictly before the end date
                // shown in the form; otherwise the edit is dropped with no message. An empty list
                // skips the check.
                if (!CollectionUtils.isEmpty(values)) {
                    AttributeValue singluarCurrentValue = values.get(0);
                    String startDate = singluarCurrentValue.getKey();
                    String endDate = fragment.extractValue(R.id.endDateContainer);
                    DateTime startDateTime = DateUtils.parseDateTime(startDate);
                    DateTime endDateTime = DateUtils.parseDateTime(endDate);
                    if (startDateTime.isBefore(endDateTime)) {
                        doUpdateField(descriptor, values, null);
                    }
                } else {
                    doUpdateField(descriptor, values, null);
                }
            } else if ("end_date".equals(paramName)) {
                // Same rule from the other side: the end date must fall strictly after the start
                // date shown in the form.
                if (!CollectionUtils.isEmpty(values)) {
                    AttributeValue singluarCurrentValue = values.get(0);
                    String startDate = fragment.extractValue(R.id.startDateContainer);
                    String endDate = singluarCurrentValue.getKey();
                    DateTime startDateTime = DateUtils.parseDateTime(startDate);
                    DateTime endDateTime = DateUtils.parseDateTime(endDate);
                    if (startDateTime.isBefore(endDateTime)) {
                        doUpdateField(descriptor, values, null);
                    }
                } else {
                    doUpdateField(descriptor, values, null);
                }
            } else {
                doUpdateField(descriptor, values, null);
            }
        }
    }

    /**
     * Copies the value's key and name into a fresh AttributeValue bound to the field's own
     * descriptor.
     */
    protected void updateField(int fieldId, AttributeValue value) {
        updateField(fieldId, value.getKey(), value.getName());
    }

    protected void updateField(int fieldId, String key, String value) {
        // Does nothing when the layout has no view with this id; the view found is cast to
        // FieldView.
        FieldView field = (FieldView) findViewById(fieldId);
        if (null != field) {
            AttributeDescriptor descriptor = field.getDescriptor();
            AttributeValue emptyValue = new AttributeValue();
            emptyValue.setKey(key);
            emptyValue.setName(value);
            List<AttributeValue> values = new ArrayList<AttributeValue>();
            values.add(emptyValue);
            // Goes through doUpdateField, so a programmatic change takes the same path as an edit
            // made by the user.
            doUpdateField(descriptor, values, null);
        }
    }

    protected void clearField(int fieldId) {
        String emptyValue = " ";
        updateField(fieldId, emptyValue, emptyValue);
    }

    protected void doUpdateField(AttributeDescriptor descriptor, List<AttributeValue> values,
            Bundle editParams) {
        // The whole values list is stored under the descriptor's parameter name in the edit form's
        // pending updates, a "properties" list in editParams replaces the form's properties, and
        // the form is re-initialised. A creation step is only re-initialised, and any other
        // fragment is treated as an InitListener.
        if (null != descriptor && null != values && values.size() > 0) {
            AttributeValue value = values.get(0);
            if (null != value) {
                Fragment fragment = getSupportFragmentManager()
                        .findFragmentByTag("large_content");
                if (fragment instanceof AppointmentDetailsEditFragment) {
                    ((AppointmentDetailsEditFragment) fragment).getUpdates().put(
                            descriptor.getParamName(), values);
                    if (null != editParams && editParams.containsKey("properties")) {
                        ArrayList<Property> properties = editParams
                                .getParcelableArrayList("properties");
                        ((AppointmentDetailsEditFragment) fragment).setProperties(properties);
                    }
                    ((AppointmentDetailsEditFragment) fragment).onInit(true);
                } else if (fragment instanceof AppointmentMandatoryDataStepFragment) {
                    ((AppointmentMandatoryDataStepFragment) fragment).onInit(true);
                } else {
                    ((InitListener) fragment).onInit();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With the appointment edit form open, the chosen properties become two edits: "annonces"
        // gets the ids and "property_names" the names. Otherwise the seller's links are reconciled
        // against the "|"-separated ids.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case PROPERTIES_SELECT_REQUEST_CODE: {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("large_content");
            if (null != fragment && fragment instanceof AppointmentDetailsEditFragment) {
                if (Activity.RESULT_OK == resultCode && null != data) {
                    String ids = data.getStringExtra("property_ids");
                    String names = data.getStringExtra("property_names");
                    Bundle editParams = new Bundle();
                    if (data.hasExtra("properties")) {
                        editParams.putParcelableArrayList("properties",
                                data.getParcelableArrayListExtra("properties"));
                    }
                    forceEdit("annonces", ids, names, editParams);
                    forceEdit("property_names", names, names, editParams);
                }
            } else {
                if (Activity.RESULT_OK == resultCode && null != data) {
                    String ids = data.getStringExtra("property_ids");
                    List<String> splittedIds;
                    // The ids are split on a literal "|", so "12|15" gives ["12", "15"]. An empty
                    // or missing string gives an empty list, which unlinks every property listed
                    // now.
                    if (!StringUtils.isEmpty(ids)) {
                        String delim = "\\|";
                        splittedIds = Arrays.asList(ids.split(delim));
                    } else {
                        splittedIds = new ArrayList<String>();
                    }

                    ArrayList<Property> selectedProperties = new ArrayList<Property>();
                    if (null != fragment && fragment instanceof SellerPropertiesFragment) {
                        selectedProperties.addAll(((SellerPropertiesFragment) fragment)
                                .getProperties());
                    }
                    String sellerExternalId = externalIds.get(selectedPosition);
                    // Each property listed now but absent from the chosen ids is unlinked. With
                    // properties 12 and 20 listed and "12|15" chosen, 20 is unlinked and then the
                    // whole "12|15" string goes to insertPropertySeller.
                    for (Property property : selectedProperties) {
                        String propertyExternalId = property.getExternalId();
                        if (!splittedIds.contains(propertyExternalId)) {
                            removePropertySeller(false, propertyExternalId, sellerExternalId);
                        }
                    }

                    addPropertySellerRequestId = insertPropertySeller(false, ids, sellerExternalId);
                    // The dialog stays up until onFinished or onError sees the id stored just
                    // above.
                    requestProgressDialog(PROGRESS_DIALOG_TAG);
                }
            }
            break;
        }
        default:
            break;
        }
    }

    protected void forceEdit(String paramName, String ids, String names, Bundle editParams) {
        // Builds a single value from the ids and names and passes it to onEdit as if the user had
        // made the edit, with the descriptor looked up among the appointment descriptors.
        AttributeDescriptor descriptor = AttributeDescriptorUtils.getAppointmentDescriptorByName(paramName);
        AttributeValue value = new AttributeValue();
        value.setKey(ids);
        value.setName(names);
        List<AttributeValue> list = new ArrayList<AttributeValue>();
        list.add(value);
        onEdit(descriptor, list, editParams);
    }

    @Override
    public void onFinished(String requestId, Cursor data) {
        // Only the property-link request is handled here: the screen reloads, the pending id is
        // cleared and the dialog closes. Other requests are left to the superclass.
        super.onFinished(requestId, data);
        if (null != addPropertySellerRequestId && addPropertySellerRequestId.equals(requestId)) {
            init();
            addPropertySellerRequestId = null;
            dismissProgressDialog(PROGRESS_DIALOG_TAG);
        }
    }

    @Override
    public void onError(String requestId, StatusCodes status, String message) {
        super.onError(requestId, status, message);
        if (null != addPropertySellerRequestId && addPropertySellerRequestId.equals(requestId)) {
            // Online and Offline statuses keep the dialog up and the id pending; any other status
            // ends the wait the same way success does.
            if (!StatusCodes.Online.equals(status) && !StatusCodes.Offline.equals(status)) {
                init();
                addPropertySellerRequestId = null;
                dismissProgressDialog(PROGRESS_DIALOG_TAG);
            }
        }
    }

    @Override
    public void onAppointmentRequested(BasicSeller seller, Fragment sender) {
        // The sender fragment is not used; only the seller's external id is.
        requestAppointmentById(seller.externalId);
    }

    protected boolean processCreateAppointmentUpdateField(
            AppointmentMandatoryDataStepFragment stepFragment, Appointment appointment,
            AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
        // Applies an edit to the Appointment model of the creation step. Choosing any contact kind
        // first clears every contact field and both display names, so only one kind stays set. It
        // returns false only when a date would not keep start strictly before end; init() still
        // runs in that case but doUpdateField is skipped.
        boolean result = true;
        if (null != descriptor && null != values && values.size() > 0) {
            String paramName = descriptor.getParamName();
            if ("new_contact".equals(paramName) || "acquereur".equals(paramName)
                    || "mandant".equals(paramName)) {
                appointment.setBuyer(null);
                appointment.setSeller(null);
                appointment.setFirstName(null);
                appointment.setLastName(null);
                appointment.setPhone(null);
                appointment.buyerName = null;
                appointment.sellerName = null;
            }
            // Same value order as the edit form: 0 first name, 1 last name, 2 phone, each only
            // when present.
            if ("new_contact".equals(paramName)) {
                int size = values.size();
                if (2 < size) {
                    AttributeValue attributeValue = values.get(2);
                    appointment.setPhone(attributeValue.getKey());
                }
                if (1 < size) {
                    AttributeValue attributeValue = values.get(1);
                    appointment.setLastName(attributeValue.getKey());
                }
                if (0 < size) {
                    AttributeValue attributeValue = values.get(0);
                    appointment.setFirstName(attributeValue.getKey());
                }
            } else if ("type".equals(paramName)) {
                // The type is stored on both the model and the step, and the step is
                // re-initialised before the properties are passed on.
                if (!CollectionUtils.isEmpty(values)) {
                    AttributeValue attributeValue = values.get(0);
                    appointment.setType(attributeValue.getKey());
                    stepFragment.setType(attributeValue.getKey(), attributeValue.getName());
                }
                stepFragment.onInit();
                doCreateAppointmentUpdateField(appointment, descriptor, values, editParams);
            } else if ("property_names".equals(paramName)) {
                if (!CollectionUtils.isEmpty(values)) {
                    AttributeValue attributeValue = values.get(0);
                    appointment.setProperties(attributeValue.getKey());
                    appointment.setPropertyNames(attributeValue.getName());
                }
                doCreateAppointmentUpdateField(appointment, descriptor, values, editParams);
            } else if ("start_date".equals(paramName)) {
                // With no end date yet, the start is accepted and the end set 10 minutes later: a
                // start of 14:00 gives an end of 14:10. If the start can't be parsed, no end is
                // set but the start is still stored. With an end date present, the start must come
                // strictly before it; an equal time is rejected.
                if (!CollectionUtils.isEmpty(values)) {
                    AttributeValue attributeValue = values.get(0);
                    String endDate = appointment.getEndDate();
                    if (StringUtils.isEmpty(endDate)) {
                        DateTime startDateTime = DateUtils.parseDateTime(attributeValue.getKey());
                        if (null != startDateTime) {
                            DateTime endDateTime = startDateTime.plusMinutes(10);
                            appointment.setEndDate(DateUtils.formatDateTime(endDateTime));
                        }
                        appointment.setStartDate(attributeValue.getKey());
                        descriptor.setCurrentValue(attributeValue);
                    } else {
                        DateTime startDateTime = DateUtils.parseDateTime(attributeValue.getKey());
                        DateTime endDateTime = DateUtils.parseDateTime(endDate);
                        if (startDateTime.isBefore(endDateTime)) {
                            appointment.setStartDate(attributeValue.getKey());
                            descriptor.setCurrentValue(attributeValue);
                        } else {
                            result = false;
                        }
                    }
                }
                // Only an accepted start date reaches the fields.
                if (result) {
                    doUpdateField(descriptor, values, editParams);
                }
            } else if ("end_date".equals(paramName)) {
                // With no start date set, any end date is accepted; otherwise it must come
                // strictly after the start.
                if (!CollectionUtils.isEmpty(values)) {
                    AttributeValue attributeValue = values.get(0);
                    String startDate = appointment.getStartDate();
                    if (!StringUtils.isEmpty(startDate)) {
                        DateTime startDateTime = DateUtils.parseDateTime(startDate);
                        DateTime endDateTime = DateUtils.parseDateTime(attributeValue.getKey());
                        if (startDateTime.isBefore(endDateTime)) {
                            appointment.setEndDate(attributeValue.getKey());
                            descriptor.setCurrentValue(attributeValue);
                            doUpdateField(descriptor, values, editParams);
                        } else {
                            result = false;
                        }
                    } else {
                        appointment.setEndDate(attributeValue.getKey());
                        descriptor.setCurrentValue(attributeValue);
                        doUpdateField(descriptor, values, editParams);
                    }
                }
            } else {
                // Any other parameter is written by reflection into the field of the model's
                // runtime class whose FieldMapping name matches the parameter name, setting the
                // value's key string. getDeclaredFields returns only fields declared in that
                // class, not inherited ones, and assigning a String to a field of another type
                // throws the IllegalArgumentException that is caught here.
                AttributeValue value = values.get(0);
                if (null != value) {
                    Class<? extends Appointment> propertyClass = appointment.getClass();
                    Field[] fields = propertyClass.getDeclaredFields();
                    for (Field field : fields) {
                        FieldMapping fieldMapping = field.getAnnotation(FieldMapping.class);
                        if (null != fieldMapping) {
                            String name = fieldMapping.name();
                            if (null != name && name.equals(descriptor.getParamName())) {
                                try {
                                    field.setAccessible(true);
                                    field.set(appointment, value.getKey());
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                doCreateAppointmentUpdateField(appointment, descriptor, values, editParams);
            }
            // Runs after every non-empty edit, accepted or rejected.
            init();
        }
        return result;
    }

    protected void doCreateAppointmentUpdateField(Appointment appointment,
            AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
        // properties stays null unless editParams carries a "properties" list, and it is passed to
        // processProperties either way. Choosing a buyer or seller also stores that contact's
        // display name on the appointment.
        if (null != descriptor && null != values && values.size() > 0) {
            AttributeValue value = values.get(0);
            if (null != value) {
                ArrayList<Property> properties = null;
                if (null != editParams && editParams.containsKey("properties")) {
                    properties = editParams.getParcelableArrayList("properties");
                }
                processProperties(properties);
                if ("acquereur".equals(descriptor.getParamName())) {
                    appointment.buyerName = value.getName();
                } else if ("mandant".equals(descriptor.getParamName())) {
                    appointment.sellerName = value.getName();
                }
            }
        }
    }

    protected void processProperties(ArrayList<Property> properties) {
        // Looks the step up by container id, not by tag, and only acts when it is the creation
        // step.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (null != fragment && fragment instanceof AppointmentMandatoryDataStepFragment) {
            ((AppointmentMandatoryDataStepFragment) fragment).setProperties(properties);
            ((AppointmentMandatoryDataStepFragment) fragment).onInit();
        }
    }

    @Override
    protected Fragment createEditFragment(AttributeDescriptor descriptor, Bundle params) {
        Fragment fragment;
        // While an appointment step or edit form fills R.id.content, a contact-type field opens a
        // chooser with seller, buyer and new contact. Each option's value equals its label, which
        // is what onOptionChosen matches against. Every other case goes to the superclass.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (null != currentFragment
                && (currentFragment instanceof AppointmentMandatoryDataStepFragment || currentFragment instanceof AppointmentDetailsEditFragment)) {
            ValueTypes type = descriptor.getType();
            switch (type) {
            case ContactTypeSelectBox: {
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
                ((OptionChooserFragment) fragment).setOption(options);
                break;
            }

            default:
                fragment = super.createEditFragment(descriptor, params);
                break;

            }
        } else {
            fragment = super.createEditFragment(descriptor, params);
        }
        return fragment;
    }

    /**
     * Matches the chosen label against the same string resources and clicks the matching container
     * to start its own edit. Labels must therefore be distinct. Any other option is a number of the
     * call or SMS chooser, and the containers must exist in the current layout.
     */
    @Override
    public void onOptionChosen(String option) {
        String buyer = getString(R.string.option_buyer);
        String seller = getString(R.string.option_seller);
        String newContact = getString(R.string.option_new_contact);

        // The labels are read from resources at each call, so matching follows the same localized
        // strings that built the options.
        if (option.equals(buyer)) {
            View buyerContainer = findViewById(R.id.buyerContainer);
            buyerContainer.performClick();
        } else if (option.equals(seller)) {
            View sellerContainer = findViewById(R.id.sellerContainer);
            sellerContainer.performClick();
        } else if (option.equals(newContact)) {
            View newContactContainer = findViewById(R.id.newContactContainer);
            newContactContainer.performClick();
        } else {
            // A phone number chosen for a call or an SMS.
            super.onOptionChosen(option);
        }
    }
}
