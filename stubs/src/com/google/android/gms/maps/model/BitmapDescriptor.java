// Stand-in for the Google Maps v2 BitmapDescriptor, which can't be had here; it keeps the image a marker would be drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	// For tests: the drawable the image was made from (0 for a bitmap).
	public int getResourceId() {
		return resourceId;
	}

	// For tests: the bitmap the image was made from (null for a drawable).
	public Bitmap getBitmap() {
		return bitmap;
	}
}
