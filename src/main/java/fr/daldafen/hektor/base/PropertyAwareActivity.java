/*
 * Base activity for screens that show one property's details, picked by selectedPosition from the
 * externalIds list. It keeps a raw statuses string and the last loaded PropertyDetails across
 * restarts, and sets up the main and side detail fragments after creation. From a cursor row of
 * state, shared and status columns it builds a context menu, and it turns taps on that menu into
 * attribute updates whose request ids are passed to both fragments. A PropertyDetailsListener
 * built with this activity is registered on the application bus in onResume and unregistered in
 * onPause, and processPropertyDetails re-marks the status rows when details for the selected id
 * arrive.
 */
package fr.daldafen.hektor.base;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import fr.daldafen.hektor.CreateAppointmentActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.base.utils.PropertyDetailsListener;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.models.Status;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.PropertyAttributes;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.MenuItemView;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public abstract class PropertyAwareActivity extends EntityAwareActivity implements View.OnClickListener {

    /**
     * Used both as an intent extra and as a saved-state key for the raw statuses string that
     * createStatusItems parses into menu rows.
     */
    public static final String STATUS_STRING_KEY = "status_string";
    private PropertyDetailsListener propertyDetailsListener;
    /**
     * Key under which loadedProperty is parcelled by onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String LOADED_PROPETY_KEY = "loaded_property";
    /**
     * Last details loaded for display; may be null, and may belong to another position than the
     * selected one.
     */
    protected PropertyDetails loadedProperty;
    /**
     * When null or empty, the statuses container holds only its header row.
     */
    private String statusesString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extra is read first and saved state then overrides it, so after a restart the
        // saved value wins. Both fields are set before super.onCreate runs.
        Intent intent = getIntent();
        if (intent.hasExtra(STATUS_STRING_KEY)) {
            statusesString = intent.getStringExtra(STATUS_STRING_KEY);
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATUS_STRING_KEY)) {
                statusesString = savedInstanceState.getString(STATUS_STRING_KEY);
            }
            if (savedInstanceState.containsKey(LOADED_PROPETY_KEY)) {
                loadedProperty = (PropertyDetails) savedInstanceState.getParcelable(LOADED_PROPETY_KEY);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate; the main and side fragments each get the same setup, and
        // whichever is null is skipped.
        EntityDetailsBaseFragment mainFrag = getFragment();
        if (mainFrag != null) {
            setup(mainFrag);
        }
        mainFrag = getSideFragment();
        if (mainFrag != null) {
            setup(mainFrag);
        }
    }

    protected abstract EntityDetailsBaseFragment getFragment();

    protected abstract EntityDetailsBaseFragment getSideFragment();

    protected void setup(EntityDetailsBaseFragment mainFrag) {
        // The ids and position are passed only when the position falls inside the list. For
        // example, with 3 ids and position 3 the fragment is not initialised. Registration as an
        // InitListener happens either way.
        if (externalIds != null && externalIds.size() > selectedPosition) {
            mainFrag.setExternalIds(externalIds);
            mainFrag.setSelectedPosition(selectedPosition);
            mainFrag.onInit();
        }
        if (mainFrag instanceof InitListener) {
            addInitListener((InitListener) mainFrag);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are stored even when null, and this happens before the superclass saves its
        // own state.
        outState.putString(STATUS_STRING_KEY, statusesString);
        outState.putParcelable(LOADED_PROPETY_KEY, loadedProperty);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // The state rows send State as "archive" or "actuel", and the sharing rows send Shared as
        // "1" or "0". All go through updateField with null params, so the property-details path is
        // taken. Status rows fall to the default branch.
        int id = view.getId();
        switch (id) {
            case R.id.makeArchivedRow:
                AttributeDescriptor descriptor = createDescriptor(PropertyAttributes.State.getAttributeName());
                List<AttributeValue> values = createValues("archive");
                updateField(descriptor, values, null);
                break;
            case R.id.makeActualRow:
                descriptor = createDescriptor(PropertyAttributes.State.getAttributeName());
                values = createValues("actuel");
                updateField(descriptor, values, null);
                break;
            case R.id.makeSharedRow:
                descriptor = createDescriptor(PropertyAttributes.Shared.getAttributeName());
                values = createValues("1");
                updateField(descriptor, values, null);
                break;
            case R.id.makeHiddenRow:
                descriptor = createDescriptor(PropertyAttributes.Shared.getAttributeName());
                values = createValues("0");
                updateField(descriptor, values, null);
                break;
            case R.id.requestAppointmentRow:
                Intent intent = new Intent(this, CreateAppointmentActivity.class);
                // The loaded property is attached only when its external id equals the selected
                // one, so details left over from another position are not sent. Otherwise the
                // appointment screen opens without the "properties" extra.
                if (loadedProperty != null && loadedProperty.getExternalId().equals(externalIds.get(selectedPosition))) {
                    ArrayList<Property> selectedProperties = new ArrayList<Property>();
                    selectedProperties.add(Property.from(loadedProperty));
                    intent.putParcelableArrayListExtra("properties", selectedProperties);
                }
                startActivity(intent);
                break;
            default:
                if (view instanceof MenuItemView) {
                    MenuItemView itemView = (MenuItemView) view;
                    Bundle params = itemView.getParams();
                    if (params != null && params.containsKey("status_id")) {
                        // A tap on a row already marked selected sends nothing.
                        boolean alreadySelected = view.isSelected();
                        if (!alreadySelected) {
                            String status = params.getString("status_id");
                            // Unlike the other rows, status changes go through onEdit with a
                            // descriptor looked up by name, not through updateField.
                            descriptor = AttributeDescriptorUtils.getPropertyDescriptorByName("status");
                            AttributeValue attributeValue = new AttributeValue();
                            attributeValue.setKey(status);
                            attributeValue.setName(status);
                            values = new ArrayList<AttributeValue>();
                            values.add(attributeValue);
                            onEdit(descriptor, values, null);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Only the parameter name is set; updateField reads nothing else from the descriptor.
     */
    protected AttributeDescriptor createDescriptor(String paramName) {
        AttributeDescriptor attributeDescriptor = new AttributeDescriptor();
        attributeDescriptor.setParamName(paramName);
        return attributeDescriptor;
    }

    /**
     * Builds a one-element list whose key and name are both the given key. For example, "1" gives
     * [key "1", name "1"].
     */
    protected List<AttributeValue> createValues(String key) {
        AttributeValue attributeValue = null;
        List<AttributeValue> values = new ArrayList<AttributeValue>();
        attributeValue = new AttributeValue();
        attributeValue.setKey(key);
        attributeValue.setName(key);
        values.add(attributeValue);
        return values;
    }

    @Override
    protected boolean updateField(AttributeDescriptor descriptor, List<AttributeValue> values, Bundle params) {
        // Only the key of the first value is sent. A null descriptor, a null or empty list, or a
        // null first value sends no request.
        if (descriptor != null && values != null && values.size() > 0) {
            AttributeValue attrValue = values.get(0);
            if (attrValue != null) {
                String externalId = externalIds.get(selectedPosition);
                boolean surfaceEdit = false;
                if (params != null) {
                    // The surface path runs only when params carry surface_edit true. It updates
                    // the object named by object_external_id, then requests the surfaces of the
                    // selected property, and that second request's id goes to the fragments.
                    surfaceEdit = params.getBoolean("surface_edit", false);
                }
                if (surfaceEdit) {
                    String objectExternalId = params.getString("object_external_id");
                    updateSurface(objectExternalId, descriptor.getParamName(), attrValue.getKey());
                    String requestId = getSurfaces(externalId);
                    EntityDetailsBaseFragment mainFrag = getFragment();
                    if (mainFrag != null) {
                        mainFrag.setDetailsRequestId(requestId);
                    }
                    mainFrag = getSideFragment();
                    if (mainFrag != null) {
                        mainFrag.setDetailsRequestId(requestId);
                    }
                } else {
                    // Default path, used by every onClick menu row since they pass null params.
                    String requestId = updatePropertyDetails(externalId, descriptor.getParamName(), attrValue.getKey());
                    EntityDetailsBaseFragment mainFrag = getFragment();
                    if (mainFrag != null) {
                        mainFrag.setDetailsRequestId(requestId);
                    }
                    mainFrag = getSideFragment();
                    if (mainFrag != null) {
                        mainFrag.setDetailsRequestId(requestId);
                    }
                }
            }
        }
        // Returns true in every case, including when no request was sent.
        return true;
    }

    @Override
    public void onError(String requestId, StatusCodes statusCode, String reason) {
        super.onError(requestId, statusCode, reason);
    }

    @Override
    protected void deliverSelectedPosition() {
        // Returns the current position under selected_position so the calling screen can read
        // which entry was being shown.
        Intent intent = new Intent();
        intent.putExtra("selected_position", selectedPosition);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void loadContextMenuItems(Cursor data) {
        // Reads the cursor's current row without moving it. Each column index must be greater than
        // 0, so a missing column (-1) and a column at index 0 both skip the menu.
        if (data.getCount() > 0) {
            int stateIndex = data.getColumnIndex("state");
            int isShared = data.getColumnIndex("shared");
            int status = data.getColumnIndex("status");
            if (stateIndex > 0 && isShared > 0 && status > 0) {
                String state = data.getString(stateIndex);
                String shared = data.getString(isShared);
                String statusStr = data.getString(status);
                LayoutInflater inflater = LayoutInflater.from(this);
                View inflatedLayout = inflater.inflate(R.layout.menu_context_properties_details, null);
                MenuItemView makeActualRow = (MenuItemView) inflatedLayout.findViewById(R.id.makeActualRow);
                MenuItemView makeArchivedRow = (MenuItemView) inflatedLayout.findViewById(R.id.makeArchivedRow);
                MenuItemView makeSharedRow = (MenuItemView) inflatedLayout.findViewById(R.id.makeSharedRow);
                MenuItemView makeHiddenRow = (MenuItemView) inflatedLayout.findViewById(R.id.makeHiddenRow);
                View requestAppointmentRow = inflatedLayout.findViewById(R.id.requestAppointmentRow);

                makeActualRow.setOnClickListener(this);
                makeArchivedRow.setOnClickListener(this);
                makeSharedRow.setOnClickListener(this);
                makeHiddenRow.setOnClickListener(this);
                requestAppointmentRow.setOnClickListener(this);

                // Every row starts editable, and then the row matching the current state or
                // sharing value is marked not editable.
                makeActualRow.setEditable(true);
                makeArchivedRow.setEditable(true);
                makeSharedRow.setEditable(true);
                makeHiddenRow.setEditable(true);
                requestAppointmentRow.setVisibility(View.VISIBLE);

                ViewGroup statusesContainer;
                if ("actuel".equals(state)) {
                    makeActualRow.setEditable(false);
                }
                if ("archive".equals(state)) {
                    makeArchivedRow.setEditable(false);
                }
                // Any shared value other than "1", null included, marks the hidden row as not
                // editable.
                if ("1".equals(shared)) {
                    makeSharedRow.setEditable(false);
                } else {
                    makeHiddenRow.setEditable(false);
                }
                // Status rows are rebuilt from statusesString and then marked against the row's
                // current status.
                statusesContainer = createStatusItems(inflatedLayout, statusesString);
                processStatus(statusesContainer, statusStr);
                CustomizationUtils.setDynamicStyles(inflatedLayout);
                // Earlier menu items are cleared first, so repeated loads replace the menu instead
                // of stacking copies.
                clearContextMenuItem();
                addContextMenuItem(inflatedLayout);
            }
        }
    }

    public void setSectorVisibility(int visibility) {
        // Looks the row up in the activity's current views, so the call does nothing when the row
        // is absent.
        View commonData = findViewById(R.id.sectorRow);
        if (commonData != null) {
            commonData.setVisibility(visibility);
        }
    }

    public void setMandatPriceVisibility(int visibility) {
        // Same lookup pattern as setSectorVisibility, applied to the mandate row.
        View mandatRow = findViewById(R.id.mandatRow);
        if (mandatRow != null) {
            mandatRow.setVisibility(visibility);
        }
    }

    private ViewGroup createStatusItems(View inflatedLayout, String statusString) {
        ViewGroup statusesContainer = null;
        statusesContainer = (ViewGroup) inflatedLayout.findViewById(R.id.statuses);
        // The header is fetched before removeAllViews and added back, so it stays the first child
        // and only the earlier status rows are dropped.
        View headerItem = statusesContainer.findViewById(R.id.header);
        statusesContainer.removeAllViews();
        statusesContainer.addView(headerItem);

        if (!StringUtils.isEmpty(statusString)) {
            List<Status> statuses = Status.parseStatuses(statusString);
            // Each parsed status becomes a MenuItemView carrying status_id and status_name params.
            // onClick reads status_id, and all rows start not editable until processStatus marks
            // them.
            for (Status status : statuses) {
                String statusName = status.getName();
                Bundle params = new Bundle();
                params.putString("status_id", status.getId());
                params.putString("status_name", statusName);
                MenuItemView itemView = new MenuItemView(this);
                itemView.setText(statusName);
                itemView.setParams(params);
                itemView.setOnClickListener(this);
                itemView.setEditable(false);
                statusesContainer.addView(itemView);
            }
            return statusesContainer;
        }
        return statusesContainer;
    }

    @Subscribe
    public void processPropertyDetails(PropertyDetails details) {
        // The statuses container is found only while the context menu layout is in the activity's
        // views. Details for an id other than the selected one are ignored.
        ViewGroup statusContainer = (ViewGroup) findViewById(R.id.statuses);
        if (details != null && externalIds != null) {
            String externalId = externalIds.get(selectedPosition);
            if (externalId.equals(details.getExternalId())) {
                if (statusContainer != null) {
                    String status = details.getStatus();
                    processStatus(statusContainer, status);
                }
            }
        }
    }

    protected void processStatus(ViewGroup statusContainer, String status) {
        // Handles cases where no status is known: a null status is compared as "" instead of
        // failing on equals.
        if (status == null) {
            // Handle cases where we do not have a status
            status = "";
        }
        // Only MenuItemView children are touched. The one whose status_id equals the current
        // status is marked not editable, and every other one is marked editable, so earlier marks
        // are always overwritten.
        int count = statusContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = statusContainer.getChildAt(i);
            if (childAt instanceof MenuItemView) {
                MenuItemView menuItemView = (MenuItemView) childAt;
                Bundle params = menuItemView.getParams();
                String statusId = params.getString("status_id");
                if (status.equals(statusId)) {
                    menuItemView.setEditable(false);
                } else {
                    menuItemView.setEditable(true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is created once and reused, so onPause unregisters the same instance that
        // was registered.
        if (propertyDetailsListener == null) {
            propertyDetailsListener = new PropertyDetailsListener(this);
        }
        HektorApplication.getBus().register(propertyDetailsListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check keeps this from running before any onResume has created the listener.
        if (propertyDetailsListener != null) {
            HektorApplication.getBus().unregister(propertyDetailsListener);
        }
    }

}
