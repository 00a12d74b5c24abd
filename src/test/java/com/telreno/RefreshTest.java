/*
 * Tests how the main screen's stations are refreshed and cached. A download of network 1 writes
 * the station file, so the tests delete that file and check whether it reappears. The refresh menu
 * item forces such a download, shows the action bar spinner and replaces every marker. A location
 * fix re-sorts the stations tab by distance. StationLogic answers from memory for two minutes
 * unless forced, and cachedAgo moves its private cachedTime back by reflection.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;
import android.widget.GridView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.telreno.logic.StationLogic;
import com.telreno.model.Network;
import com.telreno.model.Station;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class RefreshTest extends MainScreenTestCase {

	/** The station file that every download of network 1 rewrites. */
	private static File stationFile() throws Exception {
		// Stored in the app's files directory under the network's name plus ".json".
		return app().getFileStreamPath(network(1).getName() + ".json");
	}

	@Test
	public void refreshDownloadsTheShownTabAgainAndStopsTheSpinner() throws Exception {
		TelreNoMainActivity main = startInMadrid(SOL_LAT, SOL_LNG);
		NearFragment near = (NearFragment) main.getSupportFragmentManager().findFragmentByTag(NearFragment_.class.getName());
		GoogleMap map = ((SupportMapFragment) near.getChildFragmentManager().findFragmentById(R.id.mapContainer)).getMap();
		// The spinner is the platform's progress_circular view, found by its id in the android
		// package.
		View spinner = main.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("progress_circular", "id", "android"));
		waitFor(() -> map.getMarkers().size() == 6);
		// Holds the old Marker objects so a new marker can be told apart after the refresh.
		List<Marker> before = map.getMarkers();
		// The stations are a fresh memory cache now: only a forced download writes the file again.
		assertTrue(stationFile().delete());

		main.findViewById(R.id.menu_refresh).performClick();
		// The spinner must show right after the click, before the download ends.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> spinner.getVisibility() != View.VISIBLE);
		// Six markers, none of them old, means the map was redrawn from the new download.
		waitFor(() -> map.getMarkers().size() == 6 && !before.contains(map.getMarkers().get(0)));
		assertTrue(stationFile().exists());
	}

	@Test
	public void aLocationFixResortsTheStationsList() throws Exception {
		TelreNoMainActivity main = startInMadrid(SOL_LAT, SOL_LNG);
		GridView list = (GridView) selectTab(main, STATIONS_TAB, StationsFragment_.class).getView().findViewById(R.id.stationList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		// At Sol the nearest station comes first.
		assertEquals("Puerta del sol", ((Station) list.getAdapter().getItem(0)).getPrettyName());

		// At Retiro, through the location service.
		fix(40.4153, -3.6845);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Station) list.getAdapter().getItem(i)).getPrettyName());
		}
		// Ordered by distance from the Retiro fix.
		assertEquals("[Retiro, Atocha, Chueca, Puerta del sol, Plaza mayor, Opera]", names.toString());
		// The regex drops the first two "|"-separated fields, leaving distance, bikes and free
		// docks; Retiro is 0 m from the fix and has 18 bikes and 6 free docks.
		assertEquals("0 m|18|6", StationsTest.rows(list).get(0).replaceFirst("^[^|]*\\|[^|]*\\|", ""));
	}

	@Test
	public void stationsComeFromMemoryForTwoMinutesUnlessForced() throws Exception {
		app();
		Network madrid = network(1);
		StationLogic logic = StationLogic.getInstance();
		// An empty cache makes the first call download and write the file.
		logic.resetCache();
		assertEquals(6, logic.getStations(madrid, false).size());
		assertTrue(stationFile().delete());

		// Still six stations, and the file stays deleted, because memory answered.
		assertEquals(6, logic.getStations(madrid, false).size());
		cachedAgo(logic, 119000);
		logic.getStations(madrid, false);
		// At 119 s, still under two minutes, memory answers and the file is not written.
		assertFalse(stationFile().exists());

		cachedAgo(logic, 121000);
		// At 121 s the cache has expired, so the call downloads and the file is back.
		logic.getStations(madrid, false);
		assertTrue(stationFile().delete());

		// A forced call downloads although the cache is fresh.
		logic.getStations(madrid, true);
		assertTrue(stationFile().exists());
		// Without a network, the call returns null.
		assertNull(logic.getStations(null, true));
	}

	/** Moves the memory cache's time back, as if it had been filled that long ago. */
	private static void cachedAgo(StationLogic logic, long millis) throws Exception {
		Field cachedTime = StationLogic.class.getDeclaredField("cachedTime");
		cachedTime.setAccessible(true);
		// The date is set the given number of milliseconds before now, so the cache looks that
		// old.
		cachedTime.set(logic, new Date(System.currentTimeMillis() - millis));
	}
}
