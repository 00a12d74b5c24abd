/*
 * Lists the stations of the selected network in a grid, sorted by distance from the last known
 * location. On view creation it reuses stations saved in instance state or, if there are none,
 * downloads them with GetStationsTask. Each result is sorted and pushed into the adapter, which is
 * wrapped in an animation adapter. While the fragment is started, a broadcast receiver re-sorts
 * the held list on each location update. onUpdateRequested forces a fresh download, and
 * filterSearch passes text to the adapter's filter.
 */
package com.telreno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.telreno.adapters.StationAdapter;
import com.telreno.dto.StationsRequestDTO;
import com.telreno.dto.StationsResponseDTO;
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

@EFragment(R.layout.stations)
public class StationsFragment extends TelreNoFragment {

	/**
	 * Holds the last list shown and survives recreation; while it is null, initView downloads
	 * instead of redrawing.
	 */
	@InstanceState
	ArrayList<Station> theStations;

	@Bean
	StationAdapter adapter;

	@ViewById
	GridView stationList;

	@ViewById
	LinearLayout emptyContainer;

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered in onStart and unregistered in onStop. The two must stay
		// paired, because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		startCapturingIntents();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopCapturingIntents();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void startCapturingIntents() {
		IntentFilter intentFilter = new IntentFilter(TelreNoApplication.LOCATION_UPDATED_INTENT);
		getActivity().registerReceiver(updatesReceiver, intentFilter);
	}

	private void stopCapturingIntents() {
		getActivity().unregisterReceiver(updatesReceiver);
	}

	@AfterViews
	void initView() {
		tryDownloadData();
	}

	private void tryDownloadData() {
		if (theStations == null) {
			downloadData(false);
		} else {
			fillViewWithStations(theStations, TelreNoApplication.getApplication().getLastLocation());
		}
	}

	/**
	 * The first load passes false and onUpdateRequested passes true. The network is whichever one
	 * NetworkLogic has selected at call time.
	 */
	private void downloadData(boolean isForced) {
		StationsRequestDTO request = new StationsRequestDTO();
		request.setForced(isForced);
		request.setNetwork(NetworkLogic.getInstance().getSelectedNetwork());

		new GetStationsTask() {
			@Override
			protected void onPostExecute(StationsResponseDTO response) {
				// A null response leaves the grid unchanged; sendUpdateFinished is called either
				// way.
				if (response != null) {
					fillViewWithStations(response.getStations(), TelreNoApplication.getApplication().getLastLocation());
				}
				sendUpdateFinished();
			}
		}.execute(request);
	}

	private void fillViewWithStations(List<Station> stations, Location currentLocation) {
		// The adapter is attached only on the first fill of this grid; a grid made anew after
		// recreation gets it too.
		if (stationList.getAdapter() == null) {
			stationList.setEmptyView(emptyContainer);
			SwingBottomInAnimationAdapter localAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
			localAnimationAdapter.setAbsListView(stationList);
			stationList.setAdapter(localAnimationAdapter);
		}

		updateElements(stations, currentLocation);
	}

	private void updateElements(List<Station> stations, Location currentLocation) {
		StationLogic.getInstance().sortByProximity(stations, currentLocation);
		// Copies into a new ArrayList, so later changes to the caller's list do not alter the
		// saved one.
		theStations = new ArrayList<Station>(stations);
		adapter.setCurrentLocation(currentLocation);
		adapter.updateElements(stations);
	}

	BroadcastReceiver updatesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals(TelreNoApplication.LOCATION_UPDATED_INTENT)) {
					// Updates that arrive before any stations are loaded, or that carry no
					// "Location" extra, are ignored.
					Location currentLocation = intent.getParcelableExtra("Location");
					if (theStations != null && currentLocation != null)
						updateElements(theStations, currentLocation);
				}
			} catch (Exception ex) {
				// Any exception in handling is caught and printed, so a malformed broadcast does
				// not propagate out of onReceive.
				ex.printStackTrace();
			}
		}
	};

	public void filterSearch(String text) {
		// Filters through the inner StationAdapter, which the animation wrapper displays.
		if (adapter != null)
			adapter.getFilter().filter(text);
	}

	@Override
	public void onUpdateRequested() {
		downloadData(true);
	}
}
