/*
 * Checks favourites on the main screen with the device placed at SOL_LAT, SOL_LNG. Stars set from
 * the stations list or from a detail screen's menu show in the favourites tab sorted by distance.
 * They survive a rotation, and are read from and written to favorites.json across a restart. The
 * last test pins down which stations match a starred one: same network, station id and both
 * coordinates, whatever the name or bike count.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.telreno.logic.FavoritesLogic;
import com.telreno.logic.StationLogic;
import com.telreno.model.Station;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowInstrumentation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FavoritesTest extends MainScreenTestCase {

	/** Favourites live in a singleton that outlasts the test: each test takes its stars away again. */
	@After
	public void unstarAll() {
		for (Station station : StationLogic.getInstance().getMemoryCachedStations()) {
			// Loops until isFavorite is false, so a star set more than once is cleared too.
			while (FavoritesLogic.getInstance().isFavorite(station)) {
				FavoritesLogic.getInstance().deleteFavorite(station);
			}
		}
	}

	/** The row that the stations list shows for the station of that name. */
	private static View stationRow(GridView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares getPrettyName, so callers give names as the list shows them, e.g. "Plaza
			// mayor"; the first match wins.
			if (((Station) list.getAdapter().getItem(i)).getPrettyName().equals(name)) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Each favourite row as "name|distance". */
	private static List<String> favoriteRows(GridView favList) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < favList.getAdapter().getCount(); i++) {
			View row = favList.getAdapter().getView(i, null, favList);
			// The distance as drawn, e.g. "370 m" or "1.62 km", so ordering and formatting are
			// checked together.
			rows.add(((TextView) row.findViewById(R.id.stationName)).getText() + "|" + ((TextView) row.findViewById(R.id.stationDistance)).getText());
		}
		return rows;
	}

	private static GridView stationList(TelreNoMainActivity main) throws Exception {
		GridView list = (GridView) selectTab(main, STATIONS_TAB, StationsFragment_.class).getView().findViewById(R.id.stationList);
		// Waits for all six sample stations so that a row can be found by name.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		return list;
	}

	private static File favoritesFile() {
		// The same files directory that the restart test seeds before the app starts.
		return app().getFileStreamPath("favorites.json");
	}

	@Test
	public void starredStationsShowInTheFavouritesTabNearestFirst() throws Exception {
		TelreNoMainActivity main = startInMadrid(SOL_LAT, SOL_LNG);
		FavoritesFragment favorites = selectTab(main, FAVORITES_TAB, FavoritesFragment_.class);
		GridView favList = (GridView) favorites.getView().findViewById(R.id.favList);
		View empty = favorites.getView().findViewById(R.id.emptyContainer);
		waitFor(() -> favList.getAdapter() != null);
		// With nothing starred, the empty container is visible.
		assertTrue(empty.isShown());

		GridView list = stationList(main);
		stationRow(list, "Retiro").findViewById(R.id.favorite).performClick();
		assertEquals(main.getString(R.string.add_favorite_text), ShadowToast.getTextOfLatestToast());
		stationRow(list, "Chueca").findViewById(R.id.favorite).performClick();
		// Plaza Mayor is starred from its detail screen's menu.
		stationRow(list, "Plaza mayor").findViewById(R.id.station).performClick();
		Activity detail = startNext(main);
		// Acts like a tap on menu_favorite in the options menu; true means the item was handled.
		assertTrue(detail.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_favorite, 0));
		assertEquals(main.getString(R.string.add_favorite_text), ShadowToast.getTextOfLatestToast());
		detail.finish();

		selectTab(main, FAVORITES_TAB, FavoritesFragment_.class);
		waitFor(() -> favList.getAdapter().getCount() == 3);
		// Nearest first from SOL_LAT, SOL_LNG (370 m, 902 m, 1.62 km), not in the order of
		// starring (Retiro, Chueca, Plaza mayor).
		assertEquals(Arrays.asList("Plaza mayor|370 m", "Chueca|902 m", "Retiro|1.62 km"), favoriteRows(favList));
		assertFalse(empty.isShown());

		// Chueca's favourite row opens its detail over the main screen, where it is unstarred.
		favList.getAdapter().getView(1, null, favList).findViewById(R.id.favorite).performClick();
		detail = startNext(main);
		// Main is paused while the detail acts and resumed after it finishes, so the favourites
		// tab has to refresh on resume to drop Chueca.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		assertTrue(detail.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_favorite, 0));
		assertEquals(main.getString(R.string.del_favorite_text), ShadowToast.getTextOfLatestToast());
		detail.finish();
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		waitFor(() -> favList.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Plaza mayor|370 m", "Retiro|1.62 km"), favoriteRows(favList));
	}

	@Test
	public void aRotationKeepsTheStationsAndTheFavouritesShown() throws Exception {
		TelreNoMainActivity main = startInMadrid(SOL_LAT, SOL_LNG);
		stationRow(stationList(main), "Retiro").findViewById(R.id.favorite).performClick();
		selectTab(main, FAVORITES_TAB, FavoritesFragment_.class);

		// recreate() destroys and rebuilds the activity as a rotation does; the new instance is
		// the one checked below.
		TelreNoMainActivity rotated = controller(main).recreate().get();
		GridView favList = (GridView) selectTab(rotated, FAVORITES_TAB, FavoritesFragment_.class).getView().findViewById(R.id.favList);
		waitFor(() -> favList.getAdapter() != null && favList.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Retiro|1.62 km"), favoriteRows(favList));
		assertEquals(6, stationList(rotated).getAdapter().getCount());
	}

	@Test
	public void favouritesSurviveARestartInTheirFile() throws Exception {
		// What a previous run left in the app's files: Retiro starred.
		File files = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.telreno-dataDir").resolve("files").toFile();
		// The app's files directory under Robolectric's temp directory, written before app() first
		// creates the application so that its start reads the file.
		files.mkdirs();
		Files.write(new File(files, "favorites.json").toPath(),
				"{\"favorites\":[{\"lat\":40.4153,\"lon\":-3.6845,\"station\":\"105\",\"network\":1}]}".getBytes(StandardCharsets.UTF_8));
		// Counted before the app exists; its start adds Retiro, so the count grows by exactly one.
		int before = FavoritesLogic.getInstance().getFavoritesCount();
		app();
		assertEquals(before + 1, FavoritesLogic.getInstance().getFavoritesCount());

		TelreNoMainActivity main = startInMadrid(SOL_LAT, SOL_LNG);
		GridView favList = (GridView) selectTab(main, FAVORITES_TAB, FavoritesFragment_.class).getView().findViewById(R.id.favList);
		waitFor(() -> favList.getAdapter() != null && favList.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Retiro|1.62 km"), favoriteRows(favList));

		// Atocha starred and Retiro unstarred: the file holds Atocha alone.
		GridView list = stationList(main);
		stationRow(list, "Atocha").findViewById(R.id.favorite).performClick();
		stationRow(list, "Retiro").findViewById(R.id.favorite).performClick();
		// Read right after the two taps with no idle, so each tap must have rewritten the file at
		// once.
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(favoritesFile().toPath()), StandardCharsets.UTF_8));
		assertEquals(1, saved.getJSONArray("favorites").length());
		JSONObject atocha = saved.getJSONArray("favorites").getJSONObject(0);
		assertEquals("104", atocha.getString("station"));
		assertEquals(1, atocha.getInt("network"));
		// Zero tolerance: the saved degrees equal the station's, 40.4066 and -3.6903.
		assertEquals(40.4066, atocha.getDouble("lat"), 0);
		assertEquals(-3.6903, atocha.getDouble("lon"), 0);
	}

	@Test
	public void aFavouriteMatchesOnlyOnNetworkIdAndBothCoordinates() throws Exception {
		app();
		StationLogic logic = StationLogic.getInstance();
		// lat and lng here are degrees times a million, so 40416900 is 40.4169 degrees.
		Station sol = logic.getStationFromJSONObject(network(1), new JSONObject("{\"id\": 901, \"lat\": 40416900, \"lng\": -3703500}"));
		FavoritesLogic.getInstance().markAsFavorite(sol);
		try {
			// A new name and bike count still match.
			assertTrue(FavoritesLogic.getInstance().isFavorite(
					logic.getStationFromJSONObject(network(1), new JSONObject("{\"id\": 901, \"name\": \"renamed\", \"lat\": 40416900, \"lng\": -3703500, \"bikes\": 3}"))));
			assertFalse(FavoritesLogic.getInstance().isFavorite(
					logic.getStationFromJSONObject(network(3), new JSONObject("{\"id\": 901, \"lat\": 40416900, \"lng\": -3703500}"))));
			// Same coordinates and network but id 902: no match, so the id counts too.
			assertFalse(FavoritesLogic.getInstance().isFavorite(
					logic.getStationFromJSONObject(network(1), new JSONObject("{\"id\": 902, \"lat\": 40416900, \"lng\": -3703500}"))));
			// One unit off in the E6 latitude, a millionth of a degree, is enough to miss.
			assertFalse(FavoritesLogic.getInstance().isFavorite(
					logic.getStationFromJSONObject(network(1), new JSONObject("{\"id\": 901, \"lat\": 40416901, \"lng\": -3703500}"))));
			assertFalse(FavoritesLogic.getInstance().isFavorite(
					logic.getStationFromJSONObject(network(1), new JSONObject("{\"id\": 901, \"lat\": 40416900, \"lng\": -3703501}"))));
		} finally {
			// In finally so the star is gone even when an assertion fails.
			FavoritesLogic.getInstance().deleteFavorite(sol);
		}
		assertFalse(FavoritesLogic.getInstance().isFavorite(sol));
	}
}
