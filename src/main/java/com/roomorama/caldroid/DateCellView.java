/*
 * A calendar cell that inflates the date_cell layout into itself on every constructor path and
 * forwards text and text color to the calendar_cell label inside it.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DateCellView extends RelativeLayout {

	public DateCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();

	}
	
	public DateCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public DateCellView(Context context) {
		super(context);
		
		init();
	}

	public void init() {
		View.inflate(getContext(), R.layout.date_cell, this);
	}
	
	public void setTextColor(int color) {
		// The label is looked up on each call; this assumes the inflated layout contains it.
		TextView label = (TextView) findViewById(R.id.calendar_cell);
		label.setTextColor(color);
	}
	
	public void setText(String text) {
		TextView label = (TextView) findViewById(R.id.calendar_cell);
		label.setText(text);
	}
	
}
