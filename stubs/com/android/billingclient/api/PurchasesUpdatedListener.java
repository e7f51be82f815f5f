// Stand-in of Google Play Billing that answers unpaid (see BillingClient);
// receives the end of each billing flow.
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases);
}
