package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;

import java.util.ArrayList;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

/**
 * Extended Caldroid adapter to provide marked dates feature
 * 
 */
public class CalendarAdapter extends CaldroidGridAdapter {

    /**
     * Date-only comparison, so a cell matches the selected date or today whatever the time of day.
     */
    private DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();

    private DateTime selectedDate;

    private Map<DateTime, Integer> markedDates;

    /**
     * @param context
     * @param month
     * @param year
     * @param disableDates
     * @param selectedDates
     * @param minDateTime
     * @param maxDateTime
     */
    public CalendarAdapter(final Context context, final int month, final int year,
            final ArrayList<DateTime> disableDates, final Map<DateTime, Integer> selectedDates,
            final DateTime minDateTime, final DateTime maxDateTime) {

        super(context, month, year, disableDates, selectedDates, minDateTime, maxDateTime);
    }

    /**
     * Gets the selected date
     * 
     * @return Currently selected date
     */
    public DateTime getSelectedDate() {
        return selectedDate;
    }

    /**
     * Sets the selected date
     * 
     * @param selectedDate
     *            Currently selected date
     */
    public void setSelectedDate(final DateTime selectedDate) {
        this.selectedDate = selectedDate;
    }

    /**
     * Gets the map of marked dates, {@link DateTime} as key and number of appointments as value
     * 
     * @return Map of marked dates
     */
    public Map<DateTime, Integer> getMarkedDates() {
        return markedDates;
    }

    /**
     * Sets the map of marked dates, {@link DateTime} as key and number of appointments as value
     * 
     * @param markedDates
     *            Map of marked dates
     */
    public void setMarkedDates(final Map<DateTime, Integer> markedDates) {
        this.markedDates = markedDates;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Cells may be recycled, so every style below is reset on each call; otherwise a reused
        // cell would keep the previous date's highlight or counters.
        View cellView = super.getView(position, convertView, parent);
        DateTime dateTime = (DateTime) getItem(position);
        TextView textViewDate;
        View container;
        // The container is optional in the cell layout; each branch below falls back to styling
        // the TextView itself.
        container = cellView.findViewById(R.id.container);
        if (null != container) {
            // Reset the cell's background
            container.setBackgroundResource(0);
        }
        textViewDate = (TextView) cellView.findViewById(R.id.calendar_tv);
        Resources resources = cellView.getContext().getResources();
        ColorStateList tableCellForegroundColor = resources.getColorStateList(R.drawable.table_cell_text_color);
        textViewDate.setTextColor(tableCellForegroundColor);
        textViewDate.setBackgroundColor(resources.getColor(android.R.color.transparent));
        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
        if ((null != selectedDate) && (0 == comparator.compare(selectedDate, dateTime))) {
            // We are looping on the selected date
            if (null != container) {
                // Need to apply custom background
                CustomizationUtils.setCalendarSemiTransperantBackgroundColor(container, currentColor);
            } else {
                CustomizationUtils.setSemiTransperantBackgroundColor(textViewDate, currentColor);
                int whiteColor = resources.getColor(android.R.color.white);
                textViewDate.setTextColor(whiteColor);
                // The TextView is expected to have a View as its parent; its background carries
                // the selection shadow.
                View textViewContainer = (View) textViewDate.getParent();
                textViewContainer.setBackgroundResource(R.drawable.selected_date_background_shadow);
            }
        }
        else {
            // Non-selected cells get the plain background back, undoing a shadow left by a
            // recycled selected cell.
            View textViewContainer = (View) textViewDate.getParent();
            textViewContainer.setBackgroundResource(R.drawable.date_cell_background);
        }
        // Stored as a String, e.g. "3", or "0" for unmarked dates; readers of the tag must parse
        // it.
        int nbAppointments = getMarkCount(dateTime);
        // Track the markedDate value using View Tag
        cellView.setTag(Integer.toString(nbAppointments));
        // Now customise the marker cell to take into account if this is today's date,
        // selected date or marked date.
        TextView countTextView = (TextView) cellView.findViewById(R.id.count_tv);
        TextView appointmentsTextView = (TextView) cellView.findViewById(R.id.appointments_tv);
        if (0 < nbAppointments) {
            if (null != countTextView) {
                countTextView.setText(Integer.toString(nbAppointments));
                countTextView.setVisibility(View.VISIBLE);
                if (null != appointmentsTextView) {
                    appointmentsTextView.setVisibility(View.VISIBLE);
                    // Exactly one appointment takes the singular label; 2 or more take the plural
                    // one.
                    if (1 == nbAppointments) {
                        appointmentsTextView.setText(R.string.appointment_count_label);
                    }
                    else {
                        appointmentsTextView.setText(R.string.appointments_count_label);
                    }
                }
            }
            else {
                // Layouts without a count view show a coloured mark instead of the number.
                CustomizationUtils.setBackgroundMark(textViewDate, currentColor);
            }
        }
        else {
            if (null != countTextView) {
                // Cleared and hidden so a recycled cell does not show a stale count.
                countTextView.setText("");
                countTextView.setVisibility(View.GONE);
                if (null != appointmentsTextView) {
                    appointmentsTextView.setVisibility(View.GONE);
                }
            }
        }
        // Highlight today's date
        if (0 == comparator.compare(getToday(), dateTime)) {
            if (null != container) {
                CustomizationUtils.setBorder(container, currentColor);
            } else {
                CustomizationUtils.setBorder(textViewDate, currentColor);
            }
            // Today's cell triggers its own click each time it is rendered.
            cellView.performClick();
        }
        return cellView;
    }

    protected int getMarkCount(final DateTime currentDateTime) {
        int result = 0;
        // Lookup uses map key equality, not the date-only comparator, so keys must equal the
        // cell's DateTime exactly; values must be non-null because they are unboxed to int.
        if ((null != getMarkedDates()) && (markedDates.containsKey(currentDateTime))) {
            result = markedDates.get(currentDateTime);
        }
        return result;
    }
}
