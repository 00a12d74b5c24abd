// Stand-in for the Google Maps v2 SupportMapFragment, which can't be had here; its view is a plain solid area
// where the map would be, and its GoogleMap keeps markers and camera in memory.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private static final int MAP_AREA_COLOR = 0xFFD4E4C8;

	private volatile GoogleMap map;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(getActivity().getApplicationContext());
		}
		View view = new View(getActivity());
		view.setBackgroundColor(MAP_AREA_COLOR);
		return view;
	}

	// Null until the fragment's view exists, as with the real map.
	public GoogleMap getMap() {
		return getView() != null ? map : null;
	}
}
