/*
 * Callback with one method, onDelete, receiving the CityItemView concerned.
 */
package fr.daldafen.hektor.views.utils;

import fr.daldafen.hektor.views.CityItemView;

public interface CityListener {
	public void onDelete(CityItemView view);
}
