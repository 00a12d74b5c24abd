package com.telreno.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.telreno.TelreNoApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Local service wrapping the location providers. Screens bind to it, ask for updates with
 * startLocation and get every fix through their LocationUpdatesListener.
 */
public class LocationService extends Service {

	public interface LocationUpdatesListener {
		void onLocationUpdated(Location location);
	}

	public class LocalBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private final List<LocationUpdatesListener> listeners = new ArrayList<LocationUpdatesListener>();
	private Location location;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location newLocation) {
			location = newLocation;
			TelreNoApplication.getApplication().setLastLocation(newLocation);
			// A copy, so a listener may remove itself while being told
			for (LocationUpdatesListener listener : new ArrayList<LocationUpdatesListener>(listeners)) {
				listener.onLocationUpdated(newLocation);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The last fix this service got, else the application's last known location (may be null).
	 */
	public Location getLocation() {
		if (location != null) {
			return location;
		}
		return TelreNoApplication.getApplication().getLastLocation();
	}

	/**
	 * Asks the enabled providers (GPS and network) for updates, delivered on the main thread.
	 */
	public void startLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		}
	}

	public void stopLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(locationListener);
	}

	public void addListener(LocationUpdatesListener listener) {
		listeners.add(listener);
	}

	public void removeListener(LocationUpdatesListener listener) {
		listeners.remove(listener);
	}
}
