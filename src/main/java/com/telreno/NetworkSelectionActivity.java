/*
 * Hosts the network list screen: it enables the indeterminate progress indicator, sets layout and
 * title, and passes the optional "fromMain" extra, defaulting to false, to the
 * NetworkSelectionFragment in R.id.network.
 */
package com.telreno;

import android.os.Bundle;

import com.actionbarsherlock.view.Window;

public class NetworkSelectionActivity extends
		SherlockPurchasesAndFlurryFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.config_network);
		getSupportActionBar().setTitle(R.string.supported_networks);
		if (getIntent().getExtras() != null) {
			NetworkSelectionFragment networksFragment = (NetworkSelectionFragment) getSupportFragmentManager()
					.findFragmentById(R.id.network);
			networksFragment.setComesFromMain(getIntent().getExtras()
					.getBoolean("fromMain", false));
		}
	}
}
