package fr.daldafen.hektor.base;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import fr.daldafen.hektor.PropertiesSelectActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.BuyerEditFragment;
import fr.daldafen.hektor.fragments.CitiesChooserFragment;
import fr.daldafen.hektor.fragments.EditContactFragment;
import fr.daldafen.hektor.fragments.EditDateFragment;
import fr.daldafen.hektor.fragments.EditDateTimeFragment;
import fr.daldafen.hektor.fragments.EditInputFragment;
import fr.daldafen.hektor.fragments.EditInputMultilineFragment;
import fr.daldafen.hektor.fragments.EditMultiSelectionFragment;
import fr.daldafen.hektor.fragments.EditNegotiatorFragment;
import fr.daldafen.hektor.fragments.EditRadioFragment;
import fr.daldafen.hektor.fragments.EditSelectionFragment;
import fr.daldafen.hektor.fragments.PriceEditInputFragment;
import fr.daldafen.hektor.fragments.SearchCitiesFragment;
import fr.daldafen.hektor.fragments.SellerEditFragment;
import fr.daldafen.hektor.fragments.SurfaceDetailsEditInputFragment;
import fr.daldafen.hektor.fragments.SurfaceEditInputFragment;
import fr.daldafen.hektor.fragments.utils.AttributeEditor;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.models.AppointmentType;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.Offer;
import fr.daldafen.hektor.models.PropertyType;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.AbstractMap;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Activity displaying one Entity (Buyer, Property, ...)
 */
