/*
 * Shows a buyer's contact details, search criteria and appointments, and passes edit and
 * appointment requests to the activity. invokeDataLoadingRequest starts a criteria request and a
 * buyer-details request through DataAwareActivity, and onFinished routes each result cursor. Buyer
 * rows fill the contact views, the phone list, the email and the agenda. Criteria rows fill the
 * criteria containers through processStaticFields. Phones, email, criteria request id and buyer
 * are kept in the instance bundle, so after recreation the criteria listener is registered again
 * on resume and the call, SMS and email buttons still have their data.
 */
package fr.daldafen.hektor.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.EntityAwareActivity;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.BuyerDetailsEditListener;
import fr.daldafen.hektor.fragments.utils.ContactDetailsFragment;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.simplified.BasicBuyer;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.viewbinders.ContactsBinder;
import fr.daldafen.hektor.viewbinders.SellerAgendaJsonBinder;
import fr.daldafen.hektor.views.FieldView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * the fragment displaying details for a given buyer
 */
public class SideBuyerDetailsFragment extends ContactDetailsFragment implements ServiceListener, InitListener
{
	private static final String BUYER_KEY = "buyer";

	private static final String CRITERIA_REQUEST_ID_KEY = "criteria_request_id";

	private static final String EMAIL_KEY = "email";

	private static final String PHONES_KEY = "phones";

	/**
	 * Id of the criteria request. It is set in invokeDataLoadingRequest and used to register and
	 * unregister this fragment as a forward listener and to recognise criteria results in
	 * onFinished.
	 */
	private String criteriaRequestId;

	@Override
	public void onResume()
	{
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity instanceof BuyerDetailsEditListener)
		{
			editListener = (BuyerDetailsEditListener)activity;
		}
		// Registers again after a pause, because onPause removes the listener. The id is null
		// until the first load, so nothing is registered before then.
		if (criteriaRequestId != null && activity instanceof DataAwareActivity)
		{
			DataAwareActivity dataContext = (DataAwareActivity)activity;
			dataContext.addForwardListener(criteriaRequestId, this);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		FragmentActivity activity = getActivity();
		if (criteriaRequestId != null && activity instanceof DataAwareActivity)
		{
			DataAwareActivity dataContext = (DataAwareActivity)activity;
			dataContext.removeForwardListener(criteriaRequestId, this);
		}
		editListener = null;
	}

	/**
	 * Non-empty phone numbers from the buyer row, rebuilt on each processBuyerData call and handed
	 * to the base class through getPhones.
	 */
	private ArrayList<String> phones = new ArrayList<String>();

	private String email;

	private BuyerDetailsEditListener editListener;

	private BasicBuyer buyer;

