/*
 * Runs a one-step wizard for creating an appointment. An Appointment model is filled from intent
 * extras (buyer, seller, start date, one or several properties, type) and handed to an
 * AppointmentMandatoryDataStepFragment found or created under "mandatory-data". Each edit comes
 * back through updateField, which checks dates and writes the chosen values into the appointment.
 * doUpdateField then forwards property lists and buyer or seller names, and init re-initialises
 * the current step. Contact-kind choices go through OptionChooserFragment and onOptionChosen, and
 * property picks return in onActivityResult and are replayed through forceEdit.
 */
package fr.daldafen.hektor;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import fr.daldafen.hektor.base.HektorWizardActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.AppointmentMandatoryDataStepFragment;
import fr.daldafen.hektor.fragments.OptionChooserFragment;
import fr.daldafen.hektor.fragments.utils.Option;
import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.ValueTypes;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.utils.FieldMapping;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.codepond.android.wizardroid.WizardFlow;
import org.codepond.android.wizardroid.WizardStep;
import org.joda.time.DateTime;

public class CreateAppointmentActivity extends HektorWizardActivity implements OptionChooserFragment.OptionChooserListener {

	/**
	 * Key for the whole Appointment parcel in the saved state; the public keys below double as the
	 * intent extra names read in onCreate.
	 */
	private static final String APPOINTMENT_KEY = "appointment";
	public static final String INITIAL_START_DATE = "initial_start_date";
	public static final String BUYER_EXTERNAL_ID_KEY = "buyer_external_id";
	public static final String SELLER_EXTERNAL_ID_KEY = "seller_external_id";
	public static final String BUYER_NAME_KEY = "buyer_name";
	public static final String SELLER_NAME_KEY = "seller_name";
	public static final String TYPE_KEY = "type";
	public static final String TYPE_NAME_KEY = "type_name";
	public static final String PROPERTY_KEY = "property";
	public static final String PROPERTIES_KEY = "properties";
	public static final String APPOINTMENT_TYPES_REQUEST_ID_KEY = "appointment_types_request_id";
	
	/**
	 * The model the step edits. It is created empty, filled from extras in onCreate and replaced
	 * by the parcelled copy in onRestoreInstanceState.
	 */
	private Appointment appointment = new Appointment();
	private String appointmentTypeId;
	private String appointmentTypeName;
	private String appointmentTypesRequestId;
	private String buyerName;
	private String sellerName;
	
	@Override
	protected void processInstanceState(Bundle savedInstanceState) {
		super.processInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(BUYER_EXTERNAL_ID_KEY)) {
				String buyerExternalId = savedInstanceState.getString(BUYER_EXTERNAL_ID_KEY);
				appointment.setBuyer(buyerExternalId);
			}
			
			if (savedInstanceState.containsKey(SELLER_EXTERNAL_ID_KEY)) {
				String sellerExternalId = savedInstanceState.getString(SELLER_EXTERNAL_ID_KEY);
				appointment.setSeller(sellerExternalId);
			}
			
			if (savedInstanceState.containsKey(BUYER_NAME_KEY)) {
				buyerName = savedInstanceState.getString(BUYER_NAME_KEY);
			}
			
			if (savedInstanceState.containsKey(SELLER_NAME_KEY)) {
				sellerName = savedInstanceState.getString(SELLER_NAME_KEY);
			}
			
			if (savedInstanceState.containsKey(TYPE_KEY)) {
				appointmentTypeId = savedInstanceState.getString(TYPE_KEY);
			}
			
			if (savedInstanceState.containsKey(TYPE_NAME_KEY)) {
				appointmentTypeName = savedInstanceState.getString(TYPE_NAME_KEY);
			}
			
			if (savedInstanceState.containsKey(APPOINTMENT_TYPES_REQUEST_ID_KEY)) {
				appointmentTypesRequestId = savedInstanceState.getString(APPOINTMENT_TYPES_REQUEST_ID_KEY);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base onCreate has ended the activity, none of the extras are applied.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_create_appointment);
		setHeaderTitle(R.string.create_appointment_label);
		
