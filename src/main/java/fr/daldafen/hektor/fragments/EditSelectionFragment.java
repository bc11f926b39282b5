/*
 * Fills a wheel selector with the descriptor's values, starting on the entry equal to the
 * descriptor's current value, and reads back the single entry the wheel is on. getValue finds that
 * entry through the adapter that initInputField set on the wheel. While the values list is null, a
 * progress view shows in place of the wheel.
 */
package fr.daldafen.hektor.fragments;

import android.view.View;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.AttributeAdapter;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.utils.AttributeValue;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

public class EditSelectionFragment extends EditBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.edit_selection_dialog;
    }

    @Override
    protected void initInputField(View view) {
        final List<AttributeValue> values = this.descriptor.getValues();
        final WheelView selector = (WheelView) view.findViewById(R.id.values);
        final View valuesProgress = view.findViewById(R.id.valuesProgress);
        // A null list hides the wheel and shows the progress view, and no adapter is set on the
        // wheel.
        if (values != null) {
            final AttributeAdapter adapter = new AttributeAdapter(this.getActivity(), R.layout.wheel_row);
            adapter.setDescriptor(this.descriptor);
            final AttributeValue currentValue = this.descriptor.getSingluarCurrentValue();
            // Defaults to the first entry when no value equals the current one. For example,
            // values [A, B, C] with current value B select index 1. The loop stops at the first
            // match.
            int selectedItem = 0;
            final int length = values.size();
            for (int j = 0; j < length; j++) {
                final AttributeValue value = values.get(j);
                if (value.equals(currentValue)) {
                    selectedItem = j;
                    break;
                }
            }
            selector.setViewAdapter(adapter);
            selector.setCurrentItem(selectedItem);
            selector.setVisibleItems(5);
            selector.setVisibility(View.VISIBLE);
            valuesProgress.setVisibility(View.GONE);
        }
        else {
            selector.setVisibility(View.GONE);
            valuesProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<AttributeValue> getValue(View view) {
        final List<AttributeValue> resultValues = new ArrayList<AttributeValue>();
        final WheelView values = (WheelView) view.findViewById(R.id.values);
        final int currentItemIndex = values.getCurrentItem();
        final AttributeAdapter adapter = (AttributeAdapter) values.getViewAdapter();
        // The adapter is set only when the values list was non-null, so without it the result is
        // an empty list rather than one value.
        if (adapter != null) {
            final AttributeValue value = adapter.getValue(currentItemIndex);
            resultValues.add(value);
        }
        return resultValues;
    }

}
