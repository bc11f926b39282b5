/*
 * Edits one text value in a single-line field. When the descriptor type is Number it switches the
 * keyboard to digits and normalises the result to an integer string. The field is prefilled from
 * the current value, and cleanup hides the soft keyboard.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.ValueTypes;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.ArrayList;
import java.util.List;

public class EditInputFragment extends EditBaseFragment {
	
	@Override
	protected int getLayoutId() {
		return R.layout.edit_input_dialog;
	}

	@Override
	protected void initInputField(View view) {
		EditText input = (EditText) view.findViewById(R.id.value);
		ValueTypes type = descriptor.getType();
		// Other types keep whatever input type the layout declares.
		if (ValueTypes.Number.equals(type)) {
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		AttributeValue currentValue = descriptor.getSingluarCurrentValue();
		if (currentValue != null) {
			String text = currentValue.getName();
			ViewsUtils.setText(input, text);
		}
	}

	@Override
	protected List<AttributeValue> getValue(View view) {
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		AttributeValue result = new AttributeValue();
		EditText input = (EditText) view.findViewById(R.id.value);
		Editable text = input.getText();
		String value = text.toString();
		ValueTypes type = descriptor.getType();
		// Normalises numbers: "007" gives "7", while "", "abc" or a value outside the int range
		// gives "0". A leading minus, as in "-5", would parse, though the digit keyboard without
		// the signed flag offers no minus key.
		if (ValueTypes.Number.equals(type)) {
			int num = 0;
			try {
				num = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// do nothing, result will be 0
				num = 0;
			}
			value = Integer.toString(num);
		}
		// Key and name are the same string.
		result.setKey(value);
		result.setName(value);
		values.add(result);
		return values;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		View view = getView();
		// The view is null once destroyed; the field's window token is used to close the keyboard.
		if (view != null) {
			View v = view.findViewById(R.id.value);
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

}