		Bundle arguments = getIntent().getExtras();
		if (null != arguments) {
			if (arguments.containsKey(BUYER_EXTERNAL_ID_KEY)) {
				String buyerExternalId = arguments.getString(BUYER_EXTERNAL_ID_KEY);
				appointment.setBuyer(buyerExternalId);
			}
			
			// The intent's initial start date applies only while the appointment has no start date
			// yet, so one already on the model is kept.
			if (StringUtils.isEmpty(appointment.getStartDate()) && arguments.containsKey(INITIAL_START_DATE)) {
				String initialStartDate = arguments.getString(INITIAL_START_DATE);
				appointment.setStartDate(initialStartDate);
			}
			
			if (arguments.containsKey(SELLER_EXTERNAL_ID_KEY)) {
				String sellerExternalId = arguments.getString(SELLER_EXTERNAL_ID_KEY);
				appointment.setSeller(sellerExternalId);
			}
			
			if (arguments.containsKey(BUYER_NAME_KEY)) {
				// The caller's display names go onto the appointment itself; onSetup later hands
				// appointment.buyerName to the step.
				appointment.buyerName = arguments.getString(BUYER_NAME_KEY);
			}
			
			if (arguments.containsKey(SELLER_NAME_KEY)) {
				appointment.sellerName = arguments.getString(SELLER_NAME_KEY);
			}
			
			// A single property gives one external id and one title. processProperties here only
			// reaches a step already attached in R.id.content.
			if (arguments.containsKey(PROPERTY_KEY)) {
				Property prop = arguments.getParcelable(PROPERTY_KEY);
				String externalIds = prop.getExternalId();
				String names = prop.getTitle();
				appointment.setPropertyNames(names);
				appointment.setProperties(externalIds);
				ArrayList<Property> propList = new ArrayList<Property>();
				propList.add(prop);
				processProperties(propList);
			}
			
			// Several properties are joined: ids with "|" and titles with ", ". For example, ids A
			// and B titled X and Y give properties "A|B" and names "X, Y". When both extras are
			// present, this list overwrites the single property set just above.
			if (arguments.containsKey(PROPERTIES_KEY)) {
				ArrayList<Property> propList = arguments.getParcelableArrayList(PROPERTIES_KEY);
				if (!CollectionUtils.isEmpty(propList)) {
					int size = propList.size();
					String[] externalIdArray = new String[size];
					String[] namesArray = new String[size];
					for (int i = 0; i < size; i++) {
						Property prop = propList.get(i);
						externalIdArray[i] = prop.getExternalId();
						namesArray[i] = prop.getTitle();
					}
					String externalIds = TextUtils.join("|", externalIdArray);
					String names = TextUtils.join(", ", namesArray);
					appointment.setPropertyNames(names);
					appointment.setProperties(externalIds);
					processProperties(propList);
				}
			}
			
			// The type id and name are kept in fields and passed to a newly built step in onSetup.
			if (arguments.containsKey(TYPE_KEY)) {
				appointmentTypeId = arguments.getString(TYPE_KEY);
			}
			
			if (arguments.containsKey(TYPE_NAME_KEY)) {
				appointmentTypeName = arguments.getString(TYPE_NAME_KEY);
			}
		}
		
		ColorStateList colors = CustomizationUtils.getCurrentColor();
		View menu = findViewById(R.id.menuButton);
		String screenType = getString(R.string.screen_type);
		if ("phone".equals(screenType)) {
			CustomizationUtils.addColorMask(menu, colors);
		}
		
		View offline = findViewById(R.id.offlineButton);
		CustomizationUtils.addColorMask(offline, colors);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The whole appointment is parcelled, so edits made in the wizard survive recreation;
		// onRestoreInstanceState swaps the copy back in.
		outState.putParcelable(APPOINTMENT_KEY, appointment);
		outState.putString(BUYER_NAME_KEY, buyerName);
		outState.putString(SELLER_NAME_KEY, sellerName);
		outState.putString(TYPE_KEY, appointmentTypeId);
		outState.putString(TYPE_NAME_KEY, appointmentTypeName);
		outState.putString(APPOINTMENT_TYPES_REQUEST_ID_KEY, appointmentTypesRequestId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (null != savedInstanceState) {
			if (savedInstanceState.containsKey(APPOINTMENT_KEY)) {
				// The restored parcel replaces the model object itself rather than copying values
				// into the existing one.
				appointment = savedInstanceState.getParcelable(APPOINTMENT_KEY);
			}
		}
	}

