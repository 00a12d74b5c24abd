/*
 * Configures one favorite-station home screen widget. The activity reads the widget id from its
 * launch intent, loads the selected network from a file and fetches that network's stations
 * through GetStationsTask. When a last location is known, it lists them nearest first. Tapping a
 * station with a name typed in draws the widget through FavoriteAppWidgetProvider.updateAppWidget.
 * It then stores the network URL, station id and name under per-widget preference keys and returns
 * RESULT_OK with the widget id. The key constants here are shared with the provider, which reads
 * and deletes the same keys, so both sides must build keys the same way.
 */
package com.telreno.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.telreno.TelreNoApplication;
import com.telreno.R;
import com.telreno.dto.StationsRequestDTO;
import com.telreno.dto.StationsResponseDTO;
import com.telreno.helpers.AlertDialogFragment;
import com.telreno.helpers.ToastHelper;
import com.telreno.logic.NetworkLogic;
import com.telreno.model.Network;
import com.telreno.model.Station;
import com.telreno.tasks.GetStationsTask;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

@EActivity(R.layout.widget_favorite_config)
public class FavoriteAppWidgetConfiguration extends SherlockFragmentActivity {

    /**
     * Stays 0 when the intent has no extras, and 0 is the value of INVALID_APPWIDGET_ID, so that
     * case also ends in the early finish.
     */
    private int mAppWidgetId;

    @ViewById(R.id.stationList)
    ListView listView;

    @ViewById EditText stationName;

    /**
     * Saved with the instance state so clicks still map to stations after the activity is
     * recreated; it is null until stations load, which makes clicks do nothing.
     */
    @InstanceState
    ArrayList<Station> theStations;


    private Network network;
    private List<Station> stations;

    /**
     * Preference file name plus key parts: widget 42 stores favwidget_42_networkUrl,
     * favwidget_42_station and favwidget_42_name.
     */
    public static final String FAVORITE_WIDGET_PREFS = "FAVORITE_WIDGETS";

    public static final String FAVORITE_WIDGET_PREFIX = "favwidget_";

    public static final String FAVORITE_WIDGET_STATION_SUFFIX = "_station";

    public static final String FAVORITE_WIDGET_STATION_NAME_SUFFIX = "_name";

    public static final String FAVORITE_WIDGET_NETWORK_SUFFIX = "_networkUrl";


    @AfterViews
    void initView() {

        // Canceled is set first so that backing out, or finishing on any error below, makes the
        // widget host drop the new widget.
        setResult(RESULT_CANCELED);

        getSupportActionBar().setIcon(R.drawable.logo_full);
        getSupportActionBar().setTitle("");

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Any load failure is printed and leaves network null, which the next check turns into a
        // toast and a canceled finish.
        try {
            network = NetworkLogic.getInstance().loadNetworkFromFile(TelreNoApplication.SELECTED_NETWORK_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (network == null) {
            ToastHelper.show(this, R.string.error_not_selected_network);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }


        // dto for stations request
        StationsRequestDTO params = new StationsRequestDTO();
        params.setForced(false);
        params.setNetwork(network);

        new GetStationsTask(){
            @Override
            protected void onPostExecute(StationsResponseDTO result) {

                super.onPostExecute(result);

                getSherlock().setProgressBarIndeterminateVisibility(false);

                // A null result, a null list and an empty list all take the else branch and close
                // the activity as canceled.
                if (result!=null && result.getStations()!=null && result.getStations().size()>0) {

                    stations = result.getStations();

                    Location currentLocation = TelreNoApplication.getApplication().getLastLocation();

                    // Without a location the order from the result is kept.
                    if (currentLocation!=null) {
                        // location detected, ordering by distance
                        sortByDistance();
                    }



                    // saving a list copy
                    theStations = new ArrayList<Station>(stations);

                    // Names are built from the same list, in the same order, as theStations, so a
                    // list position indexes both.
                    ArrayList<String> stationNames = new ArrayList<String>();
                    for (Station station : stations) {
                        stationNames.add(station.getName());
                    }


                    // relating data with the list view
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(FavoriteAppWidgetConfiguration.this,
                            android.R.layout.simple_list_item_1, stationNames);

                    listView.setAdapter(adapter);

                } else {
                    // no hay estaciones o no ha podido recuperarlas. Tenemos que mostrar algo

                    ToastHelper.show(FavoriteAppWidgetConfiguration.this, R.string.error_cant_recover_info);
                    setResult(RESULT_CANCELED);
                    finish();
                }

            }
        }.execute(params);


    }




    @ItemClick
    void stationListItemClicked(int position) {
        // Null before the stations arrive, so early taps are ignored.
        if (theStations!=null) {
            processStation(theStations.get(position));
        }
    }



    /**
     * Requires a non-empty name; without one it shows an alert and leaves the result canceled, so
     * the user can type a name and tap again.
     */
    private void processStation(Station station) {

        // First read the name
        String name = stationName.getText().toString();

        // If not entered, show a warning
        if (name.equals("")) {
            // we show an AlertDialog if no name has been entered
            AlertDialogFragment.newInstance(getString(R.string.error_not_name_specified)).show(getSupportFragmentManager(), UUID.randomUUID().toString());
            return;
        }

        // First update the widget look
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // The widget is drawn right away from the station already loaded here, so it shows data
        // before the provider's service runs.
        FavoriteAppWidgetProvider.updateAppWidget(getApplicationContext(), appWidgetManager, mAppWidgetId, station, name);

        // Save the widget settings
        SharedPreferences prefs = getSharedPreferences(FAVORITE_WIDGET_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        String key = FAVORITE_WIDGET_PREFIX + mAppWidgetId;

        prefsEditor.putString(key + FAVORITE_WIDGET_NETWORK_SUFFIX, network.getUrl());
        prefsEditor.putString(key + FAVORITE_WIDGET_STATION_SUFFIX, station.getIdStation());
        prefsEditor.putString(key + FAVORITE_WIDGET_STATION_NAME_SUFFIX, name);

        // commit writes synchronously, so the keys exist before the activity finishes and any
        // later provider update can read them.
        prefsEditor.commit();

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The host expects the same widget id back with RESULT_OK to keep the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }




    /**
     * Sorts stations in place, nearest to the last known location first.
     */
    private void sortByDistance() {
        Collections.sort(stations, new Comparator<Station>() {
            @Override
            public int compare(Station lhs, Station rhs) {
                Location itemLocation1 = new Location("");
                // Coordinates are held in millionths of a degree: 40416775 becomes 40.416775
                // degrees.
                itemLocation1.setLatitude(lhs.getLatitudeE6().intValue()/1e6);
                itemLocation1.setLongitude(lhs.getLongitudeE6().intValue()/1e6);
                Location itemLocation2 = new Location("");
                itemLocation2.setLatitude(rhs.getLatitudeE6().intValue()/1e6);
                itemLocation2.setLongitude(rhs.getLongitudeE6().intValue()/1e6);
                // distanceTo gives meters, and boxing to Float provides compareTo, so a station
                // 300 m away sorts before one 1200 m away.
                Float distLeft = itemLocation1.distanceTo(TelreNoApplication.getApplication().getLastLocation());
                Float distRight = itemLocation2.distanceTo(TelreNoApplication.getApplication().getLastLocation());
                return distLeft.compareTo(distRight);
            }
        });
    }


}
