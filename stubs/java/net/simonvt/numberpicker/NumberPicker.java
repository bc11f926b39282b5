/*
 * Stand-in for SimonVT's NumberPicker backport (net.simonvt.numberpicker), written from the app's
 * calls (com/dorlaren/wordpress/DateTimePicker: setMinValue, setMaxValue, setDisplayedValues): the
 * framework's android.widget.NumberPicker, which holds those members.
 */
package net.simonvt.numberpicker;

import android.content.Context;

public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}
}
