/*
 * Stand-in for the Google Maps Android API's MarkerOptions (com.google.android.gms.maps.model),
 * written from the app's calls (PropertyDetailsActivity): a marker's place and title, kept by the
 * map that adds it.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
