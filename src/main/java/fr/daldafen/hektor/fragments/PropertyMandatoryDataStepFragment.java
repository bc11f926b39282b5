/*
 * Builds one wizard step that asks the data layer which fields are mandatory for the bound
 * property's offer and type, renders those fields from a JSON structure, and submits the filled
 * values to create the property. Two request ids returned by the hosting DataAwareActivity link
 * the steps: the structure request feeds onStarted and onFinished, which hand the cursor to a
 * delayed runnable that builds the field views; the creation request, started from the next
 * button, ends in onFinished storing the new external id and calling done(), or in onError. Result
 * listeners for pending ids are attached in onResume and detached in onPause. The generated field
 * views are kept so that later init calls refresh them from the property instead of fetching the
 * structure again.
 */
package fr.daldafen.hektor.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.daldafen.hektor.CreatePropertyActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.InitManager;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.models.FieldDescriptor;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.CityAttributeFormatter;
import fr.daldafen.hektor.models.utils.OfferAttributeFormatter;
import fr.daldafen.hektor.models.utils.PropertyTypeAttributeFormatter;
import fr.daldafen.hektor.models.utils.ValueTypes;
import fr.daldafen.hektor.models.utils.WrapPatternAttributeFormatter;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.utils.FieldViewUtils;
import fr.daldafen.services.utils.http.BasicQueryParamKey;
import fr.daldafen.services.utils.http.QueryParam;
import fr.daldafen.services.utils.http.QueryParamKey;
import fr.daldafen.services.utils.http.StatusCodes;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

