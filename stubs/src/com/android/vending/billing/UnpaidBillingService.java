// Stand-in for the store's billing service, which can't be had here; it answers as for a user who has paid for
// nothing. No purchase ever completes; only a test's own makeOwned call makes an item owned.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private final ArrayList<String> ownedSkus = new ArrayList<String>();

	public synchronized void makeOwned(String sku) {
		ownedSkus.add(sku);
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String sku : ownedSkus) {
			items.add(sku);
			data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0}");
			// Nothing here can sign a purchase.
			signatures.add("");
		}
		Bundle res = new Bundle();
		res.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		res.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		res.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		res.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return res;
	}

	// There is no store to pay in, so no BUY_INTENT is ever given.
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle res = new Bundle();
		res.putInt("RESPONSE_CODE", ownedSkus.contains(sku) ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		return res;
	}
}
