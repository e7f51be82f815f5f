/*
 * Runnable that consumes one purchase, by its token, through the manager's billing client, so the
 * same product can be bought again. The response code is only logged, keyed by the token the
 * library returns.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

/**
 * Consumes a finished purchase, so the product can be bought again.
 */
public class ConsumePurchaseTask implements Runnable {
    public final BillingManager manager;
    public final Purchase purchase;

    @Override
    public void run() {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // Asynchronous. A failed consume is logged and not retried here, so the purchase stays
        // owned.
        manager.billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken) {
                Log.d("BCIAPManager", "consume " + purchaseToken + ": " + result.getResponseCode());
            }
        });
    }

    public ConsumePurchaseTask(BillingManager billingManager, Purchase finishedPurchase) {
        manager = billingManager;
        purchase = finishedPurchase;
    }
}
