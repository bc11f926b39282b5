package com.roomorama.caldroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Month calendar: the weekday names above a grid of the month's dates. Arguments: "month" (1 to 12)
 * and "year" (default: the current month), "enableSwipe" (a horizontal fling moves to the next or
 * previous month, default true), "fitAllMonths" (every month takes six weeks, default true).
 * Subclasses give the grid its adapter through {@link #getNewDatesGridAdapter(int, int)}.
 */
public class CaldroidFragment extends Fragment {

	private int month;

	private int year;

	private boolean enableSwipe = true;

	private boolean fitAllMonths = true;

	protected ArrayList<DateTime> disableDates = new ArrayList<DateTime>();

	protected Map<DateTime, Integer> selectedDates = new HashMap<DateTime, Integer>();

	protected DateTime minDateTime;

	protected DateTime maxDateTime;

	/**
	 * Dates the grid shows, from the first to the last cell.
	 */
	protected ArrayList<DateTime> dateInMonthsList;

	/**
	 * Adapters of the grid; holds the adapter of the month shown.
	 */
	protected ArrayList<CaldroidGridAdapter> datePagerAdapters = new ArrayList<CaldroidGridAdapter>();

	private CaldroidListener caldroidListener;

	private GridView dateGridView;

	/**
	 * @param caldroidListener
	 * 			Receives the date taps and month changes, may be null
	 */
	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DateTime today = new DateTime();
		month = today.getMonthOfYear();
		year = today.getYear();

		Bundle args = getArguments();
		if (args != null) {
			month = args.getInt("month", month);
			year = args.getInt("year", year);
			enableSwipe = args.getBoolean("enableSwipe", enableSwipe);
			fitAllMonths = args.getBoolean("fitAllMonths", fitAllMonths);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_fragment, container, false);

		ArrayList<String> weekdays = new ArrayList<String>();
		DateTime monday = new DateTime().withDayOfWeek(DateTimeConstants.MONDAY);
		for (int day = 0; day < 7; day++) {
			weekdays.add(monday.plusDays(day).dayOfWeek().getAsShortText());
		}
		GridView weekdayGridView = (GridView) view.findViewById(R.id.calendar_weekday_gridview);
		weekdayGridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.calendar_weekday_cell, weekdays));

		dateGridView = (GridView) view.findViewById(R.id.calendar_gridview);
		dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
				if (caldroidListener != null) {
					DateTime date = (DateTime) parent.getAdapter().getItem(position);
					caldroidListener.onSelectDate(date.toDate(), cell, parent);
				}
			}
		});

		if (enableSwipe) {
			final GestureDetector swipeDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
					boolean horizontal = start != null && Math.abs(velocityX) > Math.abs(velocityY);
					if (horizontal) {
						if (velocityX < 0) {
							nextMonth();
						} else {
							prevMonth();
						}
					}
					return horizontal;
				}
			});
			dateGridView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return swipeDetector.onTouchEvent(event);
				}
			});
		}

		refreshView();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dateGridView = null;
	}

	/**
	 * @return A new adapter holding the dates of the month
	 */
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		return new CaldroidGridAdapter(getActivity(), month, year, disableDates, selectedDates, minDateTime, maxDateTime);
	}

	/**
	 * Shows the month before the current one.
	 */
	public void prevMonth() {
		showMonth(new DateTime(year, month, 1, 0, 0).minusMonths(1));
	}

	/**
	 * Shows the month after the current one.
	 */
	public void nextMonth() {
		showMonth(new DateTime(year, month, 1, 0, 0).plusMonths(1));
	}

	private void showMonth(DateTime firstOfMonth) {
		month = firstOfMonth.getMonthOfYear();
		year = firstOfMonth.getYear();
		refreshView();
	}

	/**
	 * Builds the grid of the current month and tells the listener the month shown.
	 */
	public void refreshView() {
		CaldroidGridAdapter adapter = getNewDatesGridAdapter(month, year);
		if (fitAllMonths) {
			adapter.fillSixWeeks();
		}
		dateInMonthsList = adapter.datetimeList;
		datePagerAdapters.clear();
		datePagerAdapters.add(adapter);

		if (dateGridView != null) {
			dateGridView.setAdapter(adapter);
		}

		if (caldroidListener != null) {
			caldroidListener.onChangeMonth(month, year);
		}
	}

}
