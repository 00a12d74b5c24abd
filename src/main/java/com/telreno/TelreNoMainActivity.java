package com.telreno;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.telreno.adapters.TabsAdapter;
import com.telreno.helpers.AlertDialogFragment;
import com.telreno.helpers.AppPremiumBeggar;
import com.telreno.helpers.AppRater;
import com.telreno.service.LocationService;
import com.telreno.tasks.LoadGeolocInfoTask;
import com.bugsense.trace.BugSenseHandler;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.squareup.otto.Subscribe;

import java.util.UUID;

@EActivity
public class TelreNoMainActivity extends SherlockPurchasesAndFlurryFragmentActivity {
			
	private LocationService boundService;	
	private boolean isBound;
	private Location currentLocation;
	private AdView adView;		
	
	@InstanceState
	Integer currentTab;
	
	public LocationService.LocationUpdatesListener locationUpdatesListener = new LocationService.LocationUpdatesListener() {
	
		@Override
		public void onLocationUpdated(Location location) {			
			//Broadcast updated location	
			System.out.println("localizacion actualizada");					
			Intent locIntent = new Intent();
			locIntent.setAction(TelreNoApplication.LOCATION_UPDATED_INTENT);
			locIntent.putExtra("Location", location);
			getApplication().sendBroadcast(locIntent);
			//Save location locally
			currentLocation = location;			
		}
	};
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			createServiceConnection(service);			
		}
    
		public void onServiceDisconnected(ComponentName className) {
			//This is called when the connection with the service has been
			//unexpectedly disconnected -- that is, its process crashed.
			severServiceConnection();
		    System.out.println("Service unexpectedly stopped @ Main");
		  }
    };
    
    void createServiceConnection(IBinder service) {
	    // This is called when the connection with the service has been
	    // established, giving us the service object we can use to
	    // interact with the service.  Because we have bound to a explicit
	    // service that we know is running in our own process, we can
	    // cast its IBinder to a concrete class and directly access it.
	    boundService = ((LocationService.LocalBinder) service).getService();
	    currentLocation = boundService.getLocation();
	    boundService.startLocation();
	    //Add to listeners in order to let us know about the location updates
	    boundService.addListener(locationUpdatesListener);
    }
    
    void severServiceConnection() {
    	
    	if (boundService!=null)
    	{
    		boundService.removeListener(locationUpdatesListener);
    		boundService.stopLocation();
    		boundService = null;
    	}
    	
    	isBound = false;
    }
    
	void doBindService() {
		// Establish a connection with the service.  We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process (and thus won't be
		// supporting component replacement by other applications).
		bindService(new Intent(this, LocationService.class), mConnection, Context.BIND_AUTO_CREATE);
		isBound = true;
	}

	void doUnbindService() {
		if (isBound) {
			// Detach our existing connection.
			severServiceConnection();
			unbindService(mConnection);
			isBound = false;			
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Adding progress bar to the object
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.main);
                
        //Modify action bar (Hide title, show only logo)
		final ActionBar ab = getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);        
		ab.setDisplayShowTitleEnabled(false);
		ab.setIcon(R.drawable.logo_full);
		
		// Start BugSense using the app_key string in strings.xml
		BugSenseHandler.initAndStartSession(this, getString(R.string.bugsense_key));
		
		adView = (AdView)findViewById(R.id.ad_layout);
		refreshAdVisibility();
		
		//Asking for values count for launches and asking for rating
		AppRater.appLaunched(this);		
		//Asking to buy premium for removing ads
		AppPremiumBeggar.appLaunched(this);
		//Async get info from my location
		new LoadGeolocInfoTask().execute(this);
		
		//Check for GPS status
		if (isLocationEnabled())
		{
			//Check for a preferred network
			if (!TelreNoApplication.getApplication().hasBikeProvider())
			{
				//Show first screen where user must choose a city
				Intent selectNetworkActivity = new Intent(this,NetworkSelectionActivity.class);
				selectNetworkActivity.putExtra("fromMain", true);
				this.startActivity(selectNetworkActivity);
				this.finish();
			}
			else {						
				
				startService(new Intent(this, LocationService.class));														
				setupTabs();		
			}				
		}				
    }
    
    private void refreshAdVisibility()
    {    	
    	if (TelreNoApplication.getApplication().isPremium())
    	{
    		adView.setVisibility(AdView.GONE);
    	}    	
    	else
    	{
    		// Create an ad request.
    		AdRequest adRequest = new AdRequest();
    		 
    		// Start loading the ad.        		
			if (adView != null)
			{
				adView.loadAd(adRequest);
				adView.setVisibility(AdView.VISIBLE);
			}
			else
			{
				adView.setVisibility(AdView.GONE);
			}
    	}
    }
    
    @Override
    protected void onStart() {
      super.onStart();
      
      //Check for the GPS status
      if (!isLocationEnabled())
      {
    	  this.showGpsNeededAlert();
      }
      
	  //Bind to be updated with location serivces wrapper
	  doBindService();
    }

    @Override
    protected void onStop() {
      super.onStop();
              
      //Unbind from the location service
      doUnbindService();
    }    
    
    @Override
	protected void onResume() {
		super.onResume();
		refreshAdVisibility();
		
    	//Reception of the updates finished from the update event
		IntentFilter updatesFilter = new IntentFilter(TelreNoApplication.UPDATE_FINISHED_INTENT);
    	registerReceiver(updateFinishedReceiver, updatesFilter);    	
	}

	@Override
	protected void onPause() {
		super.onPause();		
				
		// The activity is not visible, so make sure we don't receive updates.
		unregisterReceiver(updateFinishedReceiver);				
	}	
	
	@Subscribe 
	public void onPremiumStateChanged(PremiumChangedEvent event) {
		//Update
	    refreshAdVisibility();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_main_default, menu);
		
		//Get the search option as a variable
		final MenuItem searchItem = menu.findItem(R.id.menu_search);
		
		if (mTabsAdapter!=null && mTabsAdapter.getCurrentFragment() instanceof StationsFragment)
		{
			final StationsFragment stationsFragment = (StationsFragment)mTabsAdapter.getCurrentFragment();
			
			searchItem.setVisible(true);
			SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
			searchView.setQueryHint(getString(R.string.search));			
			
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			    @Override
			    public boolean onQueryTextSubmit(String text) {
			    	stationsFragment.filterSearch(text);
			    	searchItem.collapseActionView();      	  
			      return true;
			    }

			    @Override
			    public boolean onQueryTextChange(String text) {
			    	stationsFragment.filterSearch(text);	    	
			      return true;
			    }
			  });
			searchItem.setActionView(searchView);
		}
		else
		{
			searchItem.setVisible(false);
		}
			
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:break;
		case R.id.menu_refresh:	
			broadcastUpdates();	
			break;
		case R.id.menu_settings:
			startActivity(new Intent(getApplicationContext(), ConfigActivity.class));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	//Broadcast intent for updating
	private void broadcastUpdates()
	{
		// Set the update button in "progress" state.
		getSherlock().setProgressBarIndeterminateVisibility(true);
		sendBroadcast(new Intent(TelreNoApplication.UPDATE_REQUEST_INTENT));			
	}
	
	//Called when the update has finished
	private void updateFinishedReceived()
	{
		// Take the update button out of the "progress" state.
		getSherlock().setProgressBarIndeterminateVisibility(false);
	}
	
	// This is the handler that will manager events when updates are finished
    private BroadcastReceiver updateFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	updateFinishedReceived();
        }
    };           
	
	public Location getCurrentLocation() {
		return currentLocation;
	}

	private TabsAdapter mTabsAdapter;
	
	private boolean isLocationEnabled(){
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = service
          .isProviderEnabled(LocationManager.GPS_PROVIDER) || service
          .isProviderEnabled(LocationManager.NETWORK_PROVIDER); 
        return enabled;
	}
	
	private void showGpsNeededAlert(){		
		AlertDialogFragment fragment = AlertDialogFragment.newInstance(
				getString(R.string.warning),
				getString(R.string.gps_needed),
				new AlertDialogFragment.OnDialogActionListener() {
					
					@Override
					public void onDialogDoneAction(String tag) {
						//Ask for GPS
						Intent gpsOptionsIntent = new Intent(
					        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					      startActivity(gpsOptionsIntent);
							finish();
					}
				},
				new AlertDialogFragment.OnDialogActionListener() {
					
					@Override
					public void onDialogDoneAction(String tag) {
						finish();						
					}
				});
		fragment.show(getSupportFragmentManager(),
		        UUID.randomUUID().toString());								
	}
	
    //region Tabs Functionality
    private void setupTabs() {
        final ActionBar ab = getSupportActionBar();

        mTabsAdapter = new TabsAdapter(TelreNoMainActivity.this, ab, R.id.container);                      
        mTabsAdapter.addTab(ab.newTab().setIcon(R.drawable.not_favorited), FavoritesFragment_.class, null);
        mTabsAdapter.addTab(ab.newTab().setIcon(R.drawable.location_poi), NearFragment_.class, null);
        mTabsAdapter.addTab(ab.newTab().setIcon(R.drawable.collection), StationsFragment_.class, null);
        
        mTabsAdapter.setOnNewTabSelectedListener(new TabsAdapter.OnNewTabSelectedListener() {			
			@Override
			public void onNewTabSelected(int newTabIndex) {
				currentTab = newTabIndex;				
			}
		});
        if (currentTab == null) {
            currentTab = 1;
            ab.setSelectedNavigationItem(currentTab);
        }
        else {
            ab.setSelectedNavigationItem(currentTab);        	
        }

    }
}