	@Override
	public void onSetup(WizardFlow flow) {
		
		// A step already in the fragment manager under this tag is reused as is. Only a freshly
		// built step gets the model, type, buyer name and properties.
		WizardStep step = (WizardStep) getSupportFragmentManager().findFragmentByTag("mandatory-data");
		if (null == step) {
			step = new AppointmentMandatoryDataStepFragment();
			step.saveModel(appointment);
			if (!StringUtils.isEmpty(appointmentTypeId)) {
				((AppointmentMandatoryDataStepFragment) step).setType(appointmentTypeId, appointmentTypeName);
			}
			// The step shows the buyer given by the caller in its buyer and contact fields.
			((AppointmentMandatoryDataStepFragment) step).setBuyerName(appointment.buyerName);
			// Properties are applied again here through the overload that takes the step directly,
			// since the step was just built and is not yet in R.id.content, where the one-argument
			// processProperties looks.
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey(PROPERTY_KEY)) {
				Property prop = (Property) extras.getParcelable(PROPERTY_KEY);
				String externalIds = prop.getExternalId();
				String names = prop.getTitle();
				appointment.setPropertyNames(names);
				appointment.setProperties(externalIds);
				ArrayList<Property> propList = new ArrayList<Property>();
				propList.add(prop);
				processProperties(step, propList);
			}
			
			// Same join as in onCreate; a PROPERTIES_KEY list overrides what a PROPERTY_KEY extra
			// set just above.
			if (extras != null && extras.containsKey(PROPERTIES_KEY)) {
				ArrayList<Property> propList = extras.getParcelableArrayList(PROPERTIES_KEY);
				if (!CollectionUtils.isEmpty(propList)) {
					int size = propList.size();
					String[] externalIdArray = new String[size];
					String[] namesArray = new String[size];
					for (int i = 0; i < size; i++) {
						Property prop = propList.get(i);
						externalIdArray[i] = prop.getExternalId();
						namesArray[i] = prop.getTitle();
					}
					String externalIds = TextUtils.join("|", externalIdArray);
					String names = TextUtils.join(", ", namesArray);
					appointment.setPropertyNames(names);
					appointment.setProperties(externalIds);
					processProperties(step, propList);
				}
			}
		}
		step.setName("mandatory-data");
		
