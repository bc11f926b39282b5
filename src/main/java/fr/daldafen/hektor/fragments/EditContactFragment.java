/*
 * Edits a contact as three text fields: first name, last name and phone. The fields start empty,
 * and getValue turns each into an AttributeValue. cleanup hides the soft keyboard.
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

import java.util.ArrayList;
import java.util.List;

public class EditContactFragment extends EditBaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.edit_contact_dialog;
	}

	@Override
	protected void initInputField(View view) {
		
	}

	@Override
	protected List<AttributeValue> getValue(View view) {
		// Always holds three entries in the fixed order first name, last name, phone, even when
		// fields are blank.
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		AttributeValue firstName = processFieldValue((EditText) view.findViewById(R.id.firstName));
		AttributeValue lastName = processFieldValue((EditText) view.findViewById(R.id.lastName));
		AttributeValue phone = processFieldValue((EditText) view.findViewById(R.id.phone));
		values.add(firstName);
		values.add(lastName);
		values.add(phone);
		return values;
	}

	/**
	 * Used for all three fields despite the parameter name; key and name both hold the raw text,
	 * so an empty field yields two empty strings.
	 */
	protected AttributeValue processFieldValue(EditText firstName) {
		AttributeValue result = new AttributeValue();
		Editable firstNameText = firstName.getText();
		String firstNameValue = firstNameText.toString();
		result.setKey(firstNameValue);
		result.setName(firstNameValue);
		return result;
	}
	@Override
	public void cleanup() {
		super.cleanup();
		View view = getView();
		// getView() is null once the view is gone; the window token of the first-name field is
		// enough to close the keyboard for the whole window.
		if (view != null) {
			View v = view.findViewById(R.id.firstName);
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
