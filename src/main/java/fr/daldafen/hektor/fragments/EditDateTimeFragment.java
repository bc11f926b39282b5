/*
 * Edits a date and time with a DateTimePicker. Optional start and end bounds come from editParams
 * as epoch milliseconds. initInputField applies the bounds and then the stored value. getValue
 * formats the picked DateTime into one AttributeValue.
 */
package fr.daldafen.hektor.fragments;

import android.view.View;

import com.dorlaren.wordpress.DateTimePicker;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class EditDateTimeFragment extends EditBaseFragment {
	
	public static final String START_DATE_KEY = "start_date";
	public static final String END_DATE_KEY = "end_date";
	
	@Override
	protected int getLayoutId() {
		return R.layout.edit_datetime_dialog;
	}

	@Override
	protected void initInputField(View view) {
		DateTimePicker picker = (DateTimePicker) view.findViewById(R.id.value);
		
		// editParams may be null or carry only one bound; each key is checked on its own, and a
		// missing key leaves that side unbounded.
		if (editParams != null) {
			if (editParams.containsKey(START_DATE_KEY)) {
				long milis = editParams.getLong(START_DATE_KEY);
				// The long is read as milliseconds since the epoch, in the default time zone.
				DateTime startDateTime = new DateTime(milis);
				picker.setStartDateTime(startDateTime);
			}
			if (editParams.containsKey(END_DATE_KEY)) {
				long milis = editParams.getLong(END_DATE_KEY);
				DateTime endDateTime = new DateTime(milis);
				picker.setEndDateTime(endDateTime);
			}
		}
		// The stored value is applied after the bounds; a null or empty string leaves the picker's
		// own initial value.
		AttributeValue currentValue = descriptor.getSingluarCurrentValue();
		if (currentValue != null) {
			String dateString = currentValue.getName();
			if (dateString != null && !"".equals(dateString)) {
				DateTime dateTime = DateUtils.parseDateTime(dateString);
				picker.setDateTime(dateTime);
			}
		}
	}

	@Override
	protected List<AttributeValue> getValue(View view) {
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		AttributeValue result = new AttributeValue();
		DateTimePicker picker = (DateTimePicker) view.findViewById(R.id.value);
		DateTime dateTime = picker.getDateTime();
		// Key and name both hold the same formatted string.
		String dateString = DateUtils.formatDateTime(dateTime);
		result.setKey(dateString);
		result.setName(dateString);
		values.add(result);
		return values;
	}

}
