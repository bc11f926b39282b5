/*
 * Collects a prospect buyer's title, names, contact data, note and source in a wizard step, then
 * asks the hosting DataAwareActivity to insert the buyer. The BuyerPerson bound in onModelBound is
 * the model filled by onClick and processBuyerCreation. processBuyerCreation keeps the insert
 * request id and registers this fragment as forward listener. onStarted, onFinished and onError
 * react only to that id, swapping the progress and content views. On success the returned
 * external_id is written to the model, and a check posted through a Handler calls the wizard's
 * done(). onPause unregisters the listener and removes a pending check. onResume registers again
 * and reposts the check if it had not yet run.
 */
package fr.daldafen.hektor.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.models.BuyerPerson;
import fr.daldafen.hektor.models.simplified.BasicSource;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.List;

import org.codepond.android.wizardroid.WizardStep;

/**
 * Prospect step fragment, for buyer creation wizard
 * 
 */
public class BuyerProspectStepFragment extends WizardStep implements InitListener, ServiceListener,
        Comparable<BuyerProspectStepFragment>, View.OnClickListener {

    /**
     * Delay in milliseconds, as taken by postDelayed, between the end of the insert and the call
     * to done().
     */
    private static final int DONE_CHECK_DELAY = 100;

    /**
     * Buyer model
     */
    private BuyerPerson buyer;

    /**
     * Insert request identifier
     */
    private String insertRequestId;

    /**
     * Flag for request execution ended
     */
    private Boolean done = false;

    /**
     * Handler for the delayed "done" check
     */
    private Handler progressHandler = new Handler();

    /**
     * Flag for a posted "done" check that has not run yet
     */
    private boolean doneCheckPending = false;

    /**
     * Runnable for the check of the "done" flag
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            // The flag is cleared before anything else, so a later onResume does not repost a
            // check that has already run.
            doneCheckPending = false;
            // done only becomes true in onFinished, so the wizard advances only after the insert
            // request finished.
            if (done) {
                done();
            }
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see org.codepond.android.wizardroid.WizardStep#onModelBound(android.os.
     * Parcelable)
     */
    @Override
    public void onModelBound(Parcelable model) {
        super.onModelBound(model);
        // The wizard model must be a BuyerPerson; this same instance receives the title and the
        // entered data later on.
        this.buyer = (BuyerPerson) model;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_buyer_prospect_data_step, container, false);

        // Call to action button
        View nextStepButton = v.findViewById(R.id.nextStepButton);
        // The fragment handles its own clicks; onClick dispatches on the view id.
        nextStepButton.setOnClickListener(this);

        // Prospect dot button
        View dotButton = v.findViewById(R.id.prospectStep);

        // Colorize UI
        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
        CustomizationUtils.addColorMask(dotButton, currentColor);

        // Source field
        FieldView field = (FieldView) v.findViewById(R.id.sourceField);
        // The source field is optional in the layout. When present, it gets the buyer descriptor
        // matching its param name, and its clicks are routed to onClick.
        if (field != null) {
            String paramName = field.getParamName();
            AttributeDescriptor descriptor = AttributeDescriptorUtils.getBuyerDescriptorByName(paramName);
            field.setDescriptor(descriptor);
            field.setOnClickListener(this);
        }

        return v;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onViewCreated(android.view.View, android
     * .os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup titlesContainer = (ViewGroup) view.findViewById(R.id.titlesContainer);
        // Each child of titlesContainer is a ViewGroup whose first child is the title button;
        // onClick relies on the same nesting through v.getParent().getParent().
        int childCount = titlesContainer.getChildCount();

        // Colorize the titles buttons
        for (int i = 0; i < childCount; i++) {

            ViewGroup subContainer = (ViewGroup) titlesContainer.getChildAt(i);
            View button = subContainer.getChildAt(0);
            button.setOnClickListener(this);

            ColorStateList currentColor = CustomizationUtils.getCurrentColor();

            // Convex or concave the button according its index : left,
            // right or middle
            if (i == 0) {
                CustomizationUtils.addLeftBackgroundSelectorColor(button, currentColor);
            } else if ((childCount - 1) == i) {
                CustomizationUtils.addRightBackgroundSelectorColor(button, currentColor);
            } else {
                CustomizationUtils.setBackgroundSelectorColor(button, currentColor);
            }
        }

        onInit();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            // insertRequestId stays null until processBuyerCreation has run, so before that there
            // is nothing to unregister.
            if (insertRequestId != null) {
                dataContext.removeForwardListener(insertRequestId, this);
            }
        }
        // Removing the posted check keeps done() from running while paused; doneCheckPending stays
        // true so onResume can post it again.
        progressHandler.removeCallbacks(progressRunnable);
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (doneCheckPending) {
            // Reposts a check that was cancelled by onPause before it ran, so a finished insert
            // still completes the step after the pause.
            progressHandler.postDelayed(progressRunnable, DONE_CHECK_DELAY);
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            if (insertRequestId != null) {
                dataContext.addForwardListener(insertRequestId, this);
            }
        }
    }

    /**
     * Fragment init
     */
    @Override
    public void onInit() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.daldafen.hektor.service.helper.ServiceListener#onStarted()
     */
    @Override
    public void onStarted(String requestId) {
        // Callbacks for any other request are ignored.
        if (requestId.equals(insertRequestId)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof DataAwareActivity) {
                synchronized (done) {
                    // Reset so that the following onFinished posts a fresh done check.
                    done = false;
                    View container = getView();
                    if (container != null) {
                        View progress = container.findViewById(R.id.progress);
                        View list = container.findViewById(R.id.content);
                        // The loader replaces the content while the insert runs; onFinished and
                        // onError swap them back.
                        progress.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.daldafen.hektor.service.helper.ServiceListener#onFinished()
     */
    @Override
    public void onFinished(String requestId, Cursor data) {
        if (requestId.equals(insertRequestId)) {
            synchronized (done) {
                // Only the first row is read. An empty cursor leaves the external id unset but
                // still hides the loader and finishes the step.
                if (data.moveToFirst()) {
                    int externalIdColumnIndex = data.getColumnIndex("external_id");
                    String externalId = data.getString(externalIdColumnIndex);
                    buyer.setExternalId(externalId);

                }

                // Hide the loader
                View container = getView();
                if (container != null) {
                    View progress = container.findViewById(R.id.progress);
                    View list = container.findViewById(R.id.content);
                    progress.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }

                // Guard so that repeated onFinished calls for the same request post a single
                // check.
                if (!this.done) {
                    this.done = true;
                    doneCheckPending = true;
                    progressHandler.postDelayed(progressRunnable, DONE_CHECK_DELAY);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.daldafen.hektor.service.helper.ServiceListener#onError()
     */
    @Override
    public void onError(String requestId, StatusCodes code, String message) {
        if (requestId.equals(insertRequestId)) {
            // Offline and Online status codes are not handled as failures here: the loader stays
            // visible and no toast is shown.
            if (!(StatusCodes.Offline.equals(code) || StatusCodes.Online.equals(code))) {
                // Hide loader
                View container = getView();
                if (container != null) {
                    View progress = container.findViewById(R.id.progress);
                    View list = container.findViewById(R.id.content);
                    progress.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }

                Toast.makeText(getActivity(), R.string.buyer_creation_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public int compareTo(BuyerProspectStepFragment other) {
        // Returns 0 only when equals holds and 1 otherwise, so no step is ever ordered before
        // another.
        return this.equals(other) ? 0 : 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.nextStepButton:
            processBuyerCreation();
            break;
        // Asks the host activity, when it implements the details listener, to handle the source
        // field, with null as the second argument.
        case R.id.sourceField:
            FragmentActivity activity = getActivity();
            if (activity instanceof EntityDetailsBaseFragment.Listener) {
                EntityDetailsBaseFragment.Listener listener = (EntityDetailsBaseFragment.Listener) activity;
                listener.onFieldSelected((FieldView) v, null);
            }
            break;
        default:
            View view = getView();
            if (view != null) {
                ViewGroup titlesContainer = (ViewGroup) view.findViewById(R.id.titlesContainer);
                // Only a view whose grandparent is titlesContainer is treated as a title button,
                // matching the nesting set up in onViewCreated; any other click falls through with
                // no effect.
                ViewParent parent = v.getParent().getParent();
                if (parent.equals(titlesContainer)) {
                    int childCount = titlesContainer.getChildCount();
                    // Every title button is deselected before the clicked one is selected, so the
                    // buttons act as a single-choice group.
                    for (int i = 0; i < childCount; i++) {
                        ViewGroup subContainer = (ViewGroup) titlesContainer.getChildAt(i);
                        View button = subContainer.getChildAt(0);
                        button.setSelected(false);
                    }
                    v.setSelected(true);

                    Object titleTag = v.getTag();
                    // The button's tag carries the title text; an untagged button sets an empty
                    // title.
                    String titleText = titleTag != null ? titleTag.toString() : "";
                    buyer.setTitle(titleText);
                }
            }
            break;
        }

    }

    /**
     * Process the buyer data and create the buyer
     */
    protected void processBuyerCreation() {
        View view = getView();
        if (view != null) {
            // Title
            Spinner titleChooser = (Spinner) view.findViewById(R.id.title);

            if (titleChooser != null) {
                // When the layout has a title spinner, its selection overrides any title chosen
                // with the buttons.
                String item = (String) titleChooser.getSelectedItem();
                buyer.setTitle(item);
            }

            // Last name
            EditText lastNameSelector = (EditText) view.findViewById(R.id.lastName);
            // Unlike the optional fields, lastName is read without a null check, so the layout
            // must contain it; the same holds for email below.
            String lastName = lastNameSelector.getText().toString();

            // First name
            String firstName = "";

            EditText firstNameSelector = (EditText) view.findViewById(R.id.firstName);
            if (firstNameSelector != null) {
                firstName = firstNameSelector.getText().toString();
            }

            // Mobile phone
            String mobilePhone = "";
            EditText mobilePhoneSelector = (EditText) view.findViewById(R.id.mobilePhone);
            if (mobilePhoneSelector != null) {
                mobilePhone = mobilePhoneSelector.getText().toString();
            }

            // Note
            String note = "";
            EditText noteSelector = (EditText) view.findViewById(R.id.note);
            if (noteSelector != null) {
                note = noteSelector.getText().toString();
            }

            // Source
            String source = "";
            // The spinner's source name is a first guess. The source field's key replaces it below
            // when that field has a current value. For example, a spinner name and a field key
            // both present give the key.
            Spinner sourceChooser = (Spinner) view.findViewById(R.id.source);
            if (sourceChooser != null) {
                BasicSource basicSource = (BasicSource) sourceChooser.getSelectedItem();
                source = basicSource.name;
            }

            // Real source
            FieldView sourceField = (FieldView) view.findViewById(R.id.sourceField);
            if (sourceField != null) {

                AttributeDescriptor descriptor = sourceField.getDescriptor();
                if (descriptor != null) {
                    AttributeValue currentValue = descriptor.getSingluarCurrentValue();
                    if (currentValue != null) {
                        source = currentValue.getKey();
                    }
                }
            }

            // Email
            EditText emailSelector = (EditText) view.findViewById(R.id.email);
            String email = emailSelector.getText().toString();

            // Read back from the model, so it is whatever the title buttons or spinner set last,
            // or whatever the bound model already held.
            String title = buyer.getTitle();

            // Last and first name are both mandatory; email, phone and note may be empty. A layout
            // without a firstName field leaves firstName empty and so always blocks creation.
            if (!StringUtils.isEmpty(lastName) && !StringUtils.isEmpty(firstName)) {
                buyer.setLastName(lastName);
                buyer.setMail(email);
                buyer.setFirstName(firstName);
                buyer.setMobilePhone(mobilePhone);
                buyer.setComment(note);

                // Create the buyer
                FragmentActivity activity = getActivity();
                if (activity instanceof DataAwareActivity) {
                    DataAwareActivity dataContext = (DataAwareActivity) activity;

                    // Save the buyer
                    insertRequestId = dataContext.insertBuyerPerson(title, lastName, email, firstName, mobilePhone, source,
                            note);
                    dataContext.addForwardListener(insertRequestId, this);
                }
            } else {
                Toast.makeText(getActivity(), R.string.fill_mandatory_data_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Refresh the source value with the selected one
     * 
     * @param value
     */
    public void setSource(List<AttributeValue> value) {
        View view = getView();
        if (view != null) {
            FieldView sourceField = (FieldView) view.findViewById(R.id.sourceField);
            if (sourceField != null) {
                AttributeDescriptor descriptor = sourceField.getDescriptor();
                if (descriptor != null) {
                    // The selection is stored in the field's descriptor and set on the field again
                    // so it shows the new value. processBuyerCreation later reads its singular
                    // current value as the source key. Without a view, field or descriptor, the
                    // value is ignored.
                    descriptor.setCurrentValue(value);
                    sourceField.setDescriptor(descriptor);
                }
            }
        }
    }
}
