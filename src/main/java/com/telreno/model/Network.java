/*
 * Holds one bike network. It is built either directly, which Station's parcel reading uses, or
 * from a JSONObject with the keys id, name, city, lat, lng, radius and url. getJSON writes the
 * same seven keys, so an object written by getJSON reads back through the JSON constructor.
 * getLocation turns the E6 coordinates into degrees.
 */
package com.telreno.model;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bike network as the networks API lists it. Coordinates are integer E6 values and the radius is
 * in metres.
 */
public class Network {

    private Integer idNetwork;
    private String name;
    private String city;
    private Integer latitudeE6;
    private Integer longitudeE6;
    private Integer radius;
    private String url;

    public Network(Integer idNetwork, String name, String city, Integer latitudeE6, Integer longitudeE6, Integer radius, String url) {
        this.idNetwork = idNetwork;
        this.name = name;
        this.city = city;
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
        this.radius = radius;
        this.url = url;
    }

    /**
     * Reads the object that getJSON writes, with the API's own keys.
     */
    public Network(JSONObject json) throws JSONException {
        // getInt and getString throw JSONException when a key is missing or its value cannot be
        // converted, so a partial object yields no Network.
        this(json.getInt("id"), json.getString("name"), json.getString("city"), json.getInt("lat"), json.getInt("lng"), json.getInt("radius"), json.getString("url"));
    }

    /**
     * The keys must stay the same as in the JSON constructor, or stored objects can no longer be
     * read back.
     */
    public JSONObject getJSON() throws JSONException {
        JSONObject res = new JSONObject();
        res.put("id", this.idNetwork);
        res.put("url", this.url);
        res.put("name", this.name);
        res.put("city", this.city);
        res.put("radius", this.radius);
        res.put("lat", this.latitudeE6);
        res.put("lng", this.longitudeE6);
        return res;
    }

    public Location getLocation() {
        // The Location comes from stored coordinates, not from a provider, so its provider name is
        // empty.
        Location location = new Location("");
        // E6 values are degrees times a million, so 48856614 becomes 48.856614.
        location.setLatitude(this.latitudeE6.intValue() / 1E6);
        location.setLongitude(this.longitudeE6.intValue() / 1E6);
        return location;
    }

    public Integer getIdNetwork() {
        return idNetwork;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public Integer getLatitudeE6() {
        return latitudeE6;
    }

    public Integer getLongitudeE6() {
        return longitudeE6;
    }

    public Integer getRadius() {
        return radius;
    }

    public String getUrl() {
        return url;
    }

}
