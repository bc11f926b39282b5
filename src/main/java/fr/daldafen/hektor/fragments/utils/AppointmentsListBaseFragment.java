/*
 * Base for fragments that list one day's appointments. The day and an optional mark come from the
 * arguments or the saved state. Once the view exists, and again on each prevDay or nextDay, the
 * fragment tells its AppointmentsDayListListener the day. It then asks the hosting
 * DataAwareActivity for that day's appointments and registers for the result under the returned
 * request id. Subclasses supply the layout and handle the started, finished and error callbacks.
 * While paused, the fragment is detached from the current request.
 */
package fr.daldafen.hektor.fragments.utils;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.services.utils.http.StatusCodes;

import org.joda.time.DateTime;

public abstract class AppointmentsListBaseFragment extends Fragment implements ServiceListener, InitListener {
    private static final String SELECTED_DAY = "selected_day";
    private static final String SELECTED_DAY_MARK = "selected_day_mark";
    /**
     * Id of the latest day request. It stays null until onInit has run against a
     * DataAwareActivity, and that null keeps onPause and onResume from touching the listener
     * registry.
     */
    protected String appointmentsRequestId = null;
    protected AppointmentsDayListListener listener;
    protected DateTime selectedDay;
    protected String selectedDayMark;

    public AppointmentsListBaseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        if (args != null) {
            // Arguments are read first, so a saved day and mark override the ones passed in.
            if (args.containsKey(AppointmentsListFragmentContract.DATE)) {
                this.selectedDay = (DateTime) args.getSerializable(AppointmentsListFragmentContract.DATE);
            }
            if (args.containsKey(AppointmentsListFragmentContract.MARK)) {
                this.selectedDayMark = args.getString(AppointmentsListFragmentContract.MARK);
            }
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SELECTED_DAY)) {
                this.selectedDay = (DateTime) savedInstanceState.getSerializable(SELECTED_DAY);
            }
            if (savedInstanceState.containsKey(SELECTED_DAY_MARK)) {
                this.selectedDayMark = savedInstanceState.getString(SELECTED_DAY_MARK);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are written even when null, so a restore reads them back as null instead of
        // falling back to the arguments.
        outState.putSerializable(SELECTED_DAY, this.selectedDay);

        outState.putSerializable(SELECTED_DAY_MARK, this.selectedDayMark);
    }

    @Override
    public void onPause() {
        super.onPause();

        FragmentActivity contextActivity = getActivity();
        // While paused, results for the pending request are not forwarded here until onResume
        // registers the fragment again.
        if (appointmentsRequestId != null && contextActivity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) contextActivity;
            dataContext.removeForwardListener(appointmentsRequestId, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity contextActivity = getActivity();
        if (appointmentsRequestId != null && contextActivity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) contextActivity;
            dataContext.addForwardListener(appointmentsRequestId, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(getLayoutId(), container, false);

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no day from the arguments or the saved state, nothing is requested, and prevDay and
        // nextDay stay no-ops as well.
        if (selectedDay != null) {
            processDate();
        }
    }

    public AppointmentsDayListListener getListener() {
        return listener;
    }

    public void setListener(AppointmentsDayListListener listener) {
        this.listener = listener;
    }

    /**
     * Joda's minusDays and plusDays cross month and year boundaries, so onInit receives a valid
     * calendar day.
     */
    public void prevDay() {
        if (selectedDay != null) {
            selectedDay = selectedDay.minusDays(1);

            processDate();
        }
    }

    public void nextDay() {
        if (selectedDay != null) {
            selectedDay = selectedDay.plusDays(1);

            processDate();
        }
    }

    /**
     * The listener hears about the new day, with null params, before the data request is issued.
     */
    private void processDate() {
        if (getListener() != null) {
            getListener().onDaySelected(selectedDay, null);
        }

        onInit();
    }

    @Override
    public void onInit() {
        // Expects selectedDay to be set. getMonthOfYear is 1-based (1 to 12) and is passed along
        // unchanged. The returned id replaces any earlier one, so onPause and onResume act only on
        // the newest request.
        FragmentActivity contextActivity = getActivity();
        if (contextActivity instanceof DataAwareActivity) {
            DataAwareActivity dataContext = (DataAwareActivity) contextActivity;
            int year = selectedDay.getYear();
            int month = selectedDay.getMonthOfYear();
            int day = selectedDay.getDayOfMonth();
            appointmentsRequestId = dataContext.getAppointmentsByDay(year, month, day, true);
            dataContext.addForwardListener(appointmentsRequestId, this);
        }
    }

    protected abstract int getLayoutId();

    @Override
    public abstract void onError(String requestId, StatusCodes code, String message);

    @Override
    public abstract void onFinished(String requestId, Cursor data);

    @Override
    public abstract void onStarted(String requestId);
}
