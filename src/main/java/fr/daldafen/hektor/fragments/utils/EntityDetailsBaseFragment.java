/*
 * Shows the details of one entity picked by position from a list of external ids. It asks the
 * hosting DataAwareActivity to load that entity, registers itself as a forward listener under the
 * returned request id, and fills its layout from the first cursor row when the finished callback
 * arrives. Static fields are FieldViews already in the layout, found by ids a subclass supplies.
 * Dynamic fields are built from a JSON structure column, read as tab, then section, then groups of
 * field descriptors. The request registration and the activity-backed listeners are rebound in
 * onResume and dropped in onPause; swipes go to the activity on tablets, or step the position and
 * reload on phones.
 */
package fr.daldafen.hektor.fragments.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.EditabilityManager;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.gestures.FragmentSwipeListener;
import fr.daldafen.hektor.gestures.SwipeListener;
import fr.daldafen.hektor.gestures.SwipeTouchListener;
import fr.daldafen.hektor.models.FieldCollection;
import fr.daldafen.hektor.models.FieldDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.AttributeValueFormatter;
import fr.daldafen.hektor.models.utils.CityAttributeFormatter;
import fr.daldafen.hektor.models.utils.OfferAttributeFormatter;
import fr.daldafen.hektor.models.utils.PropertyTypeAttributeFormatter;
import fr.daldafen.hektor.models.utils.ValueTypes;
import fr.daldafen.hektor.models.utils.WrapPatternAttributeFormatter;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.SlideAnimationsUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.utils.FieldViewUtils;
import fr.daldafen.services.utils.http.StatusCodes;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EntityDetailsBaseFragment extends Fragment implements ServiceListener, InitListener, Comparable<EntityDetailsBaseFragment>,
        SwipeListener, View.OnClickListener {

    /**
     * Compared case-insensitively with the editability column value in onFinished; any other
     * value, null included, makes the entity read-only.
     */
    public static final String EDITABLE_TRUE = "ecriture";

    /**
     * Host callbacks; onResume takes the activity as listener when it implements this interface,
     * so a listener given through setListener is replaced on resume and cleared on pause.
     */
    public static interface Listener {

        public void onEntitySelected(int position);

        public void onFieldSelected(FieldView field, Bundle params);

        public void onEntityLoaded(Cursor cursor);

    }

    /**
     * Id of the load request whose start, finish and error callbacks this fragment reacts to;
     * callbacks carrying any other id are ignored.
     */
    private String detailsRequestId = null;

    /**
     * External ids the user can browse; selectedPosition indexes into this list and phone swipes
     * move only within its bounds.
     */
    protected ArrayList<String> externalIds;

    protected int selectedPosition;

    /**
     * Default for the cached flag that the no-argument onInit passes on; swipes reload with false
     * regardless.
     */
    protected boolean cacheSupported = true;

    /**
     * Set only when the activity implements FragmentSwipeListener; receives swipes on tablets
     * instead of this fragment handling them.
     */
    protected FragmentSwipeListener swipeListener;

    private Listener listener;

    /**
     * Created in onCreateView and attached to the view tree and to fields added later, so a swipe
     * is detected wherever it starts.
     */
    private SwipeTouchListener touchListener;

    public Listener getListener() {

        return listener;
    }

    public void setListener(Listener listener) {

        this.listener = listener;
    }

    public boolean isCacheSupported() {

        return cacheSupported;
    }

    public void setCacheSupported(boolean cacheSupported) {

        this.cacheSupported = cacheSupported;
    }

    public ArrayList<String> getExternalIds() {

        return externalIds;
    }

    public void setExternalIds(ArrayList<String> externalIds) {

        this.externalIds = externalIds;
    }

    public int getSelectedPosition() {

        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {

        this.selectedPosition = selectedPosition;
    }

    public String getDetailsRequestId() {

        return detailsRequestId;
    }

    /**
     * Moves the forward registration from the old id to the new one; when not attached to a
     * DataAwareActivity the new id is not stored at all.
     */
    public void setDetailsRequestId(String detailsRequestId) {

        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            if (getDetailsRequestId() != null) {
                dataContext.removeForwardListener(getDetailsRequestId(), this);
            }
            this.detailsRequestId = detailsRequestId;
            dataContext.addForwardListener(getDetailsRequestId(), this);
        }
    }

    /**
     * Unregisters so request results arriving while paused are not delivered here, and drops both
     * activity-backed listeners; onResume restores them.
     */
    @Override
    public void onPause() {

        super.onPause();
        FragmentActivity activity = getActivity();
        if ((getDetailsRequestId() != null) && (activity instanceof DataAwareActivity)) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            dataContext.removeForwardListener(getDetailsRequestId(), this);
        }
        listener = null;
        swipeListener = null;
    }

    /**
     * Re-registers under the current request id and rebinds the listeners from the activity,
     * undoing onPause.
     */
    public void onResume() {

        super.onResume();
        FragmentActivity activity = getActivity();
        if ((getDetailsRequestId() != null) && (activity instanceof DataAwareActivity)) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            dataContext.addForwardListener(getDetailsRequestId(), this);
        }
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
        if (activity instanceof FragmentSwipeListener) {
            swipeListener = (FragmentSwipeListener) activity;
        }
    }

    /**
     * Inflates the subclass layout and puts swipe detection on every view, since a child that
     * consumes touches would hide swipes from a listener set on the root only.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutId(), container, false);
        touchListener = new SwipeTouchListener(getActivity());
        touchListener.setListener(this);
        setTouchListener(view, touchListener);
        return view;
    }

    /**
     * Depth-first: sets the listener on the view, then recurses into each child of a ViewGroup;
     * leaf views end the recursion.
     */
    protected void setTouchListener(View view, View.OnTouchListener listener) {

        view.setOnTouchListener(listener);
        if (view instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) view;
            int count = container.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = container.getChildAt(index);
                setTouchListener(child, listener);
            }
        } else {
            return;
        }
    }

    /**
     * Loading starts only once the view exists, so later callbacks can find the progress and
     * scroller views.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        onInit();
    }

    public void onInit() {

        onInit(isCacheSupported());
    }

    /**
     * Loads the entity at selectedPosition. Nothing happens unless attached to a DataAwareActivity
     * and 0 <= selectedPosition < externalIds.size(); with 3 ids, positions 0 to 2 load while 3 or
     * -1 do nothing. The listener hears of the selection before the request starts.
     */
    public void onInit(boolean cached) {

        Log.e("###", "onInit");
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            if (externalIds != null && externalIds.size() > selectedPosition && -1 < selectedPosition) {
                if (listener != null) {
                    listener.onEntitySelected(selectedPosition);
                }
                String externalId = externalIds.get(selectedPosition);
                // The old registration goes first so a late result for the previously shown entity
                // is not delivered here.
                if (getDetailsRequestId() != null) {
                    dataContext.removeForwardListener(getDetailsRequestId(), this);
                }
                // The subclass starts the request and returns its id; a null or empty id leaves
                // this fragment registered under nothing.
                detailsRequestId = invokeDataLoadingRequest(cached, dataContext, externalId);
                if (!StringUtils.isEmpty(detailsRequestId)) {
                    dataContext.addForwardListener(getDetailsRequestId(), this);
                }
            }
        }
    }

    /**
     * Must start loading the entity with this external id through the data context and return the
     * request id that its callbacks will carry.
     */
    protected abstract String invokeDataLoadingRequest(boolean cached, DataAwareActivity dataContext, String externalId);

    /**
     * Switches to the progress view only for this fragment's own request.
     */
    public void onStarted(String requestId) {

        if (requestId != null && requestId.equals(getDetailsRequestId())) {
            showLoadingProgress();
        }
    }

    /**
     * Shows the progress view and hides the scroller; the layout must contain both ids. Before the
     * view exists nothing changes.
     */
    public void showLoadingProgress() {
        Log.e("###", "showLoadingProgress");
        View container = getView();
        if (container != null) {
            View progress = container.findViewById(R.id.progress);
            View list = container.findViewById(R.id.scroller);
            progress.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the view from the first cursor row. Editability is pushed to the activity first,
     * because processStaticFields and processDynamicFields read it back from the
     * EditabilityManager. An empty cursor or a missing activity only reveals content. The listener
     * receives the cursor whenever the request id matches, loaded or not.
     */
    public void onFinished(String requestId, Cursor data) {

        if (requestId != null && requestId.equals(getDetailsRequestId())) {
            Context context = getActivity();
            if (data.moveToFirst() && context != null) {
                View container = getView();
                if (container != null) {
                    // A subclass returning null or empty skips this step, leaving the activity's
                    // editable state as it was.
                    String editabilityColumn = getEditabilityColumnName();
                    if (!StringUtils.isEmpty(editabilityColumn)) {
                        int editabilityColumnIndex = data.getColumnIndex(editabilityColumn);
                        // getColumnIndex returns -1 when the cursor lacks the column, which also
                        // skips the update.
                        if (-1 < editabilityColumnIndex) {
                            String editabilityMode = data.getString(editabilityColumnIndex);
                            boolean editable = EDITABLE_TRUE.equalsIgnoreCase(editabilityMode);
                            FragmentActivity activity = getActivity();
                            if (activity instanceof EditabilityManager) {
                                ((EditabilityManager) activity).setEditable(editable);
                            }
                        }
                    }
                    // Static fields are filled before dynamic ones, and content is revealed only
                    // after both.
                    List<Integer> ids = getFieldIds();
                    if (ids != null && ids.size() > 0) {
                        processStaticFields(data, container, ids);
                    }
                    String sectionName = getSectionName();
                    if (!StringUtils.isEmpty(sectionName)) {
                        processDynamicFields(data, container, sectionName);
                    }
                    showContent();
                }
            } else {
                showContent();
            }
            if (listener != null) {
                listener.onEntityLoaded(data);
            }
        }
    }

    /**
     * Ids of FieldViews in the layout to fill from the cursor; null or an empty list skips static
     * fields.
     */
    protected abstract List<Integer> getFieldIds();

    /**
     * Cursor column holding the editability mode; null or empty skips editability handling.
     */
    protected abstract String getEditabilityColumnName();

    public void showContent() {

        Log.e("###", "showContent");
        View container = getView();
        if (container != null) {
            View progress = container.findViewById(R.id.progress);
            View list = container.findViewById(R.id.scroller);
            progress.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up each id in the view; ids absent from the layout are skipped. A null editable means
     * the activity is not an EditabilityManager, so fields keep their own setting. Each field's
     * descriptor comes from the subclass by the field's param name.
     */
    protected void processStaticFields(Cursor data, View container, List<Integer> ids) {

        Boolean editable = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof EditabilityManager) {
            editable = ((EditabilityManager) activity).isEditable();
        }
        for (Integer id : ids) {
            FieldView field = (FieldView) container.findViewById(id);
            if (field != null) {
                if (editable != null) {
                    field.setEditable(editable);
                }
                String paramName = field.getParamName();
                AttributeDescriptor descriptor = getAttributeDescriptorByParamName(paramName);
                loadFieldData(data, field, descriptor);
            }
        }
    }

    /**
     * Maps the cursor into the field through FieldViewUtils; the click listener goes only on
     * editable fields, and the touch listener is set again on the field and all its children.
     */
    protected void loadFieldData(Cursor data, FieldView field, AttributeDescriptor descriptor) {

        FieldViewUtils.map(data, field, descriptor);
        if (field.isEditable()) {
            field.setOnClickListener(this);
        }
        setTouchListener(field, touchListener);

    }

    /**
     * Rebuilds the fields container from scratch: clears it, adds an initial platform container,
     * then reads the structure column as a JSON object keyed by tab name, then section name,
     * parsed as a FieldCollection whose structure string is a JSON array of groups. A JSON error
     * is printed and leaves whatever was already added. Merging is off here, so every group gets
     * its own container.
     */
    protected void processDynamicFields(Cursor data, View container, String sectionName) {

        Boolean editable = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof EditabilityManager) {
            editable = ((EditabilityManager) activity).isEditable();
        }
        ViewGroup fields = (ViewGroup) container.findViewById(R.id.fields);
        fields.removeAllViews();
        ViewGroup currentContainer = (ViewGroup) View.inflate(activity, R.layout.styled_additional_details_platform, null);
        fields.addView(currentContainer);
        int structureColumnIndex = data.getColumnIndex(getStructureColumn());
        String structure = data.getString(structureColumnIndex);
        try {
            JSONObject structureJson = new JSONObject(structure);
            JSONObject tabJson = structureJson.getJSONObject(getTabName());
            JSONObject collectionJson = tabJson.getJSONObject(sectionName);
            SerializableFactory<FieldCollection> collectionFactory = new FieldCollection().getFactory();
            FieldCollection collection = collectionFactory.parseEntity(collectionJson);
            if (collection != null) {
                if (!StringUtils.isEmpty(collection.getStructure())) {
                    JSONArray section = new JSONArray(collection.getStructure());
                    processSection(data, editable, activity, fields, currentContainer, collectionFactory, section, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each group, parses a FieldCollection whose structure is a JSON array of field
     * descriptors. Unless merging applies to a single-field group, a new background container is
     * created and added; only groups with more than one field get a title above it. Separators
     * precede every field but the first in the whole section: group A with 1 field then group B
     * with 2 fields gives no separator for A's field and one before each of B's.
     */
    protected void processSection(Cursor data, Boolean editable, FragmentActivity activity, ViewGroup fields, ViewGroup currentContainer,
            SerializableFactory<FieldCollection> collectionFactory, JSONArray section, boolean mergeSingleSections) throws JSONException {

        // Layout params are shared by every container and title added in this call; spacing comes
        // from dimension resources.
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.minimal_vertical_spacing);
        containerLayoutParams.gravity = Gravity.TOP;

        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.large_vertical_spacing);
        titleLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.offset_horizontal);
        titleLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.offset_horizontal);
        titleLayoutParams.gravity = Gravity.TOP;

        if (section != null) {
            int length = section.length();
            // Tracks the first field of the whole section, not of each group.
            boolean first = true;
            for (int index = 0; index < length; index++) {
                JSONObject fieldJson = section.getJSONObject(index);
                FieldCollection fieldCollection = collectionFactory.parseEntity(fieldJson);
                if (fieldCollection != null) {
                    if (!StringUtils.isEmpty(fieldCollection.getStructure())) {
                        JSONArray structureArray = new JSONArray(fieldCollection.getStructure());
                        int structureLength = structureArray.length();
                        if (structureArray != null && structureLength > 0) {
                            SerializableFactory<FieldDescriptor> factory = new FieldDescriptor().getFactory();
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            // With merging on, a single-field group goes into currentContainer,
                            // the container from the previous group or the one passed in.
                            if (!mergeSingleSections || 1 < structureLength) {
                                currentContainer = (ViewGroup) View.inflate(activity, R.layout.styled_additional_details_platform, null);
                                currentContainer.setBackgroundResource(R.drawable.platform_background);
                                if (1 < structureLength) {
                                    TextView titleView = (TextView) View.inflate(activity, R.layout.additional_details_platform_title, null);
                                    // The group label is rendered as HTML.
                                    titleView.setText(Html.fromHtml(fieldCollection.getLabel()));
                                    fields.addView(titleView, titleLayoutParams);
                                }
                                if (structureLength > 0) {
                                    fields.addView(currentContainer, containerLayoutParams);
                                }
                            }
                            for (int structureIndex = 0; structureIndex < structureLength; structureIndex++) {
                                JSONObject currentFieldJson = structureArray.getJSONObject(structureIndex);
                                FieldDescriptor fieldDescriptor = factory.parseEntity(currentFieldJson);
                                FieldView field = createFieldView(data, fieldDescriptor);
                                if (field != null) {
                                    if (editable != null) {
                                        field.setEditable(editable);
                                    }
                                    if (first) {
                                        first = false;
                                    } else {
                                        // Inflated with fields as parent only for layout params,
                                        // not attached there, then added to the current container.
                                        View separator = inflater.inflate(R.layout.export_horizontal_separator, fields, false);
                                        currentContainer.addView(separator);
                                    }
                                    setTouchListener(field, touchListener);
                                    currentContainer.addView(field);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @return the id of the layout to use for the detail view
     */
    protected abstract int getLayoutId();

    /**
     * Offline and Online codes leave the progress view up; any other error for this request
     * reveals content.
     */
    public void onError(String requestId, StatusCodes code, String message) {

        if (requestId != null && requestId.equals(getDetailsRequestId())) {
            if (!StatusCodes.Offline.equals(code) && !StatusCodes.Online.equals(code)) {
                showContent();
            }
        }
    }

    public int compareTo(EntityDetailsBaseFragment another) {

        int result = 1;
        if (this.equals(another)) {
            result = 0;
        }
        return result;
    }

    /**
     * On tablets hands the swipe to the activity with this fragment. On phones steps back one
     * entity unless already at 0 and reloads without cache, starting the out and in slide
     * animations on the view around the reload.
     */
    public void onLeftSwipe() {

        if (HektorApplication.isTablet()) {
            if (swipeListener != null) {
                swipeListener.onLeftSwipe(this);
            }
        } else {
            if (selectedPosition > 0) {
                Animation outToLeftAnimation = SlideAnimationsUtils.getOutToLeftAnimation();
                getView().startAnimation(outToLeftAnimation);
                selectedPosition--;
                onInit(false);
                Animation inFromRightAnimation = SlideAnimationsUtils.getInFromRightAnimation();
                getView().startAnimation(inFromRightAnimation);
            }
        }
    }

    /**
     * Phone bound is size - 1: with 3 ids, position 1 moves to 2 and reloads without cache, while
     * position 2 does nothing.
     */
    public void onRightSwipe() {

        if (HektorApplication.isTablet()) {
            if (swipeListener != null) {
                swipeListener.onRightSwipe(this);
            }
        } else {
            if ((externalIds != null) && (externalIds.size() - 1 > selectedPosition)) {
                Animation outToRightAnimation = SlideAnimationsUtils.getOutToRightAnimation();
                getView().startAnimation(outToRightAnimation);
                selectedPosition++;
                onInit(false);
                Animation inFromLeftAnimation = SlideAnimationsUtils.getInFromLeftAnimation();
                getView().startAnimation(inFromLeftAnimation);
            }
        }
    }

    /**
     * Only an editable FieldView with a listener present produces onFieldSelected, carrying the
     * Bundle from generatedEditParams.
     */
    @Override
    public void onClick(View view) {

        if (view instanceof FieldView) {
            if (listener != null) {
                FieldView field = (FieldView) view;
                if (field.isEditable()) {
                    listener.onFieldSelected(field, generatedEditParams(field));
                }
            }
        }
    }

    /**
     * The default passes no parameters; an override supplies the Bundle given to onFieldSelected.
     */
    protected Bundle generatedEditParams(FieldView field) {

        return null;
    }

    /**
     * Builds a FieldView from one JSON field descriptor. The keys offredem, type and idtype become
     * offer or property-type select boxes unless ReadOnly, idville always becomes a city select
     * box, and each is bound to fixed cursor columns. Other keys read the content column, and a
     * SelectBox with no possible values becomes a RadioButton. A field whose content mapping fails
     * is made read-only; other editable fields get the click listener.
     */
    protected FieldView createFieldView(Cursor data, FieldDescriptor fieldDescriptor) {

        String description = fieldDescriptor.getLabel();
        String key = fieldDescriptor.getKey();
        AttributeValueFormatter formatter = createFormatter(fieldDescriptor);
        String type = fieldDescriptor.getType();
        String format = fieldDescriptor.getFormat();
        ValueTypes valueType = ValueTypes.from(type, format);
        List<AttributeValue> values = fieldDescriptor.getProcessedValues();
        AttributeDescriptor attributeDescriptor = createAttributeDescriptor(description, key, formatter, valueType, values);
        FieldView field = new FieldView(getActivity());
        // The special-key branches never change this flag, so only the content path can force a
        // field read-only.
        boolean mapped = true;
        if ("offredem".equals(key)) {
            if (!ValueTypes.ReadOnly.equals(valueType)) {
                valueType = ValueTypes.OfferSelectBox;
            }
            attributeDescriptor.setType(valueType);
            attributeDescriptor.setFormatter(new OfferAttributeFormatter());
            attributeDescriptor.setDataColumnName("name");
            attributeDescriptor.setIdColumnName("OFFER_TYPE");
            FieldViewUtils.map(data, field, attributeDescriptor);
        } else if ("type".equals(key)) {
            if (!ValueTypes.ReadOnly.equals(valueType)) {
                valueType = ValueTypes.PropertyTypeSelectBox;
            }
            attributeDescriptor.setType(valueType);
            attributeDescriptor.setFormatter(new PropertyTypeAttributeFormatter());
            attributeDescriptor.setDataColumnName("TYPE_NAME");
            attributeDescriptor.setIdColumnName("TYPE_ID");
            FieldViewUtils.map(data, field, attributeDescriptor);
        } else if ("idtype".equals(key)) {
            if (!ValueTypes.ReadOnly.equals(valueType)) {
                valueType = ValueTypes.PropertyTypeSelectBox;
            }
            attributeDescriptor.setType(valueType);
            attributeDescriptor.setFormatter(new PropertyTypeAttributeFormatter());
            attributeDescriptor.setDataColumnName("TYPE_NAME");
            attributeDescriptor.setIdColumnName("TYPE_ID");
            FieldViewUtils.map(data, field, attributeDescriptor);
        } else if ("idville".equals(key)) {
            attributeDescriptor.setType(ValueTypes.CitySelectBox);
            attributeDescriptor.setFormatter(new CityAttributeFormatter());
            attributeDescriptor.setDataColumnName("CITY");
            attributeDescriptor.setIdColumnName("CITY_ID");
            FieldViewUtils.map(data, field, attributeDescriptor);
        } else {
            String possibleValues = fieldDescriptor.getValues();
            if (ValueTypes.SelectBox.equals(valueType) && StringUtils.isEmpty(possibleValues)) {
                attributeDescriptor.setType(ValueTypes.RadioButton);
            }
            mapped = FieldViewUtils.mapFromContent(data, field, attributeDescriptor);
        }
        if (!mapped) {
            field.setEditable(false);
        } else if (field.isEditable()) {
            field.setOnClickListener(this);
        }
        return field;
    }

    /**
     * Every dynamic field reads its value from the cursor column named content.
     */
    protected AttributeDescriptor createAttributeDescriptor(String description, String key, AttributeValueFormatter formatter, ValueTypes valueType, List<AttributeValue> values) {

        AttributeDescriptor attributeDescriptor = new AttributeDescriptor();
        attributeDescriptor.setLabel(description);
        attributeDescriptor.setParamName(key);
        attributeDescriptor.setContentColumnName("content");
        attributeDescriptor.setFormatter(formatter);
        attributeDescriptor.setType(valueType);
        attributeDescriptor.setValues(values);
        return attributeDescriptor;
    }

    /**
     * Only a suffix is set on the formatter.
     */
    protected WrapPatternAttributeFormatter createFormatter(FieldDescriptor fieldDescriptor) {

        String suffix = parseSuffix(fieldDescriptor);
        WrapPatternAttributeFormatter formatter = new WrapPatternAttributeFormatter();
        formatter.setSuffix(suffix);
        return formatter;
    }

    /**
     * A null, empty or literal "null" suffix becomes "", so any of them adds nothing after the
     * value.
     */
    protected String parseSuffix(FieldDescriptor fieldDescriptor) {

        String suffix = fieldDescriptor.getSuffix();
        if (StringUtils.isEmpty(suffix)) {
            suffix = "";
        }
        if ("null".equals(suffix)) {
            suffix = "";
        }
        return suffix;
    }

    /**
     * Tries getPrefix, then getPrefixe: with prefix empty and prefixe "ab" the result is "ab".
     * Null, empty or the literal "null" then become "".
     */
    protected String parsePrefix(FieldDescriptor fieldDescriptor) {

        String prefix = fieldDescriptor.getPrefix();
        if (StringUtils.isEmpty(prefix)) {
            prefix = fieldDescriptor.getPrefixe();
        }
        if (StringUtils.isEmpty(prefix)) {
            prefix = "";
        }
        if ("null".equals(prefix)) {
            prefix = "";
        }
        return prefix;
    }

    /**
     * Gives the descriptor used to map the cursor into the static FieldView with this param name.
     */
    protected abstract AttributeDescriptor getAttributeDescriptorByParamName(String paramName);

    /**
     * Cursor column holding the JSON structure for dynamic fields.
     */
    protected abstract String getStructureColumn();

    /**
     * Key of the top-level object inside the structure JSON.
     */
    protected abstract String getTabName();

    /**
     * Key of the section inside the tab object; null or empty skips dynamic fields.
     */
    protected abstract String getSectionName();

    /**
     * Returns null when there is no view yet, no view with this id, or a view that is not a
     * FieldView.
     */
    public String extractValue(int fieldId) {

        String result = null;
        View view = getView();
        if (view != null) {
            View fieldView = view.findViewById(fieldId);
            if (fieldView != null && fieldView instanceof FieldView) {
                result = extractValue((FieldView) fieldView);
            }
        }
        return result;
    }

    /**
     * Returns the key of the descriptor's single current value, or null when either the descriptor
     * or that value is missing.
     */
    public String extractValue(FieldView field) {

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

}
