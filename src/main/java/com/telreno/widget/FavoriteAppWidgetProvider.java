/*
 * Keeps favorite-station widgets current. onUpdate gathers every widget id of this provider and
 * hands them to the nested IntentService. For each widget, the service reads the network URL,
 * station id and name stored by the configuration activity, then downloads networks and stations.
 * It draws bike and free-spot counts with a tap that opens station detail. Widgets without saved
 * settings, or whose station cannot be found, show placeholders and open the main activity
 * instead. updateAppWidget draws one widget from a station already in hand, and onDeleted removes
 * a widget's three preference keys.
 */
package com.telreno.widget;

import static com.telreno.widget.FavoriteAppWidgetConfiguration.FAVORITE_WIDGET_NETWORK_SUFFIX;
import static com.telreno.widget.FavoriteAppWidgetConfiguration.FAVORITE_WIDGET_PREFIX;
import static com.telreno.widget.FavoriteAppWidgetConfiguration.FAVORITE_WIDGET_PREFS;
import static com.telreno.widget.FavoriteAppWidgetConfiguration.FAVORITE_WIDGET_STATION_NAME_SUFFIX;
import static com.telreno.widget.FavoriteAppWidgetConfiguration.FAVORITE_WIDGET_STATION_SUFFIX;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.telreno.TelreNoMainActivity;
import com.telreno.R;
import com.telreno.StationDetailActivity_;
import com.telreno.logic.NetworkLogic;
import com.telreno.logic.StationLogic;
import com.telreno.model.Network;
import com.telreno.model.Station;

import java.util.List;

