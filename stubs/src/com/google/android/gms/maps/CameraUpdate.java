// Stand-in for the Google Maps v2 CameraUpdate, which can't be had here; a camera move to apply to a map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLng target;
	private final float zoom;

	CameraUpdate(CameraPosition position, LatLng target, float zoom) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
	}

	// A whole position replaces the camera; a target with a zoom keeps its tilt and bearing.
	CameraPosition applyTo(CameraPosition current) {
		return position != null ? position : new CameraPosition(target, zoom, current.tilt, current.bearing);
	}
}
