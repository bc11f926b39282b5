/*
 * Feeds a wheel widget with the values of one AttributeDescriptor. The count, the display text and
 * the value at each position are read from the descriptor's value list on every call, and no copy
 * is kept. Labels come from the descriptor's formatter when it has one, otherwise from the value's
 * name, and are parsed as HTML. A missing descriptor or value list reads as an empty wheel.
 */
package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.text.Html;

import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.AttributeValueFormatter;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class AttributeAdapter extends AbstractWheelTextAdapter {

	private AttributeDescriptor descriptor;

	public AttributeAdapter(Context context) {
		super(context);
	}

	public AttributeAdapter(Context context, int itemResource) {
		super(context, itemResource);
	}

	public AttributeAdapter(Context context,
			int itemResource, int itemTextResource) {
		super(context, itemResource, itemTextResource);
	}

	@Override
	public int getItemsCount() {
		int result = 0;
		if (null != descriptor) {
			final List<AttributeValue> values = descriptor.getValues();
			// A descriptor whose value list is null counts as zero items, the same as having no
			// descriptor.
			result = null == values ? 0 : values.size();
		}
		return result;
	}

	@Override
	protected CharSequence getItemText(int index) {
		CharSequence result = null;
		if (null != descriptor) {
			final List<AttributeValue> values = descriptor.getValues();
			if (null != values) {
				final AttributeValueFormatter formatter = descriptor.getFormatter();
				// The index is not range-checked here, so callers must stay below getItemsCount().
				final AttributeValue attributeValue = values.get(index);
				String label = attributeValue.getName();
				if (null != formatter) {
					label = formatter.formatName(attributeValue);
				}
				result = Html.fromHtml(label);
			}
		}
		return result;
	}

	public AttributeValue getValue(int index) {
		AttributeValue result = null;
		if (null != descriptor) {
			final List<AttributeValue> values = descriptor.getValues();
			// An index outside 0..size-1 returns null instead of throwing. For example, index 3 on
			// a three-value list gives null.
			if (null != values && -1 < index && values.size() > index) {
				result = values.get(index);
			}
		}
		return result;
	}

	public AttributeDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * The adapter keeps no cache, so the next count or text request uses the new descriptor.
	 */
	public void setDescriptor(AttributeDescriptor descriptor) {
		this.descriptor = descriptor;
	}

}
