// Stand-in of Google Play Billing that answers unpaid (see BillingClient);
// details hold only the product id and the type it was asked as.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public class ProductDetails {
    private final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }
}
