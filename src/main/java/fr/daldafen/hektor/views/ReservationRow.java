/*
 * Shows one reservation as a row with number, date and name, read either from the current row of a
 * Cursor or from three strings.
 */
package fr.daldafen.hektor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.daldafen.hektor.R;

public class ReservationRow extends LinearLayout {

	@SuppressLint("NewApi")
	public ReservationRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public ReservationRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public ReservationRow(Context context) {
		super(context);
		
		init();
	}
	
	protected void init() {
		View.inflate(getContext(), R.layout.reservation_row, this);
	}

	/**
	 * Reads the row the cursor is on and does not move it. A null or after-last cursor leaves the
	 * texts as they were. A column absent from the cursor gets index -1, and its text is skipped.
	 */
	public void loadData(Cursor cursor) {
		if (cursor != null && !cursor.isAfterLast()) {
			final int numberColumn = cursor.getColumnIndex("external_id");
			final int dateColumn = cursor.getColumnIndex("date");
			final int nameColumn = cursor.getColumnIndex("name");
			
			setData(cursor, numberColumn, R.id.number);
			setData(cursor, dateColumn, R.id.date);
			setData(cursor, nameColumn, R.id.name);
		}
	}
	
	/**
	 * All three views must exist in the layout, since this overload does no null check.
	 */
	public void loadData(String number, String date, String name) {

		TextView numView = (TextView) findViewById(R.id.number);
		TextView dateView = (TextView) findViewById(R.id.date);
		TextView nameView = (TextView) findViewById(R.id.name);
		
		numView.setText(number);
		dateView.setText(date);
		nameView.setText(name);
	}

	/**
	 * Skips a missing column (index -1) or a missing view; otherwise shows the column's string
	 * value.
	 */
	protected void setData(Cursor cursor, int columnIndex, int viewId) {
		if (-1 < columnIndex) {
			TextView tv = (TextView) findViewById(viewId);
			if (tv != null) {
				final String value = cursor.getString(columnIndex);
				tv.setText(value);
			}
		}
	}

}
