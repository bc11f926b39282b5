/*
 * Shows property types as a grid of selectable items, keeps the user's picks in one list and hands
 * that list to the host activity on save. Building the view calls onInit, which asks a
 * DataAwareActivity for property types and registers this fragment for the result. onFinished then
 * lays the cursor rows out as items, pre-selecting those already in the list, and each item
 * reports select and unselect back to edit that same list. The request id and the selection go
 * into the saved instance state and come back in onCreate, so a recreated fragment keeps its
 * choices. The listener is taken from the activity on resume, dropped on pause, and looked up
 * again on demand.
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
import fr.daldafen.hektor.models.simplified.BasicPropertyType;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.views.PropertyTypeItemView;
import fr.daldafen.hektor.views.utils.PropertyTypeListener;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class PropertyTypesChooserFragment extends Fragment implements ServiceListener,
        View.OnClickListener, Comparable<Fragment>, InitListener, PropertyTypeListener {
    /**
     * Id returned by getPropertyTypes; onFinished ignores any forwarded result whose id differs.
     */
    private String propertyTypesRequestId;
    private static final String PROPERTY_TYPES_REQUEST_ID = "property_types_request_id";
    private PropertyTypesChooserListener listener;
    private static final String TYPES = "types";
    /**
     * Current selection, edited in place by the item callbacks and read by onFinished to
     * pre-select matching items.
     */
    private ArrayList<BasicPropertyType> types = new ArrayList<BasicPropertyType>();

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in the selection and
     * in what save passes on.
     */
    public ArrayList<BasicPropertyType> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<BasicPropertyType> types) {
        // Copies the given list, so later changes to the caller's list do not reach the selection.
        this.types = new ArrayList<BasicPropertyType>(types);
    }

    public PropertyTypesChooserFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no bundle, so the selection is whatever setTypes gave, or
        // empty.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PROPERTY_TYPES_REQUEST_ID)) {
                propertyTypesRequestId = savedInstanceState.getString(PROPERTY_TYPES_REQUEST_ID);
            }
            if (savedInstanceState.containsKey(TYPES)) {
                types = savedInstanceState.<BasicPropertyType>getParcelableArrayList(TYPES);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PROPERTY_TYPES_REQUEST_ID, propertyTypesRequestId);
        outState.putParcelableArrayList(TYPES, getTypes());
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Only an activity implementing the interface is picked up, so a listener given through
        // setListener is not restored after a pause.
        if (activity instanceof PropertyTypesChooserListener) {
            listener = (PropertyTypesChooserListener) activity;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Save and cancel are wired only if the layout has them, and both go to onClick.
        View v = inflater.inflate(R.layout.edit_property_types_fragment, container, false);
        View saveButton = v.findViewById(R.id.save);
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }
        View cancelButton = v.findViewById(R.id.cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        // The request is sent each time the view is built, and its id replaces any id restored in
        // onCreate.
        onInit();
        return v;
    }

    @Override
    public void onStarted(final String requestId) {

    }

    @Override
    public void onFinished(final String requestId, final Cursor data) {
        if (requestId.equals(propertyTypesRequestId)) {
            final View view = getView();
            // Without a view the cursor is not read and nothing is drawn.
            if (view != null) {
                ViewGroup root = (ViewGroup) view.findViewById(R.id.propertyTypesSelector);
                // Clearing first keeps a repeated result from adding a second copy of every row.
                root.removeAllViews();
                // Width 0 with weight 1 gives every item an equal share of its row, so a last row
                // of two items splits the width in halves.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                LinearLayout row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                data.moveToFirst();
                // Example with seven types: items 1 to 3 fill the first row, item 4 finds three
                // children and attaches it, items 4 to 6 fill the second, item 7 does the same,
                // and the single-item row is attached after the loop.
                while (!data.isAfterLast()) {
                    // Rows hold at most three items. A row is attached to root when a fourth item
                    // arrives, and a fresh horizontal row then takes that item.
                    if (row.getChildCount() == 3) {
                        root.addView(row);
                        row = new LinearLayout(getActivity());
                        row.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    final BasicPropertyType type = BasicPropertyType.from(data);
                    final PropertyTypeItemView item = new PropertyTypeItemView(getActivity());
                    item.setBackgroundResource(android.R.color.white);
                    item.loadData(type);
                    // Pre-selection relies on contains, which uses equals on BasicPropertyType.
                    if (!CollectionUtils.isEmpty(this.types) && this.types.contains(type)) {
                        item.setSelected(true);
                    }
                    // Each item reports clicks to onPropertyTypeSelected and
                    // onPropertyTypeUnselected below.
                    item.setListener(this);
                    row.addView(item, layoutParams);
                    data.moveToNext();
                }
                // The last row is attached here, full or not.
                if (row.getChildCount() > 0) {
                    root.addView(row);
                }
            }
        }
    }

    @Override
    public void onError(final String requestId, final StatusCodes code, final String message) {

    }

    @Override
    public void onPropertyTypeSelected(BasicPropertyType type) {
        // Appends with no check, so selecting an equal type twice adds it twice.
        getTypes().add(type);
    }

    @Override
    public void onPropertyTypeUnselected(BasicPropertyType type) {
        // Removes only the first equal entry.
        getTypes().remove(type);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        switch (id) {
            case R.id.save:
                // With no listener from either source, the click does nothing.
                if (getListener() != null) {
                    // Passes the live selection list.
                    getListener().onPropertyTypesChooserEdit(getTypes());
                }
                break;
            case R.id.cancelButton:
                if (getListener() != null) {
                    getListener().onPropertyTypesChooserCancel();
                }
                break;
            default:
                break;
        }
    }

    public PropertyTypesChooserListener getListener() {
        // Falls back to the activity when no listener is held, for example after onPause has
        // cleared it.
        if (listener == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof PropertyTypesChooserListener) {
                listener = (PropertyTypesChooserListener)activity;
            }
        }
        return listener;
    }

    public void setListener(final PropertyTypesChooserListener listener) {
        this.listener = listener;
    }

    @Override
    public int compareTo(final Fragment another) {
        // Returns 0 only for an equal fragment and -1 otherwise, so of two distinct fragments each
        // compares below the other.
        int result = -1;
        if (this.equals(another)) {
            result = 0;
        }
        return result;
    }

    @Override
    public void onInit() {
        FragmentActivity activity = getActivity();
        // Without a DataAwareActivity no request is sent and the earlier request id is kept.
        if ((activity != null) && (activity instanceof DataAwareActivity)) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            this.propertyTypesRequestId = dataContext.getPropertyTypes();
            // Registers under the id just returned, so the matching result reaches onFinished.
            dataContext.addForwardListener(this.propertyTypesRequestId, this);
        }
    }

    public void cleanup() {
        View v = getView();
        if (v != null) {
            // Hides the soft keyboard from the window this view belongs to.
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  // hide
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard is hidden every time the fragment stops.
        cleanup();
    }

    /**
	 * Interface for listening to user selection events.
	 */
	public interface PropertyTypesChooserListener {
		/**
		 * Receives the selection list itself when save is clicked.
		 */
		void onPropertyTypesChooserEdit(final List<BasicPropertyType> types);

        /**
         * Called on cancel, with no data.
         */
        void onPropertyTypesChooserCancel();
	}
}
