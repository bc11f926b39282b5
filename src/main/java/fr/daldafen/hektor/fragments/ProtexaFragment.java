/*
 * Shows reservations as rows under a header and lets the user create one by name. Building the
 * view calls onInit, which asks a DataAwareActivity for the reservations and registers for the
 * result; the create button sends a creation request whose result also carries a reservation list.
 * Both results go through processReservations, which rebuilds the rows under a fresh header. While
 * a creation request runs a progress view replaces the scroller, and its finish or error path
 * swaps them back. Each id is cleared once its result or a non-connectivity error arrives, is kept
 * in the saved state across recreation, and decides which registrations onResume and onPause make.
 */
package fr.daldafen.hektor.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.ReservationRow;
import fr.daldafen.services.utils.http.StatusCodes;

public class ProtexaFragment extends Fragment implements ServiceListener,
        Comparable<ProtexaFragment>, InitListener, View.OnClickListener {
    /**
     * Null while no creation request is outstanding; set in onClick, cleared in onFinished or
     * onError.
     */
    private String createReservationRequestId = null;
    /**
     * Null while no load is outstanding; set in onInit, cleared in onFinished or onError.
     */
    private String reservationsRequestId = null;
    private String eventExternalId;
    private static final String CREATE_RESERVATIONS_REQUEST_ID = "create_reservation_request_id";
    private static final String RESERVATIONS_REQUEST_ID = "reservation_request_id";
    private String all = "0";

    public String getEventExternalId() {
        return eventExternalId;
    }

    public void setEventExternalId(final String eventExternalId) {
        this.eventExternalId = eventExternalId;
    }

    public String getAll() {
        return all;
    }

    public void setAll(final String all) {
        this.all = all;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored ids let onResume register again for requests made before recreation.
            if (savedInstanceState.containsKey(RESERVATIONS_REQUEST_ID)) {
                reservationsRequestId = savedInstanceState.getString(RESERVATIONS_REQUEST_ID);
            }
            if (savedInstanceState.containsKey(CREATE_RESERVATIONS_REQUEST_ID)) {
                createReservationRequestId = savedInstanceState.getString(CREATE_RESERVATIONS_REQUEST_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.protexa_details, null);
        ViewGroup reservations = (ViewGroup) view.findViewById(R.id.reserves);
        // The header is added here and again on every rebuild, since processReservations clears
        // the whole group.
        addReservationHeader(reservations, view);
        View createReservation = view.findViewById(R.id.createReservation);
        createReservation.setOnClickListener(this);
        return view;
    }

    protected void addReservationHeader(ViewGroup reservations, View view) {
        // The header reuses the reservation row type, filled with the three column labels.
        ReservationRow headerRow = new ReservationRow(getActivity());
        headerRow
                .loadData(getString(R.string.protexa_number_label), getString(R.string.protexa_date_label), getString(R.string.protexa_name_label));
        headerRow.setBackgroundResource(R.color.grey_background);
        reservations.addView(headerRow);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load is requested once the view exists, so its result can find the reserves group.
        onInit();
    }

    /**
     * Null before the view exists or after it is destroyed; the adapter helpers below check for
     * that.
     */
    protected ListView getListView() {
        ListView listView = null;
        View view = getView();
        if (view != null) {
            listView = (ListView) view.findViewById(R.id.comments);
        }
        return listView;
    }

    protected ListAdapter getListAdapter() {
        ListAdapter adapter = null;
        ListView listView = getListView();
        if (listView != null) {
            adapter = listView.getAdapter();
        }
        return adapter;
    }

    protected void setListAdapter(ListAdapter adapter) {
        ListView listView = getListView();
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onInit() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            this.reservationsRequestId = dataContext.getReserves(true);
            dataContext.addForwardListener(this.reservationsRequestId, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null ids are saved too; onCreate then restores them as null.
        outState.putString(RESERVATIONS_REQUEST_ID, this.reservationsRequestId);
        outState.putString(CREATE_RESERVATIONS_REQUEST_ID, this.createReservationRequestId);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Re-registers only for requests whose ids are still pending.
        if ((this.reservationsRequestId != null) && (activity instanceof DataAwareActivity)) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            dataContext.addForwardListener(this.reservationsRequestId, this);
        }
        if ((this.createReservationRequestId != null) && (activity instanceof DataAwareActivity)) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            dataContext.addForwardListener(this.createReservationRequestId, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if ((this.reservationsRequestId != null) && (activity instanceof DataAwareActivity)) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            dataContext.removeForwardListener(this.reservationsRequestId, this);
        }
        if ((this.createReservationRequestId != null) && (activity instanceof DataAwareActivity)) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            dataContext.removeForwardListener(this.createReservationRequestId, this);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
    }

    @Override
    public void onStarted(final String requestId) {
        // Only a creation request shows the progress view; the initial load leaves the views as
        // they are.
        if (requestId.equals(this.createReservationRequestId)) {
            View view = getView();
            if (view != null) {
                View progress = view.findViewById(R.id.progress);
                View scroller = view.findViewById(R.id.scroller);
                progress.setVisibility(View.VISIBLE);
                scroller.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFinished(final String requestId, final Cursor data) {
        if (requestId.equals(this.reservationsRequestId)) {
            processReservations(data);
            // Clearing the id stops onResume and onPause from registering for a finished request.
            this.reservationsRequestId = null;
        }
        else if (requestId.equals(this.createReservationRequestId)) {
            // The creation result is also a reservation list, so it refills the rows the same way.
            processReservations(data);
            View view = getView();
            if (view != null) {
                View progress = view.findViewById(R.id.progress);
                View scroller = view.findViewById(R.id.scroller);
                progress.setVisibility(View.GONE);
                scroller.setVisibility(View.VISIBLE);
            }
            this.createReservationRequestId = null;
        }
    }

    protected void processReservations(Cursor data) {
        // A null or empty cursor leaves the existing rows on screen rather than clearing them.
        if ((data != null) && (data.moveToFirst())) {
            View view = getView();
            if (view != null) {
                ViewGroup reservations = (ViewGroup) view.findViewById(R.id.reserves);
                // Example with two reservations: after the rebuild the group holds header,
                // separator, row, separator, row, which is five children.
                reservations.removeAllViews();
                addReservationHeader(reservations, view);
                if (data.moveToFirst()) {
                    while (!data.isAfterLast()) {
                        // Add separator
                        View.inflate(getActivity(), R.layout.horizontal_separator, reservations);
                        ReservationRow current = new ReservationRow(getActivity());
                        current.loadData(data);
                        reservations.addView(current);
                        data.moveToNext();
                    }
                }
            }
        }
    }

    @Override
    public int compareTo(final ProtexaFragment another) {
        // Equal fragments give 0; otherwise order follows identity hash codes, which can also give
        // 0 for distinct fragments.
        int result = 0;
        if (!this.equals(another)) {
            int mine = System.identityHashCode(this);
            int theirs = System.identityHashCode(another);
            result = (mine < theirs) ? -1 : ((mine == theirs) ? 0 : 1);
        }
        return result;
    }

    @Override
    public void onError(final String requestId, final StatusCodes code, final String message) {
        if ((requestId != null)
                && ((requestId.equals(this.reservationsRequestId)) || (requestId
                        .equals(this.createReservationRequestId)))) {
            // For Offline or Online codes nothing changes: the progress view stays, the id is kept
            // and stays registered.
            if (StatusCodes.Offline.equals(code) || (StatusCodes.Online.equals(code))) {
                return;
            }

            View container = getView();
            if (container != null) {
                View progress = container.findViewById(R.id.progress);
                View scroller = container.findViewById(R.id.scroller);
                progress.setVisibility(View.GONE);
                scroller.setVisibility(View.VISIBLE);
            }
            // Only the id that failed is cleared; the else branch covers the creation id.
            if (requestId.equals(this.reservationsRequestId)) {
                this.reservationsRequestId = null;
            }
            else {
                this.createReservationRequestId = null;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        switch (id) {
            case R.id.createReservation:
                View view = getView();
                if (view != null) {
                    EditText reservationLabel = (EditText) view.findViewById(R.id.reservationLabel);
                    String name = reservationLabel.getText().toString();
                    // An empty label sends no request.
                    if (!StringUtils.isEmpty(name)) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof DataAwareActivity) {
                            DataAwareActivity dataContext = (DataAwareActivity) activity;
                            // The new id replaces any earlier pending creation id in this field.
                            this.createReservationRequestId = dataContext.createReservation(name);
                            dataContext.addForwardListener(this.createReservationRequestId, this);
                            // The label is cleared only after a request has been sent.
                            reservationLabel.setText("");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
