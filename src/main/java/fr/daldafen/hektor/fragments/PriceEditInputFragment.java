/*
 * EditInputFragment variant for a price range. On save it reads the minimum and maximum fields and
 * sends each to the listener with its own attribute descriptor. It then writes a summary of the
 * range into the value field and lets the base class finish the save.
 */
package fr.daldafen.hektor.fragments;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PriceEditInputFragment extends EditInputFragment {

    private AttributeDescriptor minValueDescriptor;
    private AttributeDescriptor maxValueDescriptor;

    /**
     * The descriptors for "prixMin" and "prixMax" are looked up once, at construction.
     */
    public PriceEditInputFragment() {
        initDescriptors();
    }

    protected void initDescriptors() {
        minValueDescriptor = AttributeDescriptorUtils.getPropertyDescriptorByName("prixMin");
        maxValueDescriptor = AttributeDescriptorUtils.getPropertyDescriptorByName("prixMax");
    }

    /**
     * The raw field text is used unparsed as both key and name, in a one-element list.
     */
    protected List<AttributeValue> getMinValue(View view) {
        List<AttributeValue> values = new ArrayList<>();
        AttributeValue result = new AttributeValue();
        EditText input = (EditText) view.findViewById(R.id.minValue);
        Editable text = input.getText();
        String value = text.toString();
        result.setKey(value);
        result.setName(value);
        values.add(result);
        return values;
    }

    protected List<AttributeValue> getMaxValue(View view) {
        List<AttributeValue> values = new ArrayList<>();
        AttributeValue result = new AttributeValue();
        EditText input = (EditText) view.findViewById(R.id.maxValue);
        Editable text = input.getText();
        String value = text.toString();
        result.setKey(value);
        result.setName(value);
        values.add(result);
        return values;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_price_dialog;
    }

    @Override
    protected void processSave() {

        View view = getView();

        List<AttributeValue> minValue = getMinValue(view);
        List<AttributeValue> maxValue = getMaxValue(view);
        // The minimum is sent before the maximum, both with the same editParams.
        getListener().onEdit(minValueDescriptor, minValue, editParams);
        getListener().onEdit(maxValueDescriptor, maxValue, editParams);

        String minValueKey = minValue.get(0).getKey();
        String maxValueKey = maxValue.get(0).getKey();
        String rangeValue;
        // For min "100" and max "200" this gives "100 - 200"; "100" and "" give "100"; "" and
        // "200" give "200"; both empty give "".
        if (!StringUtils.isEmpty(minValueKey) && !StringUtils.isEmpty(maxValueKey)) {
            rangeValue = String.format("%s - %s", minValueKey, maxValueKey);
        } else if (!StringUtils.isEmpty(minValueKey)) {
            rangeValue = minValueKey;
        } else {
            rangeValue = maxValueKey;
        }

        // The summary is written before the base save runs.
        EditText input = (EditText) view.findViewById(R.id.value);
        input.setText(rangeValue);
        super.processSave();
    }


}
