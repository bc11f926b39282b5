/*
 * Callback with one method, onDelete, receiving an AppointmentPropertyListItemView.
 */
package fr.daldafen.hektor.views.utils;

import fr.daldafen.hektor.views.AppointmentPropertyListItemView;

public interface AppointmentPropertyListener {
	public void onDelete(AppointmentPropertyListItemView view);
}
