/*
 * Edits free text in a multiline field, prefilled with the current value's name. getValue returns
 * the text unchanged as a single AttributeValue, and cleanup hides the soft keyboard.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.ArrayList;
import java.util.List;

public class EditInputMultilineFragment extends EditBaseFragment {
	
	@Override
	protected int getLayoutId() {
		return R.layout.edit_input_multiline_dialog;
	}

	@Override
	protected void initInputField(View view) {
		EditText input = (EditText) view.findViewById(R.id.value);
		AttributeValue currentValue = descriptor.getSingluarCurrentValue();
		// With no current value the field keeps the layout's initial text.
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
		// Line breaks and surrounding spaces are kept; no trimming is done, and key and name are
		// identical.
		String value = text.toString();
		result.setKey(value);
		result.setName(value);
		values.add(result);
		return values;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		View view = getView();
		// Skipped when the view is already gone.
		if (view != null) {
			View v = view.findViewById(R.id.value);
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

}
