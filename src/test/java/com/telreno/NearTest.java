/*
 * Tests the near tab of the main screen opened at Puerta del Sol for network 1. openNearTab stores
 * the activity, the fragment and its map in fields, and markersByTitle and openedStation read
 * those fields, so it runs first in each map test. The tests check marker icons and snippets
 * chosen by each station's fill ratio, and the list of the three nearest stations with their
 * distances. They check that info windows and list rows open the station detail screen for the
 * right station, and that stations merge into clusters as the map zooms out. A last test drives
 * Units.distanceString in both unit systems and restores the static setting afterwards.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.telreno.helpers.Units;
import com.telreno.model.Station;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class NearTest extends MainScreenTestCase {

	private TelreNoMainActivity main;
	private NearFragment near;
	private GoogleMap map;

	/** Opens the main screen at Puerta del Sol and waits for the near tab's six station markers. */
	private void openNearTab() throws Exception {
		main = startInMadrid(SOL_LAT, SOL_LNG);
		// The fragment is registered under the generated class's name as its tag.
		near = (NearFragment) main.getSupportFragmentManager().findFragmentByTag(NearFragment_.class.getName());
		map = ((SupportMapFragment) near.getChildFragmentManager().findFragmentById(R.id.mapContainer)).getMap();
		// Markers appear only after the stations load in the background, so the test polls until
		// all six are on the map.
		waitFor(() -> map.getMarkers().size() == 6);
	}

	/**
	 * Keys are marker titles; a cluster's title is null, so this map is only meaningful at zooms
	 * where every station has its own marker.
	 */
	private Map<String, Marker> markersByTitle() {
		Map<String, Marker> markers = new HashMap<String, Marker>();
		for (Marker marker : map.getMarkers()) {
			markers.put(marker.getTitle(), marker);
		}
		return markers;
	}

	private Station openedStation() {
		// Robolectric removes the intent from its queue when read, so each call sees only the
		// activity started since the previous call.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(StationDetailActivity_.class.getName(), next.getComponent().getClassName());
		return next.getParcelableExtra("station");
	}

	@Test
	public void nearTabShowsMarkersByFillRatioAndTheThreeNearestAndOpensAStation() throws Exception {
		openNearTab();
		Map<String, Marker> markers = markersByTitle();
		// Bikes over bikes plus free docks: 0/20, 15/15, 5/24, 18/24, and 12/20 = 0.6 falls to the middle.
		assertEquals(R.drawable.bike_poi_0_100, markers.get("Plaza mayor").getIcon().getResourceId());
		assertEquals(R.drawable.bike_poi_100_0, markers.get("Opera").getIcon().getResourceId());
		assertEquals(R.drawable.bike_poi_25_75, markers.get("Atocha").getIcon().getResourceId());
		assertEquals(R.drawable.bike_poi_75_25, markers.get("Retiro").getIcon().getResourceId());
		assertEquals(R.drawable.bike_poi, markers.get("Puerta del sol").getIcon().getResourceId());
		// The snippet shows the same two counts the fill ratio is computed from.
		assertEquals("Bikes:0 Free docks:20", markers.get("Plaza mayor").getSnippet());

		LinearLayout nearest = (LinearLayout) near.getView().findViewById(R.id.nearestLayout);
		// Six stations are loaded, but the list keeps only the three nearest, ordered by distance.
		assertEquals(3, nearest.getChildCount());
		String[] names = { "Puerta del sol", "Plaza mayor", "Opera" };
		// Station 101 stands exactly at the fix, hence 0 m; the others are measured from Sol.
		String[] distances = { "0 m", "370 m", "564 m" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) nearest.getChildAt(i).findViewById(R.id.stationName)).getText().toString());
			assertEquals(distances[i], ((TextView) nearest.getChildAt(i).findViewById(R.id.stationDistance)).getText().toString());
		}
		// Row 1 is Plaza mayor, whose 0/20 counts also gave it the empty marker icon.
		assertEquals("0", ((TextView) nearest.getChildAt(1).findViewById(R.id.stationBikes)).getText().toString());

		map.clickInfoWindow(markers.get("Retiro"));
		assertEquals("105", openedStation().getIdStation());
		// Both a marker's info window and a list row lead to the same detail screen; row 2 is
		// Opera.
		nearest.getChildAt(2).performClick();
		assertEquals("103", openedStation().getIdStation());
	}

	@Test
	public void zoomedOutStationsGroupIntoClustersThatSplitWhenZoomedIn() throws Exception {
		openNearTab();
		LatLng sol = new LatLng(SOL_LAT, SOL_LNG);

		// At zoom 11 a 40dp marker spans about 2 km: all six stations make one cluster at their mean.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(sol, 11));
		assertEquals(1, map.getMarkers().size());
		Marker cluster = map.getMarkers().get(0);
		assertNull(cluster.getTitle());
		assertEquals(40.4160, cluster.getPosition().latitude, 0.0001);
		assertEquals(-3.6988, cluster.getPosition().longitude, 0.0001);
		// Its icon is the count drawn on the cluster image, not a station's drawable.
		assertNotNull(cluster.getIcon().getBitmap());
		// A cluster's info window opens nothing.
		map.clickInfoWindow(cluster);
		// Nothing was started, so the queue of started intents is empty.
		assertNull(shadowOf(main).getNextStartedActivity());

		// At zoom 13 (about 580 m) Sol, Plaza Mayor and Opera stay together; the other three split.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(sol, 13));
		// Four markers: one cluster of the three central stations plus three single stations.
		assertEquals(4, map.getMarkers().size());

		map.animateCamera(CameraUpdateFactory.newLatLngZoom(sol, 15));
		// At zoom 15 every station is separate again, so title lookups work once more.
		assertEquals(6, map.getMarkers().size());
		assertTrue(markersByTitle().containsKey("Plaza mayor"));
	}

	@Test
	public void distancesSwitchUnitsAtTheirThresholds() {
		// unitSystem is static and shared by every test; the finally block puts back the saved
		// value even when an assertion fails.
		Units.UnitSystem before = Units.unitSystem;
		try {
			Units.unitSystem = Units.UnitSystem.METRIC;
			// 999.9 shows as 999, so the value is cut rather than rounded, and metres still show
			// at exactly 1000.
			assertEquals("999 m", Units.distanceString(999.9f));
			assertEquals("1000 m", Units.distanceString(1000f));
			// Above 1000 m the value is shown in kilometres with two decimals: 1500 / 1000 = 1.50.
			assertEquals("1.50 km", Units.distanceString(1500f));

			Units.unitSystem = Units.UnitSystem.IMPERIAL;
			// One mile is 1609.344 m.
			assertEquals("1759 yd", Units.distanceString(1609f));
			assertEquals("1.00 mi", Units.distanceString(1610f));
			// 5000 / 1609.344 = 3.107, shown as 3.11.
			assertEquals("3.11 mi", Units.distanceString(5000f));
		} finally {
			Units.unitSystem = before;
		}
	}
}
