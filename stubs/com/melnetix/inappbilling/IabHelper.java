/*
 * Stand-in for the maker's in-app billing helper and the store's billing service behind it (not
 * served, and billing is not rebuilt here). Setup succeeds; the store answers unpaid: a purchase
 * flow ends without a purchase, the inventory holds no purchases, and nothing can be consumed.
 */
package com.melnetix.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private boolean debugLog;
	private String debugTag = "IabHelper";

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.RESULT_OK, "Setup successful."));
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (debugLog)
			Log.d(debugTag, "Purchase of " + sku + " not paid");
		listener.onIabPurchaseFinished(new IabResult(IabResult.RESULT_ITEM_NOT_OWNED, "Not paid"), null);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(IabResult.RESULT_OK, "Inventory refreshed."), new Inventory());
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(IabResult.RESULT_ITEM_NOT_OWNED, "Nothing to consume"));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
