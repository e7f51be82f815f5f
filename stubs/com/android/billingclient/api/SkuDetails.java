// Stand-in of Google Play Billing that answers unpaid (see BillingClient);
// details hold only the SKU and the type it was asked as.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public class SkuDetails {
    private final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    @NonNull
    public String getSku() {
        return sku;
    }
}
