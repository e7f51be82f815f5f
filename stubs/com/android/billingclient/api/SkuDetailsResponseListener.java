// Stand-in of Google Play Billing that answers unpaid (see BillingClient);
// receives the SKU details asked for.
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> details);
}
