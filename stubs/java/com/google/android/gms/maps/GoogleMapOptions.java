/*
 * Stand-in for the Google Maps Android API's GoogleMapOptions (com.google.android.gms.maps), written
 * from the app's calls (PropertyDetailsActivity): the camera a new map starts with.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {

	CameraPosition camera;

	public GoogleMapOptions camera(CameraPosition camera) {
		this.camera = camera;
		return this;
	}
}
