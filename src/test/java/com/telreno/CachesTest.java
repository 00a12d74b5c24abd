package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telreno.logic.NetworkLogic;
import com.telreno.logic.StationLogic;
import com.telreno.model.Network;
import com.telreno.model.Station;
import com.telreno.service.LocationService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The station files, the networks' memory cache and the geocoding cache; and the last location,
 * which the location service saves and a restarted app reads back.
 */
public class CachesTest extends AppTestCase {

	private TelreNoApplication restarted;

	@Test
	public void stationsAreCachedToAFilePerNetworkAndLoadedAtTheNextStart() throws Exception {
		List<Network> networks = NetworkLogic.getInstance().getNetworks(app().getString(R.string.api_url), true);
		Network meseta = networks.get(0);
		Network litoral = networks.get(1);
		app().changeBikeProvider(litoral);
		StationLogic.getInstance().getStations(litoral, false);
		app().changeBikeProvider(meseta);
		StationLogic.getInstance().getStations(meseta, false);

		assertEquals("201", StationLogic.getInstance().loadFileCachedStations(litoral).get(0).getIdStation());
		File mesetaFile = new File(app().getFilesDir(), "Meseta bici.json");
		assertTrue(mesetaFile.isFile());

		restartAsNewApp();
		waitFor(() -> StationLogic.getInstance().getMemoryCachedStations().size() == 6);
		assertEquals("Puerta del sol", StationLogic.getInstance().getStationWithId("101").getName());
		// The loaded list is fresh: it is served without a download (which would write the file again).
		assertTrue(mesetaFile.delete());
		assertEquals(6, StationLogic.getInstance().getStations(meseta, false).size());
		assertFalse(mesetaFile.exists());
	}

	@Test
	public void networksAreDownloadedAgainOnlyWhenForcedOrAfterAnHour() throws Exception {
		NetworkLogic logic = NetworkLogic.getInstance();
		String api = app().getString(R.string.api_url);
		// Every download rewrites network.json.
		File file = new File(app().getFilesDir(), "network.json");
		List<Network> downloaded = logic.getNetworks(api, true);
		assertTrue(file.delete());

		assertSame(downloaded, logic.getNetworks(api, false));
		ageNetworksCache(59);
		assertSame(downloaded, logic.getNetworks(api, false));
		assertFalse(file.exists());

		ageNetworksCache(60);
		List<Network> expired = logic.getNetworks(api, false);
		assertTrue(file.delete());
		assertEquals(3, expired.size());

		logic.getNetworks(api, true);
		assertTrue(file.exists());
	}

	@Test
	@Config(shadows = KnownPlacesGeocoder.class)
	public void geocodedAddressesAreCachedAndShownInTheStationsList() throws Exception {
		app().changeBikeProvider(NetworkLogic.getInstance().getNetworks(app().getString(R.string.api_url), true).get(0));
		Activity main = start(TelreNoMainActivity_.class, new Intent(Intent.ACTION_MAIN));
		((TelreNoMainActivity) main).getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		GridView list = (GridView) main.findViewById(R.id.stationList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

		// The task stores the geocoder's lines under the station's "latE6,lngE6".
		assertEquals("Puerta del Sol 1, Madrid", app().getSharedPreferences("GEOCODING_ADDRESS", Context.MODE_PRIVATE)
				.getString("40416900,-3703500", null));
		assertEquals("Puerta del Sol 1, Madrid", addressShownFor(list, "101"));
		assertEquals("", addressShownFor(list, "102"));
		// A new download takes the address from the cache.
		StationLogic.getInstance().getStations(NetworkLogic.getInstance().getSelectedNetwork(), true);
		assertEquals("Puerta del Sol 1, Madrid", StationLogic.getInstance().getStationWithId("101").getAddress());
	}

	@Test
	public void aLocationFixReachesTheListenersAndIsKeptAcrossARestart() throws Exception {
		LocationService service = Robolectric.buildService(LocationService.class).create().get();
		List<Location> heard = new ArrayList<Location>();
		LocationService.LocationUpdatesListener listener = heard::add;
		service.addListener(listener);
		service.startLocation();
		fix(40.4169, -3.7035);
		assertEquals(1, heard.size());
		assertEquals(-3.7035, heard.get(0).getLongitude(), 1e-9);
		assertSame(heard.get(0), app().getLastLocation());
		assertSame(heard.get(0), service.getLocation());

		service.removeListener(listener);
		fix(41.3851, 2.1734);
		assertEquals(1, heard.size());
		service.stopLocation();
		fix(39.4699, -0.3763);
		assertEquals(41.3851, app().getLastLocation().getLatitude(), 1e-9);

		// After a restart only the saved coordinates remain, and a service without a fix gives them.
		restartAsNewApp();
		Location saved = Robolectric.buildService(LocationService.class).create().get().getLocation();
		assertEquals(41.3851, saved.getLatitude(), 1e-5);
		assertEquals(2.1734, saved.getLongitude(), 1e-5);
	}

	/** The row of the given station in the list, as drawn. */
	private static String addressShownFor(GridView list, String stationId) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Station) adapter.getItem(i)).getIdStation().equals(stationId)) {
				return ((TextView) adapter.getView(i, null, list).findViewById(R.id.stationAddress)).getText().toString();
			}
		}
		throw new AssertionError("no row for station " + stationId);
	}

	/** Makes the memory cache of networks as old as given: time can't be moved for java.util.Date. */
	private static void ageNetworksCache(int minutes) throws Exception {
		Field cachedTime = NetworkLogic.class.getDeclaredField("cachedTime");
		cachedTime.setAccessible(true);
		cachedTime.set(NetworkLogic.getInstance(), new Date(System.currentTimeMillis() - minutes * 60_000L));
	}

	/**
	 * A new process with a new app object, so its in-memory last location is gone too; files and
	 * preferences stay. The first app leaves the bus for the new one until the test ends.
	 */
	private TelreNoApplication restartAsNewApp() throws Exception {
		BusProvider.getInstance().unregister(app());
		NetworkLogic.getInstance().resetCache();
		NetworkLogic.getInstance().setSelectedNetwork(null);
		StationLogic.getInstance().resetCache();
		restarted = (TelreNoApplication) Instrumentation.newApplication(TelreNoApplication_.class, app().getBaseContext());
		restarted.onCreate();
		return restarted;
	}

	/** Gives the bus back to the first app, which Robolectric terminates after the test. */
	@After
	public void endRestartedApp() {
		if (restarted != null) {
			restarted.onTerminate();
			BusProvider.getInstance().register(app());
		}
	}

	/**
	 * The platform geocoder, which needs a service that can't be had here: it knows the address of
	 * Puerta del Sol only. (Robolectric's own ShadowGeocoder is set up per Geocoder instance, and the
	 * task makes its own.)
	 */
	@Implements(Geocoder.class)
	public static class KnownPlacesGeocoder {

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			if (Math.abs(latitude - 40.4169) > 0.0001 || Math.abs(longitude + 3.7035) > 0.0001) {
				return Collections.emptyList();
			}
			Address address = new Address(Locale.ENGLISH);
			address.setAddressLine(0, "Puerta del Sol 1");
			address.setAddressLine(1, "Madrid");
			List<Address> found = new ArrayList<Address>();
			found.add(address);
			return found;
		}
	}
}
