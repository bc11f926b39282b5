package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.utils.CollectionUtils;

import java.util.List;

/**
 * Cities cursor adapter whose rows show a tinted check mark when the city's external id is in
 * selectedIds.
 */
public class SelectableCitiesCursorAdapter extends SimpleCursorAdapter {

	private List<String> selectedIds;

	public SelectableCitiesCursorAdapter(final Context context, final int layout, final Cursor c, final String[] from,
			final int[] to, final int flags) {
		super(context, layout, c, from, to, flags);
	}

	public void setSelectedIds(final List<String> selectedIds) {
		this.selectedIds = selectedIds;

		// Redraws the rows so the marks follow the new selection.
		notifyDataSetChanged();
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		super.bindView(view, context, cursor);

		// The row layout must contain R.id.arrow.
		final ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
		final String externalId = cursor.getString(cursor.getColumnIndex("external_id"));

		if (!CollectionUtils.isEmpty(selectedIds) && selectedIds.contains(externalId)) {
			// The mark is tinted with the current theme colour.
			final Drawable mark = context.getResources().getDrawable(R.drawable.check_mark);
			final ColorStateList currentColor = CustomizationUtils.getCurrentColor();
			arrow.setImageDrawable(CustomizationUtils.createStyledDrawable(mark, currentColor));
		} else {
			// Cleared explicitly because a recycled row may still show a mark.
			arrow.setImageDrawable(null);
		}
	}

}
