/*
 * Shows a seller's contact card in a side panel. The seller's details are requested by external id
 * through the hosting DataAwareActivity. The returned cursor then fills the name, phone,
 * registration date, photo, mail and agenda views, the phone list and the stored email. Phones,
 * email and seller are saved in the instance bundle so the call, SMS, email and edit actions keep
 * working after the fragment is recreated. Clicks on the contact block and on the add-appointment
 * view go to the activity only while it is resumed and implements SellerDetailsEditListener; other
 * clicks fall through to the parent class.
 */
package fr.daldafen.hektor.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.JsonBindedCustomizedArrayAdapter;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.ContactDetailsFragment;
import fr.daldafen.hektor.fragments.utils.SellerDetailsEditListener;
import fr.daldafen.hektor.models.simplified.BasicSeller;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.viewbinders.ContactsBinder;
import fr.daldafen.hektor.viewbinders.SellerAgendaJsonBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SideSellerDetailsFragment extends ContactDetailsFragment implements ServiceListener, InitListener {

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String PHONES_KEY = "phones";
	private static final String EMAIL_KEY = "email";
	private static final String SELLER_KEY = "SELLER";
	/**
	 * Numbers offered to the call and SMS actions; refilled on each details load and returned by
	 * getPhones. It starts empty, so getPhones has a list before any load.
	 */
	private ArrayList<String> phones;
	private String email;
	/**
	 * Built from the details cursor and handed to the edit listener; null until the first load or
	 * a restore.
	 */
	private BasicSeller seller;

	public SideSellerDetailsFragment() {
		phones = new ArrayList<String>();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.side_seller_details;
	}

	/**
	 * Non-null only between onResume and onPause, and only when the activity implements the
	 * interface; onClick checks for null before each use.
	 */
	private SellerDetailsEditListener editListener;

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity instanceof SellerDetailsEditListener){
			editListener = (SellerDetailsEditListener) activity;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		editListener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null){
			if (savedInstanceState.containsKey(PHONES_KEY)){
				// Replaces the empty list made in the constructor with the saved one.
				phones = savedInstanceState.getStringArrayList(PHONES_KEY);
			}
			if (savedInstanceState.containsKey(EMAIL_KEY)){
				email = savedInstanceState.getString(EMAIL_KEY);
			}
			if (savedInstanceState.containsKey(SELLER_KEY)){
				seller = savedInstanceState.getParcelable(SELLER_KEY);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putStringArrayList(PHONES_KEY, phones);
		outState.putString(EMAIL_KEY, email);
		outState.putParcelable(SELLER_KEY, seller);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId(), container, false);
		View contactData = v.findViewById(R.id.contactData);
		// The layout must contain contactData, since it is used without a null check;
		// addAppointment below is optional.
		contactData.setOnClickListener(this);
		View addAppointment = v.findViewById(R.id.addAppointment);
		if (addAppointment != null){
			addAppointment.setOnClickListener(this);
		}
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View callButton = view.findViewById(R.id.callButton);
		if (callButton != null) {
			callButton.setOnClickListener(this);
		}
		View smsButton = view.findViewById(R.id.smsButton);
		if (smsButton != null) {
			smsButton.setOnClickListener(this);
		}
		View emailButton = view.findViewById(R.id.emailButton);
		if (emailButton != null) {
			emailButton.setOnClickListener(this);
		}
		onInit();
	}

	@Override
	protected List<Integer> getFieldIds() {
		List<Integer> ids = new ArrayList<Integer>();
		return ids;
	}

	@Override
	protected String getSectionName() {
		return null;
	}

	@Override
	protected String getStructureColumn() {
		return null;
	}

	@Override
	protected String getTabName() {
		return null;
	}

	@Override
	protected String getEditabilityColumnName() {
		return "mode";
	}

	@Override
	protected String invokeDataLoadingRequest(boolean cached, DataAwareActivity dataContext, String externalId) {
		// Passes true whatever the cached argument is.
		return dataContext.getSellerDetails(externalId, true);
	}

	@Override
	protected AttributeDescriptor getAttributeDescriptorByParamName(String attributeId) {
		return AttributeDescriptorUtils.getSellerDescriptorByName(attributeId);
	}

	@Override
	public void onLeftSwipe() {
		//not implemented
	}

	@Override
	public void onRightSwipe() {
		//not implemented
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
		// The parent handles the result first; this method then acts only on the details request.
		super.onFinished(requestId, data);
		if (requestId.equals(getDetailsRequestId())){
			// The cursor is read at its current row; no moveToFirst is done here.
			if (data.getCount() > 0){
				seller = BasicSeller.from(data);
				int displayNameIndex = data.getColumnIndex("b_last_name");
				int sellerNameIndex = data.getColumnIndex("s_last_name");
				int mobilePhoneIdsIndex = data.getColumnIndex("mobile_phone");				
				int connectionsIndex = data.getColumnIndex("connections");
				int propertyIdIndex = data.getColumnIndex("property_ids");
				int photoUserIndex = data.getColumnIndex("photo_user");
				int registrationDateIndex = data.getColumnIndex("registration_date");
				int mailIndex = data.getColumnIndex("mail");
				
				
				// Work, home and mobile numbers, as on the phone card; empty numbers are skipped.
				phones.clear();
				// Order sets the list order: with work and mobile filled and home empty, phones
				// holds two entries, work first.
				for (String column : new String[] { "work_phone", "home_phone", "mobile_phone" }) {
					String number = data.getString(data.getColumnIndex(column));
					if (!StringUtils.isEmpty(number)) {
						phones.add(number);
					}
				}

				ContactsBinder contactsBinder = new ContactsBinder();
				View v = getView();

				if (v != null) {
					// Each view is bound by ContactsBinder with the column it shows; the phone
					// view gets only mobile_phone.
					contactsBinder.setViewValue(v.findViewById(R.id.uncustomized_name), data, sellerNameIndex);

					contactsBinder.setViewValue(v.findViewById(R.id.phone), data, mobilePhoneIdsIndex);

					contactsBinder.setViewValue(v.findViewById(R.id.registrationDate), data, registrationDateIndex);

					contactsBinder.setViewValue(v.findViewById(R.id.thumbnail), data, photoUserIndex);

					contactsBinder.setViewValue(v.findViewById(R.id.email), data, mailIndex);
				}

				if (v != null) {
					View smsButton = v.findViewById(R.id.smsButton);
					View callButton = v.findViewById(R.id.callButton);
					// The call and SMS buttons follow the size of the phone list.
					if (phones.size() > 0) {
						if (smsButton != null) {
							smsButton.setEnabled(true);
						}
						if (callButton != null) {
							callButton.setEnabled(true);
						}
					} else {
						if (smsButton != null) {
							smsButton.setEnabled(false);
						}
						if (callButton != null) {
							callButton.setEnabled(false);
						}
					}
				}
				
				// Same column as mailIndex; the stored value drives both the email button and the
				// email click.
				int emailIndex = data.getColumnIndex("mail");
				email = data.getString(emailIndex);
				if (v != null) {
					View emailButton = v.findViewById(R.id.emailButton);
					// Enabled only for a non-empty address; a missing button is skipped.
					if (!StringUtils.isEmpty(email) && emailButton != null) {
						emailButton.setEnabled(true);
					} else {
						if (emailButton != null) {
							emailButton.setEnabled(false);
						}
					}
				}
				
				// The agenda list is optional in the layout; without it the appointments JSON is
				// not parsed.
				ListView list = v != null ? (ListView) v.findViewById(R.id.agendaList) : null;
				
				int appointemntsIndex = data.getColumnIndex("appointments");
				String json = data.getString(appointemntsIndex);
				JSONArray jsonArray;
				// Any exception while parsing or binding leaves the list's current adapter in
				// place.
				if (list != null) try {
					jsonArray = new JSONArray(json);
					// Each JSON object becomes one contacts_agenda_list_item row, bound by
					// SellerAgendaJsonBinder.
					ArrayList<JSONObject> items = CollectionUtils.toList(jsonArray);
					JsonBindedCustomizedArrayAdapter adapter;
					adapter = new JsonBindedCustomizedArrayAdapter(
							getActivity(),
							R.layout.contacts_agenda_list_item,
							items);
					adapter.setBinder(new SellerAgendaJsonBinder(getActivity()));
					list.setAdapter(adapter);
				} catch (Exception e) {
					//nothing to process
				}
			}
		}
	}

	/**Methods of the ContactDetailsFragment abstract class*/

	@Override
	protected List<String> getPhones() {
		// Returns the field itself, so callers see the contents of later reloads.
		return phones;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.smsButton:
			processSms();
			break;
		case R.id.callButton:
			processCall();
			break;
		case R.id.emailButton:
			// Uses the address stored by the last load or restore.
			PersonUtils.processEmail(getActivity(), email, "", "");
			break;
		case R.id.contactData:
			if (editListener != null) {
				// Does nothing while paused or when the activity lacks the interface.
				editListener.onEditRequested(seller);
			}
			break;
		case R.id.addAppointment:
			if (editListener != null) {
				editListener.onAppointmentRequested(seller, this);
			}
			break;
		default:
			// Any other id goes to the parent's click handling.
			super.onClick(v);
			break;
		}
	}
}
