/*
 * Stand-in for android-wheel's AbstractWheelTextAdapter (kankan.wheel.widget.adapters), written
 * from the app's calls (adapters/AttributeAdapter, fragments/EditSelectionFragment): a subclass
 * gives the item count and each item's text, and this class makes each row view for WheelView.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	private final Context context;
	/** Row layout; 0 gives a plain TextView. */
	private final int itemResource;
	/** TextView id inside the row; 0 when the row itself is the TextView. */
	private final int itemTextResource;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, 0, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * A new row showing the text of the item at index.
	 */
	public View getItem(int index, ViewGroup parent) {
		View row;
		TextView text;
		if (itemResource == 0) {
			text = new TextView(context);
			row = text;
		} else {
			row = LayoutInflater.from(context).inflate(itemResource, parent, false);
			text = (TextView) (itemTextResource == 0 ? row : row.findViewById(itemTextResource));
		}
		text.setText(getItemText(index));
		return row;
	}
}
