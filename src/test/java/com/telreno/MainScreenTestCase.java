package com.telreno;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;

import com.telreno.logic.NetworkLogic;
import com.telreno.model.Network;

/**
 * The main screen as a user who chose Meseta bici (network 1, Madrid) and whose last location is
 * known would find it, and how the tests reach its tabs.
 */
abstract class MainScreenTestCase extends AppTestCase {

	static final int FAVORITES_TAB = 0;
	static final int NEAR_TAB = 1;
	static final int STATIONS_TAB = 2;

	/** Puerta del Sol, where station 101 stands. */
	static final double SOL_LAT = 40.4169;
	static final double SOL_LNG = -3.7035;

	/** Chooses Meseta bici as the network chooser saves it, leaves a last location, opens the main screen. */
	protected TelreNoMainActivity startInMadrid(double latitude, double longitude) throws Exception {
		app().changeBikeProvider(network(1));
		Location location = new Location("persisted");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		app().setLastLocation(location);
		return start(TelreNoMainActivity_.class, new Intent(Intent.ACTION_MAIN));
	}

	/** Gives a station an address in the geocoding cache, as LoadGeolocInfoTask stores it. */
	protected static void geocoded(String latLngE6, String address) {
		app().getSharedPreferences("GEOCODING_ADDRESS", Context.MODE_PRIVATE).edit().putString(latLngE6, address).commit();
	}

	/** Selects an action bar tab as a tap on it does, and returns the tab's fragment. */
	protected static <T extends Fragment> T selectTab(TelreNoMainActivity main, int index, Class<T> fragmentClass) {
		main.getSupportActionBar().setSelectedNavigationItem(index);
		idle();
		return fragmentClass.cast(main.getSupportFragmentManager().findFragmentByTag(fragmentClass.getName()));
	}
}
