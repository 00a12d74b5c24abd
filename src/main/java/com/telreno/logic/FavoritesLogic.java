/*
 * Keeps the set of favorite stations in memory and mirrors it to a private JSON file in app
 * storage. init must run first: it stores the application context and loads the file into the
 * list. After that, each change made through markAsFavorite or deleteFavorite rewrites the whole
 * file. A station is matched through a small record holding network id, station id and coordinates
 * in degrees, so it counts as a favorite only when all four values equal a stored entry. File
 * loading and writing both run while holding the lock on the list.
 */
package com.telreno.logic;

import android.app.Application;
import android.content.Context;

import com.telreno.model.Station;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesLogic {

    /**
     * Record of one favorite as written to disk under the keys lat, lon, station and network.
     */
    class FavoriteStore {
        private Double latitude;
        private Double longitude;
        private String idStation;
        private Integer idNetwork;

        public FavoriteStore() {
        }

        /**
         * Coordinates arrive as integer microdegrees and become degrees, so 48856614 becomes
         * 48.856614.
         */
        public FavoriteStore(Station station) {
            this.latitude = station.getLatitudeE6().intValue() / 1000000.0;
            this.longitude = station.getLongitudeE6().intValue() / 1000000.0;
            this.setIdStation(station.getIdStation());
            this.setIdNetwork(station.getNetwork().getIdNetwork());
        }

        /**
         * If a key is missing or has the wrong type, the exception is printed and the fields not
         * yet read stay null.
         */
        public FavoriteStore(JSONObject station) {
            try {
                this.latitude = station.getDouble("lat");
                this.longitude = station.getDouble("lon");
                this.idStation = station.getString("station");
                this.idNetwork = station.getInt("network");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Inverse of the JSON constructor; the keys must stay in step with it or saved favorites
         * will not load back.
         */
        public JSONObject getJSON() throws JSONException {
            JSONObject res = new JSONObject();
            res.put("lat", this.latitude);
            res.put("lon", this.longitude);
            res.put("station", this.idStation);
            res.put("network", this.idNetwork);
            return res;
        }

        public Double getLatitude() {
            return this.latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return this.longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public String getIdStation() {
            return idStation;
        }

        public void setIdStation(String idStation) {
            this.idStation = idStation;
        }

        public Integer getIdNetwork() {
            return idNetwork;
        }

        public void setIdNetwork(Integer idNetwork) {
            this.idNetwork = idNetwork;
        }

        /**
         * Equal only when network id, station id, latitude and longitude all match, which is what
         * isFavorite and the list's remove rely on.
         */
        @Override
        public boolean equals(Object o) {
            FavoriteStore other = (FavoriteStore) o;
            return this.idNetwork.equals(other.getIdNetwork()) &&
                    this.idStation.equals(other.getIdStation()) &&
                    this.latitude.equals(other.getLatitude()) &&
                    this.longitude.equals(other.getLongitude());
        }
    }

    /**
     * The holder class makes the single instance get built when getInstance first touches it.
     */
    private static class SingletonHolder {
        public static final FavoritesLogic instance = new FavoritesLogic();
    }

    /**
     * File name inside the app's private files directory.
     */
    private static final String FAVORITE_STORE = "favorites.json";

    private Context context;
    private ArrayList<FavoriteStore> favorites = new ArrayList<FavoriteStore>();

    private FavoritesLogic() {
    }

    public static FavoritesLogic getInstance() {
        // return singleton
        return SingletonHolder.instance;
    }

    /**
     * Must be called before any change is stored, since all file access goes through this context.
     */
    public void init(Application application) {
        this.context = application.getApplicationContext();

        loadFromPersistency();
    }

    /**
     * Appends each saved entry to the in-memory list; a missing file, as on first run, is ignored
     * and leaves the list as it was.
     */
    private void loadFromPersistency() {
        synchronized (favorites) {
            try {
                FileInputStream fis = this.context.openFileInput(FAVORITE_STORE);
                ByteArrayOutputStream fileContent = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];

                int read;
                while ((read = fis.read(buffer)) != -1) {
                    fileContent.write(buffer, 0, read);
                }
                fis.close();

                // Decoded whole, so no character is split between two reads
                String content = fileContent.toString();
                // Expects an object whose "favorites" key holds an array of entries.
                JSONObject json = new JSONObject(content);

                JSONArray favArray = json.getJSONArray("favorites");

                for (int i = 0; i < favArray.length(); i++) {
                    JSONObject fav = favArray.getJSONObject(i);
                    FavoriteStore favoriteStore = new FavoriteStore(fav);
                    this.favorites.add(favoriteStore);
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serialises the full list and overwrites the file in private mode, so the file matches the
     * list at the time of the call.
     */
    private void storeInPersistency() {
        synchronized (favorites) {
            try {
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                for (FavoriteStore favoriteStore : this.favorites) {
                    jsonArray.put(favoriteStore.getJSON());
                }

                json.put("favorites", jsonArray);

                String jsonString = json.toString();
                FileOutputStream fos = this.context.openFileOutput(FAVORITE_STORE, Context.MODE_PRIVATE);
                // Bytes use the platform default charset, the same one the loader uses to decode
                // them.
                fos.write(jsonString.getBytes());
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds only when no equal entry exists, which keeps duplicates out of the list, then saves.
     */
    public void markAsFavorite(Station station) {
        if (!this.isFavorite(station)) {
            this.favorites.add(new FavoriteStore(station));

            storeInPersistency();
        }
    }

    /**
     * remove drops the first entry equal to a fresh record built from the station.
     */
    public void deleteFavorite(Station station) {
        if (this.isFavorite(station)) {
            this.favorites.remove(new FavoriteStore(station));

            storeInPersistency();
        }
    }

    /**
     * Linear scan comparing each entry against a temporary record built from the station.
     */
    public boolean isFavorite(Station station) {
        FavoriteStore fauxFav = new FavoriteStore(station);

        for (FavoriteStore fav : this.favorites) {
            if (fav.equals(fauxFav)) {
                return true;
            }
        }

        return false;
    }

    public int getFavoritesCount() {
        return this.favorites.size();
    }

}
