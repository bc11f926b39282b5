/*
 * Stand-in for the Google Maps Android API's LatLng (com.google.android.gms.maps.model), written
 * from the app's calls (PropertyDetailsActivity): a latitude and longitude in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
