/*
 * Shows one seller's details and lets the user call, text or email them. The details request goes
 * through invokeDataLoadingRequest. When its cursor arrives, onFinished collects the non-empty
 * work, home and mobile phones and the email, and enables the three buttons only when a phone or
 * an email exists. It also puts the seller's full name in the header. phones and email are saved
 * to and restored from the instance state, and getPhones exposes the phone list to the base class.
 */
package fr.daldafen.hektor.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.ContactDetailsFragment;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SellerDetailsFragment extends ContactDetailsFragment implements ServiceListener, InitListener {

	private static final String PHONES_KEY = "phones";
	private static final String EMAIL_KEY = "email";

	private ArrayList<String> phones;
	private String email;

	/**
	 * phones starts empty, so getPhones returns a list even before any details load.
	 */
	public SellerDetailsFragment() {
		phones = new ArrayList<String>();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.seller_details;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each field is restored only if its key is present; otherwise phones stays empty and
		// email stays null.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PHONES_KEY)) {
				phones = savedInstanceState.getStringArrayList(PHONES_KEY);
			}

			if (savedInstanceState.containsKey(EMAIL_KEY)) {
				email = savedInstanceState.getString(EMAIL_KEY);
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putStringArrayList(PHONES_KEY, phones);
		outState.putString(EMAIL_KEY, email);

		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The base onCreateView is not called; button wiring and onInit happen in onViewCreated.
		final View v = inflater.inflate(getLayoutId(), container, false);

		return v;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final View callButton = view.findViewById(R.id.callButton);

		callButton.setOnClickListener(this);

		final View smsButton = view.findViewById(R.id.smsButton);

		smsButton.setOnClickListener(this);

		final View emailButton = view.findViewById(R.id.emailButton);

		emailButton.setOnClickListener(this);

		// onInit runs only after all three click listeners are in place.
		onInit();
	}

	@Override
	protected List<Integer> getFieldIds() {
		final List<Integer> result = new ArrayList<Integer>();

		result.add(R.id.registrationDate);
		result.add(R.id.negotiator);
		result.add(R.id.phone);
		result.add(R.id.mobilePhone);
		result.add(R.id.email);
		result.add(R.id.address);
		result.add(R.id.city);
		result.add(R.id.notes);

		return result;
	}

	/**
	 * Seller details use no section, no tab and no structure column, so each of these returns
	 * null.
	 */
	@Override
	protected String getSectionName() {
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
	protected String getStructureColumn() {
		return null;
	}

	@Override
	protected String invokeDataLoadingRequest(final boolean cached, final DataAwareActivity dataContext,
			final String externalId) {

		// The cached argument is not used; the request always passes true.
		final String result = dataContext.getSellerDetails(externalId, true);

		return result;

	}

	@Override
	protected AttributeDescriptor getAttributeDescriptorByParamName(String param) {
		return AttributeDescriptorUtils.getSellerDescriptorByName(param);
	}

	/**
	 * Swipes do nothing on this screen.
	 */
	@Override
	public void onLeftSwipe() {
	}

	@Override
	public void onRightSwipe() {
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
		super.onFinished(requestId, data);

		// Only the details request with at least one row is handled. Values are read from the
		// cursor's current position, because no move is made here.
		if (requestId.equals(getDetailsRequestId()) && data.getCount() > 0) {
			final int titleColumnIndex = data.getColumnIndex("title");
			final String title = data.getString(titleColumnIndex);
			final int firstNameColumnIndex = data.getColumnIndex("first_name");
			final String firstName = data.getString(firstNameColumnIndex);
			final int lastNameColumnIndex = data.getColumnIndex("s_last_name");
			final String lastName = data.getString(lastNameColumnIndex);
			final int homePhoneColumnIndex = data.getColumnIndex("home_phone");
			final String homePhone = data.getString(homePhoneColumnIndex);
			final int mobilePhoneColumnIndex = data.getColumnIndex("mobile_phone");
			final String mobilePhone = data.getString(mobilePhoneColumnIndex);
			final int workPhoneColumnIndex = data.getColumnIndex("work_phone");
			final String workPhone = data.getString(workPhoneColumnIndex);

			// The list is cleared first so a repeated load does not duplicate numbers. The order
			// is work, home, mobile: an empty work phone with home and mobile set gives [home,
			// mobile].
			phones.clear();

			if (StringUtils.isEmpty(workPhone) == false) {
				phones.add(workPhone);
			}

			if (StringUtils.isEmpty(homePhone) == false) {
				phones.add(homePhone);
			}

			if (StringUtils.isEmpty(mobilePhone) == false) {
				phones.add(mobilePhone);
			}

			final View content = getView();

			// The buttons change only if the view exists; phones and email are still stored when
			// it does not.
			if (content != null) {
				final View smsButton = content.findViewById(R.id.smsButton);
				final View callButton = content.findViewById(R.id.callButton);

				if (phones.size() > 0) {
					smsButton.setEnabled(true);
					callButton.setEnabled(true);
				} else {
					smsButton.setEnabled(false);
					callButton.setEnabled(false);
				}

			}

			// The email comes from the mail column.
			final int emailColumnIndex = data.getColumnIndex("mail");

			email = data.getString(emailColumnIndex);

			if (content != null) {
				final View emailButton = content.findViewById(R.id.emailButton);

				if (StringUtils.isEmpty(email) == false) {
					emailButton.setEnabled(true);
				} else {
					emailButton.setEnabled(false);
				}
			}

			// PersonUtils.getFullName joins title, first name and last name; the header is set
			// only for a CustomizedActivity.
			final String fullName = PersonUtils.getFullName(title, firstName, lastName);
			final FragmentActivity activity = getActivity();

			if (activity instanceof CustomizedActivity) {
				final CustomizedActivity context = (CustomizedActivity) activity;

				context.setHeaderTitle(fullName);
			}
		}

	}

	@Override
	protected List<String> getPhones() {
		return phones;
	}

	@Override
	public void onClick(final View view) {
		int id = view.getId();

		switch (id) {
		case R.id.smsButton: {
			processSms();

			break;
		}
		case R.id.callButton: {
			processCall();

			break;
		}
		case R.id.emailButton: {
			PersonUtils.processEmail(getActivity(), email, "", "");

			break;
		}
		default: {
			// Any other id falls through to the base class's click handling.
			super.onClick(view);

			break;
		}
		}
	}

}
