/*
 * Runs the in-app purchase that removes ads. The constructor sets up IabHelper asynchronously, and
 * onRemoveAdClick launches the purchase flow for ITEM_SKU. The activity passes its results to
 * handleActivityResult, and the helper then calls onIabPurchaseFinished. A successful purchase
 * leads to an inventory query, then to consuming the purchase. A successful consume writes an
 * encrypted marker file and hides the ad view. The activity must be a MainActivity, because the
 * consume listener casts it.
 */
package melnetix.android.miniapps.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.melnetix.inappbilling.IabHelper;
import com.melnetix.inappbilling.IabResult;
import com.melnetix.inappbilling.Inventory;
import com.melnetix.inappbilling.Purchase;

import java.io.IOException;
import java.security.GeneralSecurityException;

import melnetix.android.miniapps.MainActivity;

public class InAppBillingHandler implements IabHelper.OnIabPurchaseFinishedListener {

    private static final String TAG = "Mini Apps";
    private static final String ITEM_SKU = "melnetix.andorid.miniapps.removeads";
    private static final String TOKEN = "miniappspurchasetoken";

    private static final String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

    private IabHelper mHelper;
    private Activity activity;

    /**
     * Second step after a purchase: finds the ITEM_SKU purchase in the fetched inventory and hands
     * it to consumeAsync.
     */
    IabHelper.QueryInventoryFinishedListener mRecievedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isFailure()) {
                Log.e(TAG, "onQueryInventoryFailedListener");
            } else {
                mHelper.consumeAsync(inv.getPurchase(ITEM_SKU), mConsumeFinishListener);
            }
        }
    };
    /**
     * Final step: on success, records the removal of ads in the encrypted file action.dat and
     * hides the banner at once if the activity has one; on failure nothing is written.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                Log.i(TAG, "onConsumeFinished success");
                try {
                    Util.writeEncryptedStream(activity, "action.dat", "NoADS", "ENCRYPTION_PASSWORD_PLACEHOLDER");
                    if (((MainActivity) activity).getAdView() != null)
                        ((MainActivity) activity).getAdView().setVisibility(View.GONE);
                } catch (GeneralSecurityException | IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public InAppBillingHandler(Activity activity) {
        this.activity = activity;
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "IN-App billing setup failed");

                } else {
                    Log.d(TAG, "In-App billing setup ok");
                    // Debug logging is switched on only after setup succeeds.
                    mHelper.enableDebugLogging(true, TAG);
                }
            }
        });

    }

    public void onRemoveAdClick() {
        // 1001 is the request code the helper matches in handleActivityResult; TOKEN travels with
        // the purchase as its developer payload.
        mHelper.launchPurchaseFlow(activity, ITEM_SKU, 1001, this, TOKEN);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (result.isFailure()) {
            Log.e(TAG, "onIabPurchaseFaildedListneer");
        } else if (info.getSku().equals(ITEM_SKU)) {
            consumeItem();
        }
    }

    public void consumeItem() {
        mHelper.queryInventoryAsync(mRecievedInventoryListener);
    }

    /**
     * Meant to be called from the activity's onActivityResult. The helper's answer is inverted, so
     * true means the helper did not handle this result and the activity should handle it itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return !mHelper.handleActivityResult(requestCode, resultCode, data);
    }

}
