// Stand-in for the Google Maps v2 GoogleMap, which can't be had here; it keeps markers and camera in memory and draws
// nothing. Its my-location layer reports the fixes the device already has (passive provider) and asks for none.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final LocationManager locationManager;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	// The whole world, as a map shows before its camera is moved.
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private boolean myLocationEnabled;
	private boolean trafficEnabled;
	private boolean indoorEnabled = true;
	private int mapType = MAP_TYPE_NORMAL;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private OnCameraChangeListener onCameraChangeListener;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (onMyLocationChangeListener != null) {
				onMyLocationChangeListener.onMyLocationChange(location);
			}
		}
	};

	GoogleMap(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && !myLocationEnabled) {
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		} else if (!enabled && myLocationEnabled) {
			locationManager.removeUpdates(locationListener);
		}
		myLocationEnabled = enabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setIndoorEnabled(boolean enabled) {
		indoorEnabled = enabled;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	// Moves at once, with no animation, and tells the camera-change listener.
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	// For tests acting as the user: the markers now on the map.
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	// For tests acting as the user: a tap on the marker's info window.
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
