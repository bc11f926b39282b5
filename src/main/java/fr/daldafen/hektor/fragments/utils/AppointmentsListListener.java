/*
 * Receives the listed appointment ids and the index of the chosen one.
 */
package fr.daldafen.hektor.fragments.utils;

import java.util.ArrayList;

public interface AppointmentsListListener
{
	public void onAppointmentSelected (ArrayList<String> appointmentIds, int selectedPosition);
}
