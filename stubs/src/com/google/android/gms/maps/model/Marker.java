// Stand-in for the Google Maps v2 Marker, which can't be had here; a marker kept in its map's memory, drawn nowhere.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mapMarkers;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	// The map hands in its own marker list, so remove() takes the marker off that map.
	public Marker(List<Marker> mapMarkers, MarkerOptions options) {
		this.mapMarkers = mapMarkers;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	// For tests acting as the user: the image the marker is drawn with.
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void remove() {
		mapMarkers.remove(this);
	}
}