import org.codepond.android.wizardroid.WizardStep;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyMandatoryDataStepFragment extends WizardStep implements
		InitListener, ServiceListener,
		Comparable<PropertyMandatoryDataStepFragment>, View.OnClickListener{

	/******************
	 * Constants
	 */

	private static final int PROGRESS_DIALOG_DELAY = 100;
	/**
	 * These names are sent as query parameter keys and are also compared with field keys in
	 * createFieldView to choose special handling.
	 */
	private static final String OFFER_PARAM_NAME = "offredem";
	private static final String TYPE_PARAM_NAME = "idtype";
	private static final String LONGITUDE_PARAM_NAME = "longitude";
	private static final String LATITUDE_PARAM_NAME = "latitude";
	private static final String CREATE_PROPERTY_DIALOG_TAG = "create_property_dialog";

	/******************
	 * Properties
	 */

	private String mandatoryDataRequestId;
	/**
	 * Set by onModelBound; its offer and type ids drive both requests, and it receives the
	 * external id once creation succeeds.
	 */
	private PropertyDetails property;
	/**
	 * Views built by createFieldView; when this is non-empty, onInit only remaps these views and
	 * does not request the structure again.
	 */
	private ArrayList<FieldView> generatedFields = new ArrayList<FieldView>();

	/**
	 * Created along with the fragment, so progressRunnable runs on the thread that constructed it.
	 */
	private Handler progressHandler = new Handler();
	/**
	 * Cursor handed from onFinished to progressRunnable; the runnable sets it back to null once
	 * the fields are built.
	 */
	private Cursor data;

	/**
	 * Builds the fields from the held cursor, then hides the progress view and shows the scroller;
	 * if the view is already gone it does nothing and the cursor stays held.
	 */
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			View container = getView();
			if (container != null) {
				PropertyMandatoryDataStepFragment.this.processDynamicFields(data, container);		
				View progress = container.findViewById(R.id.progress);
				View list = container.findViewById(R.id.scroller);
				progress.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				data = null;	
			}	
		}
	};
	/**
	 * Non-null only while a creation request is pending; it is saved in the instance state so
	 * onResume can reattach the result listener after recreation.
	 */
	private String createPropertyRequestId;
	private static final String CREATE_PROPERTY_KEY = "create_property";

	/**
	 * The cast assumes the wizard model is a PropertyDetails; any other type throws
	 * ClassCastException.
	 */
	@Override
	public void onModelBound(Parcelable model) {
		super.onModelBound(model);
		this.property = (PropertyDetails) model;
	}

	/**
	 * The next button and field views both route clicks to onClick, and the step dot is tinted
	 * with the current customization color.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.create_property_mandatory_data_step,
						container, false);

		View nextStepButton = v.findViewById(R.id.nextStepButton);
		nextStepButton.setOnClickListener(this);

		View dotButton = v.findViewById(R.id.mandatoryDataStep);
		ColorStateList currentColor = CustomizationUtils.getCurrentColor();
		CustomizationUtils.addColorMask(dotButton, currentColor);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(CREATE_PROPERTY_KEY, this.createPropertyRequestId);
	}

	/**
	 * Runs before onResume, so the restored creation id is available when onResume re-registers
	 * its listener.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(CREATE_PROPERTY_KEY)) {
				this.createPropertyRequestId = savedInstanceState
						.getString(CREATE_PROPERTY_KEY);
			}
		}
	}

	/**
	 * Binds the FieldView with the given id inside v to the property, using the descriptor
	 * registered under the field's own param name, and routes its clicks to onClick.
	 */
	protected void processField(View v, int fieldId) {
		FieldView field = (FieldView) v.findViewById(fieldId);
		String paramName = field.getParamName();
		AttributeDescriptor descriptor = AttributeDescriptorUtils
				.getPropertyDescriptorByName(paramName);
		FieldViewUtils.map(this.property, field, descriptor);
		field.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.onInit();
	}

	/**
	 * Detaches the pending creation listener and the init listener; a result arriving while paused
	 * is not delivered here.
	 */
	@Override
	public void onPause() {
		super.onPause();
		FragmentActivity activity = this.getActivity();
		if (activity instanceof DataAwareActivity) {
			DataAwareActivity dataContext = (DataAwareActivity) activity;
			if (createPropertyRequestId != null) {
				dataContext.removeForwardListener(createPropertyRequestId, this);
			}
		}
		if (activity instanceof InitManager) {
			((InitManager) activity).removeInitListener(this);
		}
	}

	/**
	 * Reattaches listeners for whichever requests are still pending, then rejoins the activity's
	 * init notifications.
	 */
	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = this.getActivity();
		if (activity instanceof DataAwareActivity) {
			DataAwareActivity dataContext = (DataAwareActivity) activity;
			if (createPropertyRequestId != null) {
				dataContext.addForwardListener(createPropertyRequestId, this);
			}
			if (mandatoryDataRequestId != null) {
				dataContext.addForwardListener(mandatoryDataRequestId, this);
			}
		}
		if (activity instanceof InitManager) {
			((InitManager) activity).addInitListener(this);
		}
	}

	/**
	 * Always false, so onInit() always passes false to onInit(boolean).
	 */
	private boolean isCacheSupported() {
		return false;
	}

	@Override
	public void onInit() {
		this.onInit(this.isCacheSupported());
	}

	/**
	 * Requires a view. On the first call, when no fields exist yet, it requests the structure for
	 * the property's offer and type and registers at once, because onResume may have run before
	 * the id existed. Later calls remap the existing fields to the property.
	 */
	public void onInit(boolean cached) {
		View v = this.getView();
		if (v != null) {
			if (this.generatedFields.size() == 0) {
				FragmentActivity activity = this.getActivity();
				if (activity instanceof DataAwareActivity) {
					String offerExternalId = property.getOfferType();
					String typeExternalId = property.getTypeId();
					DataAwareActivity dataContext = (DataAwareActivity) activity;
					this.mandatoryDataRequestId = dataContext.getPropertyMandatoryData(offerExternalId, typeExternalId);
					dataContext.addForwardListener(mandatoryDataRequestId, this);
				}
				
			} else {
				this.initFields();
			}
		}
	}

	/**
	 * Only reacts to the structure request, swapping the scroller for the progress view while it
	 * loads.
	 */
	@Override
	public void onStarted(String requestId) {
		if (requestId != null && requestId.equals(mandatoryDataRequestId)) {
			View container = getView();
			if (container != null) {
				View progress = container.findViewById(R.id.progress);
				View list = container.findViewById(R.id.scroller);
				progress.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * requestId must be non-null because equals is called on it. For the creation request it
	 * dismisses the dialog, unregisters, copies EXTERNAL_ID from the first row when the cursor has
	 * one, shows a toast, clears the id and calls done() to leave the step.
	 */
	@Override
	public void onFinished(String requestId, Cursor data) {
		if (requestId.equals(createPropertyRequestId)) {
			FragmentActivity activity = this.getActivity();
			if (activity instanceof DataAwareActivity) {
				DataAwareActivity dataContext = (DataAwareActivity) activity;
				dataContext.dismissProgressDialog(CREATE_PROPERTY_DIALOG_TAG);
				dataContext.removeForwardListener(createPropertyRequestId, this);
			}
			if (data.moveToFirst()) {
				int externalIdColumnIndex = data.getColumnIndex("EXTERNAL_ID");
				String externalId = data.getString(externalIdColumnIndex);
				this.property.setExternalId(externalId);
			}
			
			Toast.makeText(this.getActivity(), R.string.create_property_success, Toast.LENGTH_LONG).show();
			this.createPropertyRequestId = null;
			this.done();
		} else if (requestId.equals(mandatoryDataRequestId)) {
			View container = getView();
			if (container != null && data.moveToFirst()) {
				this.data = data;
				progressHandler.postDelayed(progressRunnable, PROGRESS_DIALOG_DELAY);
			}
		}	
	}

	/**
	 * Only creation errors are handled. When the code is Online, Offline or Interrupted and the
	 * message is empty, nothing changes, so the dialog, the listener and the id stay as they are.
	 * Otherwise the message, or a default failure text, is shown and the request is torn down.
	 */
	@Override
	public void onError(String requestId, StatusCodes code, String message) {
		if (requestId.equals(createPropertyRequestId)) {
			if ((StatusCodes.Online.equals(code)
					|| StatusCodes.Offline.equals(code) || StatusCodes.Interrupted
							.equals(code))
					&& StringUtils.isEmpty(message)) {
			} else {
				FragmentActivity activity = this.getActivity();
				if (StringUtils.isEmpty(message)) {
					message = this.getString(R.string.create_property_failure);
				}
				Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
				if (activity instanceof DataAwareActivity) {
					DataAwareActivity dataContext = (DataAwareActivity) activity;
					dataContext.dismissProgressDialog(CREATE_PROPERTY_DIALOG_TAG);
					dataContext.removeForwardListener(createPropertyRequestId, this);
				}
				this.createPropertyRequestId = null;
			}
		}
	}

	/**
	 * Returns 0 for equal objects and 1 otherwise, so for two distinct steps a.compareTo(b) and
	 * b.compareTo(a) both return 1.
	 */
	@Override
	public int compareTo(PropertyMandatoryDataStepFragment obj) {
		int result = 1;
		if (this.equals(obj)) {
			result = 0;
		}
		return result;
	}

	/**
	 * Returns the key of the descriptor's single current value, or null when the field has no
	 * descriptor or no value.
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

	/**
	 * The next button collects and checks every value before sending the creation request; any
	 * other FieldView click is forwarded to the activity's field listener with a null second
	 * argument.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.nextStepButton: {
			View container = this.getView();
			// Only direct children that are FieldViews are read, so the separators between them
			// are skipped.
			ViewGroup fields = (ViewGroup) container.findViewById(R.id.fields);
			int childCount = fields.getChildCount();
			ArrayList<QueryParam> params = new ArrayList<QueryParam>();
			QueryParamKey typeKey = new BasicQueryParamKey(
					TYPE_PARAM_NAME);
			QueryParam typeParam = new QueryParam(
					typeKey, property.getTypeId());
			params.add(typeParam);
			QueryParamKey offerKey = new BasicQueryParamKey(
					OFFER_PARAM_NAME);
			QueryParam offerParam = new QueryParam(
					offerKey, property.getOfferType());
			params.add(offerParam);
			// Parameters are ordered as type, offer, then fields in layout order; with two filled
			// fields the list holds four entries.
			for (int index = 0; index < childCount; index++) {
				View current = fields.getChildAt(index);
				if (current instanceof FieldView) {
					AttributeDescriptor descriptor = ((FieldView) current)
							.getDescriptor();
					AttributeValue currentValue = descriptor
							.getSingluarCurrentValue();
					// A field with no value or no key stops the whole submission with a toast, so
					// no partial request is sent.
					if (currentValue == null
							|| currentValue.getKey() == null) {
						Toast.makeText(this.getActivity(), R.string.fill_mandatory_data_error, Toast.LENGTH_LONG)
								.show();
						return;
					} else {
						QueryParamKey key = new BasicQueryParamKey(
								descriptor.getParamName());
						QueryParam param = new QueryParam(key,
								currentValue.getKey());
						params.add(param);
					}
				}
			}

			// This second pass also rejects empty strings, including empty type or offer ids taken
			// from the property.
			for (QueryParam param : params) {
				if (StringUtils.isEmpty(param.getValue())) {
					Toast.makeText(this.getActivity(), R.string.fill_mandatory_data_error, Toast.LENGTH_LONG)
							.show();
					return;
				}
			}
			FragmentActivity activity = getActivity();
			if (activity instanceof DataAwareActivity) {
				DataAwareActivity dataContext = (DataAwareActivity) activity;
				// The id is stored before the listener is registered and the dialog is shown, so a
				// later onResume or saved state can find it.
				this.createPropertyRequestId = dataContext
						.insertPropertyWithMandatoryData(params);
				dataContext.addForwardListener(createPropertyRequestId, this);
				dataContext.requestProgressDialog(CREATE_PROPERTY_DIALOG_TAG);
			}
			break;
		}

		default:
			if (v instanceof FieldView) {
				FieldView field = (FieldView) v;
				FragmentActivity activity = this.getActivity();
				if (activity instanceof EntityDetailsBaseFragment.Listener) {
					((EntityDetailsBaseFragment.Listener) activity)
							.onFieldSelected(field, null);
				}
			}
			break;
		}
	}

	/**
	 * Reads a JSON array from the structure column of the cursor's current row. Each element with
	 * a non-null "structure" array adds its fields in order. Existing views and generatedFields
	 * are cleared first so a reload does not duplicate fields. A JSONException stops the build,
	 * leaving only the fields added before it.
	 */
	protected void processDynamicFields(Cursor data, View container) { 
		
		ViewGroup fields = (ViewGroup) container.findViewById(R.id.fields);

		fields.removeAllViews();
		
		int structureColumnIndex = data.getColumnIndex(this.getStructureColumn());
		String structure = data.getString(structureColumnIndex);
		
		try {
			
			JSONArray section = new JSONArray(structure);
			if (section != null) {
				
				SerializableFactory<FieldDescriptor> factory = new FieldDescriptor().getFactory();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				
				JSONObject structureObjet;
				JSONArray structureArray;
				
				int length = section.length();
				int currentLength;
				boolean first = true; // Is the current field first, so as to add separators if needed

				generatedFields.clear();
		
				// For each section of the current tab
				for (int index = 0; index < length; index++) {

					structureObjet = section.getJSONObject(index);

					// Only sections holding a structure contain fields
					if (!structureObjet.isNull("structure")) {
						
						structureArray = structureObjet.getJSONArray("structure");

						if (structureArray != null && structureArray.length() > 0) {

							// We add all the fields to the layout
							currentLength = structureArray.length();

							for (int fieldIndex = 0; fieldIndex < currentLength; fieldIndex++) {
								
								JSONObject fieldJson = structureArray.getJSONObject(fieldIndex);
								FieldDescriptor fieldDescriptor = factory.parseEntity(fieldJson);
								// The first flag is passed through every section, so one separator
								// goes between each pair of fields across section boundaries.
								first = this.addFieldView(fields, inflater, first, fieldDescriptor);

							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts a separator before every field except the first and returns the updated flag; three
	 * fields give field, separator, field, separator, field. The field is created, and so recorded
	 * in generatedFields, before this check.
	 */
	protected boolean addFieldView(ViewGroup fields, LayoutInflater inflater,
			boolean first, FieldDescriptor fieldDescriptor) {
		FieldView field = this.createFieldView(fieldDescriptor);
		if (first) {
			first = false;
		} else {
			View separator = inflater.inflate(R.layout.export_horizontal_separator, fields, false);
			fields.addView(separator);
		}
		fields.addView(field);
		return first;
	}
	
	protected String getTabName() {
		return "wizard_field_collections";
	}

	/**
	 * Name of the cursor column holding the JSON structure; subclasses may override it.
	 */
	protected String getStructureColumn() {
		return "structure";
	}

	/**
	 * Builds the descriptor from the field's description, key, formatter, type and values.
	 * Latitude and longitude are prefilled from the activity's location when one exists. Offer,
	 * type and city keys get dedicated select boxes, and those four keys are then locked
	 * read-only. Every created field is appended to generatedFields.
	 */
	protected FieldView createFieldView(FieldDescriptor fieldDescriptor) {

		// Get all the parameters
		String description = fieldDescriptor.getDescription();
		String key = fieldDescriptor.getKey();
		WrapPatternAttributeFormatter formatter = this.createFormatter(fieldDescriptor);
		String type = fieldDescriptor.getType();
		String format = fieldDescriptor.getFormat();
		ValueTypes valueType = ValueTypes.from(type, format);
		List<AttributeValue> values = fieldDescriptor.getProcessedValues();
		AttributeDescriptor attributeDescriptor = this.createAttributeDescriptor(description, key, formatter, valueType, values);

		/**
		 * Special case fields : We fill them in separately
		 */
		String paramName = fieldDescriptor.getKey();
		if (LATITUDE_PARAM_NAME.equals(paramName)) {
			FragmentActivity activity = this.getActivity();
			if (activity instanceof CreatePropertyActivity) {
				Location currentLocation = ((CreatePropertyActivity) activity)
						.getLocation();
				if (currentLocation != null) {
					double latitude = currentLocation
							.getLatitude();
					// Double.toString gives, for example, "48.85" for a latitude of 48.85; the
					// same text serves as both key and display name.
					String latValue = Double
							.toString(latitude);
					AttributeValue value = new AttributeValue();
					value.setKey(latValue);
					value.setName(latValue);
					attributeDescriptor.setCurrentValue(value);
				}
			}
		}
		if (LONGITUDE_PARAM_NAME.equals(paramName)) {
			FragmentActivity activity = this.getActivity();
			if (activity instanceof CreatePropertyActivity) {
				Location currentLocation = ((CreatePropertyActivity) activity)
						.getLocation();
				if (currentLocation != null) {
					double longitude = currentLocation
							.getLongitude();
					String lonValue = Double
							.toString(longitude);
					AttributeValue value = new AttributeValue();
					value.setKey(lonValue);
					value.setName(lonValue);
					attributeDescriptor.setCurrentValue(value);
				}
			}
		}

		FieldView field = new FieldView(getActivity());

		// The type, formatter and column names are set before mapping so that the mapping uses the
		// dedicated select box.
		if (OFFER_PARAM_NAME.equals(key)) {
			attributeDescriptor.setType(ValueTypes.OfferSelectBox);
			attributeDescriptor.setFormatter(new OfferAttributeFormatter());
			attributeDescriptor.setDataColumnName("name");
			attributeDescriptor.setIdColumnName("OFFER_TYPE");
			FieldViewUtils.map(this.property, field, attributeDescriptor);
		} else if (TYPE_PARAM_NAME.equals(key)) {
			attributeDescriptor.setType(ValueTypes.PropertyTypeSelectBox);
			attributeDescriptor.setFormatter(new PropertyTypeAttributeFormatter());
			attributeDescriptor.setDataColumnName("TYPE_NAME");
			attributeDescriptor.setIdColumnName("TYPE_ID");
			FieldViewUtils.map(this.property, field, attributeDescriptor);
		} else if ("idville".equals(key)) {
			attributeDescriptor.setType(ValueTypes.CitySelectBox);
			attributeDescriptor.setFormatter(new CityAttributeFormatter());
			attributeDescriptor.setDataColumnName("CITY");
			attributeDescriptor.setIdColumnName("CITY_ID");
			FieldViewUtils.map(this.property, field, attributeDescriptor);
		} else {
			
			String possibleValues = fieldDescriptor.getValues();
			// A select box with no listed values is shown as radio buttons instead.
			if (ValueTypes.SelectBox.equals(valueType) && StringUtils.isEmpty(possibleValues)) {
				attributeDescriptor.setType(ValueTypes.RadioButton);
			}

			FieldViewUtils.map(this.property, field,	attributeDescriptor);
			field.setOnClickListener(this);
		}
		
		// Editable fields get the click listener here too, including the three select box branches
		// that do not set it themselves.
		if (field.isEditable()) {
			field.setOnClickListener(this);			
		}
		
		// These four fields are fixed by earlier steps or by the device location, so they are made
		// read-only and re-initialised to show that.
		if (OFFER_PARAM_NAME.equals(paramName) || TYPE_PARAM_NAME.equals(paramName)
				|| LATITUDE_PARAM_NAME.equals(paramName) || LONGITUDE_PARAM_NAME.equals(paramName)) {
			field.setEditable(false);
			field.init();
		}
		
		generatedFields.add(field);
		
		return field;
	}
	
	/**
	 * Every descriptor built here reads its content from the "content" column.
	 */
	protected AttributeDescriptor createAttributeDescriptor(String description, String key, 
			WrapPatternAttributeFormatter formatter, ValueTypes valueType, List<AttributeValue> values) {

		AttributeDescriptor attributeDescriptor = 
				new AttributeDescriptor();
		attributeDescriptor.setLabel(description);
		attributeDescriptor.setParamName(key);
		attributeDescriptor.setContentColumnName("content");
		attributeDescriptor.setFormatter(formatter);
		attributeDescriptor.setType(valueType);
		attributeDescriptor.setValues(values);

		return attributeDescriptor;
	}

	/**
	 * Builds a formatter that wraps a value in the field's prefix and suffix, both normalised to
	 * empty strings when absent.
	 */
	protected WrapPatternAttributeFormatter createFormatter(
			FieldDescriptor fieldDescriptor) {
		String prefix = this.parsePrefix(fieldDescriptor);

		String suffix = this.parseSuffix(fieldDescriptor);

		WrapPatternAttributeFormatter formatter = new WrapPatternAttributeFormatter();
		formatter.setPrefix(prefix);
		formatter.setSuffix(suffix);
		return formatter;
	}

	/**
	 * An empty suffix or the literal text "null" both become "", so neither is ever displayed.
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
	 * Falls back to getPrefixe when getPrefix is empty, then treats empty or the literal "null" as
	 * no prefix.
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
	 * Re-maps each generated field to the property using its own descriptor, which refreshes the
	 * shown values after the property changes.
	 */
	public void initFields() {
		for (FieldView view : this.generatedFields) {
			FieldViewUtils.map(this.property, view, view.getDescriptor());
		}
	}


}
