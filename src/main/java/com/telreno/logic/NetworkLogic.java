/*
 * Supplies the list of bike networks from a remote JSON API, keeping a one-hour in-memory cache
 * and also writing each download to network.json in private storage. getNetworks chooses between
 * downloading and using the cache. Parsing runs through getNetworksFromJSONArray and
 * getNetworkFromJSONObject, and the latter also sets selectedNetwork when a parsed network's url
 * matches the urlNetwork system property. A single network can also be saved to and loaded from
 * its own named file as JSON.
 */
package com.telreno.logic;

import android.content.Context;

import com.telreno.TelreNoApplication;
import com.telreno.helpers.StreamHelper;
import com.telreno.model.Network;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkLogic {

    private static class SingletonHolder {
        public static final NetworkLogic instance = new NetworkLogic();
    }

    public static NetworkLogic getInstance() {
        // Return singleton
        return SingletonHolder.instance;
    }

    /**
     * Last downloaded list and the time it was stored; a null list means there is no cache.
     */
    private List<Network> cachedList;
    private Date cachedTime;

    private Network selectedNetwork;

    private NetworkLogic() {
    }

    /**
     * Downloads when forced or when the cache is absent or at least an hour old, otherwise returns
     * the cached list itself rather than a copy. On download the file cache is written before the
     * memory cache, so if the file write throws, the memory cache keeps its old contents and the
     * exception reaches the caller.
     */
    public synchronized List<Network> getNetworks(String api, boolean forced) throws Exception {
        // If cache not up-to-date
        List<Network> networks;

        if (isMemoryCacheOld() || forced) {
            // Download and parse JSON file

            URL url = new URL(api);
            URLConnection urlConnection = url.openConnection();
            // Ten-second limit on establishing the connection; no read limit is set here.
            urlConnection.setConnectTimeout(10000);
            InputStream is = urlConnection.getInputStream();

            String resString = StreamHelper.inputStreamToString(is);
            JSONArray jsonArray = new JSONArray(resString);
            networks = getNetworksFromJSONArray(jsonArray);

            // The response stream is already consumed, store the read content
            storeFileCachedNetworks(new ByteArrayInputStream(resString.getBytes("UTF-8")));
            storeMemoryCachedNetworks(networks);
        } else {
            networks = getMemoryCachedNetworks();
        }

        return networks;
    }

    /**
     * Overwrites network.json with the raw response text.
     */
    private void storeFileCachedNetworks(InputStream stream) throws IOException {
        Context context = TelreNoApplication.getApplication().getBaseContext();
        FileOutputStream fos = context.openFileOutput("network.json", Context.MODE_PRIVATE);
        StreamHelper.copyStream(stream, fos);
        fos.close();
    }

    private void storeMemoryCachedNetworks(List<Network> networks) {
        this.cachedTime = new Date();
        this.cachedList = networks;
    }

    private List<Network> getMemoryCachedNetworks() {
        return this.cachedList;
    }

    /**
     * Old when now is not before cachedTime plus 60 minutes, so a list cached at minute 0 is still
     * fresh at minute 59 and old from minute 60 on.
     */
    private boolean isMemoryCacheOld() {
        // If no cache for the moment
        if (this.cachedList == null) {
            return true;
        }

        Date now = new Date();
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarCache = Calendar.getInstance();

        calendarNow.setTime(now);
        calendarCache.setTime(this.cachedTime);
        calendarCache.add(Calendar.MINUTE, 60); // 1 hour

        return !calendarNow.before(calendarCache);
    }

    /**
     * Returns null, not an empty list, when the text is not a JSON array.
     */
    public List<Network> getNetworksFromString(String text) {
        List<Network> networks = null;

        try {
            JSONArray jsonArray = new JSONArray(text);
            networks = getNetworksFromJSONArray(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return networks;
    }

    /**
     * Elements that are not JSON objects are printed and skipped, so the result can be shorter
     * than the array.
     */
    public List<Network> getNetworksFromJSONArray(JSONArray array) {
        List<Network> res = new ArrayList<Network>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = array.getJSONObject(i);
                res.add(getNetworkFromJSONObject(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Missing fields fall back to defaults: id -1, an empty url, name and city, and zero radius
     * and coordinates. Name and city get their first letter upper-cased. lat and lng are read as
     * integer microdegrees.
     */
    public Network getNetworkFromJSONObject(JSONObject json) {
        Integer idNetwork = json.optInt("id", -1);
        String url = json.optString("url", "");
        String name = StringUtils.capitalize(json.optString("name", ""));
        String city = StringUtils.capitalize(json.optString("city", ""));
        Integer radius = json.optInt("radius", 0);
        Integer latitudeE6 = json.optInt("lat", 0);
        Integer longitudeE6 = json.optInt("lng", 0);

        Network res = new Network(idNetwork, name, city, latitudeE6, longitudeE6, radius, url);

        // If network is the one from preferences
        if (res.getUrl().equals(System.getProperty("urlNetwork", ""))) {
            this.selectedNetwork = res;
        }

        return res;
    }

    /**
     * Searches only the memory cache, so it returns null after resetCache or before any download.
     */
    public Network getNetworkWithUrl(String url) {
        if (this.cachedList != null) {
            for (Network network : this.cachedList) {
                if (network.getUrl().equals(url)) {
                    return network;
                }
            }
        }

        return null;
    }

    public boolean hasSelectedNetwork() {
        return this.selectedNetwork != null;
    }

    public Network getSelectedNetwork() {
        return this.selectedNetwork;
    }

    public void setSelectedNetwork(Network selectedNetwork) {
        this.selectedNetwork = selectedNetwork;
    }

    /**
     * Writes the network's JSON as UTF-8, replacing any file of that name.
     */
    public void storeNetworkToFile(String name, Network network) throws JSONException, IOException {
        Context context = TelreNoApplication.getApplication().getBaseContext();
        FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
        StreamHelper.copyStream(new ByteArrayInputStream(network.getJSON().toString().getBytes("UTF-8")), fos);
        fos.close();
    }

    /**
     * Throws FileNotFoundException if no file of that name has been written.
     */
    public Network loadNetworkFromFile(String name) throws FileNotFoundException, JSONException {
        // Reading network file
        Context context = TelreNoApplication.getApplication().getBaseContext();

        FileInputStream fis = context.openFileInput(name);
        String networkString = StreamHelper.inputStreamToString(fis);
        JSONObject object = new JSONObject(networkString);

        return new Network(object);
    }

    /**
     * Forces the next getNetworks call to download; cachedTime is left as it is but goes unused
     * while the list is null.
     */
    public void resetCache() {
        this.cachedList = null;
    }

}
