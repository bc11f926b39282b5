/*
 * Shows a buyer's contact details: the loading, field mapping and phone or SMS handling come from
 * ContactDetailsFragment, and this class supplies the buyer-specific hooks. When the details
 * request finishes, onFinished lets the superclass handle the cursor first. It then reads the
 * name, phones and email from the current row, enables the call, SMS and email buttons and sets
 * the header title. The phones list and the email survive recreation through the saved-state
 * bundle.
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
import fr.daldafen.hektor.views.FieldView;

import java.util.ArrayList;
import java.util.List;

public class BuyerDetailsFragment extends ContactDetailsFragment implements ServiceListener, InitListener {

    private static final String EMAIL_KEY = "email";

    private static final String PHONES_KEY = "phones";

    /**
     * Changed only through setEmail, which also tells the contact listener.
     */
    private String email;

    /**
     * Filled in the order work, home, mobile; getPhones hands this same list to the superclass for
     * calls and SMS.
     */
    private ArrayList<String> phones = new ArrayList<>();

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        ContactListener contactListener = getContactListener();
        if (contactListener != null) {
            contactListener.onEmailLoaded(this.email);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.buyer_details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PHONES_KEY)) {
                phones = savedInstanceState.getStringArrayList(PHONES_KEY);
            }
            if (savedInstanceState.containsKey(EMAIL_KEY)) {
                // Restoring through setEmail also notifies the contact listener.
                setEmail(savedInstanceState.getString(EMAIL_KEY));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are written before the superclass saves its own state.
        outState.putStringArrayList(PHONES_KEY, phones);
        outState.putString(EMAIL_KEY, getEmail());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the buttons are wired in onViewCreated once the view is attached.
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View callButton = view.findViewById(R.id.callButton);
        callButton.setOnClickListener(this);
        View smsButton = view.findViewById(R.id.smsButton);
        smsButton.setOnClickListener(this);
        View emailButton = view.findViewById(R.id.emailButton);
        emailButton.setOnClickListener(this);

        // onInit is not overridden here; it runs after the buttons are wired, so their listeners
        // are set before any result arrives.
        onInit();
    }

    @Override
    protected List<Integer> getFieldIds() {
        List<Integer> ids = new ArrayList<>();
        ids.add(Integer.valueOf(R.id.registrationDate));
        ids.add(Integer.valueOf(R.id.negotiator));
        ids.add(Integer.valueOf(R.id.phone));
        ids.add(Integer.valueOf(R.id.mobilePhone));
        ids.add(Integer.valueOf(R.id.email));
        ids.add(Integer.valueOf(R.id.address));
        ids.add(Integer.valueOf(R.id.city));
        ids.add(Integer.valueOf(R.id.notes));
        return ids;
    }

    @Override
    protected void processStaticFields(Cursor data, View container, List<Integer> ids) {
        // The fields are mapped first; then the negotiator loses its touch listener, and the
        // registration date its click listener, and both are made non-editable.
        super.processStaticFields(data, container, ids);
        FieldView negotiator = (FieldView) container.findViewById(R.id.negotiator);
        if (negotiator != null) {
            negotiator.setEditable(false);
            negotiator.setOnTouchListener(null);
        }
        FieldView registrationDate = (FieldView) container.findViewById(R.id.registrationDate);
        if (registrationDate != null) {
            registrationDate.setEditable(false);
            registrationDate.setOnClickListener(null);
        }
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
        // The cached flag is passed straight through; the returned request id is what onFinished
        // compares against getDetailsRequestId().
        return dataContext.getBuyerDetails(externalId, cached);
    }

    @Override
    protected AttributeDescriptor getAttributeDescriptorByParamName(String paramName) {
        return AttributeDescriptorUtils.getBuyerDescriptorByName(paramName);
    }

    /**
     * Swipes have no effect in this view.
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

        // Only the details request with at least one row is handled; getString reads whatever row
        // the cursor currently points at.
        if (requestId.equals(getDetailsRequestId())) {
            if (data.getCount() > 0) {
                int titleColumnIndex = data.getColumnIndex("title");
                String title = data.getString(titleColumnIndex);
                int firstNameColumnIndex = data.getColumnIndex("b_first_name");
                String firstName = data.getString(firstNameColumnIndex);
                int lastNameColumnIndex = data.getColumnIndex("b_last_name");
                String lastName = data.getString(lastNameColumnIndex);

                int homePhoneColumnIndex = data.getColumnIndex("home_phone");
                String homePhone = data.getString(homePhoneColumnIndex);
                int mobilePhoneColumnIndex = data.getColumnIndex("mobile_phone");
                String mobilePhone = data.getString(mobilePhoneColumnIndex);
                int workPhoneColumnIndex = data.getColumnIndex("work_phone");
                String workPhone = data.getString(workPhoneColumnIndex);

                // Clearing first keeps a repeated load from duplicating numbers.
                phones.clear();

                // Empty numbers are skipped; with an empty work phone and both home and mobile
                // set, phones becomes [home, mobile] and both buttons are enabled.
                if (!StringUtils.isEmpty(workPhone)) {
                    phones.add(workPhone);
                }
                if (!StringUtils.isEmpty(homePhone)) {
                    phones.add(homePhone);
                }
                if (!StringUtils.isEmpty(mobilePhone)) {
                    phones.add(mobilePhone);
                }

                View view = getView();
                if (view != null) {
                    View smsButton = view.findViewById(R.id.smsButton);
                    View callButton = view.findViewById(R.id.callButton);

                    // Call and SMS are enabled together, and only when at least one number
                    // survived.
                    if (phones.size() > 0) {
                        smsButton.setEnabled(true);
                        callButton.setEnabled(true);
                    } else {
                        smsButton.setEnabled(false);
                        callButton.setEnabled(false);
                    }
                }

                int emailColumnIndex = data.getColumnIndex("mail");
                // The email button is enabled only if this value is not empty.
                setEmail(data.getString(emailColumnIndex));
                if (view != null) {
                    View emailButton = view.findViewById(R.id.emailButton);
                    if (!StringUtils.isEmpty(getEmail())) {
                        emailButton.setEnabled(true);
                    } else {
                        emailButton.setEnabled(false);
                    }
                }

                String fullName = PersonUtils.getFullName(title, firstName, lastName);

                FragmentActivity activity = getActivity();
                // The full name goes to the header only when the host is a CustomizedActivity.
                if (activity instanceof CustomizedActivity) {
                    ((CustomizedActivity) activity).setHeaderTitle(fullName);
                }
            }
        }
    }

    @Override
    protected List<String> getPhones() {
        return phones;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.smsButton:
            processSms();
            break;
        case R.id.callButton:
            processCall();
            break;
        case R.id.emailButton:
            // The email action passes two empty strings along with the address.
            PersonUtils.processEmail(getActivity(), getEmail(), "", "");
            break;
        default:
            // Any other id falls back to the superclass click handling.
            super.onClick(view);
            break;
        }
    }
}
