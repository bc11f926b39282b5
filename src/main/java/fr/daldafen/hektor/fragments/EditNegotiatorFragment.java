/*
 * Picks a negotiator from an autocomplete field whose suggestions come from NegotiatorsAdapter.
 * Only a picked dropdown entry sets the user field; typed text alone is never read. getValue
 * builds the result from that user, whose identity survives recreation as a Parcelable under
 * USER_KEY. The current name is shown only as a hint, and cleanup hides the soft keyboard.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.NegotiatorsAdapter;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.PersonUtils;

import java.util.ArrayList;
import java.util.List;

public class EditNegotiatorFragment extends EditBaseFragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	
	private static final String USER_KEY = "user";
	/**
	 * Set only by the adapter-view callbacks and by the restore in onCreate; it is null until a
	 * pick is made.
	 */
	private User user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(USER_KEY)) {
				user = savedInstanceState.getParcelable(USER_KEY);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(USER_KEY, user);
	}
	
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.edit_autocomplete_dialog;
	}

	@Override
	protected void initInputField(View view) {
		EditText input = (EditText) view.findViewById(R.id.value);
		AttributeValue currentValue = descriptor.getSingluarCurrentValue();
		if (currentValue != null) {
			String text = currentValue.getName();
			// The current name is a hint rather than text, so the field starts empty and the
			// previous value is not re-selected; without a new pick the user field stays as it
			// was.
			input.setHint(text);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AutoCompleteTextView autoCompView = (AutoCompleteTextView) view.findViewById(R.id.value);
		// The adapter and listeners are attached here rather than in initInputField; both
		// listeners are this fragment.
		autoCompView.setAdapter(new NegotiatorsAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line));
		autoCompView.setOnItemSelectedListener(this);
		autoCompView.setOnItemClickListener(this);
	}

	@Override
	protected List<AttributeValue> getValue(View view) {
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		AttributeValue result = new AttributeValue();
		// Without a picked user the result still goes into the list, with key and name never set,
		// so one entry is returned either way.
		if (user != null) {
			result.setKey(user.getExternalId());
			result.setName(PersonUtils.getFullName(user));
		}
		values.add(result);
		return values;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		View view = getView();
		if (view != null) {
			View v = view.findViewById(R.id.value);
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked item is cast to User, so the adapter must hold User objects.
		user = (User) parent.getItemAtPosition(position);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Follows selection changes in the dropdown as well, with the same cast.
		user = (User) parent.getItemAtPosition(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Clearing here means getValue returns the empty entry until another item is picked.
		user = null;
	}

}
