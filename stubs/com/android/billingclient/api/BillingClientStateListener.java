// Stand-in of Google Play Billing that answers unpaid (see BillingClient);
// told when the stand-in connection is set up.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(@NonNull BillingResult result);
}
