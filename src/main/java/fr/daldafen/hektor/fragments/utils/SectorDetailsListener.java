/*
 * Callbacks that receive a title with latitude and longitude for a location.
 */
package fr.daldafen.hektor.fragments.utils;

public interface SectorDetailsListener 
{
	public void onLocationLoaded(String title, double latitude, double longitude);
	public void onMapSelected(String title, double latitude, double longitude);
}
