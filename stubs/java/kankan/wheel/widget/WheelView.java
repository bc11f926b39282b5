/*
 * Stand-in for android-wheel's WheelView (kankan.wheel.widget), written from the app's calls
 * (fragments/EditSelectionFragment, layout edit_selection_dialog): shows the visible number of rows
 * from its adapter with the current item in the middle; a vertical drag moves the current item one
 * row per row height dragged.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		fill();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** The index is kept within the adapter's items. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		currentItem = Math.max(0, Math.min(index, count - 1));
		fill();
	}

	private void fill() {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			boolean inRange = i >= 0 && i < count;
			// Places before the first or after the last item keep a row's height but show nothing.
			View row = adapter.getItem(inRange ? i : currentItem, this);
			row.setVisibility(inRange ? VISIBLE : INVISIBLE);
			row.setAlpha(i == currentItem ? 1f : 0.5f);
			addView(row);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			int rowHeight = getChildCount() == 0 ? 0 : getChildAt(0).getHeight();
			if (rowHeight > 0) {
				// Dragging up brings the next items to the middle.
				int steps = (int) ((lastY - event.getY()) / rowHeight);
				if (steps != 0) {
					lastY -= steps * rowHeight;
					setCurrentItem(currentItem + steps);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
