// Stand-in of Google Play Billing that answers unpaid (see BillingClient);
// told whether an owned purchase was acknowledged.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(@NonNull BillingResult result);
}
