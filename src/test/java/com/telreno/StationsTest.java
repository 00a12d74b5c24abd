/*
 * Checks how station lists are ordered, filtered and parsed. One test covers the main screen's
 * stations tab with its search. The others cover StationLogic's proximity sort, its JSON parsing
 * of one station and its distance filter over a whole download. The tab test reads the grid
 * through rows, which joins each row's five labels with bars so that one string per row can be
 * compared. The logic tests build stations from JSON fragments through parse and compare their id
 * lists through ids.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.telreno.logic.StationLogic;
import com.telreno.model.Network;
import com.telreno.model.Station;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;

public class StationsTest extends MainScreenTestCase {

	/**
	 * Reads one label of a row built by the adapter.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Each row the stations list shows, as "name|address|distance|bikes|free". */
	static List<String> rows(GridView list) {
		// The adapter builds each row view fresh, with no recycled view, so every position up to
		// getCount is read, whether on screen or not.
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.stationName) + "|" + text(row, R.id.stationAddress) + "|" + text(row, R.id.stationDistance) + "|"
					+ text(row, R.id.stationBikes) + "|" + text(row, R.id.stationFree));
		}
		return rows;
	}

	/**
	 * Treats a missing view as not shown, since the menu item may not exist on screen yet.
	 */
	private static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	/**
	 * Depth-first search that returns the first view of the type, the starting view included. It
	 * is used to reach the search field opened from the action bar.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void stationsTabListsEveryStationNearestFirstAndSearchFiltersByNameOrAddress() throws Exception {
		// Only these two positions get an address from the geocoding cache, so the other rows have
		// an empty address column.
		geocoded("40416900,-3703500", "Calle de Alcala 1, Madrid");
		geocoded("40406600,-3690300", "Ronda de Atocha 2, Madrid");
		TelreNoMainActivity main = startInMadrid(SOL_LAT, SOL_LNG);
		assertFalse(shown(main, R.id.menu_search));

		StationsFragment stations = selectTab(main, STATIONS_TAB, StationsFragment_.class);
		GridView list = (GridView) stations.getView().findViewById(R.id.stationList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		// Distances under 1 km are whole metres and larger ones kilometres with two decimals, as
		// in 370 m and 1.60 km.
		assertEquals(Arrays.asList("Puerta del sol|Calle de Alcala 1, Madrid|0 m|12|8", "Plaza mayor||370 m|0|20", "Opera||564 m|15|0",
				"Chueca||902 m|3|17", "Atocha|Ronda de Atocha 2, Madrid|1.60 km|5|19", "Retiro||1.62 km|18|6"), rows(list));

		// The search item shows on this tab only; a tap opens its search field.
		assertTrue(shown(main, R.id.menu_search));
		main.findViewById(R.id.menu_search).performClick();
		idle();
		SearchView searchView = find(main.getWindow().getDecorView(), SearchView.class);
		// "alcala" appears only in the first station's cached address, not in any name, so the
		// search also looks at addresses.
		searchView.setQuery("alcala", false);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Puerta del sol|Calle de Alcala 1, Madrid|0 m|12|8", rows(list).get(0));
		// The upper-case query still finds Chueca, so matching ignores case.
		searchView.setQuery("CHUECA", false);
		waitFor(() -> rows(list).equals(Arrays.asList("Chueca||902 m|3|17")));
		// "madrid" occurs in both cached addresses and in no name, which gives 2. The empty query
		// then restores all 6.
		searchView.setQuery("madrid", false);
		waitFor(() -> list.getAdapter().getCount() == 2);
		searchView.setQuery("nowhere", false);
		waitFor(() -> list.getAdapter().getCount() == 0);
		searchView.setQuery("", false);
		waitFor(() -> list.getAdapter().getCount() == 6);
	}

	@Test
	public void stationsSortNearestFirstWithUnknownPlacesLast() throws Exception {
		app();
		StationLogic logic = StationLogic.getInstance();
		Network madrid = network(1);
		// Without coordinates a station stands at 0,0, far from any network.
		List<Station> stations = new ArrayList<Station>(Arrays.asList(parse(madrid, "\"id\": 1, \"lat\": 40500000, \"lng\": -3700000"),
				parse(madrid, "\"id\": 2"), parse(madrid, "\"id\": 3, \"lat\": 40417000, \"lng\": -3703000")));
		// Without a location, the list keeps the order it was given.
		logic.sortByProximity(stations, null);
		assertEquals(Arrays.asList("1", "2", "3"), ids(stations));
		logic.sortByProximity(stations, location(SOL_LAT, SOL_LNG));
		// Station 3 lies nearest the fix and then station 1. Station 2, standing at 0,0, is
		// farthest and sorts last.
		assertEquals(Arrays.asList("3", "1", "2"), ids(stations));
		// A null list with a location must not throw; the test only needs the call to return.
		logic.sortByProximity(null, location(SOL_LAT, SOL_LNG));
	}

	@Test
	public void stationTimestampsParseBothFormatsAndFallBackToNow() throws Exception {
		app();
		Network madrid = network(1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The fraction after the seconds is dropped, so ".25" gives the same instant as the whole
		// second.
		assertEquals(format.parse("2024-05-14 10:32:05"), parse(madrid, "\"id\": 7, \"name\": \"sol\", \"timestamp\": \"2024-05-14 10:32:05.25\"").getTimestamp());
		// The form with a T separator gives the same instant.
		assertEquals(format.parse("2024-05-14 10:32:05"), parse(madrid, "\"id\": 7, \"name\": \"sol\", \"timestamp\": \"2024-05-14T10:32:05\"").getTimestamp());
		// With no timestamp field, the result must equal what this local-time format parses for
		// the 1970 string, so the expected instant follows the default time zone.
		assertEquals(format.parse("1970-01-01 00:00:00"), parse(madrid, "\"id\": 7, \"bikes\": 4").getTimestamp());
		long before = System.currentTimeMillis();
		// An unreadable timestamp falls back to the time of parsing, checked between the two clock
		// reads. The same station gets a capitalised name, and its missing bikes count becomes 0.
		Station unreadable = parse(madrid, "\"id\": 7, \"name\": \"sol\", \"timestamp\": \"yesterday\"");
		assertTrue(unreadable.getTimestamp().getTime() >= before && unreadable.getTimestamp().getTime() <= System.currentTimeMillis());
		assertEquals("Sol", unreadable.getName());
		assertEquals(0, unreadable.getBikes().intValue());
	}

	@Test
	public void stationsFiftyKilometresOrMoreFromTheNetworkCentreAreDropped() throws Exception {
		app();
		// The centre is 40416775,-3703790; 0.445 degrees north is 49.4 km, 0.455 is 50.5 km.
		List<Station> kept = StationLogic.getInstance().getStationsFromString(network(1),
				"[{\"id\": 1, \"lat\": 40861775, \"lng\": -3703790}, {\"id\": 2, \"lat\": 40871775, \"lng\": -3703790},"
						+ " {\"id\": 3, \"lat\": 40416775, \"lng\": -3703790}]");
		// Station 2, at 50.5 km, is dropped. Station 1 at 49.4 km and station 3 at the centre
		// stay, in their input order.
		assertEquals(Arrays.asList("1", "3"), ids(kept));
	}

	/**
	 * Wraps the fields in braces to form a single JSON object for the station parser.
	 */
	private static Station parse(Network network, String fields) throws Exception {
		return StationLogic.getInstance().getStationFromJSONObject(network, new JSONObject("{" + fields + "}"));
	}

	private static List<String> ids(List<Station> stations) {
		List<String> ids = new ArrayList<String>();
		for (Station station : stations) {
			ids.add(station.getIdStation());
		}
		return ids;
	}

	/**
	 * Only the coordinates are set; the provider name is left empty.
	 */
	private static Location location(double latitude, double longitude) {
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
}
