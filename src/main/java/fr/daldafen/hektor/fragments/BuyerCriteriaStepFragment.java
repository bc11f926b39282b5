/*
 * Runs the criteria step of the buyer-creation wizard: it loads the bound buyer's search criteria
 * through the host DataAwareActivity, fills the step's FieldViews from the result and then lets
 * the user finish the wizard. onModelBound stores the buyer; onViewCreated calls onInit, which
 * starts the criteria request and subscribes this fragment to that request id as a forward
 * listener. The onStarted, onFinished and onError callbacks act only for the stored id and switch
 * between the progress and content views. onPause and onResume drop and restore the subscription,
 * so results are only applied while the fragment is resumed.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.models.BuyerPerson;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.utils.FieldViewUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

import org.codepond.android.wizardroid.WizardStep;

public class BuyerCriteriaStepFragment extends WizardStep implements InitListener, ServiceListener, Comparable<BuyerCriteriaStepFragment>, View.OnClickListener {

    /**
     * Set only by onModelBound; onInit reads it without a null check, so the model must be bound
     * before the view is created.
     */
    private BuyerPerson buyer;

    /**
     * Id of the outstanding criteria request; callbacks carrying any other id are ignored.
     */
    private String criteriaRequestId;

    /**
     * May be null; when set, it receives the loaded cursor and taps on mapped fields.
     */
    private EntityDetailsBaseFragment.Listener listener;

    public String getCriteriaRequestId() {
        return criteriaRequestId;
    }

    /**
     * Does nothing, not even storing the id, unless the host is a DataAwareActivity; the old id is
     * unsubscribed first, so callbacks for a replaced request no longer reach this fragment.
     */
    public void setCriteriaRequestId(String criteriaRequestId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            if (getCriteriaRequestId() != null) {
                dataContext.removeForwardListener(getCriteriaRequestId(), this);
            }
            this.criteriaRequestId = criteriaRequestId;
            dataContext.addForwardListener(getCriteriaRequestId(), this);
        }
    }

    public EntityDetailsBaseFragment.Listener getListener() {
        return listener;
    }

    public void setListener(EntityDetailsBaseFragment.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onModelBound(Parcelable model) {
        super.onModelBound(model);

        buyer = (BuyerPerson) model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_buyer_criteria_step, container, false);

        // The next button goes through onClick to done().
        View nextStepButton = v.findViewById(R.id.nextStepButton);
        nextStepButton.setOnClickListener(this);

        View dotButton = v.findViewById(R.id.criteriaStep);
        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
        CustomizationUtils.addColorMask(dotButton, currentColor);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting the load here means the progress and content views already exist when the
        // request callbacks toggle them.
        onInit();
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            if (getCriteriaRequestId() != null) {
                // Only the subscription is dropped; the id is kept, so onResume can subscribe to
                // the same request again.
                dataContext.removeForwardListener(getCriteriaRequestId(), this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            if (getCriteriaRequestId() != null) {
                dataContext.addForwardListener(getCriteriaRequestId(), this);
            }
        }
    }

    @Override
    public void onInit() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            // getCriteria returns the request id that the later callbacks will carry.
            setCriteriaRequestId(dataContext.getCriteria(buyer.getExternalId()));
            dataContext.addForwardListener(getCriteriaRequestId(), this);
        }
    }

    @Override
    public void onStarted(String requestId) {
        // Only the current criteria request shows the spinner and hides the content.
        if (requestId.equals(getCriteriaRequestId())) {
            View container = getView();
            if (container != null) {
                View progress = container.findViewById(R.id.progress);
                View list = container.findViewById(R.id.content);
                progress.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFinished(String requestId, Cursor data) {
        // The null check comes first, so a null requestId is ignored here rather than compared.
        if (requestId != null && requestId.equals(getCriteriaRequestId())) {
            Context context = getActivity();

            // Fields are filled only when the cursor has a row and the fragment is attached with a
            // view; with an empty cursor the progress view is left as it was.
            if (data.moveToFirst() && context != null) {
                View container = getView();

                if (container != null) {
                    List<Integer> ids = getFieldIds();
                    if (ids != null && ids.size() > 0) {
                        processStaticFields(data, container, ids);
                    }
                    View progress = container.findViewById(R.id.progress);
                    View list = container.findViewById(R.id.content);
                    progress.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }
            }
            // The listener is told even when the cursor was empty or the view was gone.
            if (listener != null) {
                listener.onEntityLoaded(data);
            }
        }
    }

    @Override
    public void onError(String requestId, StatusCodes code, String message) {
        // Offline and Online codes leave the step untouched; any other error reveals the content
        // and completes the step through done().
        if (requestId.equals(getCriteriaRequestId()) && !StatusCodes.Offline.equals(code) && !StatusCodes.Online.equals(code)) {
            View container = getView();
            if (container != null) {
                View progress = container.findViewById(R.id.progress);
                View list = container.findViewById(R.id.content);
                progress.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
            }

            done();
        }
    }

    @Override
    public int compareTo(BuyerCriteriaStepFragment another) {
        // Gives 0 only when equals(another) holds and 1 otherwise, so for two distinct steps both
        // a.compareTo(b) and b.compareTo(a) return 1; it works as an equality test rather than an
        // ordering.
        int result = 1;
        if (equals(another)) {
            result = 0;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.nextStepButton:
            done();
            break;
        default:
            // Other clicks come from the FieldViews wired in processStaticFields and are forwarded
            // with a null second argument.
            if (v instanceof FieldView && listener != null) {
                listener.onFieldSelected((FieldView) v, null);
            }
            break;
        }
    }

    @Override
    public void done() {
        // The toast is made from the activity before WizardStep.done() moves the wizard on.
        Toast.makeText(getActivity(), R.string.create_buyer_success, Toast.LENGTH_LONG).show();
        super.done();
    }

    /**
     * Each of these nine ids must resolve to a FieldView in the step layout, because
     * processStaticFields casts without checking.
     */
    protected List<Integer> getFieldIds() {
        List<Integer> ids = new ArrayList<>();
        ids.add(Integer.valueOf(R.id.offerTypeContainer));
        ids.add(Integer.valueOf(R.id.propertyTypeContainer));
        ids.add(Integer.valueOf(R.id.minPriceContainer));
        ids.add(Integer.valueOf(R.id.maxPriceContainer));
        ids.add(Integer.valueOf(R.id.minSurfaceContainer));
        ids.add(Integer.valueOf(R.id.maxSurfaceContainer));
        ids.add(Integer.valueOf(R.id.minRoomsContainer));
        ids.add(Integer.valueOf(R.id.maxRoomsContainer));
        ids.add(Integer.valueOf(R.id.citiesContainer));
        return ids;
    }

    /**
     * Maps the cursor's current row, which is the first row after onFinished's moveToFirst. For
     * each container, the FieldView's param name selects its descriptor, and the field is then
     * made clickable.
     */
    protected void processStaticFields(Cursor data, View container, List<Integer> ids) {
        for (Integer id : ids) {
            FieldView field = (FieldView) container.findViewById(id);
            String paramName = field.getParamName();

            AttributeDescriptor descriptor = getAttributeDescriptorByParamName(paramName);
            FieldViewUtils.map(data, field, descriptor);
            field.setOnClickListener(this);
        }
    }

    /**
     * Overridable hook; here names are resolved against the buyer-criteria descriptors.
     */
    protected AttributeDescriptor getAttributeDescriptorByParamName(String paramName) {
        return AttributeDescriptorUtils.getBuyerCriteriaDescriptorByName(paramName);
    }

}