	@Override
	protected int getLayoutId()
	{
		return R.layout.side_buyer_details;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(PHONES_KEY))
			{
				phones = savedInstanceState.getStringArrayList(PHONES_KEY);
			}
			if (savedInstanceState.containsKey(EMAIL_KEY))
			{
				email = savedInstanceState.getString(EMAIL_KEY);
			}
			if (savedInstanceState.containsKey(CRITERIA_REQUEST_ID_KEY))
			{
				criteriaRequestId = savedInstanceState.getString(CRITERIA_REQUEST_ID_KEY);
			}
			if (savedInstanceState.containsKey(BUYER_KEY))
			{
				buyer = savedInstanceState.getParcelable(BUYER_KEY);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putStringArrayList(PHONES_KEY, phones);
		outState.putString(EMAIL_KEY, email);
		outState.putString(CRITERIA_REQUEST_ID_KEY, criteriaRequestId);
		outState.putParcelable(BUYER_KEY, buyer);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(getLayoutId(), container, false);

		// contactData is required, because its listener is set without a null check, whereas the
		// layout may leave out addAppointment.
		View contactData = view.findViewById(R.id.contactData);
		contactData.setOnClickListener(this);

		View addAppointment = view.findViewById(R.id.addAppointment);
		if (addAppointment != null)
		{
			addAppointment.setOnClickListener(this);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		View callField = view.findViewById(R.id.callButton);
		if (callField != null)
		{
			callField.setOnClickListener(this);
		}
		View smsField = view.findViewById(R.id.smsButton);
		if (smsField != null)
		{
			smsField.setOnClickListener(this);
		}

		View emailField = view.findViewById(R.id.emailButton);
		if (emailField != null)
		{
			emailField.setOnClickListener(this);
		}

		onInit();
	}

	/**
	 * Containers filled from a criteria cursor. processCriteriaData passes this list to
	 * processStaticFields.
	 */
	protected List<Integer> getCriteriaFieldIds()
	{
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(R.id.offerTypeContainer);
		ids.add(R.id.propertyTypeContainer);
		ids.add(R.id.minPriceContainer);
		ids.add(R.id.maxPriceContainer);
		ids.add(R.id.minSurfaceContainer);
		ids.add(R.id.maxSurfaceContainer);
		ids.add(R.id.minRoomsContainer);
		ids.add(R.id.maxRoomsContainer);
		ids.add(R.id.citiesContainer);

		return ids;
	}

	@Override
	protected List<Integer> getFieldIds()
	{
		// An empty list, so no generic field ids go to the base class; the criteria fields use
		// getCriteriaFieldIds instead.
		List<Integer> ids = new ArrayList<Integer>();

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
		return null;
	}

	@Override
	protected String getTabName()
	{
		return null;
	}

	@Override
	protected String getEditabilityColumnName()
	{
		return "mode";
	}

	@Override
	protected String invokeDataLoadingRequest(boolean cached, DataAwareActivity dataContext, String externalId)
	{
		// The criteria request is started and registered first. Only the buyer-details request id
		// is returned to the caller.
		criteriaRequestId = dataContext.getCriteria(externalId);
		dataContext.addForwardListener(criteriaRequestId, this);
		return dataContext.getBuyerDetails(externalId, true);
	}

	@Override
	protected AttributeDescriptor getAttributeDescriptorByParamName(String paramName)
	{
		// Seller descriptors take precedence, and buyer criteria descriptors are the fallback when
		// the seller lookup gives null or an empty descriptor.
		AttributeDescriptor result = AttributeDescriptorUtils.getSellerDescriptorByName(paramName);
		if (result == null || result.isEmpty())
		{
			result = AttributeDescriptorUtils.getBuyerCriteriaDescriptorByName(paramName);
		}
		return result;
	}

	@Override
	public void onLeftSwipe()
	{
	}

	@Override
	public void onRightSwipe()
	{
	}

	@Override
	public void onFinished(String requestId, Cursor data)
	{
		super.onFinished(requestId, data);

		if (requestId.equals(getDetailsRequestId()))
		{
			if (data.getCount() > 0)
			{
				// A buyer external id column means the cursor holds criteria rather than buyer data
				int idIndex = data.getColumnIndex("buyer_external_id");
				if (-1 == idIndex)
				{
					processBuyerData(data);
				}
				else
				{
					processCriteriaData(data);
				}
			}
		}
		else if (requestId.equals(criteriaRequestId))
		{
			if (data.getCount() > 0)
			{
				// Only the first row of a criteria result is bound.
				data.moveToFirst();
				processCriteriaData(data);
			}
		}
	}

	protected void processCriteriaData(Cursor data)
	{
		View rootView = getView();
		if (rootView != null)
		{
			List<Integer> ids = getCriteriaFieldIds();
			if (ids != null && ids.size() > 0)
			{
				processStaticFields(data, rootView, ids);
			}
		}
	}

	protected void processBuyerData(Cursor data)
	{
		// Kept for the edit and appointment requests in onClick and saved in the instance bundle.
		buyer = BasicBuyer.from(data);

		int nameIndex = data.getColumnIndex("b_last_name");
		int titleIndex = data.getColumnIndex("b_last_name");
		int phonesIndex = data.getColumnIndex("mobile_phone");
		int rolesIndex = data.getColumnIndex("connections");
		int typesIndex = data.getColumnIndex("property_ids");
		int pictureIndex = data.getColumnIndex("photo_user");
		int registrationDateIndex = data.getColumnIndex("registration_date");
		int emailColumnIndex = data.getColumnIndex("mail");

		ContactsBinder binder = new ContactsBinder();
		// Name
		View rootView = getView();
		if (rootView != null)
		{
			View nameView = rootView.findViewById(R.id.uncustomized_name);
			binder.setViewValue(nameView, data, nameIndex);
			View phoneview = rootView.findViewById(R.id.phone);
			binder.setViewValue(phoneview, data, phonesIndex);
			binder.setViewValue(rootView.findViewById(R.id.registrationDate), data, registrationDateIndex);
			binder.setViewValue(rootView.findViewById(R.id.thumbnail), data, pictureIndex);
			binder.setViewValue(rootView.findViewById(R.id.email), data, emailColumnIndex);
		}

		// The numbers offered for a call or an SMS, in the phone screen's order: work, home, mobile
		phones.clear();
		for (String phoneColumn : new String[] { "work_phone", "home_phone", "mobile_phone" })
		{
			String phone = data.getString(data.getColumnIndex(phoneColumn));
			// Null or empty numbers are skipped: a buyer with only a mobile number gives a
			// one-element list.
			if (!StringUtils.isEmpty(phone))
			{
				phones.add(phone);
			}
		}

		// Enable call and sms fields if we have phones, disable them otherwise
		if (rootView != null)
		{
			View smsField = rootView.findViewById(R.id.smsButton);
			View callField = rootView.findViewById(R.id.callButton);
			// Call and SMS are enabled or disabled together, since both depend on the same phone
			// list.
			if (phones.size() > 0)
			{
				if (smsField != null)
				{
					smsField.setEnabled(true);
				}
				if (callField != null)
				{
					callField.setEnabled(true);
				}
			}
			else
			{
				if (smsField != null)
				{
					smsField.setEnabled(false);
				}
				if (callField != null)
				{
					callField.setEnabled(false);
				}
			}
		}

		// Getting the email
		int columnIndex = data.getColumnIndex("mail");
		// The address comes from the same "mail" column that is bound to the email view, and the
		// email button uses it.
		email = data.getString(columnIndex);

		// Enable or disable email button
		if (rootView != null)
		{
			View emailField = rootView.findViewById(R.id.emailButton);
			if (!StringUtils.isEmpty(email) && emailField != null)
			{
				emailField.setEnabled(true);
			}
			else if (emailField != null)
			{
				emailField.setEnabled(false);
			}
		}

		// The agenda needs the root view, so without one nothing past this point runs.
		if (rootView == null)
		{
			return;
		}
		ViewGroup agendaList = (ViewGroup)rootView.findViewById(R.id.agendaList);
		agendaList.removeAllViews();
		columnIndex = data.getColumnIndex("appointments");
		// The "appointments" column holds a JSON array string. Each element gets an agenda item
		// view followed by a separator.
		String jsonValue = data.getString(columnIndex);
		// Now we can process the json string

		try
		{

			JSONArray agenda = new JSONArray(jsonValue);

			ArrayList<JSONObject> datedAgendas = CollectionUtils.toList(agenda);

			SellerAgendaJsonBinder appointmentBinder = new SellerAgendaJsonBinder(getActivity());

			for (JSONObject appointment : datedAgendas)
			{
				View currentView = View.inflate(getActivity(), R.layout.contacts_agenda_list_item, null);
				appointmentBinder.bind(currentView, appointment, -1, false);
				agendaList.addView(currentView);
				View separator = View.inflate(getActivity(), R.layout.simple_horizontal_separator, null);
				agendaList.addView(separator);
			}
		}
		catch (Exception e)
		{

		}

	}

	@Override
	protected List<String> getPhones()
	{
		return phones;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.smsButton:
				processSms();
				break;
			case R.id.callButton:
				processCall();
				break;
			case R.id.emailButton:
				// The email is opened with an empty subject and an empty body.
				PersonUtils.processEmail(getActivity(), email, "", "");
				break;
			case R.id.contactData:
				// The edit and appointment taps reach the activity only while the fragment is
				// resumed; otherwise they are ignored.
				if (editListener != null)
				{
					editListener.onEditRequested(buyer);
				}
				break;
			case R.id.addAppointment:
				if (editListener != null)
				{
					// The appointment is requested with an empty property list.
					editListener.onAppointmentRequested(buyer, new ArrayList<Property>(), this);
				}
				break;
			default:
				// Tapping any other FieldView first closes the open edit dialogs, then reports the
				// field to the listener with a null second argument. Views that are not fields go
				// to the base class.
				if (v instanceof FieldView)
				{
					FragmentActivity activity = getActivity();
					if (activity != null && activity instanceof EntityAwareActivity)
					{
						FragmentManager fragmentManager = activity.getSupportFragmentManager();
						((EntityAwareActivity)activity).removeEditDialogs(fragmentManager);
					}

					EntityDetailsBaseFragment.Listener listener = getListener();
					if (listener != null)
					{
						listener.onFieldSelected((FieldView)v, null);
					}
				}
				else
				{
					super.onClick(v);
				}
		}
	}

}
