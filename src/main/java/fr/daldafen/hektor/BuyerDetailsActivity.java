/*
 * Shows one buyer's record and lets the user move between its information, search criteria and
 * appointments, and start a new appointment for that buyer. The buyer is the entry at the
 * inherited selectedPosition of externalIds. On phones a single pane is used; other screen types
 * put the details in a side pane and the criteria in the main pane. Field edits come in through
 * updateField and are routed by the fragment tagged "large_content": an appointment being edited,
 * an appointment being created in a wizard step, or otherwise a buyer or criteria update whose
 * request id is handed to the details or criteria fragments. The buyer's name and email are kept
 * in fields, survive recreation through the saved state, and are passed to criteria fragments and
 * appointment requests, so they must be loaded before those run.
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
import fr.daldafen.hektor.fragments.BuyerAppointmentsFragment;
import fr.daldafen.hektor.fragments.BuyerCriteriaFragment;
import fr.daldafen.hektor.fragments.BuyerDetailsFragment;
import fr.daldafen.hektor.fragments.BuyerEditDialogFragment;
import fr.daldafen.hektor.fragments.OptionChooserFragment;
import fr.daldafen.hektor.fragments.SideBuyerDetailsFragment;
import fr.daldafen.hektor.fragments.utils.BuyerCriteriaListener;
import fr.daldafen.hektor.fragments.utils.BuyerDetailsEditListener;
import fr.daldafen.hektor.fragments.utils.ContactDetailsFragment;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.fragments.utils.Option;
import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.simplified.BasicBuyer;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.codepond.android.wizardroid.WizardStep;
import org.joda.time.DateTime;

/**
 * Acts as the listener for context-menu clicks, criteria and edit events from its fragments, and
 * the contact-type option chooser shown while an appointment is created or edited.
 */
public class BuyerDetailsActivity extends  ContactAwareActivity implements View.OnClickListener, BuyerCriteriaListener, BuyerDetailsEditListener, OptionChooserFragment.OptionChooserListener {

	/**
	 * Tag of the details fragment; getFragment and setCriteriaRequestId look it up by this tag.
	 */
	private static final String CONTENT_FRAGMENT_TAG = "content";

	/**
	 * Bundle key for the email in the saved instance state.
	 */
	private static final String BUEYR_EMAIL_KEY = "email";

	/**
	 * Bundle key for the built display name in the saved instance state.
	 */
	private static final String BUEYR_NAME_KEY = "name";

	/**
	 * Milliseconds, as Handler.postDelayed expects, before the finished appointment wizard step is
	 * popped.
	 */
	private static final int STEP_REMOVE_DELAY = 100;
	

	/**
	 * Criteria parameters that carry one scalar value; updateField sends these to updateCriteria
	 * with the first value's key only.
	 */
	private static final List<String> CRITERIA_PARAM_NAMES = new ArrayList<String>();

	/**
	 * Filled by onEmailLoaded; passed on to each new BuyerCriteriaFragment.
	 */
	private String email;

	/**
	 * Built by loadContextMenuItems from title, first and last name; used to pre-fill appointments
	 * and criteria fragments.
	 */
	private String name;

	/**
	 * Created with the activity, so it posts to the thread that built it; used only to delay
	 * wizardStepRemover.
	 */
	private Handler handler = new Handler();

