/*
 * Shows the bike networks fetched from the API, ordered by distance from the device once a
 * location is known, and lets the user make one the active provider after a confirmation dialog.
 * LocationService is started in onCreateView, bound in onStart and unbound in onStop, and each
 * location it pushes triggers refreshData, which re-sorts and rebuilds the list through
 * showNetworks. The networks field is the sorted list the adapter shows, so list positions and
 * index 0 map straight to it. comesFromMain decides whether a selection restarts the main screen
 * or only updates the subtitle.
 */
package com.telreno;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.telreno.adapters.NetworkAdapter;
import com.telreno.dto.NetworksRequestDTO;
import com.telreno.dto.NetworksResponseDTO;
import com.telreno.helpers.AlertDialogFragment;
import com.telreno.helpers.ToastHelper;
import com.telreno.logic.NetworkLogic;
import com.telreno.model.Network;
import com.telreno.service.LocationService;
import com.telreno.tasks.GetNetworksTask;
import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NetworkSelectionFragment extends SherlockFragment {

	private static final String AUTOMATIC_SELECTION = "automatic_selection";

	/**
	 * Null until the service reports a fix; every sort and closest-network check is skipped while
	 * it is null.
	 */
	private Location currentLocation;
	private LocationService boundService;
	/**
	 * Set as soon as binding is requested, so doUnbindService unbinds only once per doBindService.
	 */
	private boolean isBound;
	/**
	 * Shared between showNetworks and the click listeners; it is the same list the adapter
	 * renders, sorted in place.
	 */
	private List<Network> networks;
	private ListView networkList;
	private LinearLayout emptyContainer;
	private LinearLayout locationContainer;
	private TextView locationDetected;
	private ImageView locationIcon;
	private boolean comesFromMain = false;
	private NetworkAdapter adapter;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			createServiceConnection(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Dropping the reference here makes the later severServiceConnection call from onStop
			// a no-op.
			severServiceConnection();
			System.out.println("Service unexpectedly stopped @ Network");
		}
	};

	public LocationService.LocationUpdatesListener locationUpdatesListener = new LocationService.LocationUpdatesListener() {
		public void onLocationUpdated(Location newLocation) {
			System.out.println("localizacion actualizada @ Network");
			currentLocation = newLocation;
			// Fixes that arrive before the networks load only update currentLocation, because
			// refreshData redraws only once the adapter exists.
			refreshData();
		};
	};

	private AdapterView.OnItemClickListener networkClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position indexes networks directly because the adapter was built from that same
			// list.
			Network selectedNetwork = networks.get(position);
			selectNetwork(selectedNetwork);
		}
	};

	private View.OnClickListener selectedClosest = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Index 0 is the nearest network because showNetworks sorted by distance, and this
			// listener is attached only when that network's radius contains the device.
			Network closest = networks.get(0);
			selectNetwork(closest);
		};
	};
	private View.OnClickListener reloadLocation = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refreshData();
		}
	};

	void createServiceConnection(IBinder service) {
		boundService = ((LocationService.LocalBinder) service).getService();
		// The service may already hold a fix, or null; the list is not redrawn here, but
		// loadNetworks' result handler calls refreshData if a location is known by then.
		currentLocation = boundService.getLocation();
		boundService.startLocation();
		boundService.addListener(locationUpdatesListener);
	}

	void severServiceConnection() {
		// The null check makes repeated calls harmless, e.g. onServiceDisconnected followed by
		// onStop.
		if (boundService != null) {
			boundService.removeListener(locationUpdatesListener);
			boundService.stopLocation();
			boundService = null;
		}
	}

	void doBindService() {
		getActivity().bindService(
				new Intent(getActivity(), LocationService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		isBound = true;
	}

	void doUnbindService() {
		if (isBound) {
			// Listener removal and stopLocation need boundService, so they run before the unbind.
			severServiceConnection();
			// Detach our existing connection.
			getActivity().unbindService(mConnection);
			isBound = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout attributes on the root element are not applied.
		View view = inflater.inflate(R.layout.network, null);
		networkList = (ListView) view.findViewById(R.id.networkList);
		emptyContainer = (LinearLayout) view.findViewById(R.id.emptyContainer);
		locationContainer = (LinearLayout) view.findViewById(R.id.locationContainer);
		locationDetected = (TextView) view.findViewById(R.id.locationDetected);
		locationIcon = (ImageView) view.findViewById(R.id.locationIcon);
		locationIcon.setOnClickListener(reloadLocation);
		if (NetworkLogic.getInstance().hasSelectedNetwork()) {
			getSherlockActivity()
					.getSupportActionBar()
					.setSubtitle(
							NetworkLogic.getInstance().getSelectedNetwork()
									.getName());
		}
		// Se asegura de que se reuse y no se detenga al destruir al cliente
		getActivity().startService(
				new Intent(getActivity(), LocationService.class));
		loadNetworks();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		doBindService();
	}

	@Override
	public void onStop() {
		super.onStop();
		doUnbindService();
	}

	private void loadNetworks() {
		// could be null
		if (getSherlockActivity() != null) {
			// Only refreshData turns the spinner off again.
			getSherlockActivity().setProgressBarIndeterminateVisibility(true);
		}
		NetworksRequestDTO requestDTO = new NetworksRequestDTO();
		requestDTO.setApi(getString(R.string.api_url));
		new GetNetworksTask() {
			protected void onPostExecute(NetworksResponseDTO result) {
				// A null response, a null list or an empty list all count as failure: the user
				// gets a toast and the whole activity closes.
				if (result == null || result.getNetworks() == null
						|| result.getNetworks().size() <= 0) {
					// could be null
					if (getActivity() != null) {
						ToastHelper.show(getActivity(),
								R.string.error_cant_recover_info);
						getActivity().finish();
					}
				} else {
					// could be null
					if (getSherlockActivity() != null) {
						showNetworks(result.getNetworks());
						// Without a location the list stays in server order; the first fix
						// re-sorts it.
						if (currentLocation != null) {
							refreshData();
						}
					}
				}
			}
		}.execute(requestDTO);
	}

	private void showNetworks(List<Network> unfiltered) {
		if (currentLocation != null) {
			// Sort networks by distance
			Collections.sort(unfiltered, new Comparator<Network>() {
				@Override
				public int compare(Network lhs, Network rhs) {
					// Coordinates are stored as integer millionths of a degree, e.g. 40416775
					// becomes 40.416775; each comparison builds two Location objects and orders by
					// straight-line metres to the device, nearest first.
					Location itemLocation1 = new Location("");
					itemLocation1.setLatitude(lhs.getLatitudeE6() / 1E6);
					itemLocation1.setLongitude(lhs.getLongitudeE6() / 1E6);
					Location itemLocation2 = new Location("");
					itemLocation2.setLatitude(rhs.getLatitudeE6() / 1E6);
					itemLocation2.setLongitude(rhs.getLongitudeE6() / 1E6);
					Float distLeft = itemLocation1.distanceTo(currentLocation);
					Float distRight = itemLocation2.distanceTo(currentLocation);
					return distLeft.compareTo(distRight);
				}
			});
		}
		// The incoming list is sorted in place and becomes the shared list, so refreshData passing
		// networks back in re-sorts the same object.
		networks = unfiltered;
		networkList.setOnItemClickListener(networkClicked);
		// A new adapter is created on every call, carrying the current location.
		adapter = new NetworkAdapter(getSherlockActivity(), networks, currentLocation);
		networkList.setAdapter(adapter);
		if (currentLocation != null && networks.size() > 0) {
			final Network closestNetwork = networks.get(0);
			// Only the nearest network is tested and its radius is compared in metres: e.g. 1200 m
			// from its location with a radius of 5000 shows its name and makes the row tappable;
			// 6000 m shows no_data and removes the click listener.
			if (closestNetwork.getLocation().distanceTo(currentLocation) < closestNetwork.getRadius()) {
				locationDetected.setText(closestNetwork.getName());
				locationIcon.setImageResource(R.drawable.location_white);
				locationContainer.setOnClickListener(selectedClosest);
				// The automatic selection prompt is offered only when the screen was opened from
				// main. Accepting switches the provider and restarts main.
				// One prompt at a time: it is committed at once, so a later call (the next fix, or
				// refreshData right after the list arrives) finds it open and adds none.
				if (doesComeFromMain() && getFragmentManager().findFragmentByTag(AUTOMATIC_SELECTION) == null) {
					// closestNetwork is captured as a final local, so accepting acts on the
					// network named in the dialog even if the list is re-sorted before the user
					// answers.
					AlertDialogFragment alert = AlertDialogFragment.newInstance(closestNetwork.getName(), getString(R.string.automatic_selection_question), new AlertDialogFragment.OnDialogActionListener() {
						@Override
						public void onDialogDoneAction(String tag) {
							TelreNoApplication.getApplication()
									.changeBikeProvider(closestNetwork);
							getActivity().startActivity(
									new Intent(getActivity(),
											TelreNoMainActivity_.class));
							getActivity().finish();
						}
					}, new AlertDialogFragment.OnDialogActionListener() {
						@Override
						public void onDialogDoneAction(String tag) {
							
						}
					});
					alert.show(getFragmentManager(), AUTOMATIC_SELECTION);
					getFragmentManager().executePendingTransactions();
				}
			} else {
				locationDetected.setText(R.string.no_data);
				locationIcon.setImageResource(R.drawable.location_white_empty);
				locationContainer.setOnClickListener(null);
			}
		}
	}

	private void refreshData() {
		if (getSherlockActivity() != null) {
			getSherlockActivity().setProgressBarIndeterminateVisibility(false);
		}
		if (currentLocation != null) {
			// A null adapter means the networks have not arrived yet; the task's result handler
			// refreshes once they do, since a location is now known.
			if (adapter != null) {
				try {
					showNetworks(networks);
					// showNetworks has already replaced adapter with one holding this location;
					// these two calls refresh that new adapter.
					adapter.setCurrentLocation(currentLocation);
					adapter.notifyDataSetChanged();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			networkList.setEmptyView(emptyContainer);
			locationDetected.setText(R.string.no_data);
			locationIcon.setImageResource(R.drawable.location_white_empty);
			// Accepting retries refreshData, which shows this dialog again while there is still no
			// fix; each one gets a fresh random tag, unlike the single AUTOMATIC_SELECTION prompt.
			AlertDialogFragment dialog = AlertDialogFragment
					.newInstance(
							getSherlockActivity().getString(R.string.warning),
							"No se ha podido obtener la informaci\u00f3n de ubicaci\u00f3n. \u00bfDeseas volverlo a intentar?",
							new AlertDialogFragment.OnDialogActionListener() {
								@Override
								public void onDialogDoneAction(String tag) {
									refreshData();
								}
							}, new AlertDialogFragment.OnDialogActionListener() {
								@Override
								public void onDialogDoneAction(String tag) {
								}
							});
			dialog.show(getSherlockActivity().getSupportFragmentManager(),
					UUID.randomUUID().toString());
		}
	}

	private void selectNetwork(final Network selectedNetwork) {
		// Confirmation comes before any change; the negative action leaves the current provider
		// untouched.
		AlertDialogFragment dialog = AlertDialogFragment.newInstance(
				selectedNetwork.getName(), getSherlockActivity().getString(
						R.string.network_provider_confirmation),
				new AlertDialogFragment.OnDialogActionListener() {
					@Override
					public void onDialogDoneAction(String tag) {
						TelreNoApplication.getApplication()
								.changeBikeProvider(selectedNetwork);
						Map<String, String> params = new HashMap<String, String>();
						params.put("Network", selectedNetwork.getName());
						FlurryAgent.logEvent("Network Selected", params);
						// Opened from main, the main activity is started afresh and this one
						// finished; otherwise the screen stays and only the subtitle and a success
						// dialog change.
						if (doesComeFromMain()) {
							getActivity().startActivity(
									new Intent(getActivity(),
											TelreNoMainActivity_.class));
							getActivity().finish();
						} else {
							getSherlockActivity()
									.getSupportActionBar()
									.setSubtitle(selectedNetwork.getName());
							AlertDialogFragment.newInstance(
									getSherlockActivity().getString(
											R.string.changes_succesful)).show(
									getSherlockActivity()
											.getSupportFragmentManager(),
									UUID.randomUUID().toString());
						}
					}
				}, new AlertDialogFragment.OnDialogActionListener() {
					@Override
					public void onDialogDoneAction(String tag) {
					}
				});
		dialog.show(getSherlockActivity().getSupportFragmentManager(), UUID
				.randomUUID().toString());
	}

	public boolean doesComeFromMain() {
		return comesFromMain;
	}

	/**
	 * Set by NetworkSelectionActivity from the fromMain extra; left false otherwise.
	 */
	public void setComesFromMain(boolean comesFromMain) {
		this.comesFromMain = comesFromMain;
	}

}
