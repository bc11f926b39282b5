/*
 * Shows a property's exports in two columns, lets the user toggle which ones are published, and
 * sorts each column by a clicked header. onInit asks a DataAwareActivity for the exports and
 * registers for the returned request id. onStarted, onFinished and onError act only for that id:
 * they switch between progress and list, and onFinished also fills the columns and seeds the
 * selection from the published flags. Each toggle sends the full selection, joined by "|", as an
 * update request whose id then replaces the load id. The property id, request id and selection are
 * kept across recreation through the saved bundle, and swipes on any view are passed to the
 * activity while it is resumed.
 */
package fr.daldafen.hektor.fragments;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.gestures.FragmentSwipeListener;
import fr.daldafen.hektor.gestures.SwipeListener;
import fr.daldafen.hektor.gestures.SwipeTouchListener;
import fr.daldafen.hektor.models.Export;
import fr.daldafen.hektor.models.utils.BaseExportComparator;
import fr.daldafen.hektor.models.utils.ExportAdditionDateComparator;
import fr.daldafen.hektor.models.utils.ExportNameComparator;
import fr.daldafen.hektor.models.utils.ExportPublishDateComparator;
import fr.daldafen.hektor.models.utils.ExportPublishedComparator;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.SortingWays;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.ExportListItemView;
import fr.daldafen.hektor.views.utils.ExportSelectionListener;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ExportsFragment extends Fragment implements InitListener, ServiceListener, Comparable<Fragment>, ExportSelectionListener, View.OnClickListener, SwipeListener {

    /**
     * Separator put between export external ids when the selection is sent. For example, ids a and
     * b become "a|b".
     */
    private static final String DELIMITER = "|";

    /* Context bundle */

    private static final String PROPERTY_EXTERNAL_ID = "property_external_id";

    private static final String EXPORTS_REQUEST_ID = "exports_request_id";

    private static final String SELECTED_EXPORTS = "selected_exports";

    /* Context members */

    private String propertyExternalId;

    /**
     * Id of the latest request this fragment started. Callbacks that carry any other id are
     * ignored.
     */
    private String exportsRequestId;

    /**
     * Exports currently marked for publishing. It is rebuilt from the published flags on each load
     * and edited on each toggle, and duplicates are judged by Export's equals and hashCode.
     */
    private AbstractSet<Export> selectedExports = new HashSet<>();

    /**
     * One listener shared by the root view and every export row. It is created in onCreateView,
     * and processExportViews needs it to exist first.
     */
    private SwipeTouchListener touchListener;

    /**
     * Non-null only between onResume and onPause, so swipes outside that window do nothing.
     */
    protected FragmentSwipeListener swipeListener;

    public String getPropertyExternalId() {
        return propertyExternalId;
    }

    public void setPropertyExternalId(String propertyExternalId) {
        this.propertyExternalId = propertyExternalId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PROPERTY_EXTERNAL_ID, this.propertyExternalId);
        outState.putString(EXPORTS_REQUEST_ID, this.exportsRequestId);
        // The set is copied into a list because the bundle stores parcelable lists, which requires
        // Export to be Parcelable.
        outState.putParcelableArrayList(SELECTED_EXPORTS, new ArrayList<Parcelable>(this.selectedExports));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the activity reference while paused, so swipe callbacks stop reaching it.
        this.swipeListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        final FragmentActivity activity = this.getActivity();
        // An activity that doesn't implement the interface leaves the field null, and swipes are
        // then ignored.
        if (activity instanceof FragmentSwipeListener) {
            this.swipeListener = (FragmentSwipeListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is nothing to restore, and fields keep any values given through
        // the setters.
        if (savedInstanceState == null) {
            return;
        }
        if (savedInstanceState.containsKey(PROPERTY_EXTERNAL_ID)) {
            this.propertyExternalId = savedInstanceState.getString(PROPERTY_EXTERNAL_ID);
        }
        if (savedInstanceState.containsKey(EXPORTS_REQUEST_ID)) {
            this.exportsRequestId = savedInstanceState.getString(EXPORTS_REQUEST_ID);
        }
        if (savedInstanceState.containsKey(SELECTED_EXPORTS)) {
            final ArrayList<Export> storedSelectedExports = savedInstanceState.getParcelableArrayList(SELECTED_EXPORTS);
            // Restored entries replace whatever selection the fragment held before.
            this.selectedExports.clear();
            for (Export export : storedSelectedExports) {
                if (!this.selectedExports.contains(export)) {
                    this.selectedExports.add(export);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // If the layout resource is missing, the view falls back to the base fragment's view or an
        // empty View, and no sort headers are wired.
        try {
            view = inflater.inflate(R.layout.export_fragment, container, false);
            // Each column has its own header row and is wired separately, so a sort only reorders
            // that column.
            this.processSortingItems(view.findViewById(R.id.left));
            this.processSortingItems(view.findViewById(R.id.right));
        } catch (Resources.NotFoundException e) {
            view = super.onCreateView(inflater, container, savedInstanceState);
            if (view == null) {
                view = new View(this.getActivity());
            }
        }
        this.touchListener = new SwipeTouchListener(this.getActivity());
        this.touchListener.setListener(this);
        // Applied down the whole tree so a swipe is caught wherever the touch lands, not only on
        // the root.
        this.setTouchListener(view, this.touchListener);
        return view;
    }

    /**
     * Sets the same listener on this view, then recurses into each child depth-first. A view that
     * isn't a ViewGroup ends the recursion.
     */
    protected void setTouchListener(View view, View.OnTouchListener touchListener) {
        view.setOnTouchListener(touchListener);
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final int count = viewGroup.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = viewGroup.getChildAt(index);
                this.setTouchListener(child, touchListener);
            }
        }
    }

    protected void processSortingItems(View container) {
        // Reads the theme color once and applies it to the four sort headers of one column.
        final ColorStateList currentColor = CustomizationUtils.getCurrentColor();
        this.processSortingItem(container, R.id.title, currentColor);
        this.processSortingItem(container, R.id.additionDate, currentColor);
        this.processSortingItem(container, R.id.publishDate, currentColor);
        this.processSortingItem(container, R.id.export, currentColor);
    }

    protected void processSortingItem(View container, int resourceId, ColorStateList currentColor) {
        // Each of the four ids must exist under the container, since the result is used without a
        // null check.
        final View title = container.findViewById(resourceId);
        title.setOnClickListener(this);
        CustomizationUtils.setBackgroundSelectorColor(title, currentColor);
    }

    @Override
    public void onInit() {
        final FragmentActivity activity = this.getActivity();
        // Only a DataAwareActivity can serve the request. Otherwise nothing is sent and the
        // request id stays as it was.
        if ((activity != null) && (activity instanceof DataAwareActivity)) {
            final DataAwareActivity dataContext = (DataAwareActivity) activity;
            // Keeps the returned id so that only this request's callbacks are handled, then
            // registers for them.
            this.exportsRequestId = dataContext.getExports(false, this.propertyExternalId);
            dataContext.addForwardListener(this.exportsRequestId, this);
        }
    }

    @Override
    public void onStarted(String requestId) {
        // While the matching request runs, the progress view replaces the list.
        if (requestId.equals(this.exportsRequestId)) {
            final View view = this.getView();
            // Before the view exists or after it is destroyed, the callback changes nothing.
            if (view != null) {
                final View progress = view.findViewById(R.id.progress);
                final View scroller = view.findViewById(R.id.scroller);
                progress.setVisibility(View.VISIBLE);
                scroller.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFinished(String requestId, Cursor data) {
        if (requestId.equals(this.exportsRequestId)) {
            final View view = this.getView();
            if (view != null) {
                final View progress = view.findViewById(R.id.progress);
                final View scroller = view.findViewById(R.id.scroller);
                progress.setVisibility(View.GONE);
                scroller.setVisibility(View.VISIBLE);
                final View left = view.findViewById(R.id.left);
                final View right = view.findViewById(R.id.right);
                final ViewGroup leftContent = (ViewGroup) left.findViewById(R.id.list);
                final ViewGroup rightContent = (ViewGroup) right.findViewById(R.id.list);
                // Both columns are cleared before rebuilding, so a second load does not append
                // rows to the old ones.
                leftContent.removeAllViews();
                rightContent.removeAllViews();
                // Reads from the first row whatever the cursor's prior position. An empty cursor
                // leaves both columns empty.
                data.moveToFirst();
                // The selection is reset to the exports the data marks as published, dropping
                // local toggles.
                this.selectedExports.clear();
                final List<Export> leftExports = new ArrayList<>();
                final List<Export> rightExports = new ArrayList<>();
                while (!data.isAfterLast()) {
                    final Export current = Export.from(data);
                    final int position = data.getPosition();
                    // Even positions go left and odd ones go right. For example, rows 0 to 4
                    // become left 0, 2, 4 and right 1, 3, so with an odd count the left column
                    // holds one more.
                    if ((position % 2) == 0) {
                        leftExports.add(current);
                    }
                    else {
                        rightExports.add(current);
                    }
                    if (current.isPublished()) {
                        this.selectedExports.add(current);
                    }
                    data.moveToNext();
                }
                this.processExportViews(leftContent, leftExports);
                this.processExportViews(rightContent, rightExports);
            }
        }
    }

    /**
     * Appends one row and one separator per export, in the list's order, so callers pass an
     * already sorted list. A separator also follows the last row.
     */
    protected void processExportViews(ViewGroup content, List<Export> exports) {
        for (Export export : exports) {
            final ExportListItemView view = new ExportListItemView(this.getActivity());
            view.loadData(export);
            // Toggles on the row come back to onExportSelectionChanged.
            view.setListener(this);
            content.addView(view);
            // Adds the divider between items
            View.inflate(this.getActivity(), R.layout.export_horizontal_separator, content);
            // Set the touch listeners
            this.setTouchListener(view, this.touchListener);
        }
    }

    @Override
    public void onError(String requestId, StatusCodes code, String message) {
        if (requestId.equals(this.exportsRequestId)) {
            // For Online or Offline codes nothing changes: the progress view stays up and no
            // message is shown.
            if (!StatusCodes.Online.equals(code) && !StatusCodes.Offline.equals(code)) {
                final View view = this.getView();
                if (view != null) {
                    final View progress = view.findViewById(R.id.progress);
                    final View scroller = view.findViewById(R.id.scroller);
                    progress.setVisibility(View.GONE);
                    scroller.setVisibility(View.VISIBLE);
                }
                // A message is shown only if it is non-empty.
                if (!StringUtils.isEmpty(message)) {
                    Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public int compareTo(Fragment another) {
        // Returns 0 for an equal fragment and -1 for any other.
        int result = -1;
        if (this.equals(another)) {
            result = 0;
        }
        return result;
    }

    @Override
    public void onExportSelectionChanged(ExportListItemView source) {
        // Applies the toggle to the set, then sends the whole selection, not just the change.
        final Export export = source.getExport();
        if (source.isSelected()) {
            this.selectedExports.add(export);
        }
        else {
            this.selectedExports.remove(export);
        }
        // The ids follow the set's iteration order, which a HashSet does not fix.
        final List<Export> exportsList = new ArrayList<>(this.selectedExports);
        final int selectedExportsCount = exportsList.size();
        final String[] exportIds = new String[selectedExportsCount];
        for (int index = 0; index < selectedExportsCount; index++) {
            exportIds[index] = exportsList.get(index).getExternalId();
        }
        // For example, ids x, y and z become "x|y|z".
        final String exportsExternalIds = TextUtils.join(DELIMITER, exportIds);
        final FragmentActivity activity = this.getActivity();
        if ((activity != null) && (activity instanceof DataAwareActivity)) {
            final DataAwareActivity dataContext = (DataAwareActivity) activity;
            // The update's id replaces the load id. From here only this update's callbacks are
            // handled, and a finished update rebuilds both columns from its cursor.
            this.exportsRequestId = dataContext.updatePropertyExports(this.propertyExternalId, exportsExternalIds);
            dataContext.addForwardListener(this.exportsRequestId, this);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // One handler serves the headers of both columns, and each header id picks the comparator
        // for its field.
        switch (id) {
            case R.id.title: {
                this.processSortOrderSelection(v, new ExportNameComparator());
            }
            break;
            case R.id.additionDate: {
                this.processSortOrderSelection(v, new ExportAdditionDateComparator());
            }
            break;
            case R.id.publishDate: {
                this.processSortOrderSelection(v, new ExportPublishDateComparator());
            }
            break;
            case R.id.export: {
                this.processSortOrderSelection(v, new ExportPublishedComparator());
            }
            break;
            default: {
            }
        }
    }

    protected void processSortOrderSelection(View v, BaseExportComparator comparator) {
        // The header row's tag holds the id of the last clicked header, and each header's own tag
        // holds the arrow it shows.
        final View parent = (View) v.getParent();
        // Defaults to ascending with a down arrow. Only a click on the header that already shows
        // the down arrow flips to descending.
        int imageId = R.drawable.arrow_down_export_sort;
        SortingWays orderWay = SortingWays.ASC;
        final Object currentItem = parent.getTag(R.id.sort_order);
        if (currentItem != null) {
            final Integer currentItemId = (Integer) currentItem;
            final TextView item = (TextView) parent.findViewById(currentItemId);
            // Clears the previous header's arrow before the new one is drawn.
            item.setCompoundDrawables(null, null, null, null);
            // Clicking Title once gives ascending with a down arrow. A second click finds the down
            // arrow in its tag, so it becomes descending with an up arrow, and a third click goes
            // back to ascending. Clicking a different header always starts ascending.
            if (currentItemId.equals(v.getId())) {
                final Object currentOrder = item.getTag(R.id.sort_order);
                if (currentOrder != null) {
                    final Integer currentOrderId = (Integer) currentOrder;
                    if (currentOrderId.equals(imageId)) {
                        imageId = R.drawable.arrow_up_export_sort;
                        orderWay = SortingWays.DESC;
                    }
                }
            }
        }
        final TextView selectedItem = (TextView) v;
        selectedItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, imageId);
        selectedItem.setTag(R.id.sort_order, Integer.valueOf(imageId));
        parent.setTag(R.id.sort_order, Integer.valueOf(v.getId()));
        final List<Export> exports = new ArrayList<>();
        // The list sits next to this header row inside the same column, so only that column is
        // reordered.
        final ViewGroup list = (ViewGroup) ((View) parent.getParent()).findViewById(R.id.list);
        final int childCount = list.getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View child = list.getChildAt(index);
            // Ignores the separators between export views
            if (child instanceof ExportListItemView) {
                final ExportListItemView itemView = (ExportListItemView) child;
                exports.add(itemView.getExport());
            }
        }
        // The direction is stored on the comparator instance, which is created fresh for each
        // click.
        comparator.orderWay = orderWay;
        // Sort the exports prior to reallocate the views
        Collections.sort(exports, comparator);
        // Rows are rebuilt rather than moved, which also recreates the separators in the new
        // order.
        list.removeAllViews();
        this.processExportViews(list, exports);
    }

    @Override
    public void onLeftSwipe() {
        // Swipes made while the fragment is paused are dropped.
        if (this.swipeListener != null) {
            this.swipeListener.onLeftSwipe(this);
        }
    }

    @Override
    public void onRightSwipe() {
        if (this.swipeListener != null) {
            this.swipeListener.onRightSwipe(this);
        }
    }

}
