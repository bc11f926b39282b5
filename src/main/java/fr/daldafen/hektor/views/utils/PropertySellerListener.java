/*
 * Callback with one method, onDelete, receiving the PropertySellerListItemView concerned.
 */
package fr.daldafen.hektor.views.utils;

import fr.daldafen.hektor.views.PropertySellerListItemView;

public interface PropertySellerListener {
	public void onDelete(PropertySellerListItemView view);
}
