// Stand-in of Google Play Billing that answers unpaid (see BillingClient);
// told whether an owned purchase was consumed.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface ConsumeResponseListener {
    void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken);
}
