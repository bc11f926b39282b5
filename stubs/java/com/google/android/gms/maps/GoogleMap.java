/*
 * Stand-in for the Google Maps Android API's GoogleMap (com.google.android.gms.maps), written from
 * the app's calls (PropertyDetailsActivity). Maps are not rebuilt: nothing is drawn, markers are kept
 * in a list, the camera is kept, and a tap on the map's view is reported as the point under it,
 * reckoned from the camera (360 degrees of longitude span 256 dp at zoom 0, twice that per level).
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraPosition camera;
	private OnMapClickListener clickListener;

	GoogleMap(CameraPosition camera) {
		this.camera = camera;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void setMyLocationEnabled(boolean enabled) {
		// No location layer is drawn.
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	void onTap(View view, float x, float y) {
		if (clickListener != null) {
			LatLng target = camera == null ? new LatLng(0, 0) : camera.target;
			float zoom = camera == null ? 0 : camera.zoom;
			double degreesPerPixel = 360 / (256 * Math.pow(2, zoom)
					* view.getResources().getDisplayMetrics().density);
			double longitude = target.longitude + (x - view.getWidth() / 2f) * degreesPerPixel;
			double latitude = target.latitude - (y - view.getHeight() / 2f) * degreesPerPixel
					* Math.cos(Math.toRadians(target.latitude));
			clickListener.onMapClick(new LatLng(latitude, longitude));
		}
	}
}
