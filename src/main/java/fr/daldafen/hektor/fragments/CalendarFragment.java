/*
 * Shows a Caldroid calendar that marks each day having appointments, with a count per day. onInit
 * asks the hosting DataAwareActivity for appointments over the displayed dates and registers this
 * fragment as forward listener for the returned request id. onResume and onPause add and remove
 * that listener. onStarted clears the marks on every CalendarAdapter page, and onFinished counts
 * appointments per day and gives the same map to each page. refreshView runs onInit again, so each
 * redraw issues a new request.
 */
package fr.daldafen.hektor.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import fr.daldafen.hektor.adapters.CalendarAdapter;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class CalendarFragment extends CaldroidFragment implements ServiceListener, InitListener, Comparable<CalendarFragment> {


    /**
     * Id of the pending appointments request; it stays null until onInit runs, and the lifecycle
     * methods skip listener work while it is null.
     */
    protected String appointmentsRequestId = null;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomizationUtils.setDynamicStyles(view);
    }

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Pages are CalendarAdapter instances so that onStarted and onFinished can set marked
        // dates on them; the base class's date limits and selections are passed through.
        return new CalendarAdapter(getActivity(), month, year, disableDates, selectedDates, minDateTime, maxDateTime);
    }


    @Override
    public void onPause() {

        super.onPause();

        FragmentActivity activity = getActivity();
        // The listener is removed while paused, but the request id is kept so onResume can
        // register again for the same request.
        if ((appointmentsRequestId != null) && (activity instanceof DataAwareActivity)) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            dataContext.removeForwardListener(appointmentsRequestId, this);
        }


    }

    @Override
    public void onResume() {

        super.onResume();


        FragmentActivity activity = getActivity();
        if ((appointmentsRequestId != null) && (activity instanceof DataAwareActivity)) {
            DataAwareActivity dataContext = (DataAwareActivity) activity;
            dataContext.addForwardListener(appointmentsRequestId, this);
        }


    }

    @Override
    public void onStarted(String requestId) {

        // Pager adapters may be null before the calendar view is built, so nothing is cleared
        // then.
        if (datePagerAdapters != null) {

            for (CaldroidGridAdapter adapter : datePagerAdapters) {

                if (adapter instanceof CalendarAdapter) {
                    ((CalendarAdapter) adapter).setMarkedDates(null);
                    adapter.notifyDataSetChanged();
                }
            }

        }

    }

    /**
     * Linear scan using the given comparator, so two DateTimes count as equal when the comparator
     * says so even if the objects differ; returns false when any argument is null or nothing
     * matches.
     */
    protected boolean containsDate(Set<DateTime> collection, DateTime date, DateTimeComparator comparator) {

        boolean result = false;
        if (collection != null && date != null && comparator != null) {
            for (DateTime currentDate : collection) {
                if (comparator.compare(currentDate, date) == 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;

    }

    @Override
    public void onFinished(String requestId, Cursor data) {

        // Results of any other request, such as one replaced by a later onInit, are ignored.
        if ((appointmentsRequestId != null) && (appointmentsRequestId.equals(requestId))) {


            Map<DateTime, Integer> markedDates = new HashMap<DateTime, Integer>();
            // Date-only comparison ignores the time of day, so appointments at different hours of
            // one day fall on the same key.
            DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
            if (data != null && data.getCount() > 0) {

                for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
                    int startDateIndex = data.getColumnIndex("start_date");
                    // Keeps only the text before the first space of start_date, dropping any time
                    // part before parsing.
                    String startDateString = data.getString(startDateIndex).split(" ")[0];

                    DateTime startDate = DateUtils.parseDate(startDateString);

                    DateTime current = startDate;

                    Set<DateTime> keySet = markedDates.keySet();
                    // The first appointment of a day stores 1 and each later one adds 1, so three
                    // appointments on one day give 3.
                    if (containsDate(keySet, current, comparator)) {

                        Integer currentValue = markedDates.get(current);
                        markedDates.put(current, currentValue + 1);
                    } else {

                        markedDates.put(current, 1);
                    }

                }
            }


            if (datePagerAdapters != null) {

                // Every page gets the same map and is redrawn to show the counts.
                for (CaldroidGridAdapter adapter : datePagerAdapters) {
                    if (adapter instanceof CalendarAdapter) {
                        ((CalendarAdapter) adapter).setMarkedDates(markedDates);
                        adapter.notifyDataSetChanged();
                    }
                }

            }


        }
    }

    /**
     * Errors change nothing, so the pages keep the cleared marks set by onStarted.
     */
    @Override
    public void onError(String requestId, StatusCodes code, String message) {


    }

    @Override
    public void onInit() {

        FragmentActivity activity = getActivity();
        if (activity instanceof DataAwareActivity) {
            // The first and last entries of the displayed dates bound the requested period;
            // nothing is requested while that list is null or empty.
            if (dateInMonthsList != null && dateInMonthsList.size() > 0) {
                DateTime fromDate = dateInMonthsList.get(0);
                DateTime toDate = dateInMonthsList.get(dateInMonthsList.size() - 1);


                DataAwareActivity dataContext = (DataAwareActivity) activity;
                // Unregisters from the previous request so its results stop reaching this
                // fragment.
                if (appointmentsRequestId != null) {
                    dataContext.removeForwardListener(appointmentsRequestId, this);
                }


                appointmentsRequestId = dataContext.getAppointmentsByPeriod(fromDate.getYear(), fromDate.getMonthOfYear(), fromDate.getDayOfMonth(), toDate.getYear(), toDate.getMonthOfYear(), toDate.getDayOfMonth(), true);

                dataContext.addForwardListener(appointmentsRequestId, this);
            }
        }
    }

    @Override
    public int compareTo(CalendarFragment another) {
        // Returns 0 only for an equal object and -1 otherwise, so it gives no real ordering.
        int result = -1;
        if (this.equals(another)) {
            result = 0;
        }
        return result;
    }


    @Override
    public void refreshView() {

        super.refreshView();
        // Requests the appointments again for the dates now shown.
        onInit();
    }

}
