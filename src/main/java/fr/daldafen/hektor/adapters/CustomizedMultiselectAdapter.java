/*
 * Lists AttributeValue items as rows that can be checked, keeping the checked values in the
 * adapter so a multi-select spinner can read them back. getView tags each row with its item. For
 * CheckBox rows it attaches one shared listener that adds or removes the tagged value as the box
 * toggles, then sets the box state from the set. This way a recycled row shows its new item's
 * state. Other rows get the color selector instead. Labels come from the formatter when set,
 * otherwise from the value's name.
 */
package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.AttributeValueFormatter;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class CustomizedMultiselectAdapter extends CustomizedArrayAdapter<AttributeValue> {

    private AttributeValueFormatter formatter;

    /**
     * A skip-list set orders and matches elements by their natural ordering rather than by
     * hashing. Values that compare equal therefore count as one selection.
     */
    private Set<AttributeValue> selectedValues = new ConcurrentSkipListSet<AttributeValue>();

    /**
     * One listener instance serves every row. It tells rows apart only by the AttributeValue
     * stored in the view's tag, and ignores views with no such tag.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton view, final boolean isChecked) {
            Object tag = view.getTag();
            if ((null != tag) && (tag instanceof AttributeValue)) {
                // Get the attribute value bound to the checked view
                AttributeValue attributeValue = (AttributeValue) tag;
                if (isChecked) {
                    // Add it to selected values so that it can be used by multiselect spinner
                    getSelectedValues().add(attributeValue);
                } else {
                    // Remove it from selected values so that it can be used by multiselect spinner
                    getSelectedValues().remove(attributeValue);
                }
            }

        }
    };

    public CustomizedMultiselectAdapter(final Context context, final int textViewResourceId, final List<AttributeValue> objects) {
        super(context, textViewResourceId, objects);
    }

    public CustomizedMultiselectAdapter(final Context context, final int textViewResourceId, final AttributeValue[] objects) {
        super(context, textViewResourceId, objects);
    }

    public CustomizedMultiselectAdapter(final Context context, final int resource, final int textViewResourceId,
            final AttributeValue[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public CustomizedMultiselectAdapter(final Context context, final int resource, final int textViewResourceId,
            final List<AttributeValue> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public CustomizedMultiselectAdapter(final Context context, final int resource, final int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public CustomizedMultiselectAdapter(final Context context, final int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public AttributeValueFormatter getFormatter() {
        return formatter;
    }

    public void setFormatter(final AttributeValueFormatter formatter) {
        this.formatter = formatter;
    }

    public Set<AttributeValue> getSelectedValues() {
        return selectedValues;
    }

    /**
     * Copies into the existing set rather than replacing it, so a set obtained earlier from
     * getSelectedValues keeps reflecting the selection. The argument must not be null.
     */
    public void setSelectedValues(final Set<AttributeValue> selectedValues) {
        this.selectedValues.clear();
        this.selectedValues.addAll(selectedValues);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View result = super.getView(position, convertView, parent);

        CustomizationUtils.setDynamicStyles(result);
        // Bind the item to the view so that the checked listener can find it
        AttributeValue item = getItem(position);
        // The tag is set before the listener and the checked state. A recycled CheckBox would
        // otherwise still carry its previous item when setChecked below fires the listener.
        result.setTag(item);
        if (result instanceof CheckBox) {
            CheckBox checkbox = (CheckBox) result;
            // The listener is attached before setChecked, so setChecked may call it. Because the
            // new state matches the set, the add or remove it triggers changes nothing.
            checkbox.setOnCheckedChangeListener(checkedListener);
            if (selectedValues.contains(item)) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }
        } else {
            ColorStateList currentColor = CustomizationUtils.getCurrentColor();
            CustomizationUtils.addLightenNonTransperantBackgroundSelectorColor(result, currentColor);
        }
        return result;
    }

    @Override
    protected String formatItemValue(AttributeValue item) {
        // Same label rule as the wheel adapter: the formatter's name wins over the raw value name.
        String label = item.getName();
        if (null != formatter) {
            label = formatter.formatName(item);
        }
        return label;
    }
}
