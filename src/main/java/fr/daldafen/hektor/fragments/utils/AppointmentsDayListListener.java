/*
 * Callback for the selected day; AppointmentsListBaseFragment passes null params.
 */
package fr.daldafen.hektor.fragments.utils;

import android.os.Bundle;

import org.joda.time.DateTime;

public interface AppointmentsDayListListener
{
	void onDaySelected (DateTime data, Bundle params);
}
