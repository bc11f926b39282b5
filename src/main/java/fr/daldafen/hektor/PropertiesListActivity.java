/*
 * Lets the user narrow a properties list through an advanced search and open the properties found.
 * Each tapped field goes through onFieldSelected to an editor fragment, or for a toggle straight
 * to onEdit, which stores the value in searchParams and statusesString; onSearchProperties and
 * onSearchNearbyProperties then pass a copy of searchParams to the list through setFragmentParams.
 * Offer and type values are fetched on first use: onFinished matches lookupRequestId, fills
 * lookupDescriptor and reopens the editor. onPropertiesLoaded keeps the listed ids, which go with
 * a selection to the preview or the details screen. searchParams, statusesString and the ids
 * survive recreation through the saved state.
 */
package fr.daldafen.hektor;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import fr.daldafen.hektor.base.ListManagerActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.CitiesChooserFragment;
import fr.daldafen.hektor.fragments.EditSelectionFragment;
import fr.daldafen.hektor.fragments.PriceEditInputFragment;
import fr.daldafen.hektor.fragments.PropertiesAdvancedSearchFragment;
import fr.daldafen.hektor.fragments.PropertiesListFragment;
import fr.daldafen.hektor.fragments.PropertyPreviewFragment;
import fr.daldafen.hektor.fragments.SurfaceEditInputFragment;
import fr.daldafen.hektor.fragments.utils.AttributeEditor;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.fragments.utils.PropertiesAdvancedSearchListener;
import fr.daldafen.hektor.models.Offer;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.PropertyType;
import fr.daldafen.hektor.models.SearchParams;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.PropertySortOrders;
import fr.daldafen.hektor.models.utils.ValueTypes;
import fr.daldafen.hektor.utils.SortingWays;
import fr.daldafen.hektor.views.FieldView;

import java.util.ArrayList;
import java.util.List;

/**
 * Properties list screen. The list only loads once it has a query, a position or an offer, so the
 * advanced search fills its params: it sits in the side pane on tablets and over the list on
 * phones. The search's fields are edited here, each edit being kept as the list param it fills.
 */
