/*
 * Callback that receives a loaded date together with its mark string.
 */
package fr.daldafen.hektor.fragments.utils;

import org.joda.time.DateTime;

public interface AppointmentsDateLoaderListener
{
	void onDateLoaded (DateTime data, String mark);
}
