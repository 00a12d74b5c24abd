// Stand-in for the BugSense crash reporter, which can't be had here; it logs that a session started and sends nothing.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public final class BugSenseHandler {
	private static final String TAG = "BugSenseHandler";

	private BugSenseHandler() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "Session started for " + context.getPackageName() + " with key " + apiKey);
	}
}
