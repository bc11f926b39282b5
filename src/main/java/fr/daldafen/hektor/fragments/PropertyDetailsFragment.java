/*
 * Shows the main details tab of a property. When the details request finishes, loadData fills in
 * the photo count, up to three thumbnails, the file number, the summary, the negotiator and the
 * mode from the cursor row. createAdditionalDetailsButtons then builds one clickable FieldView per
 * section of the "informations" object in the STRUCTURE JSON column. Clicks on the surfaces block,
 * the thumbnails and the add button go to a PropertyMainDetailsListener. That listener is taken
 * from the activity in onResume and cleared in onPause, so clicks are dropped while the fragment
 * is paused. The parsed Photos object is shared by loadData, onClick and the saved instance state.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.fragments.utils.PropertyDetailsBaseFragment;
import fr.daldafen.hektor.fragments.utils.PropertyMainDetailsListener;
import fr.daldafen.hektor.gestures.SwipeTouchListener;
import fr.daldafen.hektor.models.FieldCollection;
import fr.daldafen.hektor.models.Photos;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.models.utils.PropertyUtils;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.utils.ViewsUtils;
import fr.daldafen.services.utils.http.StatusCodes;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDetailsFragment extends PropertyDetailsBaseFragment {
	
	// ##############################
	// Constants
	// ##############################
	
	private static final String PHOTOS_KEY = "photos";
	private static final String TAG = PropertyDetailsFragment.class.getCanonicalName();
	/**
	 * Set as the tag of each generated section FieldView, because those views have no fixed id and
	 * must be recognised in the default branch of onClick.
	 */
	private static final String ADDITIONAL_DETAILS_TAG = "additional_details";
	
	// ##############################
	// Variables
	// ##############################
	
	private PropertyMainDetailsListener listener;
	/**
	 * Null until loadData parses the PHOTOS column or onCreate restores it from saved state; it is
	 * passed to the listener together with the index of the clicked thumbnail.
	 */
	private Photos photos;
	
	// ##############################
	// Constructors
	// ##############################
	
	/**
	 * Default constructor
	 */
	public PropertyDetailsFragment() {
		super();
		// Switches off the base fragment's cache support for this tab.
		setCacheSupported(false);
	}
	
	// ##############################
	// Lifecycle
	// ##############################
	
	@Override
	public void onPause() {
		super.onPause();
		// While the listener is null, every listener call in onClick is skipped, so taps during
		// the paused state have no effect until onResume attaches it again.
		listener = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		// The activity is adopted only if it implements the interface; a listener given through
		// setMainDetailsListener survives only until the next onPause.
		if (activity instanceof PropertyMainDetailsListener) {
			listener = (PropertyMainDetailsListener)activity;
		}
		if (activity instanceof CustomizedActivity) {
			((CustomizedActivity)activity).setHeaderTitle(R.string.informations_tab_title);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If no data was loaded, null is stored here, and onCreate then restores null.
		outState.putParcelable(PHOTOS_KEY, photos);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Without the key, photos keeps its current value instead of being overwritten with
			// null.
			if (savedInstanceState.containsKey(PHOTOS_KEY)) {
				photos = savedInstanceState.getParcelable(PHOTOS_KEY);
			}
		}
		Log.e("###","onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("###","onCreateView");
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Set a custom touch listener to recognize swipe gestures
		SwipeTouchListener touchListener = new SwipeTouchListener(getActivity());
		touchListener.setListener(this);
		// The listener is attached to every view in the tree, so a swipe is recognised wherever
		// the touch starts; views added later, such as the section buttons, do not get it.
		setTouchListener(view, touchListener);
		
		// Set click listener
		View surfacesContainer = view.findViewById(R.id.surfacesContainer);
		// Unlike the thumbnails and the add button, surfacesContainer is used without a null
		// check, so the layout must contain it.
		surfacesContainer.setOnClickListener(this);
		
		// Adapt background
		ColorStateList currentColor = CustomizationUtils.getCurrentColor();
		CustomizationUtils.setBackgroundSelectorColor(surfacesContainer, currentColor);
		
		View first = view.findViewById(R.id.first);
		if (first != null) {
			first.setOnClickListener(this);
		}
		
		View second = view.findViewById(R.id.second);
		if (second != null) {
			second.setOnClickListener(this);
		}
		
		View third = view.findViewById(R.id.third);
		if (third != null) {
			third.setOnClickListener(this);
		}
		
		View addButton = view.findViewById(R.id.addButton);
		if (addButton != null) {
			addButton.setOnClickListener(this);
		}
		
		return view;
	}
	
	// ##############################
	// Methods
 	// ##############################
	
	@Override
	protected void setTouchListener(View view, View.OnTouchListener listener) {
		// Depth-first: the view gets the listener first, then each child of a ViewGroup is handled
		// the same way, with one shared listener instance.
		view.setOnTouchListener(listener);
		if (view instanceof ViewGroup) {
			ViewGroup container = (ViewGroup)view;
			int count = container.getChildCount();
			for (int index = 0; index < count; index++) {
				View child = container.getChildAt(index);
				setTouchListener(child, listener);
			}
		}
	}
	
	// ##############################
	// Listeners
 	// ##############################
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onInit();
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
		super.onFinished(requestId, data);
		
		// Load property data
		if (requestId != null && requestId.equals(getDetailsRequestId())) {
			Context context = getActivity();
			// An empty cursor or a detached fragment returns here, before the progress view is
			// hidden.
			if (data.moveToFirst() && context != null) {
				loadData(data);
				// Runs after loadData, on the same cursor row.
				createAdditionalDetailsButtons(data);
			}
		}
		
	}
	
	// ##############################
	// Methods
 	// ##############################
	
	protected void moveIfListed(JSONArray names, List<String> namesList, String name) {
		// Removing the name stops the final loop of sortNames from appending it a second time;
		// List.remove drops only the first match, so a duplicate name ends up at the end.
		if (namesList.contains(name)) {
			names.put(name);
			namesList.remove(name);
		}
	}
	/**
	 * Puts the known section names first, in a fixed order, and then every other non-empty name in
	 * its original order. For example, [diagnostiques, foo, offre_type, terrain] becomes
	 * [offre_type, terrain, diagnostiques, foo].
	 */
	protected JSONArray sortNames(JSONArray names) {
		JSONArray sortedNames = new JSONArray();
		List<String> namesList = new ArrayList<String>();
		int length = names.length();
		for(int index = 0; index < length; index++) {
			String current = names.optString(index);
			if (!StringUtils.isEmpty(current)) {
				namesList.add(current);
			}
		}
		String name = "offre_type";
		moveIfListed(sortedNames, namesList, name);
		
		name = "ag_interieur";
		moveIfListed(sortedNames, namesList, name);
		
		name = "ag_exterieur";
		moveIfListed(sortedNames, namesList, name);
		
		name = "terrain";
		moveIfListed(sortedNames, namesList, name);
		
		name = "equipements";
		moveIfListed(sortedNames, namesList, name);
		
		name = "construction_recente";
		moveIfListed(sortedNames, namesList, name);
		
		name = "diagnostiques";
		moveIfListed(sortedNames, namesList, name);
		
		if (!CollectionUtils.isEmpty(namesList)) {
			for(String nameLeft : namesList) {
				sortedNames.put(nameLeft);
			}
		}
		return sortedNames;
	}
	protected void createAdditionalDetailsButtons(Cursor data) {
		View root = getView();
		ViewGroup additionalDetails = root == null ? null : (ViewGroup)root.findViewById(R.id.additionalDetails);
		// The buttons are built only while the container is empty, so later results for the same
		// request keep the existing buttons.
		if (additionalDetails != null && additionalDetails.getChildCount() == 0) {
			if (additionalDetails != null) {
				int structureColumnIndex = data.getColumnIndex(getStructureColumn());
				String structure = data.getString(structureColumnIndex);
				try {
					JSONObject structureJson = new JSONObject(structure);
					// A missing tab key throws a JSONException, which is caught below, so no
					// buttons are added.
					JSONObject json = structureJson.getJSONObject(getTabName());
					JSONArray names = json.names();
					names = sortNames(names);
					int length = names.length();
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					boolean first = true;
					for(int index = 0; index < length; index++) {
						String name = names.getString(index);
						JSONObject collectionJson = json.getJSONObject(name);
						// Each section value must be a JSON object; only its label and the section
						// key are kept on the descriptor.
						FieldCollection collection = new FieldCollection().getFactory().parseEntity(collectionJson);
						AttributeDescriptor descriptor = new AttributeDescriptor();
						descriptor.setLabel(collection.getLabel());
						descriptor.setParamName(name);
						FieldView field = new FieldView(getActivity());
						field.setDescriptor(descriptor);
						field.setOnClickListener(this);
						field.setTag(ADDITIONAL_DETAILS_TAG);
						// Add a separator
						if (first) {
							// Separators go only between fields, so n fields get n-1 separators.
							first = false;
						} else {
							View separator = inflater.inflate(R.layout.export_horizontal_separator, additionalDetails, false);
							additionalDetails.addView(separator);	
						}
						// Add the view
						additionalDetails.addView(field);
					}
				} catch (JSONException e) {
					// If a JSON error happens partway through, the fields added so far stay in
					// place, and the non-empty container stops any later retry.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Display property data
	 * @param data
	 */
	protected void loadData(Cursor data) {
		// Columns are found by name on the row the cursor already points at; onFinished has moved
		// it to the first row.
		int photosColumnIndex = data.getColumnIndex("PHOTOS");
		int fileNumberColumnIndex = data.getColumnIndex("FILE_NUMBER");
		int typeNameColumnIndex = data.getColumnIndex("TYPE_NAME");
		int roomsNumberColumnIndex = data.getColumnIndex("ROOMS_NUMBER");
		int apartmentSurfaceColumnIndex = data.getColumnIndex("APARTMENT_SURFACE");
		int negotiatorFirstNameColumnIndex = data.getColumnIndex("n_first_name");
		int negotiatorLastNameColumnIndex = data.getColumnIndex("n_last_name");
		int modeColumnIndex = data.getColumnIndex("mode");
		
		// Photos
		String photosString = data.getString(photosColumnIndex);
		String photosCountLabel;
		// If parsing fails, photos stays this empty object rather than keeping a stale value, and
		// the count and folder keep their defaults of "0" and "".
		photos = new Photos();
		SerializableFactory<Photos> photosFactory = photos.getFactory();
		String photosCount = "0";
		String thumbFolder = "";
		try {
			photos = photosFactory.parseEntity(photosString);
			SparseArray<String> pictureIds = photos.getPictureIds();
			if (pictureIds != null) {
				// The count is the number of entries in the id array; for example, five ids give
				// "5".
				photosCount = Integer.toString(pictureIds.size()); 
			}
			thumbFolder = photos.getThumbfolder(); 
		} catch (JSONException e) {
			Log.w(TAG, e.getMessage());
		}
		photosCountLabel = getString(R.string.photos_label_format, photosCount);
		
		// File number
		String fileNumber = data.getString(fileNumberColumnIndex);
		
		// Type name, rooms number and apartment surface
		String typeName = data.getString(typeNameColumnIndex);
		String roomsNumber = data.getString(roomsNumberColumnIndex);
		String apartmentSurface = data.getString(apartmentSurfaceColumnIndex);
		String details = PropertyUtils.formatSummaryDetails(getActivity(), typeName, roomsNumber, apartmentSurface);
		
		// Negotiator first name and last name
		String negotiatorFirstName = data.getString(negotiatorFirstNameColumnIndex);
		String negotiatorLastName = data.getString(negotiatorLastNameColumnIndex);
		String negotiatorName = PersonUtils.getFullName(negotiatorFirstName, negotiatorLastName);
		
		// Editability
		String mode = StringUtils.ifNull(data.getString(modeColumnIndex), "");
		
		// Get views
		View container = getView();
		if (container != null) {
			// Price
			View price = container.findViewById(R.id.price);
			CustomizationUtils.setDynamicStyles(price);
			
			// Photos
			View photosContainer = container.findViewById(R.id.photosContainer);
			ViewsUtils.setText(photosContainer, R.id.uncustomized_field, photosCountLabel);
			
			// Photo preview
			if (!StringUtils.isEmpty(thumbFolder)) {
				SparseArray<String> pictureIds = photos.getPictureIds();
				
				// Get the number of pictures
				int count = pictureIds.size();
				Resources res = getActivity().getResources();
				Drawable defaultDrawable = res.getDrawable(R.drawable.image_background);
				
				// Third image
				ImageView third = (ImageView)container.findViewById(R.id.third);
				if (third != null) {
					// With fewer than three pictures, this slot shows the placeholder and is
					// disabled, so clicking it does nothing.
					if (2 < count) {
						String pictureId = pictureIds.get(2);
						Uri thirdImageUri = PropertyUtils.createPhotoUri(thumbFolder, pictureId);
						// The default drawable is shown until the downloaded image replaces it.
						UrlImageViewHelper.setUrlDrawable(third, thirdImageUri.toString(), defaultDrawable);
						third.setEnabled(true);
					} else {
						third.setImageResource(R.drawable.image_background);
						third.setEnabled(false);
					}
				}
				
				// Second image
				ImageView second = (ImageView)container.findViewById(R.id.second);
				if (second != null) {
					if (1 < count) {
						String pictureId = pictureIds.get(1);
						Uri secondImageUri = PropertyUtils.createPhotoUri(thumbFolder, pictureId);
						UrlImageViewHelper.setUrlDrawable(second, secondImageUri.toString(), defaultDrawable);
						second.setEnabled(true);
					} else {
						second.setImageResource(R.drawable.image_background);
						second.setEnabled(false);
					}
				}
				
				// First image
				ImageView first = (ImageView)container.findViewById(R.id.first);
				if (first != null) {
					if (count > 0) {
						String pictureId = pictureIds.get(0);
						Uri firstImageUri = PropertyUtils.createPhotoUri(thumbFolder, pictureId);
						UrlImageViewHelper.setUrlDrawable(first, firstImageUri.toString(), defaultDrawable);
						first.setEnabled(true);	
					} else {
						first.setImageResource(R.drawable.image_background);
						first.setEnabled(false);
					}
				}
				
			}
			
			// File number
			View fileNumberContainer = container.findViewById(R.id.fileNumberContainer);
			ViewsUtils.setText(fileNumberContainer, R.id.uncustomized_field, fileNumber);
			
			// Type name, rooms number and apartment surface
			View summary = container.findViewById(R.id.summary);
			ViewsUtils.setText(summary, R.id.details, details);
			
			// Negotiator name
			View negotiatorContainer = container.findViewById(R.id.negotiatorContainer);
			ViewsUtils.setText(negotiatorContainer, R.id.uncustomized_field, negotiatorName);
			
			// Editability
			View editabilityContainer = container.findViewById(R.id.editabilityContainer);
			ViewsUtils.setText(editabilityContainer, R.id.uncustomized_field, mode);
			
			// Progress
			View progress = container.findViewById(R.id.progress);
			View list = container.findViewById(R.id.scroller);
			// The scroller is revealed only after data is displayed; onError does the same for
			// failures.
			progress.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onError(String requestId, StatusCodes code, String message) {
		super.onError(requestId, code, message);
		// Offline and Online status codes leave the progress view in place; every other code hides
		// it and shows the list.
		if (!StatusCodes.Offline.equals(code) && !StatusCodes.Online.equals(code)) {
			// Progress
			View container = getView();
			if (container != null) {
				View progress = container.findViewById(R.id.progress);
				View list = container.findViewById(R.id.scroller);
				progress.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Thumbnail indexes 0, 1 and 2 match the picture keys used in loadData.
		int id = v.getId();
		switch (id) {
		case R.id.surfacesContainer:
			if (listener != null) {
				listener.onSurfacesSelected();
			}
			break;
		case R.id.first:
			if (listener != null) {
				listener.onPhotosSelected(photos, 0);
			}
			break;
		case R.id.second:
			if (listener != null) {
				listener.onPhotosSelected(photos, 1);
			}
			break;
		case R.id.third:
			if (listener != null) {
				listener.onPhotosSelected(photos, 2);
			}
			break;
		case R.id.addButton:
			if (listener != null) {
				listener.onPhotoRequested();
			}
			break;
		default:
			// Any other view is either a generated section button, which is reported with this
			// tab's name and its section key, or is handed to the base class.
			if (ADDITIONAL_DETAILS_TAG.equals(v.getTag())) {
				FieldView field = (FieldView)v;
				AttributeDescriptor descriptor = field.getDescriptor();
				String sectionName = descriptor.getParamName();
				if (getDetailsListener() != null) {
					getDetailsListener().onAdditionalDetailsSelected(getTabName(), sectionName);
				}
			} else {
				super.onClick(v);
			}
			break;
		}
		
	}
	
	public PropertyMainDetailsListener getMainDetailsListener() {
		return listener;
	}

	/**
	 * A listener set here is replaced in onResume if the activity implements the interface, and it
	 * is cleared in onPause.
	 */
	public void setMainDetailsListener(PropertyMainDetailsListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.property_details;
	}

	@Override
	protected String getTabName() {
		// Used as the key looked up in the STRUCTURE JSON and as the tab name passed to
		// onAdditionalDetailsSelected.
		return "informations";
	}

	@Override
	protected String getSectionName() {
		return null;
	}

	@Override
	protected List<Integer> getFieldIds() {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(R.id.price);
		ids.add(R.id.city);
		ids.add(R.id.titleContainer);
		ids.add(R.id.descriptionContainer);
		ids.add(R.id.notes);
		return ids;
	}

	@Override
	protected String getStructureColumn() {
		// Column holding the JSON that createAdditionalDetailsButtons parses.
		return "STRUCTURE";
	}

	@Override
	protected String getEditabilityColumnName() {
		// The same column that loadData displays as the mode text.
		return "mode";
	}

}
