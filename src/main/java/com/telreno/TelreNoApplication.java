/*
 * Sets up process-wide state when the app starts and holds it for the other screens, which reach
 * it through the static getApplication accessor. onCreate registers with the event bus, binds the
 * store billing service and initializes the image loader and fonts. It then restores the selected
 * bike network and starts loading its stations, and copies the units setting and the network URL
 * into static holders. Premium status lives in a preferences flag that checkForPremium sets once
 * the billing connection comes up; it is then published on the bus. The last location is kept in
 * memory and backed by a preferences file.
 */
package com.telreno;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.telreno.helpers.Units;
import com.telreno.logic.FavoritesLogic;
import com.telreno.logic.NetworkLogic;
import com.telreno.logic.StationLogic;
import com.telreno.model.Network;
import com.telreno.tasks.LoadStationsFromFileTask;
import com.flurry.android.FlurryAgent;
import com.googlecode.androidannotations.annotations.EApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.otto.Produce;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

@EApplication
public class TelreNoApplication extends Application {

	/**
	 * Assigned at the start of onCreate, so getApplication returns null before the application has
	 * been created.
	 */
	private static TelreNoApplication instanceApplication;	
	public static TelreNoApplication getApplication(){
		return instanceApplication;
	}	
	
	//Ultima posicion
	public static final String LOCATION_FILE = "LOCATION"; 
	/**
	 * Null means nothing is cached yet; getLastLocation then tries the persisted copy.
	 */
	private Location lastLocation;
	
	public static final String SELECTED_NETWORK_FILE = "my_network.json";
	public static final String CONFIGURATION_FILE = "TELRENO_PREFS";
	
	public static final String LOCATION_UPDATED_INTENT = "com.telreno.LOCATION_UPDATED";
	public static final String STATIONS_UPDATED_INTENT = "com.telreno.STATIONS_UPDATED";
	public static final String UPDATE_FINISHED_INTENT = "com.telreno.UPDATE_FINISHED";
	public static final String UPDATE_REQUEST_INTENT = "com.telreno.UPDATE_REQUEST";
	
	public static final String PREMIUM_SKU = "premium";
	
	@Override
	public void onCreate() {         					
		super.onCreate();
		
		instanceApplication = this;
		
		//Register the application with the bus
		BusProvider.getInstance().register(this);
		
		// Binding is asynchronous: mService stays null until onServiceConnected runs, which in
		// turn triggers checkForPremium.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Service intents must be explicit: the billing service is the store's
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
		//Obtencion del nombre de la aplicacion
		PackageManager pm = getApplicationContext().getPackageManager();
		ApplicationInfo ai = null;
		try {
		    ai = pm.getApplicationInfo( this.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		    ai = null;
		}
		// Falls back to "(unknown)" when the package lookup failed and ai stayed null.
		final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
		PackageInfo pi = null;
		try
		{
			pi = pm.getPackageInfo(this.getPackageName(),0);
		}
		catch(Exception ex){			
		}
		final String applicationVersion = (pi != null ? pi.versionName : "(unknown)");
		
		//Inicializar las opciones de las imagenes
		initializeImageLoader();
		
		//Guardar las propiedades del ambiente
		System.setProperty("package", ai.packageName);
		// System properties serve as a process-wide store; hasBikeProvider reads "urlNetwork" from
		// the same store.
		System.setProperty("appName", applicationName);
		System.setProperty("appVersion", applicationVersion);
						
		//Inicializar los fonts
		fonts = new Fonts(this);
		
		//Inicialización de favoritos (lectura ambiente)
		FavoritesLogic.getInstance().init(this);
		
		//Cargar red de bicicletas
		try {
			// Any failure here is only printed, and startup continues with no selected network.
			Network network = NetworkLogic.getInstance().loadNetworkFromFile(SELECTED_NETWORK_FILE);
			if (network != null)
			{
				NetworkLogic.getInstance().setSelectedNetwork(network);
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("Network", network.getName());
				FlurryAgent.logEvent("Network loaded from start", parameters);
				// Stations for the restored network are read on a background task, so they may not
				// be available yet when onCreate returns.
				new LoadStationsFromFileTask().execute(network);								
			}				
		} catch (Exception e) {
			e.printStackTrace();					
		}	

		//Cargar opciones de configuracion
		SharedPreferences appPrefs = this.getSharedPreferences(CONFIGURATION_FILE, Context.MODE_PRIVATE);
		// The units are stored by the settings screen in the default preferences
		boolean metric = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("unitSystem", true);
		// An unset preference defaults to true, which selects metric units.
		Units.unitSystem = metric ? Units.UnitSystem.METRIC : Units.UnitSystem.IMPERIAL;
		// An empty default means hasBikeProvider returns false until changeBikeProvider stores a
		// URL.
		System.setProperty("urlNetwork", appPrefs.getString("urlNetwork", ""));
	}
		
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		// Remove the application from the bus
		BusProvider.getInstance().unregister(this);
		if (mServiceConn != null) {
			unbindService(mServiceConn);
		}
	}

