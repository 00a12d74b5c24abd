/*
 * Shows the premium screen and runs the purchase. The button calls buyPremium, which asks the
 * application's billing service for a buy intent and launches it. The store's answer comes back to
 * onActivityResult under BUY_REQUEST_CODE. A successful answer marks premium as purchased, posts
 * the premium changed event and closes the screen. Every other path, including a missing service
 * or a thrown exception, shows the not completed toast.
 */
package com.telreno;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;
import com.telreno.helpers.ToastHelper;

/**
 * Explains premium and buys it through the billing service.
 */
public class PurchaseActivity extends SherlockPurchasesAndFlurryFragmentActivity {

	/**
	 * Identifies purchase results in onActivityResult; results with any other code go to the
	 * superclass.
	 */
	private static final int BUY_REQUEST_CODE = 1001;
	/**
	 * Version of the in-app billing API that is passed to getBuyIntent.
	 */
	private static final int BILLING_API_VERSION = 3;
	/**
	 * Response code the billing API uses for success, checked both on the buy intent bundle and on
	 * the purchase result.
	 */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);
		getSupportActionBar().setTitle(R.string.premium_title);

		Button buyPremium = (Button) findViewById(R.id.buyPremium);
		buyPremium.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyPremium();
			}
		});
	}

	private void buyPremium() {
		// Null until the application is bound to the billing service
		IInAppBillingService service = TelreNoApplication.getApplication().getInAppBillingService();
		if (service != null) {
			try {
				// Requests a buy intent for the premium SKU as an in-app product.
				Bundle buyIntentBundle = service.getBuyIntent(BILLING_API_VERSION, getPackageName(),
						TelreNoApplication.PREMIUM_SKU, "inapp", "");
				if (buyIntentBundle.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// The store's screen answers in onActivityResult
					startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST_CODE,
							new Intent(), 0, 0, 0);
					// Returning here skips the failure toast at the end; any other response code,
					// or a caught exception, falls through to it.
					return;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
		ToastHelper.show(this, R.string.purchase_not_completed);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != BUY_REQUEST_CODE) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// All three conditions must hold: a cancelled result, missing data, or a missing response
		// code (read as -1) each count as failure.
		if (resultCode == RESULT_OK && data != null
				&& data.getIntExtra("RESPONSE_CODE", -1) == BILLING_RESPONSE_RESULT_OK) {
			TelreNoApplication application = TelreNoApplication.getApplication();
			application.markPremiumAsPurchased();
			// Only screens that are currently resumed are registered on the bus, so only they
			// receive this event.
			BusProvider.getInstance().post(application.producePremiumChangedEvent());
			ToastHelper.show(this, R.string.purchase_completed);
			finish();
		} else {
			ToastHelper.show(this, R.string.purchase_not_completed);
		}
	}
}
