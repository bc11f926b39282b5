/*
 * A compound view that edits one date and time, held in a mutable Joda value, and shows either a
 * date picker or a time picker, swapped by two buttons. Each constructor builds the views, loads
 * the value into the pickers, then clicks the date button so the date picker shows first. Setting
 * the value or the start or end bound reruns initData, which derives a default near a bound until
 * a value has been set or edited. The picker callbacks write user changes back into the value,
 * with minutes kept in five-minute steps.
 */
package com.dorlaren.wordpress;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import fr.daldafen.hektor.R;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.timepicker.TimePicker;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

/**
 * DateTimePicker
 */
public class DateTimePicker extends LinearLayout implements
		View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener
{
	private DatePicker datePicker;
	private TimePicker timePicker;
	private Button btn_setDate;
	private Button btn_setTime;
	private ViewSwitcher viewSwitcher;
	/**
	 * The edited value; null only until the first initData, which always fills it.
	 */
	private MutableDateTime dateTime = null;
	private DateTime startDateTime = null;
	private DateTime endDateTime = null;
	private boolean is24HourView = true;
	private boolean mIgnoreEvent = false;
	/**
	 * True while dateTime is a derived default, so initData recomputes it from the bounds; a user
	 * edit or setDateTime clears it, and nothing sets it back.
	 */
	private boolean defaultDateTimeUsed = true;
	/**
	 * Minute step of the time picker, whose minute spinner holds the index minute / 5 rather than
	 * the minute itself.
	 */
	private static final int TIME_PICKER_INTERVAL = 5;
	
	public DateTimePicker(Context context) 
	{
		super(context);
		
		initLayout();
		initData();
		// The click runs onClick, which shows the switcher's second child, the date picker, and
		// disables this button.
		btn_setDate.performClick();
	}
	
	public DateTimePicker(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		initLayout();
		initData();
		btn_setDate.performClick();
	}
	
	@TargetApi(11)
	public DateTimePicker(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		initLayout();
		initData();
		btn_setDate.performClick();
	}
	
	public void setDateTime(DateTime dateTime)
	{
		this.dateTime = dateTime.toMutableDateTime();
		// an explicitly given value must not be replaced by the default one
		defaultDateTimeUsed = false;
		initData();
	}
	
	public DateTime getDateTime()
	{
		// Returns an immutable copy, so callers cannot change the edited value through it.
		return dateTime.toDateTime();
	}
	
	public DateTime getStartDateTime() 
	{
		return startDateTime;
	}
	
	public void setStartDateTime(DateTime startDateTime) 
	{
		this.startDateTime = startDateTime;
		initData();
	}
	
	public DateTime getEndDateTime() 
	{
		return endDateTime;
	}
	
	public void setEndDateTime(DateTime endDateTime) 
	{
		this.endDateTime = endDateTime;
		initData();
	}
	
	protected void initData()
	{
		// Example: with a start of 14:00 and no explicit value the default becomes 14:10; with
		// only an end of 14:00 it becomes 13:50.
		if (dateTime == null || defaultDateTimeUsed) 
		{
			if (this.startDateTime != null)
			{
				dateTime = new MutableDateTime(this.startDateTime);
				dateTime.addMinutes(10);
			}
			else if (this.endDateTime != null)
			{
				dateTime = new MutableDateTime(this.endDateTime);
				dateTime.addMinutes(-10);
			}
			else
			{
				dateTime = new MutableDateTime();
			}
		}
		
		final DateTime current = dateTime.toDateTime();
		
		// to be sure it's the later one to finish the initialization
		timePicker.setOnTimeChangedListener(null);
		
		// With the listener detached, any callback fired by these setters cannot reach
		// onTimeChanged, which would overwrite the minutes with the rounded step and clear
		// defaultDateTimeUsed.
		timePicker.setIs24HourView(is24HourView);
		timePicker.setCurrentHour(current.getHourOfDay());
		// Passes the step index: 14:43 gives 8, shown as "40", while dateTime keeps 43 until the
		// user moves a spinner.
		timePicker.setCurrentMinute(current.getMinuteOfHour() / TIME_PICKER_INTERVAL);
		
		timePicker.setOnTimeChangedListener(this);
		
		// DatePicker months count from 0, so March (3 in Joda) is passed as 2; this call also
		// attaches this view as the date listener.
		datePicker.init(current.getYear(), current.getMonthOfYear() - 1,
				current.getDayOfMonth(), this);
	}
	
	@TargetApi(11)
	protected void initLayout()
	{
		// Matches the parent in both directions; applied to this view and to the button row.
		LinearLayout.LayoutParams linear_match_wrap = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
	    LinearLayout.LayoutParams linear_wrap_wrap = new LinearLayout.LayoutParams(
	    		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    
	    FrameLayout.LayoutParams frame_match_wrap = new FrameLayout.LayoutParams(
	    		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    
	    // Zero width with weight 1, so the two buttons split the row equally.
	    LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(
	    		0, LayoutParams.WRAP_CONTENT, 1);
	    
	    this.setLayoutParams(linear_match_wrap);
	    this.setOrientation(LinearLayout.VERTICAL);
	    this.setGravity(Gravity.CENTER);
	    
	    LinearLayout linear_child = new LinearLayout(getContext());
	    linear_child.setLayoutParams(linear_wrap_wrap);
	    linear_child.setOrientation(LinearLayout.VERTICAL);
	    
	    LinearLayout linear_top = new LinearLayout(getContext());
	    linear_top.setLayoutParams(linear_match_wrap);
	    
	    ColorStateList whiteColor = getContext().getResources().getColorStateList(android.R.color.white);
	    
	    btn_setDate = new Button(getContext());
	    btn_setDate.setLayoutParams(button_params);
	    btn_setDate.setTextColor(whiteColor);
		btn_setDate.setText(R.string.set_date_label);
		btn_setDate.setId(R.id.date);
		btn_setDate.setOnClickListener(this);
		
		btn_setTime = new Button(getContext());
		btn_setTime.setLayoutParams(button_params);
		btn_setTime.setTextColor(whiteColor);
		btn_setTime.setText(R.string.set_time_label);
		btn_setTime.setId(R.id.time);
		btn_setTime.setOnClickListener(this);
		
		linear_top.addView(btn_setDate);
		linear_top.addView(btn_setTime);
		
		viewSwitcher = new ViewSwitcher(getContext());
		viewSwitcher.setLayoutParams(frame_match_wrap);
		
		final DateTime today = new DateTime();
		
		datePicker = new DatePicker(getContext());
		
		// setCalendarViewShown exists only from API 11, hence the version check; hiding the
		// calendar leaves only the spinners.
		if (11 <= Build.VERSION.SDK_INT)
			datePicker.setCalendarViewShown(false);
		
		// Starts at today; initData, run right after this method, reloads it with dateTime.
		datePicker.init(today.getYear(), today.getMonthOfYear() - 1,
				today.getDayOfMonth(), this);

		timePicker = new TimePicker(getContext());
		timePicker.setOnTimeChangedListener(this);
		
		// minute spinner shows steps of TIME_PICKER_INTERVAL minutes
		NumberPicker mMinuteSpinner = (NumberPicker) timePicker.findViewById(R.id.minute);
		mMinuteSpinner.setMinValue(0);
		// Twelve indexes, 0 to 11, one per five-minute step of an hour.
		mMinuteSpinner.setMaxValue(11);
		List<String> displayedValues = new ArrayList<String>();
		// Builds the twelve labels "00", "05" up to "55", one per index.
		for (int i=0; i<60; i+=TIME_PICKER_INTERVAL) 
		{
			displayedValues.add(String.format("%02d", i));
		}
		mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
		
		// The time picker is child 0 and the date picker child 1, which onClick relies on for
		// showNext and showPrevious.
		viewSwitcher.addView(timePicker);
		viewSwitcher.addView(datePicker);
		
		LinearLayout linear_bottom = new LinearLayout(getContext());
		LinearLayout.LayoutParams linear_bottom_params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Converts 5 dp to pixels for the current screen density.
		linear_bottom_params.topMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
		linear_bottom.setLayoutParams(linear_bottom_params);
		
		linear_child.addView(linear_top);
		linear_child.addView(viewSwitcher);
		linear_child.addView(linear_bottom);
		
		this.setBackgroundResource(R.drawable.datetime_picker_background);
		this.addView(linear_child);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		// Disabling the clicked button keeps the switcher alternating, since a second showNext
		// would wrap back to the time picker.
		case R.id.date:
			btn_setTime.setEnabled(true);
			btn_setDate.setEnabled(false);
			viewSwitcher.showNext();
			break;
		case R.id.time:
			btn_setTime.setEnabled(false);
			btn_setDate.setEnabled(true);
			viewSwitcher.showPrevious();
			break;
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) 
	{
		// Ignores callbacks that repeat the stored date, comparing the 0-based picker month with
		// Joda's month minus 1.
		if ( year != dateTime.getYear() 
				|| monthOfYear != dateTime.getMonthOfYear() - 1
				|| dayOfMonth != dateTime.getDayOfMonth()) 
		{
			boolean validTime = true;
			if (validTime) 
			{
				// Changes only the date part; hour and minute stay as they were.
				dateTime.setDate(year, monthOfYear + 1, dayOfMonth);
				defaultDateTimeUsed = false;
			} 
			else
			{
				setDateTime(dateTime.toDateTime());
			}
		}		
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) 
	{
		// Converts the index back to minutes before comparing: index 8 means 40.
		if ((dateTime.getHourOfDay() != hourOfDay) 
				|| (dateTime.getMinuteOfHour() != minute * TIME_PICKER_INTERVAL))
		{
			boolean validTime = true;
			if (validTime) 
			{
				dateTime.setHourOfDay(hourOfDay);
				dateTime.setMinuteOfHour(minute * TIME_PICKER_INTERVAL);
				// A user edit makes this the explicit value, so later bound changes no longer
				// replace it.
				defaultDateTimeUsed = false;
				if (mIgnoreEvent) 
				{
				} 
			} 
			else 
			{
				setDateTime(dateTime.toDateTime());
			}
		}
		
	}

}
