/*
 * Single no-argument callback, onListLoaded, signalling that a list has loaded.
 */
package fr.daldafen.hektor.fragments.utils;

public interface FutureAppointmentsListListener {

    public void onListLoaded();

}
