/*
 * Holds one station's position, bike counts and details. getPosition lets Clusterer group stations
 * on the map. writeToParcel writes the seven network fields and then the station's own fields, and
 * Station(Parcel) reads them back in the same order through CREATOR. getUniqueId prefixes the
 * station id with the network id for the comments API.
 */
package com.telreno.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.telreno.clustering.Clusterable;

import java.util.Date;

/**
 * One station of a network. Coordinates are integer E6 values. The network travels with it, also
 * inside the parcel.
 */
public class Station implements Clusterable, Parcelable {

    private Network network;
    private String idStation;
    private String name;
    private Integer latitudeE6;
    private Integer longitudeE6;
    private Integer bikes;
    private Integer free;
    /**
     * Travels through the parcel as epoch milliseconds.
     */
    private Date timestamp;
    private String idInternal;
    private String status;
    private String description;
    /**
     * Filled in later through setAddress, for example by LoadGeolocInfoTask from the geocoder.
     */
    private String address;

    public Station(Network network, String idStation, String name, Integer latitudeE6, Integer longitudeE6, Integer bikes, Integer free, Date timestamp) {
        this.network = network;
        this.idStation = idStation;
        this.name = name;
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
        this.bikes = bikes;
        this.free = free;
        this.timestamp = timestamp;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one must be added at the
     * same place in the other, or every later value shifts.
     */
    private Station(Parcel in) {
        // Each unparcelled station gets its own new Network object, even when several stations
        // came from the same network.
        this.network = new Network(in.readInt(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readString());
        this.idStation = in.readString();
        this.name = in.readString();
        this.latitudeE6 = in.readInt();
        this.longitudeE6 = in.readInt();
        this.bikes = in.readInt();
        this.free = in.readInt();
        this.timestamp = new Date(in.readLong());
        this.idInternal = in.readString();
        this.status = in.readString();
        this.description = in.readString();
        this.address = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the network constructor, which Station(Parcel) calls
        dest.writeInt(network.getIdNetwork());
        dest.writeString(network.getName());
        dest.writeString(network.getCity());
        dest.writeInt(network.getLatitudeE6());
        dest.writeInt(network.getLongitudeE6());
        dest.writeInt(network.getRadius());
        dest.writeString(network.getUrl());
        dest.writeString(idStation);
        dest.writeString(name);
        dest.writeInt(latitudeE6);
        dest.writeInt(longitudeE6);
        dest.writeInt(bikes);
        dest.writeInt(free);
        // Stored as milliseconds and read back with new Date(long), which gives the same instant.
        dest.writeLong(timestamp.getTime());
        dest.writeString(idInternal);
        dest.writeString(status);
        dest.writeString(description);
        dest.writeString(address);
    }

    public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };

    @Override
    public LatLng getPosition() {
        // Clusterer projects this position to screen pixels; an E6 value of 2352222 becomes
        // 2.352222 degrees.
        return new LatLng(latitudeE6.intValue() / 1E6, longitudeE6.intValue() / 1E6);
    }

    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(latitudeE6.intValue() / 1E6);
        location.setLongitude(longitudeE6.intValue() / 1E6);
        return location;
    }

    /**
     * Station ids repeat across networks, so the comments API gets the network id in front, e.g.
     * "12_345".
     */
    public String getUniqueId() {
        return network.getIdNetwork() + "_" + idStation;
    }

    /**
     * The name as shown in lists: underscores become spaces.
     */
    public String getPrettyName() {
        // Trimming also drops spaces left at the ends, so "_Central_Station" becomes "Central
        // Station".
        return name.replace("_", " ").trim();
    }

    public Integer getTotal() {
        // Both values are unboxed and added, so 4 bikes and 6 free docks give a total of 10.
        return bikes + free;
    }

    public Network getNetwork() {
        return network;
    }

    public String getIdStation() {
        return idStation;
    }

    public String getName() {
        return name;
    }

    public Integer getLatitudeE6() {
        return latitudeE6;
    }

    public Integer getLongitudeE6() {
        return longitudeE6;
    }

    public Integer getBikes() {
        return bikes;
    }

    public Integer getFree() {
        return free;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIdInternal(String idInternal) {
        this.idInternal = idInternal;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
