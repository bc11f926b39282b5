/*
 * Turns a tap in the seller search list inherited from SearchSellersFragment into an attribute
 * edit. The tapped seller becomes one AttributeValue, with its external id as key and its full
 * name as name, and it goes to the listener together with the descriptor and edit params set
 * beforehand. The soft keyboard is hidden when the fragment stops.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.utils.AttributeEditor;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.simplified.BasicSeller;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.PersonUtils;

import java.util.ArrayList;
import java.util.List;

public class SellerEditFragment extends SearchSellersFragment implements
		AttributeEditor {

	/**
	 * The descriptor and editParams are not read here; they are handed back to the listener as
	 * they were set.
	 */
	private AttributeDescriptor descriptor;
	private EditBaseFragment.Listener listener;
	private Bundle editParams;

	@Override
	public void setDescriptor(AttributeDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public void setListener(EditBaseFragment.Listener listener) {
		this.listener = listener;
	}

	public Bundle getEditParams() {
		return editParams;
	}

	public void setEditParams(Bundle editParams) {
		this.editParams = editParams;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The inherited click handling runs first, before the pick is reported.
		super.onItemClick(l, v, position, id);
		BasicSeller sel = (BasicSeller) l.getItemAtPosition(position);
		String key = sel.externalId;
		String name = PersonUtils.getFullName(sel.title, sel.firstName,
				sel.lastName);
		// The list holds only the seller that was tapped.
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		AttributeValue value = new AttributeValue();
		value.setKey(key);
		value.setName(name);
		values.add(value);
		// With no listener set, a tap does only the inherited handling.
		if (listener != null) {
			listener.onEdit(descriptor, values, editParams);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A clickable root with its own background takes taps on empty areas itself, so they do
		// not reach views underneath.
		view.setBackgroundResource(R.color.grey_background);
		view.setClickable(true);
	}

	@Override
	public AttributeDescriptor getDescriptor() {
		return descriptor;
	}

	public void cleanup() {
		View v = getView();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		cleanup();
	}
}
