/*
 * Lets the user pick several values from the descriptor's choices in a list. If the choices are
 * not loaded yet, a progress view is shown instead and no adapter is set. getValue returns the
 * adapter's selection, or the current values when there is no adapter.
 */
package fr.daldafen.hektor.fragments;

import android.view.View;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.CustomizedMultiselectAdapter;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.utils.AttributeValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditMultiSelectionFragment extends EditBaseFragment {


	@Override
	protected int getLayoutId() {
		return R.layout.edit_multiselection_dialog;
	}

	@Override
	protected void initInputField(View view) {
		// A null list means the choices are not available yet, so only the progress view is shown.
		List<AttributeValue> values = descriptor.getValues();
		
		ListView selector = (ListView) view.findViewById(R.id.values);
		View valuesProgress = view.findViewById(R.id.valuesProgress);
		if (values != null) {
			List<AttributeValue> currentValue = descriptor.getCurrentValue();
			CustomizedMultiselectAdapter adapter = new CustomizedMultiselectAdapter(getActivity(), R.layout.multiselect_row, values);
			adapter.setFormatter(descriptor.getFormatter());
			// The current values are copied into a set for preselection, and duplicates collapse.
			// A null current value gives an empty selection.
			Set<AttributeValue> valueSet = new HashSet<AttributeValue>();
			if (currentValue != null) {
				valueSet.addAll(currentValue);
			}
			adapter.setSelectedValues(valueSet);
			selector.setAdapter(adapter);
			selector.setVisibility(View.VISIBLE);
			valuesProgress.setVisibility(View.GONE);
		} else {
			selector.setVisibility(View.GONE);
			valuesProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected List<AttributeValue> getValue(View view) {
		List<AttributeValue> resultValues = new ArrayList<AttributeValue>();
		ListView values = (ListView) view.findViewById(R.id.values);
		// The adapter is only set in initInputField when the choices were non-null; without it the
		// current value is kept.
		CustomizedMultiselectAdapter adapter = (CustomizedMultiselectAdapter) values.getAdapter();
		if (adapter == null) {
			List<AttributeValue> currentValue = descriptor.getCurrentValue();
			if (currentValue != null) {
				resultValues.addAll(currentValue);
			}
			return resultValues;
		}
		Set<AttributeValue> selectedValues = adapter.getSelectedValues();
		
		// The result follows the set's iteration order, not the order of the choices in the list.
		resultValues.addAll(selectedValues);
		return resultValues;
	}

}
