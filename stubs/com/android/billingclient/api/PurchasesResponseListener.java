// Stand-in of Google Play Billing that answers unpaid (see BillingClient);
// receives the owned purchases of one product type.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases);
}
