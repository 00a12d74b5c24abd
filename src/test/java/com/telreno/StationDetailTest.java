/*
 * Opens the station detail screen for one station from a fresh download, the way the app does. It
 * checks the counts, address, update time and map marker, the street-image gestures, the two-pane
 * layout on large screens and the options menu. openAtocha seeds the geocoding cache, selects the
 * network with id 1, downloads its stations and keeps the chosen one in the station field. It then
 * round-trips the start intent through a Parcel before starting the activity. Later assertions
 * compare against that field, such as whether the favourites hold it and whether the comments
 * screen got the same station.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.telreno.logic.FavoritesLogic;
import com.telreno.logic.NetworkLogic;
import com.telreno.logic.StationLogic;
import com.telreno.model.Network;
import com.telreno.model.Station;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The station detail screen, started with a station from the app's own cache. */
public class StationDetailTest extends AppTestCase {

	private static final String ATOCHA_ADDRESS = "Plaza del Emperador Carlos V, Madrid";

	/**
	 * Set by openAtocha; the menu test compares the favourites and the comments screen's station
	 * with it.
	 */
	private Station station;

	/** Downloads Meseta bici's stations as the app does and opens the detail of "atocha" (5 bikes, 19 free). */
	private StationDetailActivity_ openAtocha() throws Exception {
		// The address as LoadGeolocInfoTask leaves it in the geocoding cache.
		app().getSharedPreferences("GEOCODING_ADDRESS", Context.MODE_PRIVATE).edit()
				.putString("40406600,-3690300", ATOCHA_ADDRESS).commit();
		// Scans the freshly fetched network list for id 1 rather than relying on its position.
		Network meseta = null;
		for (Network network : NetworkLogic.getInstance().getNetworks(app().getString(R.string.api_url), true)) {
			if (network.getIdNetwork() == 1) {
				meseta = network;
			}
		}
		app().changeBikeProvider(meseta);
		// The station with id 104 from this download is the object put into the intent.
		for (Station each : StationLogic.getInstance().getStations(meseta, true)) {
			if (each.getIdStation().equals("104")) {
				station = each;
			}
		}
		Intent intent = new Intent(app(), StationDetailActivity_.class).putExtra("station", station);
		// Android hands the extras over as a parcel.
		Parcel parcel = Parcel.obtain();
		// Writing the intent out and reading it back makes the station go through its Parcelable
		// code, as it does between processes, instead of reaching the activity as the same object.
		intent.writeToParcel(parcel, 0);
		// Rewinds the parcel so that reading starts at what was just written.
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return start(StationDetailActivity_.class, intent);
	}

	/**
	 * The detail is the fragment in R.id.details; its streetViewCounter field and its child map
	 * fragment are reached through it.
	 */
	private static StationDetailFragment detail(StationDetailActivity_ activity) {
		return (StationDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details);
	}

