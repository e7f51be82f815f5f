/*
 * Runnable that starts the purchase of one product. It records the product in
 * manager.pendingProductId, then either launches the billing flow from cached details or, when
 * none are cached, fetches them and leaves the launch to ProductQueryListener or SkuQueryListener.
 * Each path that ends without opening a flow clears pendingProductId and reports a code to the
 * callback.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import java.util.ArrayList;
import java.util.List;

public class PurchaseTask implements Runnable {
    public final BillingManager manager;
    public final BCIAPProduct product;

    @Override
    public void run() {
        // Set first, so that the asynchronous listeners and onPurchasesUpdated see which purchase
        // is under way.
        manager.pendingProductId = product.getProductID();

        // A type 2 product on a client without subscription support is reported with code 0, and
        // no query is made.
        if (product.getType() == 2 && !manager.isSubscriptionSupported()) {
            manager.pendingProductId = null;
            manager.callback.onPurchaseResult(null, 0, product);
            return ;
        }

        ProductDetailsHolder holder = product.getProductDetails();
        // Missing details trigger a single-product query. The ProductDetails API is used when
        // isInAppSupported is true, the SkuDetails one otherwise. Returning here leaves the flow
        // launch to the listener.
        if (holder == null || (holder.productDetails == null && holder.skuDetails == null)) {
            if (manager.isInAppSupported()) {
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                products.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(product.getProductID())
                                .setProductType(product.getSkuType())
                                .build()
                );
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
                manager.billingClient.queryProductDetailsAsync(params, new ProductQueryListener(manager, product));
            } else {
                List<String> products = new ArrayList<>();
                products.add(product.getProductID());
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(products).setType(product.getSkuType()).build();
                manager.billingClient.querySkuDetailsAsync(params, new SkuQueryListener(manager, product));
            }
            return ;
        }

        // Type 2 products reach the else branch and are reported with code 0, without a flow.
        if (product.getType() != 2) {
            BillingFlowParams flowParams;

            // ProductDetails are preferred when both kinds are cached; SkuDetails are used only
            // when ProductDetails are absent.
            if (holder.productDetails != null) {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(holder.productDetails)
                        .build()
                );
                flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
            } else {
                flowParams = BillingFlowParams.newBuilder().setSkuDetails(holder.skuDetails).build();
            }

            // A missing activity is replaced by BCAppActivity.getInstance() and stored back on the
            // manager for later launches.
            if (manager.activity == null) {
                manager.activity = BCAppActivity.getInstance();
            }
            // Only a launch that did not return OK is reported here, converted through
            // convertResponseCode. A successful launch reports later, through onPurchasesUpdated.
            BillingResult result = manager.billingClient.launchBillingFlow(manager.activity, flowParams);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                manager.pendingProductId = null;
                if (manager.callback != null) {
                    manager.callback.onPurchaseResult(null, manager.convertResponseCode(result.getResponseCode()), product);
                }
            }
        } else {
            manager.pendingProductId = null;
            manager.callback.onPurchaseResult(null, 0, product);
        }
    }

    public PurchaseTask(BillingManager billingManager, BCIAPProduct purchaseProduct) {
        manager = billingManager;
        product = purchaseProduct;
    }
}
