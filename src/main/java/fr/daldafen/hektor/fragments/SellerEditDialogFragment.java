/*
 * Lets the user edit a seller already held in memory, which must be passed to setSeller before the
 * view is created. onCreateView fills the text fields, the title spinner, the source spinner and
 * the city auto-complete from that seller. Save sends one updateSeller call per field through the
 * hosting DataAwareActivity, and this fragment listens only to the request id of the last call.
 * Its progress, success and error callbacks show and hide a progress dialog, close the screen
 * through the activity's back action after success, and show a toast after an error. Picking a
 * city writes that city's id into the seller, and save then sends it.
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
import fr.daldafen.hektor.models.simplified.BasicSeller;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;
import fr.daldafen.services.utils.http.StatusCodes;

public class SellerEditDialogFragment extends Fragment implements ServiceListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        Comparable<Fragment> {

    /**
     * The same tag is used when onStarted requests the dialog and when onFinished and onError
     * dismiss it, so all three act on one dialog.
     */
    private static final String PROGRESS_TAG = "contact_update_progress";
    private Handler handler = new Handler();
    /**
     * Closes the editor after a successful save; the null check covers a fragment that is detached
     * by the time the posted runnable runs.
     */
    private Runnable finisher = new Runnable() {
        public void run() {
            FragmentActivity act = SellerEditDialogFragment.this.getActivity();
            if (act != null) {
                act.onBackPressed();
            }
        }
    };
    /**
     * Read by onCreateView and onClick, and changed by onItemSelected (cityId); when it is null
     * the form stays empty and save sends nothing.
     */
    private BasicSeller seller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contact_edit_fragment, container, false);
        // Without a seller, only the save listener below is attached.
        if (seller != null) {
            // fill user data
            ViewsUtils.setText(v, R.id.lastName, seller.lastName);
            ViewsUtils.setText(v, R.id.firstName, seller.firstName);
            ViewsUtils.setText(v, R.id.homePhone, seller.homePhone);
            ViewsUtils.setText(v, R.id.mobilePhone, seller.mobilePhone);
            ViewsUtils.setText(v, R.id.workPhone, seller.workPhone);
            ViewsUtils.setText(v, R.id.email, seller.mail);
            ViewsUtils.setText(v, R.id.address, seller.address);
            ViewsUtils.setText(v, R.id.notes, seller.note);
            // setup contact title spinner
            Spinner titleChooser = (Spinner) v.findViewById(R.id.titleChooser);
            Spinner sourceChooser = (Spinner) v.findViewById(R.id.sourceChooser);
            // The early return also skips the save listener set at the end of this method.
            if ((titleChooser == null) || (sourceChooser == null)) {
                Log.e("SellerEditorDialog", "Oops, a chooser is null. Check the view");
                return v;
            }
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.contact_titles, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // restore title selection
            int selected = 0;
            if (!StringUtils.isEmpty(seller.title)) {
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    String item = (String) adapter.getItem(i);
                    if (seller.title.equals(item)) {
                        selected = i;
                        break;
                    }
                }
            }
            titleChooser.setAdapter(adapter);
            titleChooser.setSelection(selected);
            // setup source spinner
            SourcesAdapter sadapter = new SourcesAdapter(getActivity(),
                    android.R.layout.simple_spinner_item);
            sadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Runs the adapter's filter with an empty constraint before the spinner is bound; no
            // saved source is selected, unlike the title.
            sadapter.getFilter().filter("");
            sourceChooser.setAdapter(sadapter);

            AutoCompleteTextView autoCompView = (AutoCompleteTextView) v.findViewById(R.id.city);
            CitiesAdapter cadapter = new CitiesAdapter(getActivity(),
                    android.R.layout.simple_dropdown_item_1line);
            autoCompView.setAdapter(cadapter);
            // Both listeners lead to onItemSelected, so a dropdown tap and a selection set the
            // city in the same way.
            autoCompView.setOnItemSelectedListener(this);
            autoCompView.setOnItemClickListener(this);
        }
        v.findViewById(R.id.save).setOnClickListener(this);
        return v;
    }

    public BasicSeller getSeller() {
        return seller;
    }

    public void setSeller(BasicSeller seller) {
        this.seller = seller;
    }

    @Override
    public void onFinished(String requestId, Cursor cursor) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            ((DataAwareActivity) activity).dismissProgressDialog(PROGRESS_TAG);
        }
        handler.post(finisher);
    }

    @Override
    public void onError(String requestId, StatusCodes code, String message) {
        // For Offline and Online codes the progress dialog stays up and no toast shows.
        if (StatusCodes.Offline.equals(code) || StatusCodes.Online.equals(code)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            ((DataAwareActivity) activity).dismissProgressDialog(PROGRESS_TAG);
        }
        // The screen stays open after an error; a toast shows only while the fragment is attached
        // and the message is non-null.
        if (activity != null && message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStarted(String requestId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            ((DataAwareActivity) activity).requestProgressDialog(PROGRESS_TAG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                FragmentActivity activity = getActivity();
                if (activity instanceof DataAwareActivity) {
                    String requestId = null;
                    DataAwareActivity dataContext = (DataAwareActivity) activity;
                    Fragment f = this;
                    View litem = f.getView();
                    // Every update needs seller.externalId, and the field values are read from the
                    // fragment's view, so both must exist.
                    if (litem != null && seller != null) {
                        // Each text field is sent as a separate update keyed by its field name;
                        // the request ids returned by these calls are not kept.
                        invokeUpdate(dataContext, litem, R.id.lastName, "nom");
                        invokeUpdate(dataContext, litem, R.id.firstName, "prenom");
                        invokeUpdate(dataContext, litem, R.id.homePhone, "telfixe");
                        invokeUpdate(dataContext, litem, R.id.mobilePhone, "telportable");
                        invokeUpdate(dataContext, litem, R.id.workPhone, "telbureau");
                        invokeUpdate(dataContext, litem, R.id.email, "mail");
                        invokeUpdate(dataContext, litem, R.id.address, "adresse");
                        invokeUpdate(dataContext, litem, R.id.notes, "commentaires");
                        Spinner titleChooser = (Spinner) litem.findViewById(R.id.titleChooser);
                        String title = titleChooser.getSelectedItem().toString();
                        requestId = dataContext.updateSeller(seller.externalId, "civilite", title);
                        Spinner sourceChooser = (Spinner) litem.findViewById(R.id.sourceChooser);
                        Object sourceObject = sourceChooser.getSelectedItem();
                        // The source spinner may have no entries, and then no source update is
                        // sent.
                        if (sourceObject != null) {
                            String source = sourceObject.toString();
                            requestId = dataContext.updateSeller(seller.externalId, "source", source);
                        }
                        // The city is sent last, and always with the seller's current cityId,
                        // picked or not; only this call's request id gets the listeners below, so
                        // its completion alone closes the screen.
                        requestId = dataContext.updateSeller(seller.externalId, "idville",
                                seller.cityId);
                        UpdateNotifier notifier = new UpdateNotifier();
                        notifier.dataContext = dataContext;
                        dataContext.addForwardListener(requestId, notifier);
                        dataContext.addForwardListener(requestId, this);
                    }

                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends the text of the view with viewId unchanged, even when empty; the view must exist and
     * be a TextView, and seller must be set.
     */
    protected void invokeUpdate(DataAwareActivity dataContext, View litem, int viewId, String key) {
        TextView view = (TextView) litem.findViewById(viewId);
        String value = view.getText().toString();
        dataContext.updateSeller(seller.externalId, key, value);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
        Adapter cadapter = adapter.getAdapter();
        City city = (City) cadapter.getItem(pos);
        seller.cityId = city.getExternalId();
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
        // Returns 0 only for an equal SellerEditDialogFragment and -1 otherwise, so the result is
        // never positive.
        int ret = -1;
        if ((another instanceof SellerEditDialogFragment) && equals(another)) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Hides the soft keyboard through the view's window token; it does nothing once the view is
     * gone.
     */
    public void cleanup() {
        View v = getView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs cleanup each time the fragment stops, so the keyboard does not stay open after
        // leaving.
        cleanup();
    }
}
