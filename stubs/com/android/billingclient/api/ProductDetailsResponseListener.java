// Stand-in of Google Play Billing that answers unpaid (see BillingClient);
// receives the product details asked for.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(@NonNull BillingResult result, @NonNull List<ProductDetails> details);
}
