/*
 * Stand-in for the Google Maps Android API's SupportMapFragment (com.google.android.gms.maps),
 * written from the app's calls (PropertyDetailsActivity): a support Fragment whose view is a plain
 * placeholder; its GoogleMap exists once the view is made.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMapOptions options;
	private GoogleMap map;

	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		SupportMapFragment fragment = new SupportMapFragment();
		fragment.options = options;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(options == null ? null : options.camera);
		}
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFE8E4D8);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					map.onTap(v, event.getX(), event.getY());
				}
				return true;
			}
		});
		return view;
	}

	/** Null until the fragment's view has been made. */
	public GoogleMap getMap() {
		return map;
	}
}
