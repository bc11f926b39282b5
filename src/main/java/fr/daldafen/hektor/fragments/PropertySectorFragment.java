package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.fragments.utils.PropertyDetailsBaseFragment;
import fr.daldafen.hektor.fragments.utils.SectorDetailsListener;
import fr.daldafen.hektor.gestures.SwipeTouchListener;
import fr.daldafen.hektor.models.FieldCollection;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.utils.ColorUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.utils.ViewsUtils;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that displays sector details.
 */
@SuppressWarnings("rawtypes")
public class PropertySectorFragment extends PropertyDetailsBaseFragment
{
	/** Logger tag. */
	private static final String TAG = PropertySectorFragment.class.getCanonicalName();

	/** Tag for additional details views. */
	private static final String ADDITIONAL_DETAILS_TAG = "additional_details";

	/** Google Static Maps API url. */
	private static final String STATIC_MAP_FORMAT = "http://maps.googleapis.com/maps/api/staticmap?center=%s,%s&zoom=14&size=%sx%s&sensor=true&markers=color:0x%s%%7Clabel:H%%7C%s,%s&key=YOUR_API_KEY";

	/** Sector listener. */
	private SectorDetailsListener listener;

	/** Title of the sector. */
	private String title;

	/** Sector latitude. */
	private double latitude;

	/** Sector longitude. */
	private double longitude;

	/** Default constructor. */
	public PropertySectorFragment()
	{
		setCacheSupported(false);
	}

	/**
	 * @return the tablet details main listener
	 */
	public SectorDetailsListener getMainDetailsListener()
	{
		return listener;
	}

	/**
	 * Sets the tablet details main listener.
	 * 
	 * @param listener
	 */
	public void setMainDetailsListener(SectorDetailsListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.property_sector;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Cleared on pause and set again on resume only when the activity implements
		// SectorDetailsListener. A listener given through setMainDetailsListener therefore lasts
		// only until the next pause.
		listener = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Set main details listener
		FragmentActivity activity = getActivity();
		if (activity instanceof SectorDetailsListener)
		{
			listener = (SectorDetailsListener)activity;
		}

		// Set header title
		if (activity instanceof CustomizedActivity)
		{
			((CustomizedActivity)activity).setHeaderTitle(R.string.sector_tab_title);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Set swipe gesture listener
		SwipeTouchListener touchListener = new SwipeTouchListener(getActivity());
		touchListener.setListener(this);

		// Apply touch listener to every view child
		setTouchListener(view, touchListener);

		// Set click listener
		View mapButton = view.findViewById(R.id.mapButton);
		if (mapButton != null)
		{
			mapButton.setOnClickListener(this);
		}

		// Set background color
		View mapContainer = view.findViewById(R.id.mapContainer);
		// Tinted with the current customization color.
		if (mapContainer != null)
		{
			ColorStateList currentColor = CustomizationUtils.getCurrentColor();
			CustomizationUtils.setBackgroundColor(mapContainer, currentColor);
		}

		// Set click listener
		View navigate = view.findViewById(R.id.navigate);
		if (navigate != null)
		{
			navigate.setOnClickListener(this);
		}

		return view;
	}

	/**
	 * Applies swipe gesture listener to the given view tree.
	 * 
	 * @param view
	 *            the parent view
	 * @param listener
	 *            the swipe gesture listener
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void setTouchListener(View view, View.OnTouchListener listener)
	{
		view.setOnTouchListener(listener);
		if (view instanceof ViewGroup)
		{
			ViewGroup container = (ViewGroup)view;
			int count = container.getChildCount();
			for (int index = 0; index < count; index++)
			{
				View child = container.getChildAt(index);
				setTouchListener(child, listener);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		onInit();
	}

	@Override
	public void onFinished(String requestId, Cursor data)
	{
		super.onFinished(requestId, data);

		if (requestId != null && requestId.equals(getDetailsRequestId()))
		{
			Context context = getActivity();
			if (data.moveToFirst() && context != null)
			{
				// Populate additional fields
				createAdditionalDetailsButtons(data);

				// Get location columns
				int titleColumnIndex = data.getColumnIndex("TITLE");
				int latitudeColumnIndex = data.getColumnIndex("LATITUDE");
				int longitudeColumnIndex = data.getColumnIndex("LONGITUDE");

				// Save located property title
				title = data.getString(titleColumnIndex);

				// Set static map
				try
				{
					// If reading a coordinate throws NumberFormatException, the map button is
					// disabled and the listener is not told. Fields already assigned keep their
					// new values: latitude can be updated while longitude keeps its previous
					// value.
					latitude = data.getDouble(latitudeColumnIndex);
					longitude = data.getDouble(longitudeColumnIndex);

					// Set static map
					View view = getView();
					if (view != null)
					{
						// The map is refreshed before the listener is notified.
						processStaticMap(view);
					}

					// Transmit to tablet details listener
					if (listener != null)
					{
						listener.onLocationLoaded(title, latitude, longitude);
					}
				}
				catch (NumberFormatException e)
				{
					// No maps displayed
					View view = getView();
					if (view != null)
					{
						View mapButton = view.findViewById(R.id.mapButton);
						if (mapButton != null)
						{
							mapButton.setEnabled(false);
						}
					}

					// Log
					Log.w(TAG, e.getMessage());
				}
			}
		}
	}

	/**
	 * Updates static map.
	 * 
	 * @param view
	 *            the container view
	 */
	protected void processStaticMap(View view)
	{
		// The mapButton view must be an ImageView here.
		ImageView mapButton = (ImageView)view.findViewById(R.id.mapButton);
		if (mapButton != null)
		{
			// Compute image size
			Resources resources = getResources();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			int horizontalOffset = // Margin
			resources.getDimensionPixelSize(R.dimen.minimal_horizontal_spacing) + //
					resources.getDimensionPixelSize(R.dimen.border_width); // Padding
			// The offset is taken from both sides. Example: a 1080 px screen with 16 px spacing
			// and a 2 px border gives 1080 - 2 × 18 = 1044.
			int mapWidth = displayMetrics.widthPixels - horizontalOffset * 2;
			// 200 dp converted to pixels, for example 400 px at density 2.0.
			int mapHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, // TODO
																							// externalize
																							// dimension
					displayMetrics);

			// Get current color
			ColorStateList currentColor = CustomizationUtils.getCurrentColor();
			ColorUtils.formatColor(currentColor);

			// Set static map
			ViewsUtils.setImage(mapButton, latitude, longitude, false);
		}
	}