public class PropertiesListActivity extends ListManagerActivity implements PropertiesListFragment.Callbacks,
        PropertiesAdvancedSearchListener, EntityDetailsBaseFragment.Listener, EditBaseFragment.Listener {

    /**
     * The three keys below are written together in onSaveInstanceState and read together in
     * onCreate.
     */
    private static final String SEARCH_PARAMS_KEY = "search_params";
    private static final String STATUSES_KEY = "statuses";
    private static final String IDS_KEY = "ids";
    /**
     * Used both as the fragment tag and as the back-stack name on phones, so popping it by name
     * removes the search.
     */
    private static final String ADVANCED_SEARCH_TAG = "advanced_search";
    private static final String PREVIEW_TAG = "preview";
    /**
     * Every editor is added under this tag and back-stack name, which lets showEditor, onEdit and
     * onCancel remove the open editor by name.
     */
    private static final String EDIT_TAG = "edit_dialog";

    /**
     * The list params chosen in the advanced search, given to the list on each search.
     */
    private Bundle searchParams = new Bundle();
    /**
     * Statuses of the chosen offer, handed to the property details.
     */
    private String statusesString;
    /**
     * Ids of the listed properties, in list order.
     */
    private ArrayList<String> externalIds = new ArrayList<String>();
    /**
     * Id of the pending offers or property types fetch; onFinished acts only on this id, and it is
     * set back to null once the result is used or its editor is cancelled.
     */
    private String lookupRequestId;
    /**
     * The field waiting for the fetched values; it stays set after the fetch, but onFinished only
     * reads it when the request id matches.
     */
    private AttributeDescriptor lookupDescriptor;
    /**
     * Defers showing the editor until after onFinished returns.
     */
    private Handler editorHandler = new Handler();

    protected int getLayoutId() {
        return R.layout.activity_properties_list;
    }

    protected PropertiesListFragment createListFragment() {
        return new PropertiesListFragment();
    }

    /**
     * Phones open on the advanced search; tablets always show it in the side pane.
     */
    protected boolean shouldInitSearch() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // onSaveInstanceState always writes these three entries, so on recreation they replace the
        // defaults above.
        if (savedInstanceState != null) {
            searchParams = savedInstanceState.getBundle(SEARCH_PARAMS_KEY);
            statusesString = savedInstanceState.getString(STATUSES_KEY);
            externalIds = savedInstanceState.getStringArrayList(IDS_KEY);
        }

        setContentView(getLayoutId());

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only on first creation: after a recreation the fragment manager restores the list, the
        // search and the back stack itself.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content, createListFragment(), getListFragmentTag());
            if (hasSidePane()) {
                transaction.add(R.id.sideContent, createAdvancedSearch(), ADVANCED_SEARCH_TAG);
            }
            transaction.commit();
            // This transaction is committed after the one above, so on phones the search is added
            // over the list in the same container.
            if (!hasSidePane() && shouldInitSearch()) {
                showAdvancedSearch();
            }
        }

        setHeaderTitle(R.string.properties_list_title);

        View contextMenu = LayoutInflater.from(this).inflate(R.layout.menu_context_properties, null);
        CustomizationUtils.setDynamicStyles(contextMenu);
        addContextMenuItem(contextMenu);
        contextMenu.findViewById(R.id.createRow).setOnClickListener(this);
        contextMenu.findViewById(R.id.advancedSearchRow).setOnClickListener(this);
        // The list comes newest first, so the first tap on the date row shows the oldest first.
        addSortItem(R.id.dateRow, PropertySortOrders.Date.name(), SortingWays.DESC.name());
        setSearchRow(R.id.searchRow);

        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
        if (!isTablet()) {
            CustomizationUtils.addColorMask(findViewById(R.id.menuButton), currentColor);
        }
        CustomizationUtils.addColorMask(findViewById(R.id.offlineButton), currentColor);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(SEARCH_PARAMS_KEY, searchParams);
        outState.putString(STATUSES_KEY, statusesString);
        outState.putStringArrayList(IDS_KEY, externalIds);
    }

    @Override
    protected int getListFragmentId() {
        return R.id.content;
    }

    @Override
    protected String getListFragmentTag() {
        return LIST_TAG;
    }

    protected boolean hasSidePane() {
        // Only meaningful after setContentView, since before it findViewById finds nothing and
        // every call would answer phone.
        return findViewById(R.id.sideContent) != null;
    }

    /**
     * The pane that holds the advanced search, and the search's editors over it.
     */
    protected int getSearchContainerId() {
        return hasSidePane() ? R.id.sideContent : R.id.content;
    }

    protected PropertiesAdvancedSearchFragment createAdvancedSearch() {
        PropertiesAdvancedSearchFragment fragment = new PropertiesAdvancedSearchFragment();
        fragment.saveModel(new SearchParams());
        return fragment;
    }

    /**
     * Tablets bring the search back over the preview; phones put it over the list once.
     */
    protected void showAdvancedSearch() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (hasSidePane()) {
            // Pops the preview transaction and everything after it, which undoes its replace and
            // puts the search back in the side pane; the pop is queued, not immediate.
            fragmentManager.popBackStack(PREVIEW_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (fragmentManager.findFragmentByTag(ADVANCED_SEARCH_TAG) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content, createAdvancedSearch(), ADVANCED_SEARCH_TAG);
            transaction.addToBackStack(ADVANCED_SEARCH_TAG);
            transaction.commit();
        }
    }

    /**
     * On phones the advanced search is closed first, so the reloaded list shows.
     */
    @Override
    protected void setFragmentParams(Bundle params) {
        if (!hasSidePane()) {
            // Immediate, so the search is already gone when super.setFragmentParams runs instead
            // of being popped after it.
            getSupportFragmentManager().popBackStackImmediate(ADVANCED_SEARCH_TAG,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        super.setFragmentParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createRow:
                startActivity(new Intent(this, CreatePropertyActivity.class));
                break;
            case R.id.advancedSearchRow:
                toggleMenu();
                showAdvancedSearch();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onSearchProperties() {
        // A copy, so later edits to searchParams only change the next search, not the bundle
        // already passed on.
        setFragmentParams(new Bundle(searchParams));
    }

    /**
     * Searches around the freshest last known position of the enabled providers, for the chosen
     * offer.
     */
    @Override
    public void onSearchNearbyProperties() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Only enabled providers are asked; the newest fix wins, e.g. a GPS fix with time 1000 and
        // a network fix with time 2000 give the network one.
        for (String provider : locationManager.getProviders(true)) {
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
                location = lastKnown;
            }
        }
        if (location == null) {
            Toast.makeText(this, R.string.location_unavailable, Toast.LENGTH_LONG).show();
        } else {
            // The position goes on a copy, so searchParams never keeps latitude and longitude and
            // a later plain search runs without them.
            Bundle params = new Bundle(searchParams);
            params.putString(PropertiesListFragment.LATITUDE_KEY, Double.toString(location.getLatitude()));
            params.putString(PropertiesListFragment.LONGITUDE_KEY, Double.toString(location.getLongitude()));
            setFragmentParams(params);
        }
    }

    @Override
    public void onPropertiesLoaded(Cursor data) {
        // A new list rather than clear(), so a list already handed to a preview is not changed; an
        // empty cursor leaves it empty.
        externalIds = new ArrayList<String>();
        if (data.moveToFirst()) {
            int externalIdIndex = data.getColumnIndex("external_id");
            do {
                externalIds.add(data.getString(externalIdIndex));
            } while (data.moveToNext());
        }
    }

    @Override
    public void onItemSelected(int position, Cursor data) {
        // The cursor must sit on the chosen row before Property.from reads it.
        data.moveToPosition(position);
        onItemSelected(position, Property.from(data));
    }

    /**
     * Tablets preview the property in the side pane, whose button opens its details; phones open
     * the details directly.
     */
    @Override
    public void onItemSelected(int position, Property property) {
        if (hasSidePane()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment current = fragmentManager.findFragmentByTag(PREVIEW_TAG);
            PropertyPreviewFragment preview = current instanceof PropertyPreviewFragment
                    ? (PropertyPreviewFragment) current : new PropertyPreviewFragment();
            preview.setProperty(property);
            preview.setExternalIds(externalIds);
            preview.setSelectedPosition(position);
            preview.setStatusesString(statusesString);
            // The first preview replaces the search in the side pane and goes on the back stack
            // under its tag, which is what showAdvancedSearch pops to bring the search back.
            if (current == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.sideContent, preview, PREVIEW_TAG);
                transaction.addToBackStack(PREVIEW_TAG);
                transaction.commit();
            } else {
                preview.loadData();
            }
        } else {
            // The details get all listed ids with the tapped position, plus the chosen offer's
            // statuses.
            Intent intent = new Intent(this, PropertyDetailsActivity.class);
            intent.putExtra("status_string", statusesString);
            intent.putStringArrayListExtra("ids", externalIds);
            intent.putExtra("selected_position", position);
            startActivity(intent);
        }
    }

    /**
     * Opens the editor of a tapped search field. Offers and property types are fetched first; the
     * editor shows its progress until they arrive and is then shown again with them.
     */
    @Override
    public void onFieldSelected(FieldView field, Bundle editParams) {
        AttributeDescriptor descriptor = field.getDescriptor();
        switch (descriptor.getType()) {
            case OfferDataSelectBox:
                // Values are fetched only once: after onFinished sets them, later taps open the
                // editor straight away.
                if (descriptor.getValues() == null) {
                    lookupDescriptor = descriptor;
                    lookupRequestId = getOffers(0);
                }
                // Shown right away, before the fetched values arrive.
                showEditor(new EditSelectionFragment(), descriptor, editParams);
                break;
            case PropertyTypeSelectBox:
                if (descriptor.getValues() == null) {
                    lookupDescriptor = descriptor;
                    lookupRequestId = getPropertyTypes();
                }
                showEditor(new EditSelectionFragment(), descriptor, editParams);
                break;
            case SelectBox:
                showEditor(new EditSelectionFragment(), descriptor, editParams);
                break;
            case PriceRange:
                showEditor(new PriceEditInputFragment(), descriptor, editParams);
                break;
            case SurfaceRange:
                showEditor(new SurfaceEditInputFragment(), descriptor, editParams);
                break;
            case CityMultiSelectBox:
                showEditor(new CitiesChooserFragment(), descriptor, editParams);
                break;
            case Toggle:
                // Switches to the other of the first two values, the first one when none is set.
                List<AttributeValue> toggleValues = descriptor.getValues();
                AttributeValue newValue = toggleValues.get(0);
                // For values [A, B]: current A gives B; current B or none gives A.
                if (newValue.equals(descriptor.getSingluarCurrentValue())) {
                    newValue = toggleValues.get(1);
                }
                List<AttributeValue> values = new ArrayList<AttributeValue>();
                values.add(newValue);
                // No editor is opened, so the change is applied and the search refreshed at once.
                onEdit(descriptor, values, editParams);
                break;
            default:
                break;
        }
    }

    protected void showEditor(Fragment editor, AttributeDescriptor descriptor, Bundle editParams) {
        // The fragment must implement AttributeEditor, or this cast throws.
        AttributeEditor attributeEditor = (AttributeEditor) editor;
        attributeEditor.setDescriptor(descriptor);
        attributeEditor.setListener(this);
        attributeEditor.setEditParams(editParams);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Removes an editor already open, so at most one editor sits on the back stack; immediate
        // so it is gone before the new one is added.
        fragmentManager.popBackStackImmediate(EDIT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The side pane on tablets, over the list on phones, matching getSearchContainerId.
        transaction.add(getSearchContainerId(), editor, EDIT_TAG);
        transaction.addToBackStack(EDIT_TAG);
        transaction.commit();
    }

    @Override
    public void onFinished(String requestId, Cursor data) {
        // The base class handles the result first; the lookup below only reacts to its own request
        // id.
        super.onFinished(requestId, data);
        // A cancelled lookup has a null id here, so its late result is ignored and no editor
        // reopens.
        if (requestId != null && requestId.equals(lookupRequestId)) {
            lookupRequestId = null;
            boolean offers = ValueTypes.OfferDataSelectBox.equals(lookupDescriptor.getType());
            List<AttributeValue> values = new ArrayList<AttributeValue>();
            if (data.moveToFirst()) {
                do {
                    AttributeValue value = new AttributeValue();
                    // An offer is kept whole as its key: the search reads its id and statuses.
                    if (offers) {
                        Offer offer = Offer.from(data);
                        String formatted = offer.getFactory().formatEntity(offer).toString();
                        value.setKey(formatted, false);
                        value.setName(formatted);
                    } else {
                        PropertyType propertyType = PropertyType.from(data);
                        // A property type is keyed by its external id, which onEdit stores as the
                        // type param.
                        value.setKey(propertyType.getExternalId());
                        value.setName(propertyType.getFactory().formatEntity(propertyType).toString());
                    }
                    values.add(value);
                } while (data.moveToNext());
            }
            // A final copy for the Runnable, taken after the request id is cleared.
            final AttributeDescriptor descriptor = lookupDescriptor;
            descriptor.setValues(values);
            // Fragments cannot be changed while a loader delivers its result.
            editorHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reopened without edit params, since those of the first tap were not kept.
                    showEditor(new EditSelectionFragment(), descriptor, null);
                }
            });
        }
    }

    /**
     * Keeps the first value's key as the list param the field fills, then shows it in the search.
     * A price or surface range arrives as its two bounds, then as the range shown in the field.
     */
    @Override
    public void onEdit(AttributeDescriptor descriptor, List<AttributeValue> data, Bundle editParams) {
        if (descriptor != null && data != null) {
            // An empty selection gives a null value: for the offer it clears the offer param and
            // statuses, for other mapped fields the param is stored as null.
            String value = data.isEmpty() ? null : data.get(0).getKey();
            String paramName = descriptor.getParamName();
            if ("offre".equals(paramName) && value == null) {
                searchParams.remove(PropertiesListFragment.OFFER_ID_KEY);
                statusesString = null;
            } else if ("offre".equals(paramName)) {
                try {
                    // Parses back the formatted offer that onFinished stored as the key.
                    Offer offer = new Offer().getFactory().parseEntity(value);
                    searchParams.putString(PropertiesListFragment.OFFER_ID_KEY, offer.getExternalId());
                    statusesString = offer.getStatuses();
                } catch (Exception e) {
                    // On a parse failure searchParams and statusesString keep their earlier
                    // values, yet the field below still shows the new choice.
                    e.printStackTrace();
                }
            } else {
                // Unmapped names, such as the ranges themselves, return null and leave
                // searchParams unchanged.
                String key = getListParamName(paramName);
                if (key != null) {
                    searchParams.putString(key, value);
                }
            }
            // The field shows the new value even when nothing was stored in searchParams.
            descriptor.setCurrentValue(data);
        }
        // Closes the editor; for a toggle, which opened none, no editor is on the back stack.
        getSupportFragmentManager().popBackStack(EDIT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The search re-reads its fields through onInit to show the new value.
        Fragment search = getSupportFragmentManager().findFragmentByTag(ADVANCED_SEARCH_TAG);
        if (search instanceof InitListener) {
            ((InitListener) search).onInit();
        }
    }

    /**
     * The list param filled by a search field, null for the ranges shown in the fields.
     */
    protected static String getListParamName(String paramName) {
        // Maps a search field's param name to its list key, e.g. "prixMin" to MIN_PRICE_KEY;
        // "offre" never gets here, since onEdit handles it itself.
        String result = null;
        switch (paramName) {
            case "type":
                result = PropertiesListFragment.TYPE_KEY;
                break;
            case "prixMin":
                result = PropertiesListFragment.MIN_PRICE_KEY;
                break;
            case "prixMax":
                result = PropertiesListFragment.MAX_PRICE_KEY;
                break;
            case "surfaceMin":
                result = PropertiesListFragment.MIN_SURFACE_KEY;
                break;
            case "surfaceMax":
                result = PropertiesListFragment.MAX_SURFACE_KEY;
                break;
            case "idVilles":
                result = PropertiesListFragment.CITIES_KEY;
                break;
            case "etat":
                result = PropertiesListFragment.STATE_KEY;
                break;
            case "status":
                result = PropertiesListFragment.STATUS_KEY;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onCancel(AttributeEditor editor) {
        getSupportFragmentManager().popBackStack(EDIT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Same instance: closing the editor that waited for a fetch drops the pending id, so
        // onFinished will not reopen it.
        if (editor.getDescriptor() == lookupDescriptor) {
            lookupRequestId = null;
        }
    }

    /**
     * The search has no entities to page through.
     */
    @Override
    public void onEntitySelected(int position) {
    }

    @Override
    public void onEntityLoaded(Cursor cursor) {
    }
}
