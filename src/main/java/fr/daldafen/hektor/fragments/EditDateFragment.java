/*
 * Edits a date with a DatePicker. initInputField presets the picker from the stored date string
 * and, on API 11 and up, paints the calendar grey. getValue reads the picker back into one
 * AttributeValue holding the formatted date. Both directions convert between the picker's 0-based
 * months and Joda's 1-based months.
 */
package fr.daldafen.hektor.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.DatePicker;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class EditDateFragment extends EditBaseFragment {
	
	@Override
	protected int getLayoutId() {
		return R.layout.edit_date_dialog;
	}

	@SuppressLint("NewApi")
	@Override
	protected void initInputField(View view) {
		DatePicker picker = (DatePicker) view.findViewById(R.id.value);
		
		AttributeValue currentValue = descriptor.getSingluarCurrentValue();
		if (currentValue != null) {
			String dateString = currentValue.getName();
			// When the string is null, empty or cannot be parsed, the picker keeps its own default
			// date.
			if (dateString != null && !"".equals(dateString)) {
				DateTime dateTime = DateUtils.parseDate(dateString);
				if (dateTime != null) {
					// Joda months run 1 to 12 and DatePicker months 0 to 11, so March (3) becomes
					// 2.
					picker.init(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth(), null);
				}
			}
		}
		// The calendar-view calls are gated on the API level; the annotation keeps lint from
		// flagging them.
		if (Build.VERSION.SDK_INT >= 11) {
			CalendarView calendarView = picker.getCalendarView();
			calendarView.setBackgroundResource(R.color.grey_background);
			setTransperantBackground(calendarView);
		} else {
			picker.setCalendarViewShown(false);
		}
	}

	/**
	 * Despite its name, the method sets a grey background, not a transparent one, on every
	 * descendant, recursing depth-first into nested groups.
	 */
	protected void setTransperantBackground(ViewGroup view) {
		int childCount = view.getChildCount();
		for (int index = 0; index < childCount; index++) {
			View child = view.getChildAt(index);
			child.setBackgroundResource(R.color.grey_background);
			if (child instanceof ViewGroup) {
				setTransperantBackground((ViewGroup)child);
			}
		}
	}

	@Override
	protected List<AttributeValue> getValue(View view) {
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		AttributeValue result = new AttributeValue();
		DatePicker picker = (DatePicker) view.findViewById(R.id.value);
		int day = picker.getDayOfMonth();
		// Converts back to Joda's numbering: picker month 11 becomes 12, December.
		int month = picker.getMonth() + 1;
		int year = picker.getYear();
		// Midnight in the default time zone; key and name both carry the same formatted string.
		DateTime dateTime = new DateTime(year, month, day, 0, 0);
		String dateString = DateUtils.formatDate(dateTime);
		result.setKey(dateString);
		result.setName(dateString);
		values.add(result);
		return values;
	}

}
