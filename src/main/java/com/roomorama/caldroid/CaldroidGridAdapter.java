package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Dates of one month for a 7-column grid, in whole weeks from Monday to Sunday: the month's days
 * plus the days of the neighbouring months that complete its first and last weeks. Each item is a
 * {@link DateTime} at midnight of its day, and each cell a {@link SquareTextView}.
 */
public class CaldroidGridAdapter extends BaseAdapter {

	private static final int SIX_WEEKS = 42;

	private Context context;

	private int month;

	private ArrayList<DateTime> disableDates;

	private Map<DateTime, Integer> selectedDates;

	private DateTime minDateTime;

	private DateTime maxDateTime;

	/**
	 * Dates shown, in grid order.
	 */
	ArrayList<DateTime> datetimeList = new ArrayList<DateTime>();

	/**
	 * @param month
	 * 			Month of year, 1 to 12
	 * @param disableDates
	 * 			Dates that cannot be tapped, may be null
	 * @param selectedDates
	 * 			Dates shown as selected (the keys), may be null
	 * @param minDateTime
	 * 			Dates before this day cannot be tapped, may be null
	 * @param maxDateTime
	 * 			Dates after this day cannot be tapped, may be null
	 */
	public CaldroidGridAdapter(Context context, int month, int year, ArrayList<DateTime> disableDates,
			Map<DateTime, Integer> selectedDates, DateTime minDateTime, DateTime maxDateTime) {
		this.context = context;
		this.month = month;
		this.disableDates = disableDates;
		this.selectedDates = selectedDates;
		this.minDateTime = minDateTime;
		this.maxDateTime = maxDateTime;

		DateTime firstOfMonth = new DateTime(year, month, 1, 0, 0);
		DateTime firstOfNextMonth = firstOfMonth.plusMonths(1);
		DateTime day = firstOfMonth.minusDays(firstOfMonth.getDayOfWeek() - DateTimeConstants.MONDAY);
		while (day.isBefore(firstOfNextMonth) || day.getDayOfWeek() != DateTimeConstants.MONDAY) {
			datetimeList.add(day);
			day = day.plusDays(1);
		}
	}

	/**
	 * Adds the following days until the grid holds six weeks, so every month takes the same height.
	 */
	void fillSixWeeks() {
		DateTime day = datetimeList.get(datetimeList.size() - 1).plusDays(1);
		while (datetimeList.size() < SIX_WEEKS) {
			datetimeList.add(day);
			day = day.plusDays(1);
		}
	}

	/**
	 * @return Midnight of the current day
	 */
	protected DateTime getToday() {
		return new DateTime().withTimeAtStartOfDay();
	}

	@Override
	public int getCount() {
		return datetimeList.size();
	}

	/**
	 * @return The {@link DateTime} of the cell
	 */
	@Override
	public Object getItem(int position) {
		return datetimeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * A date is disabled when it is in the disabled dates or outside the min and max days.
	 */
	@Override
	public boolean isEnabled(int position) {
		DateTime date = datetimeList.get(position);
		boolean disabled = (disableDates != null && disableDates.contains(date))
				|| (minDateTime != null && date.isBefore(minDateTime.withTimeAtStartOfDay()))
				|| (maxDateTime != null && date.isAfter(maxDateTime));
		return !disabled;
	}

	/**
	 * The cell shows the day of month; days of the neighbouring months are faded, disabled dates
	 * are in the disabled state, selected dates in the selected state and today is in bold.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SquareTextView cell;
		if (convertView instanceof SquareTextView) {
			cell = (SquareTextView) convertView;
		} else {
			cell = new SquareTextView(context);
		}

		DateTime date = datetimeList.get(position);
		cell.setText(Integer.toString(date.getDayOfMonth()));
		cell.setAlpha(date.getMonthOfYear() == month ? 1f : 0.4f);

		TextView label = (TextView) cell.findViewById(R.id.calendar_tv);
		label.setEnabled(isEnabled(position));
		label.setSelected(selectedDates != null && selectedDates.containsKey(date));
		label.setTypeface(null, date.equals(getToday()) ? Typeface.BOLD : Typeface.NORMAL);

		return cell;
	}

}
