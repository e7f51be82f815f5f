/*
 * Runnable that acknowledges one purchase, by its token, through the manager's billing client. The
 * answer is only logged, with the token and the response code; nothing is passed on to the game.
 * Unlike ConsumePurchaseTask, it leaves the purchase owned.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/**
 * Acknowledges a finished purchase that is kept, such as a subscription.
 */
public class AcknowledgePurchaseTask implements Runnable {
    /**
     * Its billingClient is used when run() executes; a client that is not connected is answered
     * with an error code, which is logged like any other.
     */
    public final BillingManager manager;
    public final Purchase purchase;

    @Override
    public void run() {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // Asynchronous: run() returns at once, and the response listener runs later.
        manager.billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                Log.d("BCIAPManager", "acknowledge " + purchase.getPurchaseToken() + ": " + result.getResponseCode());
            }
        });
    }

    public AcknowledgePurchaseTask(BillingManager billingManager, Purchase finishedPurchase) {
        manager = billingManager;
        purchase = finishedPurchase;
    }
}
