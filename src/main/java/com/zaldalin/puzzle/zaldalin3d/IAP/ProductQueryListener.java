/*
 * Handles the ProductDetails reply that PurchaseTask requests when a product has no cached
 * details. It stores the details on every registered product it can match by id, then launches the
 * purchase flow for the target product. Each path that cannot launch the flow clears
 * manager.pendingProductId and reports a code to the callback.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductQueryListener implements ProductDetailsResponseListener {
    public final BillingManager manager;
    public final BCIAPProduct product;

    public ProductQueryListener(BillingManager manager, BCIAPProduct product) {
        this.manager = manager;
        this.product = product;
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult result, @NonNull List<ProductDetails> details) {
        // Details are matched through findProduct, so only registered products are updated. The
        // target product is read back afterwards, which works only if it is the registered object
        // for its id.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null) {
            for (ProductDetails detail : details) {
                if (detail == null) {
                    continue;
                }
                BCIAPProduct found = manager.findProduct(detail.getProductId());
                if (found != null) {
                    found.updateProductDetails(new ProductDetailsHolder(detail));
                }
            }
            ProductDetailsHolder holder = product.getProductDetails();
            // No ProductDetails came back for the target, so code 3 is reported, the value
            // convertResponseCode gives for ITEM_UNAVAILABLE.
            if (holder == null || holder.productDetails == null) {
                manager.pendingProductId = null;
                if (manager.callback != null) {
                    manager.callback.onPurchaseResult(null, 3, product);
                }
                return ;
            }

            // Code 4 here matches what convertResponseCode gives for SERVICE_DISCONNECTED.
            if (manager.billingClient == null) {
                manager.pendingProductId = null;
                if (manager.callback != null) {
                    manager.callback.onPurchaseResult(null, 4, product);
                }
                return ;
            }

            // Type 2 products do not launch a flow on this path; code 0 is reported instead.
            if (product.getType() == 2) {
                manager.pendingProductId = null;
                manager.callback.onPurchaseResult(null, 0, product);
                return ;
            }

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(holder.productDetails)
                    .build()
            );
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            if (manager.activity == null) {
                manager.activity = BCAppActivity.getInstance();
            }
            // An OK result means only that the flow opened. The purchase itself arrives later in
            // BillingManager.onPurchasesUpdated, and pendingProductId stays set until then.
            result = manager.billingClient.launchBillingFlow(manager.activity, flowParams);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                manager.pendingProductId = null;
                if (manager.callback != null) {
                    manager.callback.onPurchaseResult(null, manager.convertResponseCode(result.getResponseCode()), product);
                }
            }
        } else {
            // A failed details query is passed on through convertResponseCode. For example, a
            // SERVICE_DISCONNECTED reply is reported as 4.
            manager.pendingProductId = null;
            if (manager.callback != null) {
                manager.callback.onPurchaseResult(null, manager.convertResponseCode(result.getResponseCode()), product);
            }
        }
    }
}
