package com.roomorama.caldroid;

import android.view.View;
import android.widget.AdapterView;

import java.util.Date;

/**
 * Receives date selections and month changes from the calendar; implementers must handle both
 * callbacks.
 */
public interface CaldroidListener {

	/**
	 * Callback method to be invoked when a date is selected
	 * 
	 * @param date
	 * 	Date selected
	 * @param view
	 *  View of selected cell
	 * @param parent
	 *  An instance of AdapterView.
	 */
	public void onSelectDate(Date date, View view, AdapterView<?> parent);
	
	
	/**
	 * Callback method to be invoked when the month is change
	 * 
	 * @param month
	 * 			New month being apply
	 * @param year
	 * 			New year being apply
	 */
	public void onChangeMonth(int month, int year);

	
}
