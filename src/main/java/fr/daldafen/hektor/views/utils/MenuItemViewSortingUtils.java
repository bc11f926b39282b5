package fr.daldafen.hektor.views.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.utils.SortingWays;
import fr.daldafen.hektor.views.MenuItemView;

public class MenuItemViewSortingUtils {

	/**
	 * Marks the menu item with given id as inactive
	 * @param activity
	 * @param menuItemViewId
	 */
	public static void markInactive(Activity activity, int menuItemViewId){
		// The id must resolve to a MenuItemView in this activity. Clearing the state text removes
		// what processOrderWayState set.
		MenuItemView dateRow = (MenuItemView) activity.findViewById(menuItemViewId);
		dateRow.setStateText(null);
		dateRow.getParams().putBoolean(MenuItemContract.ACTIVE, false);
	}
	
	/**
	 * Creates default sort parameters with ascending sort order
	 * @param paramName
	 * @return
	 */
	public static Bundle createDefaultSortParams(String paramName){
		return createDefaultSortParams(paramName, SortingWays.ASC.name());
	}
	
	/**
	 * Creates default sort parameters with given sort order
	 * @param paramName
	 * @param initialOrderWay
	 * @return
	 */
	public static Bundle createDefaultSortParams(String paramName, String initialOrderWay){
		final Bundle params = new Bundle();
		// New sort parameters always start inactive, whatever the order way.
		params.putBoolean(MenuItemContract.ACTIVE, false);
		params.putString(MenuItemContract.ORDER_WAY, initialOrderWay);
		params.putString(MenuItemContract.PARAM_NAME, paramName);
		return params;
	}
	
	/**
	 * Based on order way settings of given menu item and menu item params
	 * defined in given Bundle parameter, sets proper state text 
	 * @param context
	 * @param menuItem
	 * @param menuItemParams
	 */
	public static void processOrderWayState(Context context, MenuItemView menuItem, Bundle menuItemParams){
		// ORDER_WAY must hold a SortingWays constant name; valueOf throws for any other string,
		// including null.
		SortingWays current = SortingWays.valueOf(menuItemParams.getString(MenuItemContract.ORDER_WAY));
		switch (current) {
		// Ascending shows arrow_down and descending shows arrow_up. Any other constant leaves the
		// state text unchanged.
		case ASC:
			menuItem.setStateText(context.getString(R.string.arrow_down));
			break;
		case DESC:
			menuItem.setStateText(context.getString(R.string.arrow_up));
			break;
		default:
			break;
		}
	}
	
}
