/*
 * Fetches the stations of one network from its url and parses them. It keeps a two-minute
 * in-memory cache plus a per-network file cache named after the network. Each call to getStations
 * that has a network broadcasts the stations-updated intent, whether the data came from the
 * service or from memory. Parsing runs through getStationsFromJSONArray, which drops stations 50
 * km or more from the network center, and getStationFromJSONObject, which also attaches an address
 * read from the geocoding preferences. The memory cache is copied on store and on read, and
 * sortByProximity orders a given list by distance to a location.
 */
package com.telreno.logic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.telreno.TelreNoApplication;
import com.telreno.helpers.StreamHelper;
import com.telreno.model.Network;
import com.telreno.model.Station;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationLogic {

    private static class SingletonHolder {
        public static final StationLogic instance = new StationLogic();
    }

    public static StationLogic getInstance() {
        // Return singleton
        return SingletonHolder.instance;
    }

    /**
     * One list shared by all networks, with the time it was stored; a null list counts as no
     * cache.
     */
    private List<Station> cachedList;
    private Date cachedTime;

    private StationLogic() {
    }

    /**
     * With a null network, returns null without broadcasting. Otherwise it downloads when forced
     * or when the cache is missing or older than two minutes. It then saves the raw text to the
     * file cache and the parsed list to memory before broadcasting, so receivers that read the
     * memory cache see the new list. A failure in downloading, parsing or the file write
     * propagates and skips the broadcast.
     */
    public synchronized List<Station> getStations(Network network, boolean forced) throws Exception {
        List<Station> stations;

        if (network == null) {
            stations = null;
        } else if (isMemoryCacheOld() || forced) {
            // If cache is too old or forced update, download and parse JSON file

            URL url = new URL(network.getUrl());
            URLConnection urlConnection = url.openConnection();
            // Ten seconds to connect; no read timeout is set.
            urlConnection.setConnectTimeout(10000);

            InputStream is = urlConnection.getInputStream();
            String resString = StreamHelper.inputStreamToString(is);
            JSONArray jsonArray = new JSONArray(resString);

            stations = getStationsFromJSONArray(network, jsonArray);

            storeFileCachedStations(network, resString);
            storeMemoryCachedStations(stations);
            // Logs the count read back from the memory cache, which returns a fresh copy.
            System.out.println("From service, stored in cache = " + getMemoryCachedStations().size());
            broadcastStatusUpdated();
        } else {
            System.out.println("From cache, memory cached = " + getMemoryCachedStations().size());
            broadcastStatusUpdated();
            stations = getMemoryCachedStations();
        }

        return stations;
    }

    /**
     * Sent through the application context as a plain intent with only the action set.
     */
    private void broadcastStatusUpdated() {
        // Broadcast updated result
        Intent intent = new Intent();
        intent.setAction(TelreNoApplication.STATIONS_UPDATED_INTENT);

        Context context = TelreNoApplication.getApplication().getApplicationContext();
        context.sendBroadcast(intent);
    }

    /**
     * The file name is the network name plus .json; the finally block closes the stream even when
     * copying fails.
     */
    private void storeFileCachedStations(Network network, String content) throws IOException {
        // Saving station cache
        Context context = TelreNoApplication.getApplication().getBaseContext();
        FileOutputStream fos = context.openFileOutput(network.getName() + ".json", Context.MODE_PRIVATE);
        try {
            StreamHelper.copyStream(new ByteArrayInputStream(content.getBytes("UTF-8")), fos);
        } finally {
            fos.close();
        }
    }

    /**
     * Reads the file written by storeFileCachedStations for the same network name. Returns null if
     * the content is not a JSON array, and throws if no file exists.
     */
    public List<Station> loadFileCachedStations(Network network) throws FileNotFoundException {
        // Reading station cache
        Context context = TelreNoApplication.getApplication().getBaseContext();

        FileInputStream fis = context.openFileInput(network.getName() + ".json");
        String fileString = StreamHelper.inputStreamToString(fis);

        return getStationsFromString(network, fileString);
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach the cache.
     */
    public void storeMemoryCachedStations(List<Station> stations) {
        this.cachedTime = new Date();
        this.cachedList = new ArrayList<Station>(stations);
    }

    /**
     * Returns a new list each time, empty when there is no cache; the Station objects inside are
     * shared, not copied.
     */
    public List<Station> getMemoryCachedStations() {
        if (this.cachedList != null) {
            return new ArrayList<Station>(this.cachedList);
        } else {
            return new ArrayList<Station>();
        }
    }

    /**
     * Old when there is no list or no time, or when more than 120000 ms have passed: at exactly
     * 120000 ms the cache is still fresh, and at 120001 it is old.
     */
    private boolean isMemoryCacheOld() {
        boolean result = true;

        if (this.cachedList != null && this.cachedTime != null) {
            Date now = new Date();

            // Cache is valid for 2 minutes
            result = now.getTime() - this.cachedTime.getTime() > (1000 * 60 * 2); // 2 minutes
        }

        return result;
    }

    /**
     * Looks only in the memory cache, so it returns null after resetCache or before any download.
     */
    public Station getStationWithId(String id) {
        if (this.cachedList != null) {
            for (Station station : this.cachedList) {
                if (station.getIdStation().equals(id)) {
                    return station;
                }
            }
        }

        return null;
    }

    public List<Station> getStationsFromString(Network network, String content) {
        List<Station> stations = null;

        try {
            JSONArray jsonArray = new JSONArray(content);
            stations = getStationsFromJSONArray(network, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stations;
    }

    /**
     * Elements that are not objects are printed and skipped.
     */
    public List<Station> getStationsFromJSONArray(Network network, JSONArray array) {
        List<Station> res = new ArrayList<Station>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = array.getJSONObject(i);
                Station station = getStationFromJSONObject(network, jsonObject);

                if (station != null) {
                    // Keep only stations less than 50km from the network center
                    Location stationLocation = new Location("");
                    // Microdegree integers become degrees before measuring; distanceTo gives
                    // metres, so 50000 means 50 km.
                    stationLocation.setLatitude(station.getLatitudeE6().intValue() / 1000000.0);
                    stationLocation.setLongitude(station.getLongitudeE6().intValue() / 1000000.0);
                    Location networkLocation = new Location("");
                    networkLocation.setLatitude(network.getLatitudeE6().intValue() / 1000000.0);
                    networkLocation.setLongitude(network.getLongitudeE6().intValue() / 1000000.0);

                    float distanceTo = stationLocation.distanceTo(networkLocation);
                    if (distanceTo < 50000) {
                        res.add(station);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * lat and lng are read as strings and turned into Integer microdegrees; a value that is not an
     * integer throws NumberFormatException, which neither this method nor getStationsFromJSONArray
     * catches. Other missing fields get empty strings or zero counts.
     */
    public Station getStationFromJSONObject(Network network, JSONObject json) {
        String idStation = json.optString("id", "");
        String name = StringUtils.capitalize(json.optString("name", ""));
        Integer latitude = Integer.valueOf(json.optString("lat", "0"));
        Integer longitude = Integer.valueOf(json.optString("lng", "0"));
        // The default value matches the first pattern, because parse reads only as much text as it
        // needs and ignores the trailing ".00". A missing timestamp therefore yields that default
        // time, read in the default time zone.
        String timestampString = json.optString("timestamp", "1970-01-01 00:00:00.00");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date timestamp = null;

        try {
            timestamp = df.parse(timestampString);
        } catch (ParseException e) {
            // Ignore failure
        }

        // The second attempt handles the form with a T separator; if both fail, the current time
        // is used.
        if (timestamp == null) {
            try {
                timestamp = df2.parse(timestampString);
            } catch (ParseException e) {
                timestamp = new Date(); // Fallback to now
                System.out.println("Fallback timestamp");
            }
        }

        Integer bikes = json.optInt("bikes", 0);
        Integer free = json.optInt("free", 0);
        String idInternal = json.optString("internal_id", "");
        String status = json.optString("status", "");
        String description = json.optString("description", "");

        Station res = new Station(network, idStation, name, latitude, longitude, bikes, free, timestamp);
        res.setIdInternal(idInternal);
        res.setStatus(status);
        res.setDescription(description);

        // Load cached address
        SharedPreferences prefs = TelreNoApplication.getApplication().getSharedPreferences("GEOCODING_ADDRESS", Context.MODE_PRIVATE);
        String address = prefs.getString(String.format(Locale.ENGLISH, "%d,%d", latitude, longitude), null);
        res.setAddress(address);

        return res;
    }

    /**
     * The next getStations call downloads, and getStationWithId returns null until then.
     */
    public void resetCache() {
        this.cachedList = null;
    }

    /**
     * Sorts the given list in place, nearest first; does nothing if either argument is null.
     */
    public void sortByProximity(List<Station> stations, final Location location) {
        if (stations != null && location != null) {
            Collections.sort(stations, new Comparator<Station>() {
                @Override
                public int compare(Station lhs, Station rhs) {
                    Location itemLocation1 = lhs.getLocation();
                    Location itemLocation2 = rhs.getLocation();

                    int comparison;

                    // Null-safe
                    if (itemLocation1 == null && itemLocation2 == null) {
                        comparison = 0;
                    } else if (itemLocation1 == null) {
                        comparison = 1;
                    } else if (itemLocation2 == null) {
                        comparison = -1;
                    } else {
                        Float distLeft = itemLocation1.distanceTo(location);
                        Float distRight = itemLocation2.distanceTo(location);
                        comparison = Float.compare(distLeft, distRight);
                    }

                    return comparison;
                }
            });
        }
    }

}
