/*
 * Lets the user pick offer types from those the host DataAwareActivity loads. onCreateView calls
 * onInit, which starts a request and registers this fragment for its results. onFinished then lays
 * out one OfferTypeItemView per cursor row and pre-selects the types already in the list. Item
 * callbacks add types to the list or remove them from it; a selection, and the save button, push
 * the whole list to the listener, while cancel only reports a cancel. The request id and the
 * chosen types survive recreation through the saved-state bundle, and the soft keyboard is hidden
 * on stop.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.models.simplified.BasicOfferType;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.views.OfferTypeItemView;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class OfferTypeChooserFragment extends Fragment implements View.OnClickListener, Comparable<Fragment>,
        InitListener, ServiceListener, OfferTypeItemView.OfferTypeListener {

    private static final String OFFER_TYPES_REQUEST_ID = "offer_types_request_id";
    private static final String TYPES = "types";
    private OfferTypesChooserListener listener;
    /**
     * Id returned by getOffers; onFinished ignores results that carry any other id.
     */
    private String offerTypesRequestId;
    /**
     * Selected types. setTypes stores a copy of the given list, but getTypes returns this live
     * list, which the item callbacks change in place.
     */
    private ArrayList<BasicOfferType> types = new ArrayList<>();

    public ArrayList<BasicOfferType> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<BasicOfferType> types) {
        this.types = new ArrayList<>(types);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only keys present in the bundle overwrite the defaults; a null request id saved with
        // putString still counts as present and restores as null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(OFFER_TYPES_REQUEST_ID)) {
                offerTypesRequestId = savedInstanceState.getString(OFFER_TYPES_REQUEST_ID);
            }
            if (savedInstanceState.containsKey(TYPES)) {
                types = savedInstanceState.getParcelableArrayList(TYPES);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(OFFER_TYPES_REQUEST_ID, offerTypesRequestId);
        outState.putParcelableArrayList(TYPES, getTypes());
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // The listener is bound only while resumed and cleared in onPause; getListener re-resolves
        // it on demand.
        if (activity instanceof OfferTypesChooserListener) {
            listener = (OfferTypesChooserListener) activity;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_property_types_fragment, container, false);

        View save = view.findViewById(R.id.save);
        if (save != null) {
            save.setOnClickListener(this);
        }

        View cancelButton = view.findViewById(R.id.cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        // Runs while the view is being created, so each new view starts a fresh request.
        onInit();

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.save:
                if (getListener() != null) {
                    getListener().onOfferTypesChooserEdit(getTypes());
                }
                break;
            case R.id.cancelButton:
                if (getListener() != null) {
                    getListener().onOfferTypesChooserCancel();
                }
                break;

            default:
                break;
        }
    }

    /**
     * When the field is null, for example after onPause, this falls back to the activity, so
     * clicks still reach an activity that implements the interface.
     */
    public OfferTypesChooserListener getListener() {
        if (listener == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof OfferTypesChooserListener) {
                listener = (OfferTypesChooserListener) activity;
            }
        }
        return listener;
    }

    public void setListener(OfferTypesChooserListener listener) {
        this.listener = listener;
    }

    @Override
    public int compareTo(Fragment another) {
        int result = -1;
        if (this.equals(another)) {
            result = 0;
        }
        return result;
    }

    @Override
    public void onInit() {
        FragmentActivity activity = getActivity();
        // Without a DataAwareActivity no request starts and the selector stays empty.
        if (activity != null && activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            offerTypesRequestId = dataContext.getOffers(0);
            dataContext.addForwardListener(offerTypesRequestId, this);
        }
    }

    @Override
    public void onStarted(String requestId) {

    }

    @Override
    public void onFinished(String requestId, Cursor data) {
        // Results for other requests are dropped, and so are results that arrive while no view
        // exists.
        if (requestId.equals(offerTypesRequestId)) {
            View view = getView();
            if (view != null) {
                ViewGroup selector = (ViewGroup) view.findViewById(R.id.propertyTypesSelector);
                // The selector is rebuilt from scratch on every matching result.
                selector.removeAllViews();
                // Width 0 with weight 1 gives each item in a row an equal share of the width.
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                LinearLayout row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);

                // On an empty cursor isAfterLast is already true, so the loop is skipped and
                // nothing is added.
                data.moveToFirst();
                while (!data.isAfterLast()) {
                    // A row is flushed once it holds one item, so every row ends up with a single
                    // item. With 3 cursor rows, rows are flushed on the 2nd and 3rd passes and the
                    // last one after the loop, giving 3 rows.
                    if (row.getChildCount() == 1) {
                        selector.addView(row);
                        row = new LinearLayout(getActivity());
                        row.setOrientation(LinearLayout.HORIZONTAL);
                    }

                    BasicOfferType type = BasicOfferType.from(data);

                    OfferTypeItemView item = new OfferTypeItemView(getActivity());
                    item.loadData(type);
                    item.setListener(this);
                    // Types are matched with contains, that is, by BasicOfferType.equals.
                    if (!CollectionUtils.isEmpty(getTypes()) && getTypes().contains(type)) {
                        item.setSelected(true);
                    }
                    row.addView(item, itemParams);
                    data.moveToNext();
                }
                // the last row is only filled in the loop, add it here
                if (row.getChildCount() > 0) {
                    selector.addView(row);
                }
            }
        }
    }

    @Override
    public void onError(String requestId, StatusCodes code, String message) {

    }

    @Override
    public void onOfferTypeSelected(BasicOfferType type) {
        // Appends with no duplicate check, then pushes the whole list at once, just as save does.
        getTypes().add(type);
        if (getListener() != null) {
            getListener().onOfferTypesChooserEdit(getTypes());
        }
    }

    @Override
    public void onOfferTypeUnselected(BasicOfferType type) {
        // Removes the first equal element without notifying the listener; the change reaches the
        // listener on the next save or selection.
        getTypes().remove(type);
    }

    /**
     * Hides the soft keyboard through the view's window token; does nothing when no view exists.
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

    public interface OfferTypesChooserListener {

        void onOfferTypesChooserEdit(List<BasicOfferType> types);

        void onOfferTypesChooserCancel();
    }
}
