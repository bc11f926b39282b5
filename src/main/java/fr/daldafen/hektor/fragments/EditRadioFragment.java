/*
 * Edits a yes/no attribute as a checkbox labelled with the descriptor's label. The stored name is
 * read case-insensitively, and getValue writes back one of two fixed strings.
 */
package fr.daldafen.hektor.fragments;

import android.view.View;
import android.widget.CheckBox;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.ArrayList;
import java.util.List;

public class EditRadioFragment extends EditBaseFragment {
	
	/**
	 * Both key and name of the result hold one of these two constants.
	 */
	private static final String TRUE = "OUI";
	private static final String FALSE = "NON";

	@Override
	protected int getLayoutId() {
		return R.layout.edit_radio_dialog;
	}

	@Override
	protected void initInputField(View view) {
		CheckBox input = (CheckBox) view.findViewById(R.id.value);
		String label = descriptor.getLabel();
		AttributeValue currentValue = descriptor.getSingluarCurrentValue();
		if (currentValue != null) {
			String name = currentValue.getName();
			// Case-insensitive: "oui" also checks the box. Any other name, or a null current
			// value, leaves it unchecked.
			if (TRUE.equalsIgnoreCase(name)) {
				input.setChecked(true);
			}
		}
		// The descriptor's label is used as the checkbox text rather than a separate title.
		ViewsUtils.setText(input, label);
	}

	@Override
	protected List<AttributeValue> getValue(View view) {
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		AttributeValue result = new AttributeValue();
		CheckBox input = (CheckBox) view.findViewById(R.id.value);
		String value;
		// An unchecked box always gives FALSE, so a value that was missing before is saved as
		// FALSE.
		if (input.isChecked()) {
			value = TRUE;
		} else {
			value = FALSE;
		}
		result.setKey(value);
		result.setName(value);
		values.add(result);
		return values;
	}

}
