/*
 * Pairs a product id and a numeric type with the details a price query returns. The type picks the
 * Play Billing product type used in queries. The details are read and written under the object's
 * lock, so they can be set, cleared and read from different threads.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import com.android.billingclient.api.BillingClient;

/**
 * A product the game sells. Type 2 is a subscription; any other type is an in-app product.
 */
public class BCIAPProduct {
    private final int type;
    private final String productId;
    /**
     * Null until updateProductDetails runs, and again after clearProductDetails; readers must
     * check for null.
     */
    private ProductDetailsHolder productDetails = null;

    public BCIAPProduct(int type, String productId) {
        this.type = type;
        this.productId = productId;
    }

    public String getProductID() {
        return productId;
    }

    public int getType() {
        return type;
    }

    public String getSkuType() {
        // Example: type 2 gives SUBS; 0, 1 or any other value gives INAPP.
        return type == 2 ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    public synchronized ProductDetailsHolder getProductDetails() {
        return productDetails;
    }

    public synchronized void updateProductDetails(ProductDetailsHolder holder) {
        productDetails = holder;
    }

    public synchronized void clearProductDetails() {
        productDetails = null;
    }
}
