package fr.daldafen.hektor.views.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ListView;

import fr.daldafen.hektor.R;

public class ListViewUtils {

	/**
	 * Sets standard divider, as it can be defined in XML ont ListView
	 * @param context
	 * @param listView
	 */
	public static void setDivider(Context context, ListView listView){
		final Resources res = context.getResources();
		// getDimension returns pixels as a float, and the cast truncates it, so 1.5 becomes 1.
		final int height = (int) res.getDimension(R.dimen.divider_height);
		// Height and drawable come in matching pairs of resources; change them together.
		// setDivider resets the height to the drawable's own, so the height is set after it.
		listView.setDivider(res.getDrawable(R.drawable.list_divider_background));
		listView.setDividerHeight(height);
	}
	
	/**
	 * Sets small divider on list
	 * @param context
	 * @param listView
	 */
	public static void setSmallDivider(Context context, ListView listView){
		final Resources res = context.getResources();
		final int height = (int) res.getDimension(R.dimen.small_divider_height);
		listView.setDivider(res.getDrawable(R.drawable.list_divider_background_small));
		listView.setDividerHeight(height);
	}

}
