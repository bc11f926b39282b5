/*
 * Stand-in for the Google Maps Android API's CameraPosition (com.google.android.gms.maps.model),
 * written from the app's calls (PropertyDetailsActivity): the point the map is centred on and its
 * zoom level.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}
}
