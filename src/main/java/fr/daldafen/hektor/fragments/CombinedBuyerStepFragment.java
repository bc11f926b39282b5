/*
 * A wizard step that gathers a buyer's personal details and search criteria, then saves them
 * through two chained requests on the hosting DataAwareActivity. processBuyerCreation checks the
 * names and sends the insert. When onFinished sees that request's id, it reads the new external id
 * and sends a criteria update built from the form, the selected property types and cities, and the
 * chosen offer. When the update finishes or fails, done is set and a delayed runnable calls
 * done(), which advances the wizard. The stored request ids route every callback. The selections
 * and offer id survive through saved instance state, and done/doneFired let onResume re-post the
 * finish if a pause cancelled it.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.CitiesAdapter;
import fr.daldafen.hektor.adapters.SourcesAdapter;
import fr.daldafen.hektor.app.Typefaces;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.models.BuyerPerson;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.simplified.BasicPropertyType;
import fr.daldafen.hektor.models.simplified.BasicSource;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.CityItemView;
import fr.daldafen.hektor.views.PropertyTypeItemView;
import fr.daldafen.hektor.views.utils.CityListener;
import fr.daldafen.hektor.views.utils.PropertyTypeListener;
import fr.daldafen.hektor.views.utils.ViewsUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

import org.codepond.android.wizardroid.WizardStep;

public class CombinedBuyerStepFragment extends WizardStep implements
		InitListener, ServiceListener,
		Comparable<CombinedBuyerStepFragment>, View.OnClickListener,
		PropertyTypeListener, AdapterView.OnItemSelectedListener, CityListener,
		AdapterView.OnItemClickListener {
	
	/**
	 * Bundle key for the offer type id. The two keys below hold the parcelable selection lists.
	 */
	private static final String OFFERY_TYPE_ID_KEY = "offer_type_id";

	/**
	 * Delay in milliseconds before progressRunnable runs. Handler.postDelayed takes milliseconds,
	 * so this is 100 ms.
	 */
	private static final int DONE_CHECK_DELAY = 100;

	private static final String SELECTED_PROPERTY_TYPES_KEY = "selected_property_types";

	private static final String SELECTED_CITIES_KEY = "selected_cities";

	/**
	 * Id returned by insertBuyerPerson. It is null until the first valid creation attempt, so
	 * onPause and onResume only move its listener once it exists.
	 */
	private String insertRequestId;

	/**
	 * Id of the property-type load started in onInit. onFinished uses it to fill the selector
	 * grid.
	 */
	private String propertyTypesRequestId;

	/**
	 * Id of the criteria update that is chained after a successful insert.
	 */
	private String updateMultiCriteriasRequestId;

	/**
	 * Bound by onModelBound. Both processBuyerCreation and onFinished write into it, so it must be
	 * bound before the create button is pressed.
	 */
	private BuyerPerson buyer;

	/**
	 * Becomes true once the criteria request has finished or failed. onStarted resets it for each
	 * new insert attempt.
	 */
	private Boolean done = false;

	/**
	 * Records that done() actually ran. onResume re-posts the runnable when done is true but this
	 * is still false.
	 */
	private boolean doneFired = false;

	private Handler progressHandler = new Handler();

	/**
	 * Checks done again when it runs, so a reset between posting and running stops the wizard from
	 * advancing.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (done) {
				doneFired = true;
				done();
			}
		}
	};

	/**
	 * Filled and emptied by the property-type item callbacks. At submit time it is joined by
	 * external id.
	 */
	private ArrayList<BasicPropertyType> selectedPropertyTypes = new ArrayList<BasicPropertyType>();

	/**
	 * Cities picked from the autocomplete field, in the order they were added. Nothing prevents
	 * the same city appearing twice.
	 */
	private ArrayList<City> selectedCities = new ArrayList<City>();

	private String offerTypeId;

	/**
	 * Joins ids for the criteria request. For example, ids "12" and "40" become "12|40", and an
	 * empty selection becomes "".
	 */
	private static final String DELIMITER = "|";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves both lists and the offer id so a rebuilt fragment keeps the user's picks.
		outState.putParcelableArrayList(SELECTED_PROPERTY_TYPES_KEY,
				selectedPropertyTypes);
		outState.putParcelableArrayList(SELECTED_CITIES_KEY, selectedCities);
		outState.putString(OFFERY_TYPE_ID_KEY, offerTypeId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each value is restored only when its key is present. Otherwise the empty lists and the
		// null offer id set at construction stay in place.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(SELECTED_PROPERTY_TYPES_KEY)) {
				selectedPropertyTypes = savedInstanceState
						.getParcelableArrayList(SELECTED_PROPERTY_TYPES_KEY);
			}
			if (savedInstanceState.containsKey(SELECTED_CITIES_KEY)) {
				selectedCities = savedInstanceState
						.getParcelableArrayList(SELECTED_CITIES_KEY);
			}
			if (savedInstanceState.containsKey(OFFERY_TYPE_ID_KEY)) {
				offerTypeId = savedInstanceState.getString(OFFERY_TYPE_ID_KEY);
			}
		}
	}

	@Override
	public void onModelBound(Parcelable change) {
		super.onModelBound(change);
		// The wizard model must be a BuyerPerson. Any other type makes this cast throw
		// ClassCastException.
		buyer = (BuyerPerson) change;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// If anything in inflation or wiring throws, a blank View is returned instead.
		// onViewCreated then finds none of its widgets and skips them through its null checks.
		try {
			view = inflater.inflate(R.layout.create_buyer_step, container,
					false);

			View clickable = view.findViewById(R.id.nextStepButton);
			if (clickable != null) {
				clickable.setOnClickListener(this);
			}

			View imageView1 = view
					.findViewById(R.id.prospectStep);
			if (imageView1 != null) {
				ColorStateList currentColor = CustomizationUtils
						.getCurrentColor();
				CustomizationUtils.addColorMask(imageView1, currentColor);
			}

			// Choosing a suggestion here reaches onItemClick, which adds a city chip and updates
			// the summary text.
			AutoCompleteTextView citiesSelector = (AutoCompleteTextView) view
					.findViewById(R.id.city);
			citiesSelector.setAdapter(new CitiesAdapter(getActivity(),
					android.R.layout.simple_dropdown_item_1line));
			citiesSelector.setOnItemClickListener(this);

			// Tapping either input container reaches onClick, which shows one selector panel and
			// hides the other.
			ColorStateList currentColor = CustomizationUtils.getCurrentColor();
			View propertyTypesInputContainer = view
					.findViewById(R.id.propertyTypesInputContainer);
			propertyTypesInputContainer.setOnClickListener(this);
			CustomizationUtils.addPaddedBackgroundSelectorColor(
					propertyTypesInputContainer, currentColor);

			View citiesInputContainer = view
					.findViewById(R.id.citiesInputContainer);
			citiesInputContainer.setOnClickListener(this);
			CustomizationUtils.addPaddedBackgroundSelectorColor(
					citiesInputContainer, currentColor);

			// The typeface is set only on title views that this layout actually contains.
			Typeface tf = Typefaces.get(getActivity(), "segoeui.ttf");
			TextView styledInformationsTitle = (TextView) view
					.findViewById(R.id.styledInformationsTitle);
			if (styledInformationsTitle != null) {
				styledInformationsTitle.setTypeface(tf);
			}

			TextView styledCriteriasTitle = (TextView) view
					.findViewById(R.id.styledCriteriasTitle);
			if (styledCriteriasTitle != null) {
				styledCriteriasTitle.setTypeface(tf);
			}
			TextView styledPropertyTypesTitle = (TextView) view
					.findViewById(R.id.styledPropertyTypesTitle);
			if (styledPropertyTypesTitle != null) {
				styledPropertyTypesTitle.setTypeface(tf);
			}
			TextView styledCitiesTitle = (TextView) view
					.findViewById(R.id.styledCitiesTitle);
			if (styledCitiesTitle != null) {
				styledCitiesTitle.setTypeface(tf);
			}
		} catch (Exception e) {
			view = new View(getActivity());
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Spinner spinner = (Spinner) view.findViewById(R.id.title);
		// Initialisation du menu déroulant
		if (spinner != null) {
			// Titles come from a string array resource. processBuyerCreation reads the selected
			// string as the buyer's title.
			ArrayAdapter<CharSequence> titleSpinnerAdapter = ArrayAdapter
					.createFromResource(getActivity(),
							R.array.contact_titles,
							android.R.layout.simple_spinner_item);
			titleSpinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(titleSpinnerAdapter);
		}

		Spinner sourcesSpinner = (Spinner) view.findViewById(R.id.source);
		// Initialisation du menu déroulant
		if (sourcesSpinner != null) {
			SourcesAdapter adapter = new SourcesAdapter(getActivity(),
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Runs the adapter's filter with an empty constraint. Filter results are delivered
			// asynchronously, so the list can change after the spinner is attached.
			adapter.getFilter().filter("");
			sourcesSpinner.setAdapter(adapter);
		}

		View createButton = view.findViewById(R.id.createButton);
		if (createButton != null) {
			createButton.setOnClickListener(this);
		}

		// Each child of this container is a group whose first child is the clickable offer button.
		// With three children, index 0 gets the left selector, index 1 the plain one, and index 2
		// the right one. With a single child only the left selector applies, because i == 0 is
		// tested first.
		ViewGroup offersContainer = (ViewGroup) view
				.findViewById(R.id.offersContainer);
		if (offersContainer != null) {
			int childCount = offersContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				ViewGroup childGroup = ((ViewGroup) offersContainer
						.getChildAt(i));
				View childAt = childGroup.getChildAt(0);
				childAt.setOnClickListener(this);

				ColorStateList currentColor = CustomizationUtils
						.getCurrentColor();
				if (i == 0) {
					CustomizationUtils.addLeftBackgroundSelectorColor(childAt,
							currentColor);
				} else if (childCount - 1 == i) {
					CustomizationUtils.addRightBackgroundSelectorColor(childAt,
							currentColor);
				} else {
					CustomizationUtils.setBackgroundSelectorColor(childAt,
							currentColor);
				}
			}
		}

		// Initialisation des données
		onInit();
	}

	@Override
	public void onPause() {
		// Only the insert listener is detached here, and any pending finish is cancelled so done()
		// does not run while the fragment is paused.
		FragmentActivity activity = getActivity();
		if (activity instanceof DataAwareActivity) {
			DataAwareActivity context = (DataAwareActivity) activity;
			if (insertRequestId != null) {
				context.removeForwardListener(insertRequestId, this);
			}
		}
		progressHandler.removeCallbacks(progressRunnable);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity instanceof DataAwareActivity) {
			DataAwareActivity context = (DataAwareActivity) activity;
			if (insertRequestId != null) {
				context.addForwardListener(insertRequestId, this);
			}
		}
		if (done && !doneFired) {
			progressHandler.postDelayed(progressRunnable, DONE_CHECK_DELAY);
		}
	}

	/**
	 * Chargement des types de biens
	 */
	public void onInit() {
		// The request id is stored before the listener is registered so onFinished can match the
		// result. Before the fragment is attached, the activity is null and nothing loads.
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof DataAwareActivity) {
			DataAwareActivity context = (DataAwareActivity) activity;
			propertyTypesRequestId = context.getPropertyTypes();
			context.addForwardListener(propertyTypesRequestId, this);
		}
	}

	@Override
	public void onStarted(String requestId) {
		if (requestId.equals(insertRequestId)) {
			FragmentActivity activity = getActivity();
			if (activity instanceof DataAwareActivity) {
				synchronized (done) {
					done = false;
					doneFired = false;
					View view = getView();
					if (view != null) {
						View progress = view.findViewById(R.id.progress);
						View scroller = view.findViewById(R.id.scroller);
						progress.setVisibility(View.VISIBLE);
						scroller.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Returns the raw text of the field, which may be empty. The criteria request receives these
	 * strings unparsed.
	 */
	protected String getValue(View view, int fieldId) {
		TextView textField = (TextView) view.findViewById(fieldId);
		return textField.getText().toString();
	}

	@Override
	public void onFinished(String requestId, Cursor content) {
		if (requestId.equals(insertRequestId)) {
			synchronized (done) {
				// Reads the external_id column from the first row, so the insert result needs at
				// least one row.
				content.moveToFirst();
				int columnIndex = content.getColumnIndex("external_id");
				String externalId = content.getString(columnIndex);
				// The same external id keys the criteria update below, which ties the two requests
				// together.
				buyer.setExternalId(externalId);

				View view = getView();
				if (view != null) {
					String minPrice = getValue(view, R.id.minPrice);
					String maxPrice = getValue(view, R.id.maxPrice);
					String minSurface = getValue(view, R.id.minSurface);
					String maxSurface = getValue(view, R.id.maxSurface);
					String minGroundSurface = getValue(view,
							R.id.minGroundSurface);
					String maxGroundSurface = getValue(view,
							R.id.maxGroundSurface);
					String minRooms = getValue(view, R.id.minRooms);
					String maxRooms = getValue(view, R.id.maxRooms);
					// Sends the external ids of the selected property types, not their titles,
					// joined with DELIMITER.
					int propertyTypesCount = selectedPropertyTypes.size();
					String[] propertyTypeIds = new String[propertyTypesCount];
					for (int i = 0; i < propertyTypesCount; i++) {
						BasicPropertyType propertyType = selectedPropertyTypes
								.get(i);
						propertyTypeIds[i] = propertyType.externalId;
					}
					String propertyType = TextUtils.join(DELIMITER,
							propertyTypeIds);
					int citiesCount = selectedCities.size();
					String[] cityIds = new String[citiesCount];
					for (int i = 0; i < citiesCount; i++) {
						City city = selectedCities.get(i);
						cityIds[i] = city.getExternalId();
					}
					String cities = TextUtils.join(DELIMITER, cityIds);

					// The criteria request goes out only while both the view and the activity are
					// available when the insert returns.
					FragmentActivity activity = getActivity();
					if (activity != null && activity instanceof DataAwareActivity) {
						DataAwareActivity context = (DataAwareActivity) activity;
						updateMultiCriteriasRequestId = context
								.updateMultiCriteria(externalId, offerTypeId,
										minPrice, maxPrice, minSurface,
										maxSurface, minGroundSurface,
										maxGroundSurface, minRooms, maxRooms,
										propertyType, cities);
						context.addForwardListener(
								updateMultiCriteriasRequestId, this);
					}
				}
			}
		} else if (requestId.equals(propertyTypesRequestId)) {
			View view = getView();
			if (view != null) {
				// Rebuilds the grid in rows of three. For example, seven property types give rows
				// of 3, 3 and 1.
				ViewGroup propertyTypeContainer = (ViewGroup) view
						.findViewById(R.id.propertyTypesSelector);
				if (propertyTypeContainer != null) {
					// Clearing first keeps a repeated load from duplicating items.
					propertyTypeContainer.removeAllViews();
					// Zero width with weight 1 shares each row's width among its items. A single
					// item in a short final row stretches across the whole row.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					LinearLayout table = new LinearLayout(getActivity());
					table.setOrientation(LinearLayout.HORIZONTAL);
					for (content.moveToFirst(); !content.isAfterLast(); content
							.moveToNext()) {
						// A row is attached only when the next item needs a fresh one, so the loop
						// leaves the final row unattached.
						if (table.getChildCount() == 3) {
							propertyTypeContainer.addView(table);
							table = new LinearLayout(getActivity());
							table.setOrientation(LinearLayout.HORIZONTAL);
						}
						BasicPropertyType propertyType = BasicPropertyType
								.from(content);
						PropertyTypeItemView v = new PropertyTypeItemView(
								getActivity());
						v.loadData(propertyType);
						v.setListener(this);
						table.addView(v, params);
					}
					// The last row is attached here, full or not.
					if (table.getChildCount() > 0) {
						propertyTypeContainer.addView(table);
					}
				}
			}
		} else if (requestId.equals(updateMultiCriteriasRequestId)) {
			// The criteria update has finished, so the form is shown again. done is set and the
			// finish posted only on the first such result.
			synchronized (done) {
				View view = getView();
				if (view != null) {
					View progress = view.findViewById(R.id.progress);
					View scroller = view.findViewById(R.id.scroller);
					if (progress != null && scroller != null) {
						progress.setVisibility(View.GONE);
						scroller.setVisibility(View.VISIBLE);
					}
				}
				if (!done) {
					done = true;
					progressHandler.postDelayed(progressRunnable,
							DONE_CHECK_DELAY);
				}
			}
		}
	}

	@Override
	public void onError(String requestId, StatusCodes code, String message) {
		// Offline and Online status codes are ignored for both requests, so the progress view
		// stays as it is. An insert failure restores the form and shows an error, but leaves done
		// unset so the user can retry.
		if (requestId.equals(insertRequestId)
				&& !StatusCodes.Offline.equals(code)
				&& !StatusCodes.Online.equals(code)) {
			View view = getView();
			if (view != null) {
				View progress = view.findViewById(R.id.progress);
				View scroller = view.findViewById(R.id.scroller);
				progress.setVisibility(View.GONE);
				scroller.setVisibility(View.VISIBLE);
			}
			Toast.makeText(getActivity(), R.string.buyer_creation_error,
					Toast.LENGTH_LONG).show();
		} else if (requestId.equals(updateMultiCriteriasRequestId)
				&& !StatusCodes.Offline.equals(code)
				&& !StatusCodes.Online.equals(code)) {
			View view = getView();
			if (view != null) {
				View progress = view.findViewById(R.id.progress);
				View scroller = view.findViewById(R.id.scroller);
				progress.setVisibility(View.GONE);
				scroller.setVisibility(View.VISIBLE);
			}
			if (!done) {
				done = true;
				progressHandler
						.postDelayed(progressRunnable, DONE_CHECK_DELAY);
			}
		}
	}

	@Override
	public int compareTo(CombinedBuyerStepFragment another) {
		// Gives no real ordering: it returns 0 for an equal instance and 1 for anything else.
		if (this.equals(another)) {
			return 0;
		} else {
			return 1;
		}
	}

	public void onClick(View v) {
		// Both buttons start creation, and the two input containers toggle which selector panel is
		// visible. Every other click falls to default, where it counts as an offer choice only if
		// it sits inside offersContainer.
		switch (v.getId()) {
		case R.id.createButton:
			processBuyerCreation();
			break;
		case R.id.nextStepButton:
			processBuyerCreation();
			break;
		case R.id.propertyTypesInputContainer:
			View view = getView();
			if (view != null) {
				View propertyTypes = view
						.findViewById(R.id.propertyTypesSelectorContainer);
				View cities = view.findViewById(R.id.citiesSelectorContainer);
				propertyTypes.setVisibility(View.VISIBLE);
				cities.setVisibility(View.GONE);
			}
			break;
		case R.id.citiesInputContainer:
			view = getView();
			if (view != null) {
				View propertyTypes = view
						.findViewById(R.id.propertyTypesSelectorContainer);
				View cities = view.findViewById(R.id.citiesSelectorContainer);
				propertyTypes.setVisibility(View.GONE);
				cities.setVisibility(View.VISIBLE);
			}
			break;
		default:
			view = getView();
			if (view != null) {
				ViewGroup offersContainer = (ViewGroup) view
						.findViewById(R.id.offersContainer);
				// Offer buttons sit one group deep inside offersContainer, so only their
				// grandparent matches. The tapped button becomes the single selected one, and its
				// tag supplies offerTypeId, or "" when it has none.
				ViewParent parent = v.getParent().getParent();
				if (parent.equals(offersContainer)) {
					int childCount = offersContainer.getChildCount();
					for (int i = 0; i < childCount; i++) {
						ViewGroup childGroup = ((ViewGroup) offersContainer
								.getChildAt(i));
						View childAt = childGroup.getChildAt(0);
						childAt.setSelected(false);
					}
					v.setSelected(true);
					Object tag = v.getTag();
					offerTypeId = tag != null ? tag.toString() : "";
				}
			}
			break;
		}
	}

	/**
	 * Requires non-empty last and first names; otherwise a toast is shown and nothing is sent.
	 * Optional fields that are missing from the layout default to "".
	 */
	protected void processBuyerCreation() {
		// Informations personnelles
		View view = getView();
		if (view != null) {
			Spinner titles = (Spinner) view.findViewById(R.id.title);
			if (titles != null) {
				String title = (String) titles.getSelectedItem();
				buyer.setTitle(title);
			}
			EditText name = (EditText) view.findViewById(R.id.lastName);
			String lastName = name.getText().toString();
			EditText firstN = (EditText) view.findViewById(R.id.firstName);
			String firstName = "";
			if (firstN != null) {
				firstName = firstN.getText().toString();
			}
			EditText phoneN = (EditText) view.findViewById(R.id.mobilePhone);
			String mobilePhone = "";
			if (phoneN != null) {
				mobilePhone = phoneN.getText().toString();
			}
			EditText note = (EditText) view.findViewById(R.id.note);
			String noteText = "";
			if (note != null) {
				noteText = note.getText().toString();
			}
			Spinner sources = (Spinner) view.findViewById(R.id.source);
			String sourceStr = "";
			if (sources != null) {
				BasicSource source = (BasicSource) sources.getSelectedItem();
				if (source != null) {
					sourceStr = source.name;
				}
			}
			EditText mail = (EditText) view.findViewById(R.id.email);
			String email = mail.getText().toString();

			// Read back from the buyer. When the title spinner is absent, whatever title the buyer
			// already held is sent.
			String salutation = buyer.getTitle();
			if (!StringUtils.isEmpty(lastName) && !StringUtils.isEmpty(firstName)) {
				buyer.setLastName(lastName);
				buyer.setMail(email);
				FragmentActivity activity = getActivity();
				if (activity instanceof DataAwareActivity) {
					DataAwareActivity context = (DataAwareActivity) activity;
					// Each valid press starts a new insert and overwrites the stored id. Callbacks
					// for an earlier id then match nothing.
					insertRequestId = context.insertBuyerPerson(salutation,
							lastName, email, firstName, mobilePhone,
							sourceStr, noteText);
					context.addForwardListener(insertRequestId, this);
				}
			} else {
				Toast.makeText(getActivity(), R.string.fill_mandatory_data_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void done() {
		// Shows the success toast before the wizard base class moves on.
		Toast.makeText(getActivity(), R.string.create_buyer_success, Toast.LENGTH_LONG).show();
		super.done();
	}

	@Override
	public void onPropertyTypeSelected(BasicPropertyType propertyType) {
		// contains relies on BasicPropertyType.equals, so selecting the same type twice adds it
		// once.
		if (!selectedPropertyTypes.contains(propertyType)) {
			selectedPropertyTypes.add(propertyType);
		}
		processSelectedPropertyTypes();
	}

	@Override
	public void onPropertyTypeUnselected(BasicPropertyType propertyType) {
		if (selectedPropertyTypes.contains(propertyType)) {
			selectedPropertyTypes.remove(propertyType);
		}
		processSelectedPropertyTypes();
	}

	/**
	 * Joins the selected titles with a comma and two spaces. For example, "House" and "Flat"
	 * become "House,  Flat".
	 */
	protected void processSelectedPropertyTypes() {
		View view = getView();
		if (view != null) {
			TextView propertyTypesInput = (TextView) view
					.findViewById(R.id.propertyTypesInput);
			int size = selectedPropertyTypes.size();
			String[] propertyTypeNames = new String[size];
			for (int i = 0; i < size; i++) {
				BasicPropertyType propertyType = selectedPropertyTypes.get(i);
				propertyTypeNames[i] = propertyType.title;
			}
			String names = TextUtils.join(",  ", propertyTypeNames);
			ViewsUtils.setText(propertyTypesInput, names);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Adds a chip and appends the city without checking for duplicates, so picking a city
		// twice lists it twice.
		Object item = ((Adapter) parent.getAdapter()).getItem(position);
		final City city = (City) item;
		View v = getView();
		if (v != null) {
			ViewGroup citiesSelector = (ViewGroup) v
					.findViewById(R.id.citiesSelector);

			CityItemView cityView = new CityItemView(getActivity());
			cityView.loadData(city);
			cityView.setListener(this);
			citiesSelector.addView(cityView);
		}
		selectedCities.add(city);
		processSelectedCities();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Same joining as processSelectedPropertyTypes, using city names.
	 */
	protected void processSelectedCities() {
		View view = getView();
		if (view != null) {
			TextView citiesInput = (TextView) view
					.findViewById(R.id.citiesInput);
			int size = selectedCities.size();
			String[] citiesNames = new String[size];
			for (int i = 0; i < size; i++) {
				City city = selectedCities.get(i);
				citiesNames[i] = city.getName();
			}
			String names = TextUtils.join(",  ", citiesNames);
			ViewsUtils.setText(citiesInput, names);
		}
	}

	@Override
	public void onDelete(CityItemView view) {
		final City object = (City) view.getCity();
		View v = getView();
		if (v != null) {
			ViewGroup citiesSelector = (ViewGroup) v
					.findViewById(R.id.citiesSelector);
			citiesSelector.removeView(view);
		}
		selectedCities.remove(object);
		processSelectedCities();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Same steps as onItemSelected, then hides the soft keyboard.
		Object item = ((Adapter) parent.getAdapter()).getItem(position);
		final City city = (City) item;
		View v = getView();
		if (v != null) {
			ViewGroup citiesSelector = (ViewGroup) v
					.findViewById(R.id.citiesSelector);

			CityItemView cityView = new CityItemView(getActivity());
			cityView.loadData(city);
			cityView.setListener(this);
			citiesSelector.addView(cityView);
		}
		selectedCities.add(city);
		processSelectedCities();

		// Uses the fragment root's window token, so the keyboard closes whichever field currently
		// has focus.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

}
