package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.fragments.utils.PropertyDetailsBaseFragment;
import fr.daldafen.hektor.gestures.SwipeTouchListener;
import fr.daldafen.hektor.models.FieldCollection;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that displays price informations.
 */
@SuppressWarnings("rawtypes")
public class PropertyPriceFragment extends PropertyDetailsBaseFragment
{
	/** Tag for additional details views. */
	private static final String ADDITIONAL_DETAILS_TAG = "additional_details";

	/** Default constructor. */
	public PropertyPriceFragment()
	{
		// Disabled before any lifecycle callback runs, so the base class sees this setting from
		// the start.
		setCacheSupported(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Set header title
		FragmentActivity activity = getActivity();
		if (activity instanceof CustomizedActivity)
		{
			((CustomizedActivity)activity).setHeaderTitle(R.string.price_tab_title);
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.land_property_price;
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
		// Each view in the tree gets the same listener instance, leaves included, so a swipe is
		// caught wherever it starts. Views added after this pass, such as the additional details
		// containers, are not covered.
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

		// Only the details request builds the extra containers; other request ids are left to the
		// base class. When the id matches, data is taken to be non-null.
		if (requestId != null && requestId.equals(getDetailsRequestId()))
		{
			Context context = getActivity();
			// An empty cursor (moveToFirst false) or a detached fragment (no activity) leaves the
			// containers untouched.
			if (data.moveToFirst() && context != null)
			{
				// Populate custom fields
				createAdditionalDetailsButtons(data);
			}
		}
	}

	@Override
	public void onLeftSwipe()
	{
		// Tablets hand the swipe to the shared swipe listener; phones page through externalIds
		// here and reload with onInit.
		if (HektorApplication.isTablet())
		{
			if (swipeListener != null)
			{
				swipeListener.onLeftSwipe(this);
			}
		}
		else
		{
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
			// Stops at the last id. For example, with 3 ids the positions are 0 to 2, and at
			// position 2 the test 2 > 2 fails, so nothing moves. A null list disables paging.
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
	}

	@Override
	protected List<Integer> getFieldIds()
	{
		List<Integer> ids = new ArrayList<Integer>();

		// Mandate details
		ids.add(R.id.fileNumber);
		ids.add(R.id.registrationDate);
		ids.add(R.id.mandatNumber);
		ids.add(R.id.mandatType);

		// Financial information
		ids.add(R.id.priceContainer);
		ids.add(R.id.netPriceContainer);
		ids.add(R.id.feesContainer);
		ids.add(R.id.workContainer);
		ids.add(R.id.housingTaxContainer);
		ids.add(R.id.estateTaxContainer);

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
		// Used both as the key of the sub-object read from the STRUCTURE JSON and as the tab name
		// passed to the details listener.
		return "mandatprix";
	}

	@Override
	protected String getEditabilityColumnName()
	{
		return "mode";
	}

	/**
	 * Create/update additional details buttons.
	 * 
	 * @param data
	 *            the input data cursor
	 */
	protected void createAdditionalDetailsButtons(Cursor data)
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
					// Throws if the tab key is absent; the container then stays empty after the
					// clear above.
					JSONObject json = structureJson.getJSONObject(getTabName());

					// Create dynamic views
					final FragmentActivity activity = getActivity();

					final SerializableFactory<FieldCollection> collectionFactory = new FieldCollection().getFactory();

					// Containers are added in this array order.
					final String[] sectionNames = new String[]
					{
							"mandat_mandatdispo",
							"mandat_infofi"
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
	 * @param details
	 *            the linear layout that holds the dynamic container view
	 * @param json
	 *            the JSON object that describes the structure
	 * @param activity
	 *            the activity holding views
	 * @param collectionFactory
	 *            the field collection factory
	 * @throws JSONException
	 */
	protected void addDynamicaFieldViews(final String sectionName, final Cursor data, final ViewGroup details, final JSONObject json,
			final FragmentActivity activity, final SerializableFactory<FieldCollection> collectionFactory) throws JSONException
	{
		// Get JSON object holding collection data
		String collectionJson = json.optString(sectionName);
		// optString gives an empty string for a missing key, so an absent section adds nothing.
		if (!StringUtils.isEmpty(collectionJson))
		{
			// Parse data
			final FieldCollection collection = collectionFactory.parseEntity(collectionJson);
			if (collection != null && !StringUtils.isEmpty(collection.getStructure()))
			{
				// Get ordered container list
				JSONArray section = new JSONArray(collection.getStructure());

				// Get and create field container
				ViewGroup currentContainer = (ViewGroup)View.inflate(activity, R.layout.styled_additional_details_platform, null);
				// Attached before processSection fills it.
				details.addView(currentContainer);

				// Parse container
				processSection(data, true, activity, details, currentContainer, collectionFactory, section, false);
			}
		}
	}
}
