/*
 * Stand-in for the Google Maps Android API's CameraUpdate (com.google.android.gms.maps), written
 * from the app's calls (PropertyDetailsActivity): the camera position a map moves to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
