/*
 * Provides an edit form for a BasicBuyer: onCreateView prefills the text fields, the title and
 * source spinners and the city autocomplete from the buyer set through setBuyer. Pressing save
 * sends one updateBuyer request per field and subscribes this fragment, plus an UpdateNotifier,
 * only to the last request, the city update. That request drives a progress dialog keyed by
 * PROGRESS_TAG; when it finishes, the fragment posts a back press, and when it fails, it shows the
 * message and keeps the form open. Choosing a city in the autocomplete updates buyer.cityId, which
 * is what gets saved.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.CitiesAdapter;
import fr.daldafen.hektor.adapters.SourcesAdapter;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.fragments.utils.UpdateNotifier;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.simplified.BasicBuyer;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;
import fr.daldafen.services.utils.http.StatusCodes;

public class BuyerEditDialogFragment extends Fragment
    implements ServiceListener, View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
    Comparable<Fragment> {

    /**
     * The same tag both requests and dismisses the dialog, so the two calls refer to one dialog.
     */
    private static final String PROGRESS_TAG = "contact_update_progress";

    /**
     * Must be set before onCreateView for the form to be prefilled; if it is null, the fields stay
     * empty and save does nothing.
     */
    private BasicBuyer buyer;

    /**
     * Posting the finisher here runs the back press in a later message on the handler's thread,
     * not inside the onFinished callback.
     */
    private Handler handler = new Handler();

    // Closes the editor once the last update request has finished
    private Runnable finisher = new Runnable() {
        @Override
        public void run() {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_edit_fragment, container, false);

        if (buyer != null) {
            ViewsUtils.setText(view, R.id.lastName, buyer.lastName);
            ViewsUtils.setText(view, R.id.firstName, buyer.firstName);

            ViewsUtils.setText(view, R.id.homePhone, buyer.homePhone);
            ViewsUtils.setText(view, R.id.mobilePhone, buyer.mobilePhone);
            ViewsUtils.setText(view, R.id.workPhone, buyer.workPhone);

            ViewsUtils.setText(view, R.id.email, buyer.mail);
            ViewsUtils.setText(view, R.id.address, buyer.address);

            ViewsUtils.setText(view, R.id.notes, buyer.note);

            Spinner titleChooser = (Spinner) view.findViewById(R.id.titleChooser);
            Spinner sourceChooser = (Spinner) view.findViewById(R.id.sourceChooser);

            // Returning here also skips wiring the save button at the end of the method.
            if (titleChooser == null || sourceChooser == null) {
                Log.e("BuyerEditorDialog", "Oops, a chooser is null. Check the view");
                return view;
            }

            ArrayAdapter<CharSequence> adapter =
                ArrayAdapter
                    .createFromResource(getActivity(), R.array.contact_titles, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Index 0 is kept when the title is empty or matches no entry; if buyer.title equals
            // the third entry, position becomes 2.
            int position = 0;

            if (!StringUtils.isEmpty(buyer.title)) {
                int count = adapter.getCount();
                String current;
                for (int index = 0; index < count; index++) {
                    current = (String) adapter.getItem(index);
                    if (buyer.title.equals(current)) {
                        position = index;
                        break;
                    }
                }
            }

            titleChooser.setAdapter(adapter);
            titleChooser.setSelection(position);

            SourcesAdapter sourcesAdapter = new SourcesAdapter(getActivity(), android.R.layout.simple_spinner_item);
            sourcesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // An empty constraint starts the adapter's filter; Filter.filter runs asynchronously,
            // so the spinner fills once results are published, and no entry is preselected from
            // the buyer.
            sourcesAdapter.getFilter().filter("");

            sourceChooser.setAdapter(sourcesAdapter);

            AutoCompleteTextView autoCompView = (AutoCompleteTextView) view.findViewById(R.id.city);
            autoCompView.setAdapter(new CitiesAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line));
            // Both listeners are set so that either a selection or a tap on a suggestion updates
            // buyer.cityId.
            autoCompView.setOnItemSelectedListener(this);
            autoCompView.setOnItemClickListener(this);
        }

        view.findViewById(R.id.save).setOnClickListener(this);

        return view;
    }

    public BasicBuyer getBuyer() {
        return buyer;
    }

    public void setBuyer(BasicBuyer buyer) {
        this.buyer = buyer;
    }

    @Override
    public void onStarted(String requestId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            ((DataAwareActivity) activity).requestProgressDialog(PROGRESS_TAG);
        }
    }

    @Override
    public void onFinished(String requestId, Cursor data) {
        FragmentActivity activity = getActivity();

        if (activity instanceof DataAwareActivity) {
            ((DataAwareActivity) activity).dismissProgressDialog(PROGRESS_TAG);
        }

        // Posts the back press whatever the cursor holds; earlier field updates are not watched.
        handler.post(finisher);
    }

    @Override
    public void onError(String requestId, StatusCodes code, String message) {
        // Offline and Online codes leave the progress dialog showing and the form open.
        if (StatusCodes.Offline.equals(code) || StatusCodes.Online.equals(code)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            ((DataAwareActivity) activity).dismissProgressDialog(PROGRESS_TAG);
        }
        // For other errors the dialog is dismissed and the message, when present, is toasted; the
        // editor stays open.
        if (activity != null && message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
        case R.id.save:
            FragmentActivity activity = getActivity();
            if (activity instanceof DataAwareActivity) {
                DataAwareActivity dataContext = (DataAwareActivity) activity;
                View view = getView();
                // Each update is a separate request; the text fields are sent as typed, even when
                // empty or unchanged.
                if (view != null && buyer != null) {
                    invokeUpdate(dataContext, view, R.id.lastName, "nom");
                    invokeUpdate(dataContext, view, R.id.firstName, "prenom");

                    invokeUpdate(dataContext, view, R.id.homePhone, "telfixe");
                    invokeUpdate(dataContext, view, R.id.mobilePhone, "telportable");
                    invokeUpdate(dataContext, view, R.id.workPhone, "telbureau");

                    invokeUpdate(dataContext, view, R.id.email, "mail");
                    invokeUpdate(dataContext, view, R.id.address, "adresse");
                    invokeUpdate(dataContext, view, R.id.notes, "commentaires");

                    Spinner titleChooser = (Spinner) view.findViewById(R.id.titleChooser);
                    // The title is sent from the selected spinner entry, which onCreateView set to
                    // position 0 or to the matching title.
                    String title = titleChooser.getSelectedItem().toString();
                    dataContext.updateBuyer(buyer.externalId, "civilite", title);

                    Spinner sourceChooser = (Spinner) view.findViewById(R.id.sourceChooser);
                    Object sourceObject = sourceChooser.getSelectedItem();
                    // The source update is skipped while the spinner has no selection, for example
                    // before the sources filter has filled it.
                    if (sourceObject != null) {
                        String source = sourceObject.toString();
                        dataContext.updateBuyer(buyer.externalId, "source", source);
                    }

                    // The city is sent last, and only its request id is kept, so the notifier and
                    // this fragment hear only about this update.
                    String lastRequestId = dataContext.updateBuyer(buyer.externalId, "idville", buyer.cityId);

                    UpdateNotifier notifier = new UpdateNotifier();
                    notifier.dataContext = dataContext;

                    dataContext.addForwardListener(lastRequestId, notifier);
                    dataContext.addForwardListener(lastRequestId, this);
                }
            }
            break;
        default:
            break;
        }
    }

    protected void invokeUpdate(DataAwareActivity dataContext, View view, int textFieldId, String paramName) {
        // Each id passed in must be a TextView in the form; its text is read and sent unchanged.
        TextView textView = (TextView) view.findViewById(textFieldId);
        String value = textView.getText().toString();
        dataContext.updateBuyer(buyer.externalId, paramName, value);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter items are Cities; a city typed without choosing a suggestion leaves cityId
        // as it was.
        City city = (City) ((Adapter) parent.getAdapter()).getItem(position);
        buyer.cityId = city.getExternalId();
    }

    /**
     * A tap on a suggestion arrives here, and sets the city as a selection does.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemSelected(parent, view, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public int compareTo(Fragment another) {
        // Gives 0 only for an equal BuyerEditDialogFragment and -1 for everything else, including
        // null.
        int result = -1;
        if (another instanceof BuyerEditDialogFragment && equals(another)) {
            result = 0;
        }
        return result;
    }

    /**
     * Hides the soft keyboard using the view's window token; it does nothing once the view is
     * gone.
     */
    public void cleanup() {
        View v = getView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cleanup();
    }
}
