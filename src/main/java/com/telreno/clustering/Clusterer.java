/*
 * Groups map items into clusters by on-screen distance and draws one marker per cluster. addAll
 * only stores items; forceUpdate, or a camera change to a new zoom, calls update, which removes
 * the old markers and runs cluster() at that zoom. Single-item clusters go to the marker painting
 * listener, larger ones to the cluster painting listener. Each listener supplies the MarkerOptions
 * and then receives the created Marker. The painting listeners are called without null checks, so
 * they must be set before the first update. The camera listener is called on every camera change,
 * so it must be set before the camera first moves.
 */
package com.telreno.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts items on a map, grouping the ones closer on screen than a marker's size into one cluster
 * marker. The markers are rebuilt whenever the zoom changes.
 */
public class Clusterer<T extends Clusterable> {

    public interface OnPaintingMarkerListener<T> {
        MarkerOptions onCreateMarkerOptions(T clusterable);

        void onMarkerCreated(Marker marker, T clusterable);
    }

    public interface OnPaintingClusterListener {
        MarkerOptions onCreateClusterMarkerOptions(Cluster cluster);

        void onMarkerCreated(Marker marker, Cluster cluster);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private static final int MARKER_SIZE_DP = 40;

    private final GoogleMap map;
    private final float density;
    private final List<T> items = new ArrayList<T>();
    private final List<Marker> markers = new ArrayList<Marker>();
    /**
     * NaN is unequal to every float, including itself, so the first camera change always counts as
     * a new zoom and triggers a regrouping.
     */
    private float zoom = Float.NaN;

    private OnPaintingMarkerListener<T> onPaintingMarkerListener;
    private OnPaintingClusterListener onPaintingClusterListener;
    private OnCameraChangeListener onCameraChangeListener;

    public Clusterer(Context context, GoogleMap map) {
        this.map = map;
        // The density factor converts dp to screen pixels; at density 2.0 the 40dp marker size
        // becomes 80 px.
        this.density = context.getResources().getDisplayMetrics().density;

        // The map keeps a single camera change listener, so this replaces any set on it before;
        // other code receives camera changes through setOnCameraChangeListener instead.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {
                // Panning keeps the clusters; only a new zoom regroups the items.
                if (position.zoom != zoom) {
                    update(position.zoom);
                }
                // Runs for pans as well, after any regrouping, so the outside listener sees
                // markers that match the new zoom.
                onCameraChangeListener.onCameraChange(position);
            }
        });
    }

    public void setOnPaintingMarkerListener(OnPaintingMarkerListener<T> listener) {
        this.onPaintingMarkerListener = listener;
    }

    public void setOnPaintingClusterListener(OnPaintingClusterListener listener) {
        this.onPaintingClusterListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    /**
     * Removes every item and its marker.
     */
    public void clear() {
        // The zoom is not reset, so new items appear only after forceUpdate or a change to a
        // different zoom.
        items.clear();
        removeMarkers();
    }

    public void addAll(List<T> newItems) {
        // Nothing is drawn here, and duplicates are kept; call forceUpdate afterwards, because a
        // camera change at the same zoom does not redraw.
        items.addAll(newItems);
    }

    /**
     * Rebuilds the markers at the map's current zoom.
     */
    public void forceUpdate() {
        update(map.getCameraPosition().zoom);
    }

    @SuppressWarnings("unchecked")
    private void update(float newZoom) {
        zoom = newZoom;
        // The zoom is stored first, then every old marker is removed, so only the new clusters'
        // markers remain.
        removeMarkers();

        for (Cluster cluster : cluster(newZoom)) {
            if (cluster.getWeight() == 1) {
                // The cast holds because cluster() only adds elements of items, which are all of
                // type T.
                T item = (T) cluster.items.get(0);
                Marker marker = map.addMarker(onPaintingMarkerListener.onCreateMarkerOptions(item));
                markers.add(marker);
                onPaintingMarkerListener.onMarkerCreated(marker, item);
            } else {
                Marker marker = map.addMarker(onPaintingClusterListener.onCreateClusterMarkerOptions(cluster));
                markers.add(marker);
                onPaintingClusterListener.onMarkerCreated(marker, cluster);
            }
        }
    }

    /**
     * Each item joins the first cluster whose first item is nearer than a marker's size on screen,
     * or starts a new one.
     */
    private List<Cluster> cluster(float zoomLevel) {
        // Web Mercator: the world is 256dp wide at zoom 0 and doubles with each zoom level.
        double worldSize = 256 * Math.pow(2, zoomLevel) * density;
        // Items closer than one marker's size in pixels would overlap, so they share a cluster; at
        // density 1 that is 40 px.
        double markerSize = MARKER_SIZE_DP * density;

        List<Cluster> clusters = new ArrayList<Cluster>();
        for (T item : items) {
            LatLng position = item.getPosition();
            // Longitude -180..180 maps linearly onto 0..worldSize; at zoom 0 and density 1,
            // longitude 0 gives x = 128.
            double x = (position.longitude + 180) / 360 * worldSize;
            double sinLatitude = Math.sin(Math.toRadians(position.latitude));
            // Latitude 0 gives sin 0 and log(1) = 0, so y = worldSize / 2. Northern latitudes give
            // smaller y, and y grows without bound toward the poles.
            double y = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * worldSize;

            Cluster target = null;
            for (Cluster cluster : clusters) {
                // The distance is measured to each cluster's first item, not its mean, and the
                // first match wins. Item order therefore decides the grouping: an item may join a
                // cluster even when a later cluster's anchor is closer.
                if (Math.hypot(cluster.x - x, cluster.y - y) < markerSize) {
                    target = cluster;
                    break;
                }
            }
            if (target == null) {
                // The new cluster is anchored at this item's pixel position.
                target = new Cluster(x, y);
                clusters.add(target);
            }
            target.add(item);
        }
        return clusters;
    }

    private void removeMarkers() {
        // Markers are removed from the map before the list is emptied, so none are left drawn but
        // untracked.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }
}
