/*
 * Handles the SkuDetails reply that PurchaseTask requests when the ProductDetails API is
 * unsupported. It updates each registered product named in the reply, then launches the billing
 * flow for the target from its SkuDetails. Each path that cannot launch clears
 * manager.pendingProductId and reports a code to the callback.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import java.util.List;

public class SkuQueryListener implements SkuDetailsResponseListener {
    public final BillingManager manager;
    public final BCIAPProduct product;

    public SkuQueryListener(BillingManager manager, BCIAPProduct product) {
        this.manager = manager;
        this.product = product;
    }


    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
        // A null list with an OK code goes to the else branch, where convertResponseCode(OK) gives
        // 0.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            for (SkuDetails details : skuDetailsList) {
                if (details == null) {
                    continue;
                }
                // Only products registered through addProduct are updated; SkuDetails for unknown
                // ids are discarded.
                BCIAPProduct found = manager.findProduct(details.getSku());
                if (found != null) {
                    found.updateProductDetails(new ProductDetailsHolder(details));
                }
            }
            ProductDetailsHolder holder = product.getProductDetails();
            // This path needs SkuDetails specifically. A holder that carries only ProductDetails
            // is reported as code 3, the value used for ITEM_UNAVAILABLE.
            if (holder == null || holder.skuDetails == null) {
                manager.pendingProductId = null;
                if (manager.callback != null) {
                    manager.callback.onPurchaseResult(null, 3, product);
                }
                return ;
            }

            // Code 4 is the value convertResponseCode gives for SERVICE_DISCONNECTED.
            if (manager.billingClient == null) {
                manager.pendingProductId = null;
                if (manager.callback != null) {
                    manager.callback.onPurchaseResult(null, 4, product);
                }
                return ;
            }

            // Type 2 products are reported with code 0 and no flow is launched.
            if (product.getType() == 2) {
                manager.pendingProductId = null;
                manager.callback.onPurchaseResult(null, 0, product);
                return ;
            }

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(holder.skuDetails)
                    .build();
            if (manager.activity == null) {
                manager.activity = BCAppActivity.getInstance();
            }
            // A non-OK launch result is reported through convertResponseCode. After an OK launch,
            // the purchase outcome arrives in BillingManager.onPurchasesUpdated.
            result = manager.billingClient.launchBillingFlow(manager.activity, flowParams);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                manager.pendingProductId = null;
                if (manager.callback != null) {
                    manager.callback.onPurchaseResult(null, manager.convertResponseCode(result.getResponseCode()), product);
                }
            }
        } else {
            // Covers a failed query and a null list alike: the reply's code is converted and
            // reported for the target product.
            manager.pendingProductId = null;
            if (manager.callback != null) {
                manager.callback.onPurchaseResult(null, manager.convertResponseCode(result.getResponseCode()), product);
            }
        }
    }
}