	/**
	 * Obtencion de la ultima locacion conocida (la persistida si no hay una en memoria)
	 */
	public synchronized Location getLastLocation() {
		
		// Loaded lazily from preferences only while nothing is cached, so later calls reuse the
		// same object.
		if (lastLocation==null)
		{
			//Leer ultima ubicacion persistida
			SharedPreferences sharedPreferences = this.getSharedPreferences(LOCATION_FILE, Context.MODE_PRIVATE);
			
			Double latitude = (double)( sharedPreferences.getFloat("latitude", 0));
			Double longitude= (double)(sharedPreferences.getFloat("longitude", 0));
			
			// Zero is the default for a missing key, so a coordinate of exactly 0 on either axis
			// counts as nothing stored, and null is returned.
			if (latitude!=0 && longitude !=0)
			{
				lastLocation = new Location("persisted");
				lastLocation.setLatitude(latitude);
				lastLocation.setLongitude(longitude);
			}
		}
		return lastLocation;
	}
	
	/**
	 * Guarda la ultima locacion conocida y la persiste
	 */
	public synchronized void setLastLocation(Location loc) {
		
		// Passing null clears only the memory copy; the persisted coordinates stay, so the next
		// getLastLocation reloads them.
		lastLocation = loc;		
		
		if (loc!=null)
		{
			//Persistir la ultima ubicacion
			SharedPreferences sharedPreferences = this.getSharedPreferences(LOCATION_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor =	sharedPreferences.edit();		
			
			// Coordinates are narrowed to float, so -34.603722 is stored as roughly -34.60372,
			// about a metre of precision lost.
			editor.putFloat("latitude", (float)(loc.getLatitude()));
			editor.putFloat("longitude", (float)(loc.getLongitude()));
			
			//Escribir los cambios
			editor.commit();
		}
	}
	
	/**
	 * Reads the flag on each call with no caching, so a write by markPremiumAsPurchased is seen
	 * immediately.
	 */
	public boolean isPremium()
	{
		SharedPreferences appPrefs = this.getSharedPreferences(CONFIGURATION_FILE, Context.MODE_PRIVATE);
		boolean premium = appPrefs.getBoolean("mariTrini",false);
				
		return premium;
	}
	
	IInAppBillingService mService;
	
	ServiceConnection mServiceConn = new ServiceConnection() {
		   @Override
		   public void onServiceDisconnected(ComponentName name) {
		       mService = null;
		   }

		   @Override
		   public void onServiceConnected(ComponentName name, 
		      IBinder service) {
		       // Runs on the main thread right after the bind completes, so the purchase check
		       // starts as soon as the service is available.
		       mService = IInAppBillingService.Stub.asInterface(service);
		       checkForPremium();
		   }
	};
	
	public void checkForPremium() 
	{
		SharedPreferences appPrefs = this.getSharedPreferences(CONFIGURATION_FILE, Context.MODE_PRIVATE);
		try {
			// Asks billing API version 3 for owned "inapp" items; the null continuation token
			// requests the first page.
			Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			// Zero is the billing OK code; any other code leaves the stored premium flag
			// unchanged.
			if (response == 0) {
				ArrayList<String> ownedSkus =  ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");			
				
				// Index i pairs each entry of the SKU list with the same position in the purchase
				// data list.
				for (int i = 0; i < purchaseDataList .size(); ++i)
				{
					if (ownedSkus==null) continue;
					else if (ownedSkus.get(i).equals(PREMIUM_SKU))
					{
						// The flag is written before posting, so the event built by
						// producePremiumChangedEvent carries true.
						markPremiumAsPurchased();
						//Publish premium active
						BusProvider.getInstance().post(producePremiumChangedEvent());
						// Stops at the first matching SKU, so at most one event is posted per
						// check.
						return;
					}
				}											
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void markPremiumAsPurchased()
	{
		SharedPreferences appPrefs = this.getSharedPreferences(CONFIGURATION_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =	appPrefs.edit();				
		editor.putBoolean("mariTrini", true);				
		//Escribir los cambios
		editor.commit();
	}
	
	/**
	 * Returns null before the service connects and after it disconnects.
	 */
	public IInAppBillingService getInAppBillingService()
	{
		return mService;
	}
	
	/**
	 * Order matters: the URL is persisted and published first, then the caches are cleared, and
	 * only then is the new network selected and written to the file.
	 */
	public void changeBikeProvider(Network net)
	{		
		SharedPreferences appPrefs = this.getSharedPreferences(CONFIGURATION_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =	appPrefs.edit();						
		editor.putString("urlNetwork", net.getUrl());
		//Write changes
		editor.commit();
		// Updating the property here makes hasBikeProvider return true at once, without a restart.
		System.setProperty("urlNetwork", net.getUrl());
		
		//Resetting cache from loaders
		NetworkLogic.getInstance().resetCache();		
		StationLogic.getInstance().resetCache();
				
		NetworkLogic.getInstance().setSelectedNetwork(net);
		// Write errors are only printed; the in-memory selection still holds, but the next start
		// may restore the old file.
		try {
			//Guardar la informacion usada en un archivo			
			NetworkLogic.getInstance().storeNetworkToFile(SELECTED_NETWORK_FILE, net);
		} 
		catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean hasBikeProvider()
	{
		// True for any non-empty URL, whether set by onCreate from preferences or by
		// changeBikeProvider.
		return !System.getProperty("urlNetwork", "").equals("");
	}
	
	/**
	 * The four typefaces are created once in onCreate and shared through getFonts, so they are not
	 * reloaded from assets on each use.
	 */
	public class Fonts{
		
		public Typeface ROBOTO_CONDENSED;
		public Typeface ROBOTO_THIN;
		public Typeface ROBOTO_LIGHT;
		public Typeface ROBOTO_MEDIUM;
		
		public Fonts(Context context){
		    
		    this.ROBOTO_CONDENSED = Typeface.createFromAsset(context.getAssets(), "Roboto-Condensed.ttf");
		    this.ROBOTO_THIN = Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf");
		    this.ROBOTO_LIGHT = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		    this.ROBOTO_MEDIUM = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
		}
	}
	
	/**
	 * Null until onCreate has run.
	 */
	private Fonts fonts;
	public Fonts getFonts(){		
		return fonts;
	}
	
	@SuppressWarnings("deprecation")
	private void initializeImageLoader()
	{
		//Inicializar el manejador de imagenes con memory cache
		//Obtenemos el limite (1/8 de la memoria disponible)
		int memoryCacheSize;  
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {  
		    ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));  
		    int memoryClass = am.getMemoryClass();  
		    // Integer division comes first: a memory class of 64 MB gives 64 / 8 = 8, so 8 MiB; a
		    // class of 20 gives 2 MiB.
		    memoryCacheSize = memoryClass / 8 * 1024 * 1024;  
		} else {  
		    // Fixed 2 MiB cache on platform levels below Eclair.
		    memoryCacheSize = 2 * 1024 * 1024;  
		}  
		
		// Images are cached in memory and on disk; a gradient shows while loading, and the logo
		// shows on failure or an empty URI.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
	    	.cacheInMemory()
	        .cacheOnDisc()
	    	.showStubImage(R.drawable.transparent_to_black_gradient)
	        .showImageOnFail(R.drawable.telreno_ab_logo)
	        .showImageForEmptyUri(R.drawable.telreno_ab_logo)
	        .build();

		// Configuration for the ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(options)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.threadPriority(3)
		.memoryCacheSize(memoryCacheSize)
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Otto calls this producer when a subscriber registers, so new subscribers at once receive the
	 * current premium state from isPremium.
	 */
	@Produce
	public PremiumChangedEvent producePremiumChangedEvent() {
	    return new PremiumChangedEvent(isPremium());
	}
}