	static {
		CRITERIA_PARAM_NAMES.add("prixMin");
		CRITERIA_PARAM_NAMES.add("prixMax");
		CRITERIA_PARAM_NAMES.add("surfMin");
		CRITERIA_PARAM_NAMES.add("surfMax");
		CRITERIA_PARAM_NAMES.add("nbPiecesMin");
		CRITERIA_PARAM_NAMES.add("nbPiecesMax");
		CRITERIA_PARAM_NAMES.add("offredem");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate may already have ended the activity, so the layout and menu setup are
		// skipped in that case.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_buyers_details);

		// Name and email come from asynchronous loads, so they are restored here; without this
		// they stay null until the data loads again.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(BUEYR_NAME_KEY)) {
				name = savedInstanceState.getString(BUEYR_NAME_KEY);
			}
			if (savedInstanceState.containsKey(BUEYR_EMAIL_KEY)) {
				email = savedInstanceState.getString(BUEYR_EMAIL_KEY);
			}
		}
		
		// Built before the data loads; the appointment row starts disabled and
		// loadContextMenuItems enables it.
		addContextMenu();
		
		ColorStateList currentColor = CustomizationUtils.getCurrentColor();
		
		// customize the menu button
		View menuButton = findViewById(R.id.menuButton);
		// The screen_type resource decides the layout mode; the menu button is tinted only for the
		// "phone" value.
		String screenType = getString(R.string.screen_type);
		if ("phone".equals(screenType)) {
			CustomizationUtils.addColorMask(menuButton, currentColor);
		}
		
		
		// customize the offline button
		View offlineButton = findViewById(R.id.offlineButton);
		CustomizationUtils.addColorMask(offlineButton, currentColor);

	}


	/**
	 * Fragments are built here, after onCreate and state restoration, so the restored name and
	 * email reach the criteria fragment.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// build the fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		initInformations(transaction);

	}
	
	/**
	 * The caller passes an uncommitted transaction and this method commits it. On phones only a
	 * BuyerDetailsFragment goes into the content pane; otherwise a SideBuyerDetailsFragment goes
	 * into the side pane and a BuyerCriteriaFragment replaces the main pane. Nothing is added to
	 * the back stack.
	 */
	public void initInformations(FragmentTransaction transaction) {
		ContactDetailsFragment fragment = new BuyerDetailsFragment();
		// we add the detail fragment
		int containerId = R.id.content;
		String screenType = getString(R.string.screen_type);
		if (!"phone".equals(screenType)) {
			// we create the details fragment
			fragment = new SideBuyerDetailsFragment();
			containerId = R.id.sideContent;
			// we add the criteria fragment
			BuyerCriteriaFragment criteriaFragment = new BuyerCriteriaFragment();
			criteriaFragment.setExternalIds(externalIds);
			criteriaFragment.setSelectedPosition(selectedPosition);
			criteriaFragment.setEmail(email);
			criteriaFragment.setName(name);
			if (criteriaFragment instanceof InitListener) {
				addInitListener((InitListener) criteriaFragment);
			}
			// Tagged "large_content" so updateField, doUpdateField and setCriteriaRequestId find
			// it as the main-pane fragment.
			transaction.replace(R.id.content, criteriaFragment, "large_content");
		}
		
		// update the fragment with data
		if (externalIds != null && externalIds.size() > selectedPosition) {
			fragment.setExternalIds(externalIds);
			fragment.setSelectedPosition(selectedPosition);
			fragment.onInit();
		}
		if (fragment instanceof InitListener) {
			addInitListener((InitListener) fragment);
		}
		// replace, not add, so repeated calls from the information row leave one details fragment
		// under this tag.
		transaction.replace(containerId, fragment, CONTENT_FRAGMENT_TAG);
		transaction.commit();

	}
	
	/**
	 * Builds the context menu. Each loading of the buyer clears it (EntityAwareActivity
	 * onEntitySelected), so it is built again then.
	 */
	private void addContextMenu() {
		// build the context menu
		View contextMenu = LayoutInflater.from(this).inflate(R.layout.menu_context_buyer_details, null);
		// Applies the current customization styles to the inflated menu before it is handed to the
		// base class.
		CustomizationUtils.setDynamicStyles(contextMenu);
		addContextMenuItem(contextMenu);
		
		View informationRow = contextMenu.findViewById(R.id.informationRow);
		informationRow.setOnClickListener(this);

		View appointmentsRow = contextMenu.findViewById(R.id.appointmentsRow);
		appointmentsRow.setOnClickListener(this);

		View criteriaRow = contextMenu.findViewById(R.id.criteriaRow);
		criteriaRow.setOnClickListener(this);

		View requestAppointmentRow = contextMenu.findViewById(R.id.requestAppointmentRow);
		requestAppointmentRow.setOnClickListener(this);
		// Disabled until loadContextMenuItems finds buyer data, because an appointment needs the
		// buyer's name.
		requestAppointmentRow.setEnabled(false);
	}

	/**
	 * Called when another buyer is selected; the menu is rebuilt because that selection clears it.
	 */
	@Override
	protected void deliverSelectedPosition() {
		addContextMenu();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Either value may still be null if its load has not finished; onCreate then checks only
		// that the key exists.
		outState.putString(BUEYR_NAME_KEY, this.name);
		outState.putString(BUEYR_EMAIL_KEY, this.email);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Starts an appointment with no pre-selected properties; ignored while no buyer is
		// selected.
		case R.id.requestAppointmentRow:
			if (externalIds != null && externalIds.size() > selectedPosition) {
				String externalId = externalIds.get(selectedPosition);
				requestAppointmentById(externalId, new ArrayList<Property>());
			}
			break;
		// Rebuilds the default panes in place, without a back-stack entry, then closes the menu.
		case R.id.informationRow:
			if (externalIds != null && externalIds.size() > selectedPosition) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				
				initInformations(transaction);

				toggleMenu();
			}
			break;
		// Shows the criteria in the main pane and adds a back-stack entry, so Back returns to the
		// previous pane.
		case R.id.criteriaRow:
			if (externalIds != null && externalIds.size() > selectedPosition) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				BuyerCriteriaFragment fragment = new BuyerCriteriaFragment();
				fragment.setExternalIds(externalIds);
				fragment.setSelectedPosition(selectedPosition);
				fragment.setEmail(email);
				fragment.setName(name);
				// Only when isTablet() is false is the fragment initialised at once; otherwise it
				// is registered as an init listener below.
				if (!isTablet()) {
					fragment.onInit();
				}
				if (fragment instanceof InitListener) {
					addInitListener((InitListener) fragment);
				}
				transaction.replace(R.id.content, fragment, "large_content");
				transaction.addToBackStack(null);
				transaction.commit();
				toggleMenu();
			}
			break;
		// Replaces the main pane with the buyer's appointment list, keyed by the selected id, with
		// a back-stack entry.
		case R.id.appointmentsRow:
			if (externalIds != null && externalIds.size() > selectedPosition) {
				String externalId = externalIds.get(selectedPosition);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				BuyerAppointmentsFragment fragment = new BuyerAppointmentsFragment();
				fragment.setExternalId(externalId);
				transaction.replace(R.id.content, fragment, "large_content");
				transaction.addToBackStack(null);
				transaction.commit();
				toggleMenu();
			}
			break;
		}
	}

	/**
	 * Pops the back-stack entry named "add_appointment" and every entry above it, removing the
	 * appointment wizard, before the base class removes its own edit dialogs.
	 */
	@Override
	public void removeEditDialogs(FragmentManager fragmentManager) {
		fragmentManager.popBackStackImmediate("add_appointment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		super.removeEditDialogs(fragmentManager);
	}
	
	/**
	 * When isTablet() is true, the creation wizard step is shown in the main pane; if a step is
	 * already shown there, the call does nothing, so a second wizard is not stacked. Otherwise
	 * CreateAppointmentActivity is started with the buyer id, name, type "1" labelled "Visite" and
	 * the chosen properties.
	 */
	public void requestAppointmentById(String externalId, ArrayList<Property> selectedProperties) {
		if (isTablet()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment prev = fragmentManager.findFragmentByTag("large_content");
			if (null == prev || !(prev instanceof AppointmentMandatoryDataStepFragment)) {
				// Any open edit dialog is popped first, so the wizard step becomes the top
				// back-stack entry.
				fragmentManager.popBackStackImmediate("edit_dialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				Appointment appointment = new Appointment();
				// pre-fill appointment with name
				appointment.buyerName = name;
				// The new appointment holds the buyer's external id and name, so the step opens
				// with the buyer already chosen.
				appointment.setBuyer(externalId);
				appointment.setType("1");
				AppointmentMandatoryDataStepFragment fragment = new AppointmentMandatoryDataStepFragment();
				fragment.saveModel(appointment);
				fragment.setType("1", "Visite");
				fragment.setProperties(selectedProperties);
				
				// leave the wizard step once it reaches state 2 or 3
				fragment.setOnStepDoneListener(new WizardStep.OnStepStateChangedListener() {
					
					public void onStepStateChanged(WizardStep step) {		
						// The pop is posted through the handler after STEP_REMOVE_DELAY instead of
						// running inside this state callback; init() reloads the activity data at
						// once.
						if (2 == step.getState() || 3 == step.getState()) {
							handler.postDelayed(wizardStepRemover, STEP_REMOVE_DELAY);
							init();
						}
					}
				});
				// add is used instead of replace, so the old "large_content" fragment has to be
				// removed by hand.
				if (prev != null) {
					transaction.remove(prev);
				}
				transaction.add(R.id.content, fragment, "large_content");
				// The named entry lets removeEditDialogs pop this step by name.
				transaction.addToBackStack("add_appointment");
				transaction.commit();
				// Runs the commit synchronously so the step fragment is attached before onInit
				// below.
				fragmentManager.executePendingTransactions();
				fragment.onInit();
			} 
		} else {
			Intent intent = new Intent(this, CreateAppointmentActivity.class);
			intent.putExtra("buyer_external_id", externalId);
			intent.putExtra("buyer_name", name);
			intent.putExtra("type", "1");
			intent.putExtra("type_name", "Visite");
			intent.putParcelableArrayListExtra("properties", selectedProperties);
			startActivity(intent);
		}
	}
	
	

	/**
	 * Leaves the finished wizard step by simulating a back press; run from the handler, not
	 * inline.
	 */
	private Runnable wizardStepRemover = new Runnable() {
		
		public void run() {
			onBackPressed();
		}
	};

	/**
	 * Returns false only when an appointment being created rejects a date; empty or null input
	 * returns true and changes nothing. The "large_content" fragment decides the path: appointment
	 * edit, appointment creation, or otherwise a criteria or buyer update on the selected buyer.
	 */
	@Override
	protected boolean updateField(AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
		boolean result = true;
		if (descriptor != null && values != null && values.size() > 0) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("large_content");
			if (fragment != null && fragment instanceof AppointmentDetailsEditFragment) {
				// The edit fragment saves right after each field change.
				processEditAppointmentUpdateField((AppointmentDetailsEditFragment) fragment, descriptor, values, editParams);
				((AppointmentDetailsEditFragment) fragment).saveUpdates();
			} else if (fragment != null && fragment instanceof AppointmentMandatoryDataStepFragment) {
				AppointmentMandatoryDataStepFragment stepFragment = (AppointmentMandatoryDataStepFragment) fragment;
				Appointment appointment = (Appointment) stepFragment.getModel();
				result = processCreateAppointmentUpdateField(stepFragment, appointment, descriptor, values, editParams);
			} else {
				String paramName = descriptor.getParamName();
				// Type and city criteria are multi-valued, so both the new values and the
				// descriptor's current values are passed to their update calls.
				if ("idtypes".equals(paramName)) {
					List<AttributeValue> currentValues = descriptor.getCurrentValue();
					String externalId = externalIds.get(selectedPosition);
					String requestId = updateCriteriaType(externalId, values, currentValues);
					setCriteriaRequestId(requestId);
				} else if ("villes".equals(paramName)) {
					List<AttributeValue> currentValues = descriptor.getCurrentValue();
					String externalId = externalIds.get(selectedPosition);
					String requestId = updateCriteriaCity(externalId, values, currentValues);
					setCriteriaRequestId(requestId);
				} else if (CRITERIA_PARAM_NAMES.contains(paramName)) {
					AttributeValue value = values.get(0);
					if (null != value) {
						String externalId = externalIds.get(selectedPosition);
						String requestId = updateCriteria(externalId, descriptor.getParamName(), value.getKey());
						setCriteriaRequestId(requestId);
					}
				} else {
					// Any other parameter is a buyer field; its request id goes to the details
					// fragment tagged "content" so it can reload.
					AttributeValue value = values.get(0);
					if (null != value) {
						String externalId = externalIds.get(selectedPosition);
						String requestId = updateBuyer(externalId, descriptor.getParamName(), value.getKey());
						Fragment prev = getFragment();
						if (prev != null && prev instanceof EntityDetailsBaseFragment) {
							((EntityDetailsBaseFragment) prev).setDetailsRequestId(requestId);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * A criteria update answers with the criteria and their matches. They go to the fragments that
	 * show criteria: the criteria fragment ("large_content") and, on tablets, the side details. The
	 * phone details fragment shows none.
	 */
	private void setCriteriaRequestId(String requestId) {
		// A criteria update's request id goes to both tags. On phones the "content" fragment is a
		// BuyerDetailsFragment and is skipped, and instanceof is false for a missing fragment, so
		// no null check is needed.
		for (String tag : new String[] { "large_content", CONTENT_FRAGMENT_TAG }) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment instanceof BuyerCriteriaFragment || fragment instanceof SideBuyerDetailsFragment) {
				((EntityDetailsBaseFragment) fragment).setDetailsRequestId(requestId);
			}
		}
	}

	/**
	 * Applies a field change to an appointment being edited. Contact choices first blank the other
	 * contact fields; dates are applied only if start stays strictly before end, so a change that
	 * would break this is dropped without a message.
	 */
	protected void processEditAppointmentUpdateField(
			AppointmentDetailsEditFragment fragment, AttributeDescriptor descriptor,
			List<AttributeValue> values, Bundle editParams) {
		String paramName = descriptor.getParamName();
		if ("new_contact".equals(paramName)) {
			// clear contact data from appointment
			clearField(R.id.buyerContainer);
			clearField(R.id.sellerContainer);
			// set freshly inputed values
			int size = values.size();
			// Values arrive as first name, last name, phone at indexes 0, 1, 2; each is applied
			// only if that index exists, so 2 values set only the names.
			if (2 < size) {
				AttributeValue attributeValue = values.get(2);
				updateField(R.id.phoneContainer, attributeValue);
			} 
			if (size > 0) {
				AttributeValue attributeValue = values.get(0);
				updateField(R.id.firstNameContainer, attributeValue);
			} 
			if (1 < size) {
				AttributeValue attributeValue = values.get(1);
				updateField(R.id.lastNameContainer, attributeValue);
			}
		} else if ("acquereur".equals(paramName)) {
			// Choosing a buyer blanks the seller and the new-contact fields, then applies the
			// buyer.
			clearField(R.id.sellerContainer);
			clearField(R.id.firstNameContainer);
			clearField(R.id.lastNameContainer);
			clearField(R.id.phoneContainer);
			doUpdateField(descriptor, values, null);
		} else if ("mandant".equals(paramName)) {
			// Choosing a seller mirrors the buyer case with the buyer field blanked.
			clearField(R.id.buyerContainer);
			clearField(R.id.firstNameContainer);
			clearField(R.id.lastNameContainer);
			clearField(R.id.phoneContainer);
			doUpdateField(descriptor, values, null);
		} else if ("annonces".equals(paramName)) {
			doUpdateField(descriptor, values, editParams);
		} else if ("start_date".equals(paramName)) {
			// The new start is checked against the end shown on screen; start 10:00 with end 09:30
			// fails isBefore and is not applied.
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
				// An empty value list skips the check and is applied as is.
				doUpdateField(descriptor, values, null);
			}
		} else if ("end_date".equals(paramName)) {
			// Same rule from the other side: the new end must come strictly after the start shown
			// on screen.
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

	/**
	 * Writes the value's key and its display name into the given field.
	 */
	protected void updateField(int fieldId, AttributeValue value) {
		updateField(fieldId, value.getKey(), value.getName());
	}

	/**
	 * Wraps key and label in a one-element list for the FieldView's own descriptor and applies it
	 * through doUpdateField; a field missing from the current layout is skipped.
	 */
	protected void updateField(int fieldId, String key, String value) {
		// update the attribute that originated the contact choice
		FieldView field = (FieldView) findViewById(fieldId);
		if (field != null) {
			AttributeDescriptor descriptor = field.getDescriptor();
			AttributeValue emptyValue = new AttributeValue();
			emptyValue.setKey(key);
			emptyValue.setName(value);
			List<AttributeValue> values = new ArrayList<AttributeValue>();
			values.add(emptyValue);
			doUpdateField(descriptor, values, null);
		}
	}

	protected void clearField(int fieldId) {
		// A single space is used as both key and label to blank the field.
		String emptyValue = " ";
		updateField(fieldId, emptyValue, emptyValue);
	}

	/**
	 * Builds the buyer name from the loaded row and sets the appointment row's state to match.
	 */
	@Override
	protected void loadContextMenuItems(Cursor data) {
		if (data.getCount() > 0) {
			// If there is some data
			int titleIndex = data.getColumnIndex("title");
			int firstNameIndex = data.getColumnIndex("b_first_name");
			int lastNameColumnIndex = data.getColumnIndex("b_last_name");
			// Requires at least one of the three columns; if none exists the name and the row's
			// state are left as they were.
			if (-1 < titleIndex || -1 < firstNameIndex || -1 < lastNameColumnIndex) {
				// Build the buyer name from title, first and last name
				String title = CursorUtils.getStringWithDefault(data, titleIndex, "");
				String firstName = CursorUtils.getStringWithDefault(data, firstNameIndex, "");
				String lastName = CursorUtils.getStringWithDefault(data, lastNameColumnIndex, "");
				
				// Empty parts are skipped so no double spaces appear; title "T", no first name and
				// last name "L" give "T L".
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

				// then enable the only interesting item of the menu
				View requestAppointmentRow = findViewById(R.id.requestAppointmentRow);
				if (null != requestAppointmentRow) {
					requestAppointmentRow.setEnabled(true);
				}
			}
		} else {
			// No row: the name is reset and starting an appointment is disabled again.
			name = "";

			View requestAppointmentRow = findViewById(R.id.requestAppointmentRow);
			if (null != requestAppointmentRow) {
				requestAppointmentRow.setEnabled(false);
			}
		}

	}
	
	/**
	 * Returns the details fragment tagged "content", or null when none is attached.
	 */
	protected Fragment getFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(CONTENT_FRAGMENT_TAG);
		return fragment;
	}

	/**
	 * Opens the property details screen with the whole id list, so the user can move between the
	 * buyer's matches.
	 */
	public void onPropertySelected(ArrayList<String> externalIds, int selectedPosition) {
		Intent intent = new Intent(this, PropertyDetailsActivity.class);
		intent.putExtra("ids", externalIds);
		intent.putExtra("selected_position", selectedPosition);
		startActivity(intent);
	}

	/**
	 * Kept for the criteria fragments and the saved state.
	 */
	public void onEmailLoaded(String email) {
		this.email = email;
	}

	/**
	 * A new edit dialog is queued in editFragments only when the "edit_dialog" fragment is not
	 * already a BuyerEditDialogFragment, so a second dialog is not queued.
	 */
	public void onEditRequested(BasicBuyer buyer) {
		Fragment f = getSupportFragmentManager().findFragmentByTag("edit_dialog");
		if (!(f instanceof BuyerEditDialogFragment)) {
			BuyerEditDialogFragment fragment = new BuyerEditDialogFragment();
			fragment.setBuyer(buyer);
			editFragments.add(fragment);
		}
	}


	/**
	 * Refreshes the "large_content" fragment after a change; needs a non-null first value. The
	 * edit fragment stores the values under the parameter name, plus any properties from
	 * editParams, before onInit(true); the creation step is only reinitialised; any other fragment
	 * is reinitialised as an InitListener.
	 */
	protected void doUpdateField(AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
		if (descriptor != null && values != null && values.size() > 0) {
			AttributeValue value = values.get(0);
			if (null != value) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("large_content");
				if (fragment instanceof AppointmentDetailsEditFragment) {
					((AppointmentDetailsEditFragment) fragment).getUpdates().put(descriptor.getParamName(), values);
					if (editParams != null && editParams.containsKey("properties")) {
						ArrayList<Property> properties = editParams.getParcelableArrayList("properties");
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
		// Only the property selection result is handled; a cancelled result or missing data is
		// ignored.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PROPERTIES_SELECT_REQUEST_CODE:
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("large_content");
			// In appointment editing, the ids and names are applied as "annonces" and the names
			// alone as "property_names".
			if (fragment != null && fragment instanceof AppointmentDetailsEditFragment) {
				if (Activity.RESULT_OK == resultCode && data != null) {
					String ids = data.getStringExtra("property_ids");
					String names = data.getStringExtra("property_names");
					Bundle editParams = new Bundle();
					if (data.hasExtra("properties")) {
						editParams.putParcelableArrayList("properties", data.getParcelableArrayListExtra("properties"));
					}
					forceEdit("annonces", ids, names, editParams);
					forceEdit("property_names", names, names, editParams);
				}
			} else {
				if (Activity.RESULT_OK == resultCode && data != null) {
					String ids = data.getStringExtra("property_ids");
					String names = data.getStringExtra("property_names");
					Bundle editParams = new Bundle();
					if (data.hasExtra("properties")) {
						editParams.putParcelableArrayList("properties", data.getParcelableArrayListExtra("properties"));
					}
					// Otherwise one "annonces" edit with ids as key and names as label is sent
					// through onEdit.
					AttributeDescriptor descriptor = AttributeDescriptorUtils.getAppointmentDescriptorByName("annonces");
					AttributeValue value = new AttributeValue();
					value.setKey(ids);
					value.setName(names);
					List<AttributeValue> list = new ArrayList<AttributeValue>();
					list.add(value);
					onEdit(descriptor , list, editParams);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a one-value edit for the named appointment descriptor and sends it through the same
	 * onEdit path as user edits.
	 */
	protected void forceEdit(String paramName, String ids, String names, Bundle editParams) {
		AttributeDescriptor descriptor = AttributeDescriptorUtils.getAppointmentDescriptorByName(paramName);
		AttributeValue value = new AttributeValue();
		value.setKey(ids);
		value.setName(names);
		List<AttributeValue> list = new ArrayList<AttributeValue>();
		list.add(value);
		onEdit(descriptor, list, editParams);
	}

	/**
	 * A fragment's appointment request is handled like the menu row, but with the fragment's buyer
	 * and selected properties.
	 */
	@Override
	public void onAppointmentRequested(BasicBuyer buyer, ArrayList<Property> selectedProperties, Fragment sender) {
		requestAppointmentById(buyer.externalId, selectedProperties);
	}
	
	/**
	 * Writes one field change onto the Appointment model held by the creation step. Returns false
	 * only when a date would put the start at or after the end; then nothing is set. Any non-empty
	 * change ends with init(), even a rejected one.
	 */
	protected boolean processCreateAppointmentUpdateField(AppointmentMandatoryDataStepFragment stepFragment, Appointment appointment, AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
		boolean result = true;
		if (descriptor != null && values != null && values.size() > 0) {
			String paramName = descriptor.getParamName();
			// Any contact choice first removes every buyer, seller and new-contact detail, so only
			// one kind of contact stays set.
			if ("new_contact".equals(paramName) || "acquereur".equals(paramName) || "mandant".equals(paramName)) {
				// clear contact data from appointment
				appointment.setBuyer(null);
				appointment.setSeller(null);
				appointment.setFirstName(null);
				appointment.setLastName(null);
				appointment.setPhone(null);
				appointment.buyerName = null;
				appointment.sellerName = null;
			}
			if ("new_contact".equals(paramName)) {
				// set freshly introduced data
				int size = values.size();
				// Same order as in editing: first name, last name, phone at indexes 0, 1, 2.
				if (2 < size) {
					AttributeValue attributeValue = values.get(2);
					appointment.setPhone(attributeValue.getKey());
				} 
				if (1 < size) {
					AttributeValue attributeValue = values.get(1);
					appointment.setLastName(attributeValue.getKey());
				}
				if (size > 0) {
					AttributeValue attributeValue = values.get(0);
					appointment.setFirstName(attributeValue.getKey());
				} 
			} else if ("type".equals(paramName)) {
				if (!CollectionUtils.isEmpty(values)) {
					AttributeValue attributeValue = values.get(0);
					appointment.setType(attributeValue.getKey());
					// The type's key and label go to both the model and the step, which is then
					// redrawn.
					stepFragment.setType(attributeValue.getKey(), attributeValue.getName());
				}
				stepFragment.onInit();
				// get informations for property selection
				doCreateAppointmentUpdateField(appointment, descriptor, values, editParams);
			} else if ("property_names".equals(paramName)) {
				if (!CollectionUtils.isEmpty(values)) {
					AttributeValue attributeValue = values.get(0);
					// The key holds the property ids and the label their names.
					appointment.setProperties(attributeValue.getKey());
					appointment.setPropertyNames(attributeValue.getName());
				}
				// get informations for property selection
				doCreateAppointmentUpdateField(appointment, descriptor, values, editParams);
			} else if ("start_date".equals(paramName)) {
				if (!CollectionUtils.isEmpty(values)) {
					AttributeValue attributeValue = values.get(0);
					String endDate = appointment.getEndDate();
					// With no end yet, the end is set 10 minutes after the start; start 14:00
					// gives end 14:10. If the start cannot be parsed, only the start is stored.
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
						// With an end already set, the new start must be strictly earlier; an
						// equal time is rejected.
						if (startDateTime.isBefore(endDateTime)) {
							appointment.setStartDate(attributeValue.getKey());
							descriptor.setCurrentValue(attributeValue);
						} else {
							result = false;
						}
					}
				}
				// The field is refreshed only when the start was accepted.
				if (result) {
					doUpdateField(descriptor, values, editParams);
				}
			} else if ("end_date".equals(paramName)) {
				if (!CollectionUtils.isEmpty(values)) {
					AttributeValue attributeValue = values.get(0);
					
					String startDate = appointment.getStartDate();
					// Without a start yet, any end is accepted.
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
				AttributeValue value = values.get(0);
				if (null != value) {
					// Other parameters are set by reflection on the field of the appointment's
					// runtime class whose FieldMapping name equals the parameter; only fields that
					// class declares itself are searched, and the key is assigned as a String.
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
			init();
		}
		return result;
	}

	/**
	 * Pushes any properties from editParams to the creation step, and for a buyer or seller choice
	 * stores the chosen contact's display name on the appointment.
	 */
	protected void doCreateAppointmentUpdateField(Appointment appointment, AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
		if (descriptor != null && values != null && values.size() > 0) {
			AttributeValue value = values.get(0);
			if (null != value) {
				ArrayList<Property> properties = null;
				if (editParams != null && editParams.containsKey("properties")) {
					properties = editParams.getParcelableArrayList("properties");
				}
				
				// Called even when editParams has no properties, so the step then receives null.
				processProperties(properties);

				if ("acquereur".equals(descriptor.getParamName())) {
					appointment.buyerName = value.getName();
				} else if ("mandant".equals(descriptor.getParamName())) {
					appointment.sellerName = value.getName();
				}
			}
		}
	}
	
	/**
	 * Finds the step by container id rather than by tag; it is updated only when it is the
	 * main-pane fragment.
	 */
	protected void processProperties(ArrayList<Property> properties) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		if (fragment != null && fragment instanceof AppointmentMandatoryDataStepFragment) {
			((AppointmentMandatoryDataStepFragment) fragment).setProperties(properties);
			((AppointmentMandatoryDataStepFragment) fragment).onInit();
		}
	}
	
	/**
	 * While an appointment is created or edited in the main pane, the contact-type field opens a
	 * chooser offering seller, buyer and new contact; every other case uses the base editor.
	 */
	@Override
	protected Fragment createEditFragment(AttributeDescriptor descriptor, Bundle params) {
		Fragment fragment;
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
		if (currentFragment != null && (currentFragment instanceof AppointmentMandatoryDataStepFragment ||
				currentFragment instanceof AppointmentDetailsEditFragment)) {
			ValueTypes type = descriptor.getType();
			switch (type) {
			case ContactTypeSelectBox:
				Resources res = getResources();
				ArrayList<Option> options = new ArrayList<Option>();
				Option seller = new Option();
				String sellerLabel = res.getString(R.string.option_seller);
				// Each option's value is its display label, so onOptionChosen identifies it by
				// comparing labels.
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
	 * The chosen label opens that contact field's own editor by clicking its container. Any other
	 * value is a tel: or sms: choice, opened by the base class.
	 */
	public void onOptionChosen(String option) {
		String buyer = getString(R.string.option_buyer);
		String seller = getString(R.string.option_seller);
		String newContact = getString(R.string.option_new_contact);

		// Clicking the container runs that field's own click handler, which opens its editor.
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
			super.onOptionChosen(option);
		}
	}


}
