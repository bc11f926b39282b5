/*
 * Extends the properties adapter with a check mark on each row whose external id appears in the
 * selected-id list. Rows use their own selectable layout, and the base selection color is turned
 * off for them. Setting the selected ids redraws the rows, so marks follow the current list.
 */
package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.utils.CollectionUtils;

import java.util.List;

public class SelectablePropertiesArrayAdapter extends CustomizedPropertiesArrayAdapter {

	public static final String DELIMITER = " | ";

	private List<String> selectedIds;

	public SelectablePropertiesArrayAdapter(final Context context, final int resource, final int textViewResourceId,
			final List<Property> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public List<String> getSelectedIds() {
		return selectedIds;
	}

	public void setSelectedIds(final List<String> selectedIds) {
		this.selectedIds = selectedIds;

		// Redraws visible rows so their marks match the new selection.
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		final Property item = getItem(position);

		final ImageView arrow = (ImageView) view.findViewById(R.id.arrow);

		// An empty or null selection clears every mark. Otherwise a row is marked when the list
		// contains its external id, which is matched by equals.
		if (!CollectionUtils.isEmpty(selectedIds) && selectedIds.contains(item.getExternalId())) {
			markSelected(arrow);
		} else {
			markNotSelected(arrow);
		}

		return view;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * fr.daldafen.hektor.adapters.CustomizedPropertiesArrayAdapter#getItemLayoutId
	 * ()
	 */
	@Override
	protected int getItemLayoutId() {
		return R.layout.selectable_properties_list_item;
	}

	protected void markSelected(final ImageView arrow) {

		// Tints the check-mark drawable with the current theme color each time a row is marked.
		final Drawable mark = getContext().getResources().getDrawable(R.drawable.check_mark);
		final ColorStateList currentColor = CustomizationUtils.getCurrentColor();
		final Drawable styledMark = CustomizationUtils.createStyledDrawable(mark, currentColor);
		arrow.setImageDrawable(styledMark);
	}

	protected void markNotSelected(final ImageView arrow) {
		// Clearing the image matters because a recycled row may still show the mark from its
		// previous item.
		arrow.setImageDrawable(null);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * fr.daldafen.hektor.adapters.CustomizedPropertiesArrayAdapter#supportsSelectionColor
	 * ()
	 */
	@Override
	protected boolean supportsSelectionColor() {
		// Selection is shown by the check mark, so the base class's selection coloring is
		// disabled.
		return false;
	}

}
