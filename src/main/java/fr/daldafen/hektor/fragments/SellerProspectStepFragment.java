package fr.daldafen.hektor.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import org.codepond.android.wizardroid.WizardStep;

/**
 * Seller creation step, for the seller creation wizard: title, names, mobile phone, e-mail and
 * note of the new seller, saved with insertSeller. The step is done once the insert has finished;
 * the new seller's external id is then kept for the wizard.
 */
public class SellerProspectStepFragment extends WizardStep implements ServiceListener,
        Comparable<SellerProspectStepFragment>, View.OnClickListener {

    /**
     * Insert request identifier
     */
    private String insertRequestId;

    /**
     * External id of the created seller
     */
    private String sellerExternalId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_seller_step, container, false);

        v.findViewById(R.id.nextStepButton).setOnClickListener(this);

        ArrayAdapter<CharSequence> titles = ArrayAdapter.createFromResource(getActivity(), R.array.contact_titles,
                android.R.layout.simple_spinner_item);
        titles.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) v.findViewById(R.id.title)).setAdapter(titles);

        return v;
    }

    @Override
    public void onPause() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity && insertRequestId != null) {
            ((DataAwareActivity) activity).removeForwardListener(insertRequestId, this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity && insertRequestId != null) {
            ((DataAwareActivity) activity).addForwardListener(insertRequestId, this);
        }
    }

    /**
     * The external id of the created seller, or null before the insert has finished.
     */
    public String getSellerExternalId() {
        return sellerExternalId;
    }

    @Override
    public void onClick(View v) {
        View view = getView();
        FragmentActivity activity = getActivity();
        if (view != null && activity instanceof DataAwareActivity) {
            String title = (String) ((Spinner) view.findViewById(R.id.title)).getSelectedItem();
            String lastName = getText(view, R.id.lastName);
            String firstName = getText(view, R.id.firstName);
            // Like the buyer steps, only last name and first name are mandatory.
            if (!StringUtils.isEmpty(lastName) && !StringUtils.isEmpty(firstName)) {
                DataAwareActivity dataContext = (DataAwareActivity) activity;
                insertRequestId = dataContext.insertSeller(title, lastName, getText(view, R.id.email), firstName,
                        getText(view, R.id.mobilePhone), "", getText(view, R.id.note));
                dataContext.addForwardListener(insertRequestId, this);
            } else {
                Toast.makeText(activity, R.string.fill_mandatory_data_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private String getText(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString();
    }

    @Override
    public void onStarted(String requestId) {
        if (requestId.equals(insertRequestId)) {
            showProgress(true);
        }
    }

    @Override
    public void onFinished(String requestId, Cursor data) {
        if (requestId.equals(insertRequestId)) {
            insertRequestId = null;
            showProgress(false);
            if (data != null && data.moveToFirst()) {
                sellerExternalId = data.getString(data.getColumnIndex("external_id"));
            }
            done();
        }
    }

    @Override
    public void onError(String requestId, StatusCodes code, String message) {
        // Offline and Online are not failures: the request stays pending.
        if (requestId.equals(insertRequestId) && !StatusCodes.Offline.equals(code)
                && !StatusCodes.Online.equals(code)) {
            insertRequestId = null;
            showProgress(false);
            Toast.makeText(getActivity(), R.string.seller_creation_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int compareTo(SellerProspectStepFragment other) {
        // Forward listeners are kept in a sorted set: only the same step compares as 0.
        return this.equals(other) ? 0 : 1;
    }

    private void showProgress(boolean shown) {
        View container = getView();
        if (container != null) {
            container.findViewById(R.id.progress).setVisibility(shown ? View.VISIBLE : View.GONE);
            container.findViewById(R.id.content).setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }
}
