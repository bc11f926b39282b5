/*
 * Stand-in for SimonVT's TimePicker backport (net.simonvt.timepicker), written from the app's calls
 * (com/dorlaren/wordpress/DateTimePicker): an hour spinner and a minute spinner, both framework
 * NumberPickers. The minute spinner has the id "minute" of the app's resources, which the app looks
 * up to change its range; the listener then hears the spinner's value as the minute.
 */
package net.simonvt.timepicker;

import android.content.Context;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;

import net.simonvt.numberpicker.NumberPicker;

public class TimePicker extends LinearLayout {

	public interface OnTimeChangedListener {
		void onTimeChanged(TimePicker view, int hourOfDay, int minute);
	}

	private final NumberPicker hourSpinner;
	private final NumberPicker minuteSpinner;
	private OnTimeChangedListener listener;

	public TimePicker(Context context) {
		super(context);
		hourSpinner = new NumberPicker(context);
		hourSpinner.setMinValue(0);
		hourSpinner.setMaxValue(23);
		minuteSpinner = new NumberPicker(context);
		minuteSpinner.setId(getResources().getIdentifier("minute", "id", context.getPackageName()));
		minuteSpinner.setMinValue(0);
		minuteSpinner.setMaxValue(59);
		minuteSpinner.setFormatter(new android.widget.NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		android.widget.NumberPicker.OnValueChangeListener changed = new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				notifyTimeChanged();
			}
		};
		hourSpinner.setOnValueChangedListener(changed);
		minuteSpinner.setOnValueChangedListener(changed);
		addView(hourSpinner);
		addView(minuteSpinner);
	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener) {
		this.listener = listener;
	}

	/** In 12-hour view the hours 0-23 are shown as 12 AM to 11 PM. */
	public void setIs24HourView(Boolean is24HourView) {
		String[] labels = null;
		if (!is24HourView) {
			String[] amPm = new DateFormatSymbols().getAmPmStrings();
			labels = new String[24];
			for (int hour = 0; hour < 24; hour++) {
				labels[hour] = (hour % 12 == 0 ? 12 : hour % 12) + " " + amPm[hour / 12];
			}
		}
		hourSpinner.setDisplayedValues(labels);
	}

	public void setCurrentHour(Integer currentHour) {
		if (currentHour != hourSpinner.getValue()) {
			hourSpinner.setValue(currentHour);
			notifyTimeChanged();
		}
	}

	public void setCurrentMinute(Integer currentMinute) {
		if (currentMinute != minuteSpinner.getValue()) {
			minuteSpinner.setValue(currentMinute);
			notifyTimeChanged();
		}
	}

	private void notifyTimeChanged() {
		if (listener != null) {
			listener.onTimeChanged(this, hourSpinner.getValue(), minuteSpinner.getValue());
		}
	}
}