public abstract class EntityAwareActivity extends MenuAwareActivity
		implements EditBaseFragment.Listener, EntityDetailsBaseFragment.Listener, EditabilityManager {

	/**
	 * Request code passed to startActivityForResult when a PropertyMultiSelectBox field opens
	 * PropertiesSelectActivity.
	 */
	protected static final int PROPERTIES_SELECT_REQUEST_CODE = 201;
	private static final String EDITABLE = "editable";

	/**
	 * This extras will hold the selected entities' external ids
	 */
	public static final String EXTERNAL_IDS = "ids";
	/**
	 * This extras will hold the index of the selected entity
	 */
	public static final String SELECTED_POSITION = "selected_position";

	/**
	 * Both are read from the intent extras in onCreate. The selected position is then restored
	 * from the saved state, if any.
	 */
	protected ArrayList<String> externalIds;
	protected int selectedPosition;
	protected String citiesRequestId;
	protected String appointmentTypesRequestId;
	protected String propertyTypesRequestId;
	protected String offersRequestId;
	protected String offersDataRequestId;
	protected String sourcesRequestId;
	/**
	 * Maps a pending lookup request id to the descriptor waiting for its values. The concurrent
	 * map lets onCancel remove entries while iterating its key set. Keys must be non-null, because
	 * ConcurrentHashMap rejects null keys.
	 */
	private AbstractMap<String, AttributeDescriptor> complexDescriptors = new ConcurrentHashMap<>(8, 0.9f, 1);
	protected static final String SURFACE_EDIT_KEY = "surface_edit";

	/**
	 * Poll period in milliseconds. At most one queued editor is shown per tick.
	 */
	private static final int EDIT_FRAGMENT_DELAY = 100;
	/**
	 * Editors waiting to be shown. Only processEditFragment drains it, so editors queued while
	 * paused wait here until onResume.
	 */
	protected AbstractQueue<Fragment> editFragments = new ConcurrentLinkedQueue<>();
	/**
	 * Created on the thread that builds the activity, so the runnable and its fragment
	 * transactions run on that looper.
	 */
	private Handler fragmentsHandler = new Handler();
	/**
	 * Used as the fragment tag, and as the back stack name for non-dialog editors, so
	 * dismissEditDialog pops exactly the editor entries.
	 */
	protected static final String EDIT_DIALOG_BACKSTAG_TAG = "edit_dialog";
	/**
	 * Reschedules itself forever. onPause is the only place that stops it, and onResume starts it
	 * again.
	 */
	private Runnable fragmentsRunnable = new Runnable() {
		@Override
		public void run() {
			processEditFragment();
			fragmentsHandler.postDelayed(this, EDIT_FRAGMENT_DELAY);
		}
	};

	/**
	 * Defaults to true and is restored from the saved state in onCreate.
	 */
	private boolean editable = true;

	@Override
	public boolean isEditable() {
		return this.editable;
	}
	
	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get extras
		Bundle extras = this.getIntent().getExtras();
		if (extras != null && extras.containsKey(EXTERNAL_IDS)) {
			this.externalIds = extras.getStringArrayList(EXTERNAL_IDS);
		}
		if (extras != null && extras.containsKey(SELECTED_POSITION)) {
			this.selectedPosition = extras.getInt(SELECTED_POSITION);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_POSITION)) {
			this.selectedPosition = savedInstanceState.getInt(SELECTED_POSITION);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(EDITABLE)) {
			this.setEditable(savedInstanceState.getBoolean(EDITABLE));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putStringArrayList(EXTERNAL_IDS, this.externalIds);
		outState.putInt(SELECTED_POSITION, this.selectedPosition);
		outState.putBoolean(EDITABLE, this.isEditable());
	}

	/**
	 * Shows a edit fragment on the edit fragments queue.
	 * @param attributeDescriptor The descriptor of the attribute to edit
	 */
	protected void showEditFragment(AttributeDescriptor attributeDescriptor) {
		this.showEditFragment(attributeDescriptor, null);
	}
	/**
	 * Shows a edit fragment on the edit fragments queue.
	 * @param attributeDescriptor The descriptor of the attribute to edit
	 * @param editParams The optional parameters of the attribute editor
	 */
	protected void showEditFragment(AttributeDescriptor attributeDescriptor, Bundle editParams) {
		
		// Returns null for read-only, toggle and property-selection fields. Nothing is queued for
		// those.
		Fragment editFragment = this.createEditFragment(attributeDescriptor, editParams);

		// Add the fragment to the edit fragments queue
		if (editFragment != null) {
			this.editFragments.add(editFragment);
		}
	}
	
	/**
	 * Creates a fragment to edit the specified attribute.
	 * @param attributeDescriptor The descriptor of the attribute to edit
	 */
	protected Fragment createEditFragment(AttributeDescriptor attributeDescriptor) {
		return this.createEditFragment(attributeDescriptor, null);
	}
	
	/**
	 * Creates a fragment to edit the specified attribute.
	 * @param attributeDescriptor The descriptor of the attribute to edit
	 * @param editParams The optional parameters of the attribute editor
	 */
	protected Fragment createEditFragment(AttributeDescriptor attributeDescriptor, Bundle editParams) {
		
		// Add the fragment corresponding to the requested edit type
		Fragment editFragment = null;
		// For lookup types whose values are still null, this issues a request and still returns an
		// editor. When the request finishes, the matching process method fills the values and
		// queues another editor. That second call issues no new request because the values are now
		// set.
		switch (attributeDescriptor.getType()) {
			case Text:
				editFragment = new EditInputFragment();
				break;
			case TextMultiline:
				editFragment = new EditInputMultilineFragment();
				break;
			case Number:
				editFragment = new EditInputFragment();
				break;
			case RadioButton:
				editFragment = new EditRadioFragment();
				break;
			case SelectBox:
				editFragment = new EditSelectionFragment();
				break;
			case CitySelectBox:
				editFragment = new SearchCitiesFragment();
				break;
			case CityMultiSelectBox:
				editFragment = new CitiesChooserFragment();
				break;
			case AppointmentTypeSelectBox:
				// Request the appointment types
				if (attributeDescriptor.getValues() == null) {
					this.appointmentTypesRequestId = this.getAppointmentTypes();
					this.complexDescriptors.put(this.appointmentTypesRequestId, attributeDescriptor);
				}
				editFragment = new EditSelectionFragment();
				break;
			case Date:
				editFragment = new EditDateFragment();
				break;
			case DateTime:
				editFragment = new EditDateTimeFragment();
				break;
			case BuyerSelectBox:
				editFragment = new BuyerEditFragment();
				break;
			case SellerSelectBox:
				editFragment = new SellerEditFragment();
				break;
			case PropertyTypeSelectBox:
				// Request the property types
				if (attributeDescriptor.getValues() == null) {
					this.propertyTypesRequestId = this.getPropertyTypes();
					this.complexDescriptors.put(this.propertyTypesRequestId, attributeDescriptor);
				}
				editFragment = new EditSelectionFragment();
				break;
			case PropertyTypeMultiSelectBox:
				// Request the property types
				if (attributeDescriptor.getValues() == null) {
					this.propertyTypesRequestId = this.getPropertyTypes();
					this.complexDescriptors.put(this.propertyTypesRequestId, attributeDescriptor);
				}
				editFragment = new EditMultiSelectionFragment();
				break;
			case OfferSelectBox:
				// Request the recrutement offers
				if (attributeDescriptor.getValues() == null) {
					// Both offer types issue the same getOffers(0) call. They are told apart only
					// by which id field holds the returned request id.
					this.offersRequestId = this.getOffers(0);
					this.complexDescriptors.put(this.offersRequestId, attributeDescriptor);
				}
				editFragment = new EditSelectionFragment();
				break;
			case OfferDataSelectBox:
				// Request the recrutement offers
				if (attributeDescriptor.getValues() == null) {
					this.offersDataRequestId = this.getOffers(0);
					this.complexDescriptors.put(this.offersDataRequestId, attributeDescriptor);
				}
				editFragment = new EditSelectionFragment();
				break;
			case NewContact:
				editFragment = new EditContactFragment();
				break;
			case PriceRange:
				editFragment = new PriceEditInputFragment();
				break;
			case SurfaceRange:
				editFragment = new SurfaceEditInputFragment();
				break;
			case PropertyMultiSelectBox:
				// No fragment is created. The selection happens in a separate activity, and the
				// result comes back under PROPERTIES_SELECT_REQUEST_CODE.
				Intent propertySelectIntent = new Intent();
				propertySelectIntent.setClass(this, PropertiesSelectActivity.class);
				if (!this.isTablet()) {
					propertySelectIntent.putExtra("init_search", true);
				}
				this.startActivityForResult(propertySelectIntent, PROPERTIES_SELECT_REQUEST_CODE);
				break;
			case Toggle:
				// Request the edit
				List<AttributeValue> toggleValues = attributeDescriptor.getValues();
				List<AttributeValue> currentToggleValue = attributeDescriptor.getCurrentValue();
				if (toggleValues != null && 2 <= toggleValues.size()) {
					if (editParams == null) {
						editParams = new Bundle();
					}
					// Default to the first value
					AttributeValue newToggleValue = null;
					// The value alternates between the first two values. Any current value that is
					// not the first switches back to the first. The background drawable shows the
					// new state: first value means on, second means off.
					if (currentToggleValue != null && 0 != currentToggleValue.size()) {
						// There is a current value that defining if the toggle is active or not
						AttributeValue activeToggleValue = currentToggleValue.get(0);
						if (activeToggleValue.equals(toggleValues.get(0))) {
							newToggleValue = toggleValues.get(1);
							editParams.putInt("text_background", R.drawable.toggle_button_off);
						} else {
							newToggleValue = toggleValues.get(0);
							editParams.putInt("text_background", R.drawable.toggle_button_on);
						}
					} else {
						newToggleValue = toggleValues.get(0);
						editParams.putInt("text_background", R.drawable.toggle_button_on);
					}
					List<AttributeValue> values = new ArrayList<>();
					values.add(newToggleValue);
					this.onEdit(attributeDescriptor, values, editParams);
				}
				break;
			case NegotiatorChooser:
				editFragment = new EditNegotiatorFragment();
				break;
			case ReadOnlyNegotiatorChooser:
				// This attributes field has no editor !
				break;
			case ReadOnly:
				// This attributes field has no editor !
				break;
			case SourceSelectBox:
				// Request the sources
				if (attributeDescriptor.getValues() == null) {
					this.sourcesRequestId = this.getSources();
					this.complexDescriptors.put(this.sourcesRequestId, attributeDescriptor);
				}
				editFragment = new EditSelectionFragment();
				break;
			// This bundle may be created here, so the flag reaches the editor even when the caller
			// passed no params.
			case SurfaceDetailsEdit:
				editFragment = new SurfaceDetailsEditInputFragment();
				if (editParams == null) {
					editParams = new Bundle();
				}
				editParams.putBoolean(SURFACE_EDIT_KEY, true);
				break;
			default:
				editFragment = new EditInputFragment();
				break;
		}
		
		// Initialize the fragment (if any)
		if (editFragment != null) {
			if (editFragment instanceof AttributeEditor) {
				((AttributeEditor) editFragment).setDescriptor(attributeDescriptor);
				((AttributeEditor) editFragment).setListener(this);
				((AttributeEditor) editFragment).setEditParams(editParams);
			}
		}

		return editFragment;
	}

	/**
	 * Dismiss the edition dialog
	 */
	protected void dismissEditDialog() {
		// Dismiss any other fragment
		this.getSupportFragmentManager().popBackStack(EDIT_DIALOG_BACKSTAG_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	/**
	 * Pending descriptors equal to the canceled one are dropped, so a lookup result arriving later
	 * does not reopen an editor for a field the user abandoned. The request id field is left as
	 * is. Its process method then finds no descriptor and only clears it.
	 */
	@Override
	public void onCancel(AttributeEditor sender) {
		// Close the edit dialog
		this.dismissEditDialog();

		// If the canceled attribute descriptor is a pending descriptor
		// Remove it from the list of complex descriptors
		AttributeDescriptor canceledDescriptor = sender.getDescriptor();
		Set<String> keys = this.complexDescriptors.keySet();
		for (String key : keys) {
			AttributeDescriptor descriptor = this.complexDescriptors.get(key);
			if (descriptor.equals(canceledDescriptor)) {
				this.complexDescriptors.remove(key);
			}
		}

	}

	/**
	 * The descriptor's current value changes only if updateField accepts the edit. The dialog is
	 * dismissed even when the arguments are null or the update is refused.
	 */
	@Override
	public void onEdit(AttributeDescriptor descriptor, List<AttributeValue> value,
			Bundle editParams) {
		if (descriptor != null && descriptor.getParamName() != null && value != null) {
			// Update the field (this is implemented by a child class)
			if (this.updateField(descriptor, value, editParams)) {
				// Update the current descriptor value
				descriptor.setCurrentValue(value);
			}
		}

		// Dismiss the dialog
		this.dismissEditDialog();
	}

	@Override
	public void onEntitySelected(int position) {
		// The position is stored and the old context menu cleared before subclasses are told to
		// deliver the new selection.
		this.selectedPosition = position;
		this.clearContextMenuItem();
		this.deliverSelectedPosition();
	}

	/**
	 * Update the data bound to the child fragments.<br>
	 * You may override this method to deliver the new cursor to the fragments
	 */
	protected abstract void deliverSelectedPosition();

	@Override
	public void onEntityLoaded(Cursor cursor) {
		this.loadContextMenuItems(cursor);
	}

	/**
	 * Load the action bar items
	 * 
	 * @param cursor The cursor on which to load the items
	 */
	protected abstract void loadContextMenuItems(Cursor cursor);

	/**
	 * Update the field corresponding to the edited descriptor, and persist the
	 * new field in the database.
	 * 
	 * @param descriptor The edited descriptor
	 * @param value The new list of values to apply
	 * @param editParams The optional parameters of the attribute editor
	 * @return true if the the descriptor's current value can be updated.
	 */
	protected abstract boolean updateField(AttributeDescriptor descriptor, List<AttributeValue> value,
			Bundle editParams);
	
	@Override
	public void onFieldSelected(FieldView fieldView, Bundle editParams) {
		// Taps are ignored entirely while not editable.
		if (this.isEditable()) {
			// Get attribute descriptor and entity external ID
			AttributeDescriptor descriptor = fieldView.getDescriptor();
			String externalId = fieldView.getObjectExternalId();
			
			// Add Entity external id to the edit parameters
			if (editParams == null) {
				editParams = new Bundle();
			}
			// The editor gets the external id of the entity that owns the field. Any params passed
			// in are kept alongside it.
			editParams.putString("object_external_id", externalId);
			
			// Display the field editor view
			this.showEditFragment(descriptor, editParams);
		}
	}

	@Override
	public void onFinished(String requestId, Cursor cursor) {
		super.onFinished(requestId, cursor);

		// Process requests results
		if (requestId != null) {
			// Each id is nulled after processing, so a repeated or late result for the same
			// request matches nothing.
			if (requestId.equals(this.citiesRequestId)) {
				this.processCities(cursor);
			} else if (requestId.equals(this.appointmentTypesRequestId)) {
				this.processAppointmentTypes(cursor);
			} else if (requestId.equals(this.propertyTypesRequestId)) {
				this.processPropertyTypes(cursor);
			} else if (requestId.equals(this.offersRequestId)) {
				this.processOffers(cursor, false);
			} else if (requestId.equals(this.offersDataRequestId)) {
				this.processOffers(cursor, true);
			} else if (requestId.equals(this.sourcesRequestId)) {
				this.processSources(cursor);
			}
		}
	}

	/**
	 * Processes the sources retrieved
	 * 
	 * @param cursor The sources cursor
	 */
	protected void processSources(Cursor cursor) {
		List<AttributeValue> sources = new ArrayList<>();

		// Iterate on sources and create the values from them
		if (cursor != null) {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop does not
			// run and an empty list is set.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int nameIndex = cursor.getColumnIndex("name");
				// If there is no "name" column, every row is skipped and the resulting list is
				// empty. The name serves as both key and label.
				if (-1 < nameIndex) {
					String name = cursor.getString(nameIndex);
					AttributeValue source = new AttributeValue();
					source.setKey(name);
					source.setName(name);
					sources.add(source);
				}
				cursor.moveToNext();
			}
		}

		// Create the editing fragment from the edit intent
		AttributeDescriptor descriptor = this.complexDescriptors.get(this.sourcesRequestId);
		if (descriptor != null) {
			descriptor.setValues(sources);
			this.showEditFragment(descriptor);
		}
		this.sourcesRequestId = null;
	}

	/**
	 * Processes the offers retrieved
	 * 
	 * @param cursor The offers cursor
	 * @param isDataBased true if the attributes values keys are the offers
	 *            data, false otherwise
	 */
	protected void processOffers(Cursor cursor, boolean isDataBased) {
		List<AttributeValue> offers = new ArrayList<>();

		// Iterate on offers and create the values from them
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Offer offer = Offer.from(cursor);
				SerializableFactory<Offer> factory = offer.getFactory();
				Object formated = factory.formatEntity(offer);

				AttributeValue offerValue = new AttributeValue();
				if (isDataBased) {
					// For data-based offers, the formatted offer text is the key instead of the
					// external id.
					offerValue.setKey(formated.toString(), false);
				} else {
					offerValue.setKey(offer.getExternalId());
				}
				offerValue.setName(formated.toString());
				offers.add(offerValue);
				cursor.moveToNext();
			}
		}

		// Add the values to the descriptor
		AttributeDescriptor descriptor = null;
		if (isDataBased) {
			descriptor = this.complexDescriptors.get(this.offersDataRequestId);
		} else {
			descriptor = this.complexDescriptors.get(this.offersRequestId);
		}
		if (descriptor != null) {
			descriptor.setValues(offers);
			this.showEditFragment(descriptor);
		}
		if (isDataBased) {
			this.offersDataRequestId = null;
		} else {
			this.offersRequestId = null;
		}
	}

	/**
	 * Processes the cities retrieved
	 * 
	 * @param cursor The cities cursor
	 */
	protected void processCities(Cursor cursor) {
		List<AttributeValue> cities = new ArrayList<>();

		// Iterate on cities and create the values from them
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				City city = City.from(cursor);
				SerializableFactory<City> factory = city.getFactory();
				Object formated = factory.formatEntity(city);

				AttributeValue cityValue = new AttributeValue();
				cityValue.setKey(city.getExternalId());
				cityValue.setName(formated.toString());
				cities.add(cityValue);
				cursor.moveToNext();
			}
		}

		// Create the editing fragment from the edit intent
		AttributeDescriptor descriptor = this.complexDescriptors.get(this.citiesRequestId);
		if (descriptor != null) {
			descriptor.setValues(cities);
			this.showEditFragment(descriptor);
		}
		this.citiesRequestId = null;
	}

	/**
	 * Processes the appointment types retrieved
	 * 
	 * @param cursor The appointment types cursor
	 */
	protected void processAppointmentTypes(Cursor cursor) {
		List<AttributeValue> appointmentTypes = new ArrayList<>();

		// Iterate on types and create the values from them
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				AppointmentType appointment = AppointmentType.from(cursor);

				AttributeValue appointmentValue = new AttributeValue();
				appointmentValue.setKey(appointment.getExternalId());
				appointmentValue.setName(appointment.getName());
				appointmentTypes.add(appointmentValue);
				cursor.moveToNext();
			}
		}

		// Create the editing fragment from the edit intent
		AttributeDescriptor descriptor = this.complexDescriptors.get(this.appointmentTypesRequestId);
		if (descriptor != null) {
			descriptor.setValues(appointmentTypes);
			this.showEditFragment(descriptor);
		}
		this.appointmentTypesRequestId = null;
	}

	/**
	 * Processes the property types retrieved
	 * 
	 * @param cursor The property types cursor
	 */
	protected void processPropertyTypes(Cursor cursor) {
		List<AttributeValue> propertyTypes = new ArrayList<>();

		// Iterate on types and create the values from them
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				PropertyType propertyType = PropertyType.from(cursor);
				SerializableFactory<PropertyType> factory = propertyType.getFactory();
				Object formated = factory.formatEntity(propertyType);

				AttributeValue propertyTypeValue = new AttributeValue();
				propertyTypeValue.setKey(propertyType.getExternalId());
				propertyTypeValue.setName(formated.toString());
				propertyTypes.add(propertyTypeValue);
				cursor.moveToNext();
			}
		}

		// Create the editing fragment from the edit intent
		AttributeDescriptor descriptor = this.complexDescriptors.get(this.propertyTypesRequestId);
		if (descriptor != null) {
			descriptor.setValues(propertyTypes);
			this.showEditFragment(descriptor);
		}
		this.propertyTypesRequestId = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Remove callbacks
		this.fragmentsHandler.removeCallbacks(this.fragmentsRunnable);
		// Closing the editor here means none is left attached while paused. Editors still queued
		// stay in the queue.
		this.dismissEditDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.fragmentsHandler.postDelayed(this.fragmentsRunnable, EDIT_FRAGMENT_DELAY);
	}

	/**
	 * Display the edit dialogs, if any
	 */
	protected void processEditFragment() {
		// Only one editor is taken per tick. Any others wait for the following ticks.
		Fragment fragment = editFragments.poll();
		if (fragment != null) {
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			
			// Close any editing dialog currently opened
			Fragment existing = fragmentManager.findFragmentByTag(EDIT_DIALOG_BACKSTAG_TAG);
			// Canceling the open editor also drops its pending lookups. The pop it enqueues runs
			// before the new transaction, because executePendingTransactions below runs pending
			// operations in order.
			if (existing != null && existing instanceof EditBaseFragment) {
				this.onCancel((EditBaseFragment) existing);
			}
			
			// Add the new fragment to the activity
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (fragment instanceof DialogFragment) {
				// Show the dialog
				((DialogFragment) fragment).show(transaction, EDIT_DIALOG_BACKSTAG_TAG);
			} else {
				// Add and customize the fragment
				transaction.add(this.getEditFragmentContainerId(), fragment, EDIT_DIALOG_BACKSTAG_TAG);
				transaction.addToBackStack(EDIT_DIALOG_BACKSTAG_TAG);
				transaction.commit();
			}
			
			// Execute the transaction immediately, to be able to call onInit()
			fragmentManager.executePendingTransactions();
			
			// onInit is called only after executePendingTransactions has attached the fragment.
			if (fragment instanceof InitListener) {
				((InitListener) fragment).onInit();
			}
		}
	}

	/**
	 * Remove any existing modal dialog
	 */
	public void removeEditDialogs(FragmentManager fragmentManager) {
		// Remove any other fragment
    	fragmentManager.popBackStackImmediate(EDIT_DIALOG_BACKSTAG_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Get the ID of the layout resource to use as edit fragments container.
	 * 
	 * @return The ID of the layout resource containing the edit fragments
	 */
	protected int getEditFragmentContainerId() {
		// Subclasses override this to place non-dialog editors in another container.
		return R.id.content;
	}
	
}
