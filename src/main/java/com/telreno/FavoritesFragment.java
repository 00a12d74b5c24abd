/*
 * Shows the user's starred stations in a grid, sorted by distance from the last known location.
 * Each load runs a GetStationsTask for the selected network, keeps only the stations
 * FavoritesLogic marks as favorite, and passes them to the adapter. A location broadcast received
 * while the fragment is started re-sorts the kept list without downloading. The kept list
 * theFavorites survives recreation, so the first view setup reuses it, while resume, unhiding and
 * update requests all fetch again, and only an update request forces the fetch.
 */
package com.telreno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.telreno.adapters.FavoritesAdapter;
import com.telreno.dto.StationsRequestDTO;
import com.telreno.dto.StationsResponseDTO;
import com.telreno.logic.FavoritesLogic;
import com.telreno.logic.NetworkLogic;
import com.telreno.logic.StationLogic;
import com.telreno.model.Station;
import com.telreno.tasks.GetStationsTask;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.ViewById;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

@EFragment(R.layout.favorites)
public class FavoritesFragment extends TelreNoFragment {

	@Bean
	FavoritesAdapter adapter;

	@ViewById
	GridView favList;

	@ViewById
	LinearLayout emptyContainer;

	/**
	 * Kept across recreation. Null means nothing has loaded yet.
	 */
	@InstanceState
	ArrayList<Station> theFavorites;

	@Override
	public void onStart() {
		super.onStart();

		// The receiver is registered in onStart and unregistered in onStop, so it is live only
		// while the fragment is started; the two calls must stay paired, because unregistering a
		// receiver that is not registered throws.
		startCapturingIntents();
	}

	@Override
	public void onStop() {
		super.onStop();

		stopCapturingIntents();
	}

	private void startCapturingIntents() {
		IntentFilter locationFilter = new IntentFilter(TelreNoApplication.LOCATION_UPDATED_INTENT);
		getActivity().registerReceiver(updatesReceiver, locationFilter);
	}

	private void stopCapturingIntents() {
		getActivity().unregisterReceiver(updatesReceiver);
	}

	BroadcastReceiver updatesReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Any exception, including one from a null action, is caught and only logged.
				if (intent.getAction().equals(TelreNoApplication.LOCATION_UPDATED_INTENT)) {
					Location currentLocation = intent.getParcelableExtra("Location");
					// Location updates are ignored until a first list has loaded or when the
					// broadcast carries no location.
					if (theFavorites != null && currentLocation != null) {
						updateElements(theFavorites, currentLocation);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@AfterViews
	void initView() {
		tryDownloadData();
	}

	private void tryDownloadData() {
		// A restored list is redrawn with the last location instead of being downloaded again.
		if (theFavorites == null) {
			downloadData(false);
		} else {
			fillViewWithStations(theFavorites, TelreNoApplication.getApplication().getLastLocation());
		}
	}

	private void downloadData(boolean isForced) {
		StationsRequestDTO request = new StationsRequestDTO();
		// Only onUpdateRequested passes true here.
		request.setForced(isForced);
		request.setNetwork(NetworkLogic.getInstance().getSelectedNetwork());

		new GetStationsTask() {

			@Override
			protected void onPostExecute(StationsResponseDTO stationsResponseDTO) {
				// A null response leaves the grid as it is; sendUpdateFinished still runs in both
				// cases.
				if (stationsResponseDTO != null) {
					List<Station> favorites = filterFavoriteStations(stationsResponseDTO.getStations());

					fillViewWithStations(favorites, TelreNoApplication.getApplication().getLastLocation());
				}

				sendUpdateFinished();
			}
		}.execute(request);

	}

	/**
	 * Keeps the input order and returns an empty list for empty input.
	 */
	private List<Station> filterFavoriteStations(List<Station> stations) {
		ArrayList<Station> favorited = new ArrayList<Station>();

		for (Station station : stations) {
			if (FavoritesLogic.getInstance().isFavorite(station)) {
				favorited.add(station);
			}
		}

		return favorited;
	}

	private void fillViewWithStations(List<Station> stations, Location location) {
		// The adapter is wrapped and attached only on the first fill of this grid; a grid made anew
		// after recreation gets it too.
		if (favList.getAdapter() == null) {
			favList.setEmptyView(emptyContainer);

			SwingBottomInAnimationAdapter bottomIn = new SwingBottomInAnimationAdapter(adapter);
			bottomIn.setAbsListView(favList);
			favList.setAdapter(bottomIn);
		}

		updateElements(stations, location);
	}

	private void updateElements(List<Station> stations, Location location) {
		// Sorts the passed list in place, so both the saved copy and the adapter receive
		// nearest-first order.
		StationLogic.getInstance().sortByProximity(stations, location);

		// A new ArrayList copy, the list type the saved-state field needs.
		theFavorites = new ArrayList<Station>(stations);

		adapter.setCurrentLocation(location);
		adapter.updateElements(stations);
	}

	/**
	 * Stars set on another tab or screen change the list, so it is filtered again whenever the tab
	 * comes back into view.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Refetches only when the tab becomes visible and a first load has already happened.
		if (!hidden && theFavorites != null) {
			downloadData(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The first load comes from initView; this covers returning to a fragment that has already
		// loaded.
		if (!isHidden() && theFavorites != null) {
			downloadData(false);
		}
	}

	@Override
	public void onUpdateRequested() {
		// The only path that forces the download.
		downloadData(true);
	}

}
