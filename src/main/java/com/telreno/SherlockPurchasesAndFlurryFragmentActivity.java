package com.telreno;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;

/**
 * Base of the app's screens: the analytics session spans onStart to onStop, and the screen is on
 * the bus while it is resumed, so its @Subscribe methods (declared on the registered class itself)
 * receive events such as the premium change.
 */
public class SherlockPurchasesAndFlurryFragmentActivity extends SherlockFragmentActivity {

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}
}