public class FavoriteAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        System.out.println("onUpdate");

        // Get all ids
        ComponentName thisWidget = new ComponentName(context,
                FavoriteAppWidgetProvider.class);
        // The ids passed in are not used; every instance of this provider is refreshed, not just
        // the ones the system named.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        // Build the intent to call the service
        Intent intent = new Intent(context,
                FavoriteWidgetUpdateService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

        // Update the widgets via the service
        context.startService(intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        System.out.println("onDeleted");


        SharedPreferences prefs = context.getSharedPreferences(FAVORITE_WIDGET_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        String key;

        // Removes the same three keys the configuration activity writes for each deleted id;
        // removing a key that was never written changes nothing.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            key = FAVORITE_WIDGET_PREFIX + appWidgetIds[i];
            prefsEditor.remove(key + FAVORITE_WIDGET_NETWORK_SUFFIX);
            prefsEditor.remove(key + FAVORITE_WIDGET_STATION_NAME_SUFFIX);
            prefsEditor.remove(key + FAVORITE_WIDGET_STATION_SUFFIX);
        }

        // One commit covers the removals for every deleted id.
        prefsEditor.commit();
    }

    @Override
    public void onEnabled(Context context) {
        System.out.println("onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        System.out.println("onDisabled");
    }


    /**
     * Called by the configuration activity, which already holds the station, so no download
     * happens here; name is the label the user typed.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, Station station, String name) {


        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_favorite);

        views.setTextViewText(R.id.freeBikes, String.valueOf(station.getBikes()));
        views.setTextViewText(R.id.freeSpots, String.valueOf(station.getFree()));

        views.setTextViewText(R.id.stationName, name);

        Intent launchIntent = new Intent(context, StationDetailActivity_.class);
        // The station object travels in the extra named station for the detail activity.
        launchIntent.putExtra("station", station);
        // The widget id is the request code, as in buildUpdate, so each widget opens its own station
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.launcher, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * IntentService runs each start request on one worker thread, one at a time, and stops itself
     * when none remain, so the blocking downloads in buildUpdate stay off the main thread.
     */
    public static class FavoriteWidgetUpdateService extends IntentService {

        SharedPreferences prefs;

        public FavoriteWidgetUpdateService() {
            super("FavoriteWidgetUpdateService");
        }

        @Override
        public IBinder onBind(Intent intent) {
            // The service is started, never bound, so no binder is offered.
            return null;
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            backgroundUpdate(intent);
        }


        /**
         * Sets the prefs field that buildUpdate reads, so it must run before any buildUpdate call.
         */
        private void backgroundUpdate(Intent intent) {

            // Get all ids from intent
            int[] allWidgetIds = intent
                    .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            prefs = getSharedPreferences(FAVORITE_WIDGET_PREFS, Context.MODE_PRIVATE);

            Log.i("TelreNoWidget", "backgroundUpdate");

            // Get all ids
            for (int appWidgetId : allWidgetIds) {
                RemoteViews remoteViews = buildUpdate(this, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

                // Push update to surface
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }

        }


        /**
         * Chooses among three outcomes: no saved settings, saved settings whose station was found,
         * and saved settings whose network or station lookup failed; the first and last show
         * placeholders and open the main activity.
         */
        private RemoteViews buildUpdate(final Context context, int appWidgetId) {

            Log.i("TelreNoWidget", "buildUpdate for " + appWidgetId);

            // Encontrar la pantalla que queremos mostrar

            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_favorite);

            String key = FAVORITE_WIDGET_PREFIX + appWidgetId;

            // Get network, station and name
            String networkUrl = prefs.getString(key + FAVORITE_WIDGET_NETWORK_SUFFIX, "");
            String stationId = prefs.getString(key + FAVORITE_WIDGET_STATION_SUFFIX, "");
            // The name falls back to the app name, so even an unconfigured widget gets a label.
            String stationName = prefs.getString(key + FAVORITE_WIDGET_STATION_NAME_SUFFIX, context.getString(R.string.app_name));


            // Missing keys read as the empty default, so both the URL and the station id must have
            // been saved for the lookup to run.
            if (! "".equals(networkUrl) && ! "".equals(stationId)) {


                System.out.println("url=" + networkUrl + " id=" + stationId + " name=" + stationName);


                // Hay fila activada, sobreescribir el layout, pero obteniendo la info de la estacion correspondiente


                // Descarga las redes

                List<Network> networks = null;
                try {
                    // Failures are printed and leave networks null, so thisNetwork stays null,
                    // just as when no URL matches.
                    networks = NetworkLogic.getInstance().getNetworks(getString(R.string.api_url), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Network thisNetwork = null;

                if (networks!=null) {
                    // Filtramos la red que queremos
                    for(Network net : networks) {
                        // The saved URL identifies the network, as written by the configuration
                        // activity from network.getUrl().
                        if (net.getUrl().equals(networkUrl)) {
                            thisNetwork = net;
                            break;
                        }
                    }
                }


                // Recogemos las estaciones de la red
                List<Station> stations = null;
                try {
                    // An exception here is printed and leaves stations null, which ends in the
                    // placeholder branch.
                    stations = StationLogic.getInstance().getStations(thisNetwork, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Station station = null;

                if (stations!=null) {

                    System.out.println("Stations = " + stations.size());

                    // buscar la estacion de interes

                    for(Station st : stations) {
                        // Matched by station id; the first match wins.
                        if (st.getIdStation().equals(stationId)) {
                            station = st;
                            break;
                        }
                    }
                } else {
                    System.out.println("No stations!");

                    // No hay estaciones. No podemos mostrar nada.
                }



                // Only a found station gets live counts and a detail tap; everything else falls to
                // placeholders.
                if (station!=null) {

                    updateViews.setTextViewText(R.id.freeBikes, String.valueOf(station.getBikes()));
                    updateViews.setTextViewText(R.id.freeSpots, String.valueOf(station.getFree()));

                    Intent launcherIntent = new Intent(context, StationDetailActivity_.class);
                    launcherIntent.putExtra("station", station);
                    // The widget id is the request code, so each widget keeps its own
                    // PendingIntent even though the intents differ only in their extras; those
                    // extras are replaced, so a tap carries this update's station.
                    PendingIntent launcherPendingIntent = PendingIntent.getActivity(context, appWidgetId, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    updateViews.setOnClickPendingIntent(R.id.launcher, launcherPendingIntent);

                    updateViews.setTextViewText(R.id.stationName, stationName);

                    System.out.println("asignando a widget=" + appWidgetId);
                } else {
                    // No hay estacion de interes. Tenemos que poner string por defecto
                    updateViews.setTextViewText(R.id.freeBikes, context.getString(R.string.num_placeholder));
                    updateViews.setTextViewText(R.id.freeSpots, context.getString(R.string.num_placeholder));

                    // lanzas la app

                    Intent launcherIntent = new Intent(context, TelreNoMainActivity.class);
                    // Flag 0 suffices because this intent carries no extras; the widget id as
                    // request code still keeps each widget's PendingIntent apart.
                    PendingIntent launcherPendingIntent = PendingIntent.getActivity(context, appWidgetId, launcherIntent, 0);
                    updateViews.setOnClickPendingIntent(R.id.launcher, launcherPendingIntent);

                    updateViews.setTextViewText(R.id.stationName, stationName);

                    System.out.println("asignando a widget=" + appWidgetId);



                }

            } else {
                // No hay fila. Tenemos que ir a seleccionarla

                updateViews.setTextViewText(R.id.freeBikes, context.getString(R.string.num_placeholder));
                // Same placeholder look as a failed lookup, reached when the widget has no saved
                // settings.
                updateViews.setTextViewText(R.id.freeSpots, context.getString(R.string.num_placeholder));

                Intent intent = new Intent(context, TelreNoMainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, 0);
                updateViews.setOnClickPendingIntent(R.id.launcher, pendingIntent);

                updateViews.setTextViewText(R.id.stationName, stationName);

            }

            // Return the RemoteViews object.
            return updateViews;
        }

    }


}