		// The flow holds this single step in R.id.content, the container
		// processProperties(ArrayList) searches.
		super.onSetup(new WizardFlow.Builder()
			.setActivity(this)
			.setContainerId(R.id.content)
			.addStep(step)
			.create());
	}

	@Override
	public void onWizardDone() {
		// Completing the wizard only finishes the activity; no appointment handling happens in
		// this method.
		finish();
	}

	@Override
	protected boolean updateField(AttributeDescriptor descriptor, List<AttributeValue> choices, Bundle params) {
		boolean ok = true;
		if (null != descriptor && null != choices && choices.size() > 0) {
			String key = descriptor.getParamName();
			
			// Choosing any contact kind first clears all contact fields, so buyer, seller and
			// new-contact data never coexist on the appointment.
			if ("new_contact".equals(key) || "acquereur".equals(key) || "mandant".equals(key)) {
				appointment.setBuyer(null);
				appointment.setSeller(null);
				appointment.setFirstName(null);
				appointment.setLastName(null);
				appointment.setPhone(null);
				appointment.buyerName = null;
				appointment.sellerName = null;
			}
			
			if ("new_contact".equals(key)) {
				// A new contact arrives as up to three values in the order first name, last name,
				// phone. Shorter lists set only the leading ones: two choices set first and last
				// name and leave the phone null.
				int size = choices.size();
				if (2 < size) {
					AttributeValue value = choices.get(2);
					appointment.setPhone(value.getKey());
				}
				if (1 < size) {
					AttributeValue value = choices.get(1);
					appointment.setLastName(value.getKey());
				}
				if (0 < size) {
					AttributeValue value = choices.get(0);
					appointment.setFirstName(value.getKey());
				}
			} else if ("type".equals(key)) {
				// The type is written to the model and pushed into the step found by tag, which is
				// re-initialised. This branch does not call doUpdateField, so no property list or
				// display name is forwarded for it.
				if (!CollectionUtils.isEmpty(choices)) {
					AttributeValue choice = choices.get(0);
					appointment.setType(choice.getKey());
					AppointmentMandatoryDataStepFragment step = (AppointmentMandatoryDataStepFragment) getSupportFragmentManager().findFragmentByTag("mandatory-data");
					step.setType(choice.getKey(), choice.getName());
					step.onInit();
				}
			} else if ("property_names".equals(key)) {
				// The first choice carries joined ids as key and joined titles as name, in the
				// form forceEdit builds in onActivityResult.
				if (!CollectionUtils.isEmpty(choices)) {
					AttributeValue v = choices.get(0);
					appointment.setProperties(v.getKey());
					appointment.setPropertyNames(v.getName());
				}
				doUpdateField(descriptor, choices, params);
			} else if ("start_date".equals(key)) {
				if (!CollectionUtils.isEmpty(choices)) {
					AttributeValue newVal = choices.get(0);
					String ed = appointment.getEndDate();
					// With no end date yet, a start of 10:00 sets the end to 10:10. If parsing the
					// start gives null, the end stays empty but the start is still stored.
					if (StringUtils.isEmpty(ed)) {
						// Without an end date, default it to ten minutes after the start
						DateTime dt = DateUtils.parseDateTime(newVal.getKey());
						if (null != dt) {
							dt = dt.plusMinutes(10);
							appointment.setEndDate(DateUtils.formatDateTime(dt));
						}
						appointment.setStartDate(newVal.getKey());
						descriptor.setCurrentValue(newVal);
					} else {
						DateTime sd = DateUtils.parseDateTime(newVal.getKey());
						DateTime ed2 = DateUtils.parseDateTime(ed);
						// With an end date already set, the new start must be strictly earlier; a
						// start equal to the end is rejected because isBefore is strict.
						if (sd.isBefore(ed2)) {
							appointment.setStartDate(newVal.getKey());
							descriptor.setCurrentValue(newVal);
						} else {
							ok = false;
						}
					}
				}
				if (ok) {
					doUpdateField(descriptor, choices, params);
				}
			} else if ("end_date".equals(key)) {
				if (!CollectionUtils.isEmpty(choices)) {
					AttributeValue newVal = choices.get(0);
					String sd = appointment.getStartDate();
					// With no start date yet, any end date is accepted; otherwise the end must be
					// strictly after the start.
					if (!StringUtils.isEmpty(sd)) {
						DateTime sd2 = DateUtils.parseDateTime(sd);
						DateTime ed = DateUtils.parseDateTime(newVal.getKey());
						if (sd2.isBefore(ed)) {
							appointment.setEndDate(newVal.getKey());
							descriptor.setCurrentValue(newVal);
							doUpdateField(descriptor, choices, params);
						} else {
							ok = false;
						}
					} else {
						appointment.setEndDate(newVal.getKey());
						descriptor.setCurrentValue(newVal);
						doUpdateField(descriptor, choices, params);
					}
				}
			} else {
				AttributeValue newVal = choices.get(0);
				if (null != newVal) {
					// Set the appointment field whose FieldMapping name matches the parameter
					Class<? extends Appointment> aptClass = appointment.getClass();
					// getDeclaredFields lists only fields declared on the appointment's runtime
					// class, not inherited ones. setAccessible lets private fields be written, and
					// the value written is always the choice's String key.
					Field[] fields = aptClass.getDeclaredFields();
					for (Field field : fields) {
						FieldMapping mapping = field.getAnnotation(FieldMapping.class);
						if (null != mapping) {
							String fieldName = mapping.name();
							if (null != fieldName && fieldName.equals(descriptor.getParamName())) {
								try {
									field.setAccessible(true);
									field.set(appointment, newVal.getKey());
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				doUpdateField(descriptor, choices, params);
			}
			init();
		}
		return ok;
	}

	@Override
	protected void deliverSelectedPosition() {
		// Do nothing
	}

	@Override
	protected void loadContextMenuItems(Cursor data) {
		// Do nothing
	}
	
	@Override
	protected Fragment createEditFragment(AttributeDescriptor descriptor, Bundle params) {
		Fragment dialog = null;
		ValueTypes type = descriptor.getType();
		switch (type) {
			case ContactTypeSelectBox:
				final Resources res = getResources();
				ArrayList<Option> options = new ArrayList<Option>();
				
				Option seller = new Option();
				String sellerTxt = res.getString(R.string.option_seller);
				seller.setValue(sellerTxt);
				seller.setPresentation(sellerTxt);
				options.add(seller);
				
				Option buyer = new Option();
				String buyerTxt = res.getString(R.string.option_buyer);
				buyer.setValue(buyerTxt);
				buyer.setPresentation(buyerTxt);
				options.add(buyer);
				
				Option newContact = new Option();
				String newContactTxt = res.getString(R.string.option_new_contact);
				newContact.setValue(newContactTxt);
				newContact.setPresentation(newContactTxt);
				options.add(newContact);
				
				dialog = new OptionChooserFragment();
				((OptionChooserFragment) dialog).setOption(options);
				
				break;
			default:
				dialog = super.createEditFragment(descriptor, params);
				break;
		}
		return dialog;
	}
	
	@Override
	public void onOptionChosen(String option) {
		final String buyerOption = getString(R.string.option_buyer);
		final String sellerOption = getString(R.string.option_seller);
		final String newContactOption = getString(R.string.option_new_contact);
		if (option.equals(buyerOption)) {
			View buyer = findViewById(R.id.buyerContainer);
			buyer.performClick();
		} else if (option.equals(sellerOption)) {
			View seller = findViewById(R.id.sellerContainer);
			seller.performClick();
		} else if (option.equals(newContactOption)) {
			View newContact = findViewById(R.id.newContactContainer);
			newContact.performClick();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// A property pick is applied twice, to the "annonces" descriptor and to
			// "property_names". Both carry the ids as key, the names as name, and any returned
			// property list in the params, which doUpdateField passes on to the step.
			case PROPERTIES_SELECT_REQUEST_CODE:
				if (RESULT_OK == resultCode && null != data) {
					String ids = data.getStringExtra("property_ids");
					String names = data.getStringExtra("property_names");
					Bundle params = new Bundle();
					if (data.hasExtra(PROPERTIES_KEY)) {
						params.putParcelableArrayList(PROPERTIES_KEY, data.getParcelableArrayListExtra(PROPERTIES_KEY));
					}
					forceEdit("annonces", ids, names, params);
					// updateField copies the key of "property_names" into setProperties, so the key
					// is the ids again and the name the names.
					forceEdit("property_names", ids, names, params);
				}
				break;
			default:
				break;
		}
	}
	
	protected void forceEdit(final String propName, final String ids, final String names, final Bundle editParams) {
		// Wraps ids and names into a one-value choice list and feeds it to onEdit, with the
		// appointment descriptor looked up by its name.
		final AttributeDescriptor descriptor = AttributeDescriptorUtils.getAppointmentDescriptorByName(propName);
		AttributeValue val = new AttributeValue();
		val.setKey(ids);
		val.setName(names);
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		values.add(val);
		onEdit(descriptor, values, editParams);
	}
	
	@Override
	public void init() {
		// After the base init, the current wizard step is re-initialised when it implements
		// InitListener; updateField relies on this after each edit.
		super.init();
		WizardStep currentStep = wizard.getCurrentStep();
		if (currentStep instanceof InitListener) {
			((InitListener) currentStep).onInit();
		}
	}
	
	protected void doUpdateField(final AttributeDescriptor descriptor, List<AttributeValue> choices, Bundle editParams) {
		// Passes the PROPERTIES_KEY list from the edit params on to the step. When that key is
		// absent the list is null, and setProperties and onInit are still called with it. It also
		// records the display name for buyer ("acquereur") or seller ("mandant") picks.
		if (null != descriptor && null != choices && choices.size() > 0) {
			AttributeValue newVal = choices.get(0);
			if (null != newVal) {
				ArrayList<Property> properties = null;
				if (null != editParams && editParams.containsKey(PROPERTIES_KEY)) {
					properties = editParams.getParcelableArrayList(PROPERTIES_KEY);
				}
				processProperties(properties);
				
				if ("acquereur".equals(descriptor.getParamName())) {
					appointment.buyerName = newVal.getName();
				} else if ("mandant".equals(descriptor.getParamName())) {
					appointment.sellerName = newVal.getName();
				}
			}
		}
	}
	
	protected void processProperties(ArrayList<Property> properties) {
		// Finds the step through the R.id.content container, so only an attached step is reached;
		// the two-argument overload below takes the step directly for use while the flow is being
		// set up.
		Fragment step = getSupportFragmentManager().findFragmentById(R.id.content);
		if (null != step && step instanceof AppointmentMandatoryDataStepFragment) {
			((AppointmentMandatoryDataStepFragment) step).setProperties(properties);
			((AppointmentMandatoryDataStepFragment) step).onInit();
		}
	}
	
	protected void processProperties(Fragment step, ArrayList<Property> properties) {
		if (null != step && step instanceof AppointmentMandatoryDataStepFragment) {
			((AppointmentMandatoryDataStepFragment) step).setProperties(properties);
			((AppointmentMandatoryDataStepFragment) step).onInit();
		}
	}
}