	private static String text(StationDetailActivity_ activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsCountsAddressLastUpdateAndMapMarker() throws Exception {
		StationDetailActivity_ activity = openAtocha();

		assertEquals("5", text(activity, R.id.stationBikes));
		assertEquals("19", text(activity, R.id.stationEmpty));
		// Racks are bikes plus free docks: 5 + 19 = 24.
		assertEquals("24", text(activity, R.id.stationRacks));
		// The address comes from the geocoding cache seeded in openAtocha. The cache key is the
		// position in millionths of a degree: 40406600,-3690300 is 40.4066, -3.6903, the spot the
		// marker is expected at.
		assertEquals(ATOCHA_ADDRESS, text(activity, R.id.streetAddress));
		// Updated 2024-05-14, long ago: the date is shown.
		assertEquals("may 14, 2024", text(activity, R.id.lastUpdated));

		SupportMapFragment mapFragment = (SupportMapFragment) detail(activity).getChildFragmentManager()
				.findFragmentById(R.id.detailMap);
		// The map and its marker appear asynchronously, so the test waits for both before reading
		// them.
		waitFor(() -> mapFragment.getMap() != null && !mapFragment.getMap().getMarkers().isEmpty());
		List<Marker> markers = mapFragment.getMap().getMarkers();
		assertEquals(1, markers.size());
		assertEquals("Atocha", markers.get(0).getTitle());
		assertEquals(ATOCHA_ADDRESS, markers.get(0).getSnippet());
		assertEquals(40.4066, markers.get(0).getPosition().latitude, 1e-6);
		assertEquals(-3.6903, markers.get(0).getPosition().longitude, 1e-6);
		assertEquals(40.4066, mapFragment.getMap().getCameraPosition().target.latitude, 1e-6);
	}

	@Test
	public void streetImageTapGoesToNextOfEightHeadingsAndSwipeRightGoesBack() throws Exception {
		StationDetailActivity_ activity = openAtocha();
		StationDetailFragment fragment = detail(activity);
		View image = activity.findViewById(R.id.streetImageView);

		// A down and an up at the same x count as a tap, which moves on to the next heading.
		touch(image, 100, 100);
		assertEquals(1, (int) fragment.streetViewCounter);
		for (int i = 0; i < 6; i++) {
			touch(image, 100, 100);
		}
		assertEquals(7, (int) fragment.streetViewCounter);
		// There are eight headings, 0 to 7, so the tap after 7 wraps around to 0.
		touch(image, 100, 100);
		assertEquals(0, (int) fragment.streetViewCounter);

		// A finger moving right goes back, from the first heading to the last.
		touch(image, 20, 200);
		assertEquals(7, (int) fragment.streetViewCounter);
		// A short move is neither tap nor swipe.
		touch(image, 100, 130);
		assertEquals(7, (int) fragment.streetViewCounter);
		// Moving left goes on.
		touch(image, 200, 20);
		assertEquals(0, (int) fragment.streetViewCounter);
	}

	/**
	 * Sends a down event and an up event 100 ms apart at height 50, moving only horizontally from
	 * downX to upX. Both events go back to MotionEvent's pool, and idle runs the queued view work
	 * before the counter is read.
	 */
	private static void touch(View view, float downX, float upX) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 50, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, upX, 50, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		idle();
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheCommentsSitBesideTheDetailAndTheKeyboardStaysHidden() throws Exception {
		StationDetailActivity_ activity = openAtocha();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.comments) instanceof StationCommentsFragment);
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		// With the comments already on screen, the menu item that opens them is hidden.
		assertFalse(menu.findItem(R.id.menu_comments).isVisible());
		assertFalse(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
	}

	@Test
	public void menuSharesCountsTogglesFavouriteAndOpensComments() throws Exception {
		// A share target on the device.
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "org.example.messages";
		target.activityInfo.name = "org.example.messages.Compose";
		target.activityInfo.applicationInfo = app().getApplicationInfo();
		// The share submenu lists the activities registered for a text/plain ACTION_SEND; this is
		// the one the test picks.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);

		StationDetailActivity_ activity = openAtocha();
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);

		// Share: the share item's submenu lists the target; picking it sends the text.
		menu.performIdentifierAction(R.id.menu_share, 0);
		// Invoking the share item first fills its submenu with the targets, and item 0 is the one
		// registered above.
		MenuItem share = menu.findItem(R.id.menu_share);
		share.getSubMenu().performIdentifierAction(share.getSubMenu().getItem(0).getItemId(), 0);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("org.example.messages.Compose", sent.getComponent().getClassName());
		// The share text is formatted from the station name, the network name and the counts, 5
		// bikes and 19 free.
		assertEquals(activity.getString(R.string.share_detail_text, "Atocha", "Meseta bici", 5, 19),
				sent.getStringExtra(Intent.EXTRA_TEXT));

		// Favourite: on, then off again.
		MenuItem favorite = menu.findItem(R.id.menu_favorite);
		assertEquals(activity.getString(R.string.add_favorite), favorite.getTitle().toString());
		// The call returns true when it handles the item, and the title then switches to the
		// removal wording.
		assertTrue(activity.onOptionsItemSelected(favorite));
		assertTrue(FavoritesLogic.getInstance().isFavorite(station));
		assertEquals(activity.getString(R.string.del_favorite), favorite.getTitle().toString());
		activity.onOptionsItemSelected(favorite);
		assertFalse(FavoritesLogic.getInstance().isFavorite(station));
		assertEquals(activity.getString(R.string.add_favorite), favorite.getTitle().toString());

		// Comments: one pane here, so the item opens the comments screen for this station.
		MenuItem comments = menu.findItem(R.id.menu_comments);
		assertTrue(comments.isVisible());
		activity.onOptionsItemSelected(comments);
		// The comments screen the item requested is started and checked. Its subtitle is the
		// station's name, and its station matches by unique id after parceling.
		StationCommentsActivity_ next = (StationCommentsActivity_) startNext(activity);
		assertEquals("Atocha", next.getSupportActionBar().getSubtitle());
		assertEquals(station.getUniqueId(), next.station.getUniqueId());
	}
}
