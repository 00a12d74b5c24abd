// Stand-in for Google Play services' GooglePlayServicesUtil, which can't be had here; it gives the stand-in's own legal notice.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "This build uses a stand-in for the map services library, written for this project. "
				+ "It has no licence notices of its own to show.";
	}
}