	/**
	 * Create/update additional details buttons for phone UI.
	 * 
	 * @param data
	 *            the input data cursor
	 */
	protected void phoneCreateAdditionalDetailsButtons(Cursor data)
	{
		ViewGroup additionalDetails = (ViewGroup)getView().findViewById(R.id.additionalDetails);
		if (additionalDetails != null)
		{
			additionalDetails.removeAllViews();

			// Parse JSON data
			int structureColumnIndex = data.getColumnIndex(getStructureColumn());
			String structure = data.getString(structureColumnIndex);
			JSONObject structureJson;
			try
			{
				structureJson = new JSONObject(structure);
				JSONObject json = structureJson.getJSONObject(getTabName());

				// Create dynamic views
				JSONArray names = json.names();
				// Each key of the tab object becomes one clickable field.
				int length = names.length();
				String name;
				JSONObject collectionJson;
				FieldCollection collection;
				AttributeDescriptor descriptor;
				FieldView field;
				boolean first = true;

				// Layout inflater
				LayoutInflater inflater = LayoutInflater.from(getActivity());

				for (int index = 0; index < length; index++)
				{
					// Get collection
					name = names.getString(index);
					// Every value must be a JSON object; otherwise the JSONException ends the
					// loop, and fields already added stay.
					collectionJson = json.getJSONObject(name);
					collection = new FieldCollection().getFactory().parseEntity(collectionJson);

					// Create field view
					descriptor = new AttributeDescriptor();
					descriptor.setLabel(collection.getLabel());
					// The JSON key is stored as the parameter name so that onClick can hand it
					// back as the section name.
					descriptor.setParamName(name);
					field = new FieldView(getActivity());
					field.setDescriptor(descriptor);
					field.setOnClickListener(this);
					// The tag sends the click to the additional details branch of onClick.
					field.setTag(ADDITIONAL_DETAILS_TAG);

					// Separators go only between fields: 3 fields give 2 separators.
					if (first)
					{
						first = false;
					}
					else
					{
						// Add a separator between two fields
						View separator = inflater.inflate(R.layout.export_horizontal_separator, additionalDetails, false);
						additionalDetails.addView(separator);
					}

					additionalDetails.addView(field);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLeftSwipe()
	{
		if (HektorApplication.isTablet())
		{
			if (swipeListener != null)
			{
				swipeListener.onLeftSwipe(this);
			}
		}
		else
		{
			// Position 0 is the lower bound; a left swipe there does nothing.
			if (selectedPosition > 0)
			{
				selectedPosition--;
				onInit();
			}
		}
	}

	@Override
	public void onRightSwipe()
	{
		if (HektorApplication.isTablet())
		{
			if (swipeListener != null)
			{
				swipeListener.onRightSwipe(this);
			}
		}
		else
		{
			// Same bound as the price tab: with 3 ids, no move past position 2.
			if (externalIds != null && externalIds.size() - 1 > selectedPosition)
			{
				selectedPosition++;
				onInit();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		switch (id)
		{
			case R.id.navigate:
				// Start google maps with current coordinates
				DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
				formatSymbols.setDecimalSeparator('.');
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(8);
				((DecimalFormat)numberFormat).setDecimalFormatSymbols(formatSymbols);

				Intent intent = new Intent(Intent.ACTION_VIEW, //
						Uri.parse(String.format("http://maps.google.com/maps?daddr=%s,%s", //
								numberFormat.format(latitude), //
								numberFormat.format(longitude))));
				startActivity(intent);
				break;

			case R.id.mapButton:
				// Notify listener
				if (listener != null)
				{
					// Before the first load the title is null and both coordinates are 0.0.
					listener.onMapSelected(title, latitude, longitude);
				}
				break;

			default:
				// Forward the click to the main listener
				if (ADDITIONAL_DETAILS_TAG.equals(v.getTag()))
				{
					FieldView field = (FieldView)v;
					AttributeDescriptor descriptor = field.getDescriptor();

					String sectionName = descriptor.getParamName();

					// Call the listener
					if (getDetailsListener() != null)
					{
						getDetailsListener().onAdditionalDetailsSelected(getTabName(), sectionName);
					}
				}
				else
				{
					super.onClick(v);
				}
				break;
		}
	}

	@Override
	protected List<Integer> getFieldIds()
	{
		List<Integer> ids = new ArrayList<Integer>();

		// Address details
		ids.add(R.id.address);
		ids.add(R.id.city);
		ids.add(R.id.district);
		ids.add(R.id.sector);

		return ids;
	}

	@Override
	protected String getSectionName()
	{
		return null;
	}

	@Override
	protected String getStructureColumn()
	{
		return "STRUCTURE";
	}

	@Override
	protected String getTabName()
	{
		return "secteur";
	}

	@Override
	protected String getEditabilityColumnName()
	{
		return "mode";
	}

	protected void createAdditionalDetailsButtons(Cursor data)
	{
		// The tablet-style containers are always built, whatever the device.
		tabletCreateAdditionalDetailsButtons(data);
	}

	/**
	 * Create/update additional details buttons for tablet UI.
	 * 
	 * @param data
	 *            the input data cursor
	 */
	protected void tabletCreateAdditionalDetailsButtons(Cursor data)
	{
		View root = getView();
		ViewGroup additionalDetails = root != null ? (ViewGroup)root.findViewById(R.id.additionalDetails) : null;
		if (additionalDetails != null)
		{
			// Remove children
			additionalDetails.removeAllViews();

			if (additionalDetails != null)
			{
				// Parse JSON data
				int structureColumnIndex = data.getColumnIndex(getStructureColumn());
				String structure = data.getString(structureColumnIndex);
				JSONObject structureJson;
				try
				{
					structureJson = new JSONObject(structure);
					JSONObject json = structureJson.getJSONObject(getTabName());

					// Create dynamic views
					final FragmentActivity activity = getActivity();

					final SerializableFactory<FieldCollection> collectionFactory = new FieldCollection().getFactory();

					// The single section has the same name as the tab, so its key is looked up
					// inside the "secteur" object.
					final String[] sectionNames = new String[]
					{
						"secteur"
					};

					for (int index = 0; index < sectionNames.length; index++)
					{
						addDynamicaFieldViews(sectionNames[index], data, additionalDetails, json, activity, collectionFactory);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds a container with editable fields.
	 * 
	 * @param sectionName
	 *            the section name
	 * @param data
	 *            the input data cursor
	 * @param additionalDetails
	 *            the linear layout that holds the dynamic container view
	 * @param json
	 *            the JSON object that describes the structure
	 * @param activity
	 *            the activity holding views
	 * @param collectionFactory
	 *            the field collection factory
	 * @throws JSONException
	 */
	protected void addDynamicaFieldViews(final String sectionName, final Cursor data, final ViewGroup additionalDetails, final JSONObject json,
			final FragmentActivity activity, final SerializableFactory<FieldCollection> collectionFactory) throws JSONException
	{
		// Get JSON object holding collection data
		String collectionJson = json.optString(sectionName);
		if (!StringUtils.isEmpty(collectionJson))
		{
			// Parse data
			final FieldCollection collection = collectionFactory.parseEntity(collectionJson);
			if (collection != null && !StringUtils.isEmpty(collection.getStructure()))
			{
				// Get ordered container list
				JSONArray section = new JSONArray(collection.getStructure());

				// Get and create field container
				ViewGroup currentContainer = //
				(ViewGroup)View.inflate(activity, R.layout.styled_additional_details_platform, null);
				additionalDetails.addView(currentContainer);

				// Parse container
				processSection(data, true, activity, additionalDetails, currentContainer, collectionFactory, section, false);
			}
		}
	}
}
