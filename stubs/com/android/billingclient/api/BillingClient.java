// Stand-in of Google Play Billing that answers unpaid: every flow ends USER_CANCELED unless a test
// armed one purchase with setNextFlowPurchase. Listener answers are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String PRODUCT_DETAILS = "fff";
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    // Owned purchases of the whole process, by product type. Guarded by LOCK.
    private static final Object LOCK = new Object();
    private static final Map<String, List<Purchase>> OWNED = new HashMap<>();
    private static Purchase nextFlowPurchase = null;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; Play Billing uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, and build() checks only the listener. Play Billing's build()
         * refuses a builder on which this was not called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener is required");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Test hook: the next billing flow (of any client) ends paid with this purchase, which is then
     * kept as owned under the flow's product type. Used once; null disarms it.
     */
    public static void setNextFlowPurchase(@Nullable Purchase purchase) {
        synchronized (LOCK) {
            nextFlowPurchase = purchase;
        }
    }

    /** Connects at once: posts onBillingSetupFinished(OK), and isReady() is true from then on. */
    public void startConnection(@NonNull BillingClientStateListener stateListener) {
        // Always succeeds without any store service, and ready never turns false again. Play
        // Billing's connection can fail or drop.
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(@NonNull String feature) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // Only these two feature strings report OK here, whatever the device.
        if (FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.PRODUCT_DETAILS.equals(feature)) {
            return new BillingResult(BillingResponseCode.OK);
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /** Answers details for every product asked, each with the type it was asked as. */
    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params, @NonNull ProductDetailsResponseListener responseListener) {
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        final List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            // Every product asked gets details, even ids the store would not know; Play Billing
            // leaves unknown products out of the list.
            for (QueryProductDetailsParams.Product product : params.products) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        post(() -> responseListener.onProductDetailsResponse(new BillingResult(code), details));
    }

    /** Answers details for every SKU asked, with the type of the query. */
    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener responseListener) {
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        final List<SkuDetails> details = new ArrayList<>();
        if (ready) {
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku, params.type));
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(code), details));
    }

    /** Answers the owned purchases of the asked product type. */
    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params, @NonNull PurchasesResponseListener responseListener) {
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        final List<Purchase> purchases = new ArrayList<>();
        if (ready) {
            synchronized (LOCK) {
                List<Purchase> owned = OWNED.get(params.productType);
                if (owned != null) {
                    purchases.addAll(owned);
                }
            }
        }
        post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(code), purchases));
    }

    /**
     * Returns OK and posts the end of the flow to the PurchasesUpdatedListener: ITEM_ALREADY_OWNED
     * when the product is owned, OK with the armed purchase if a test set one, else USER_CANCELED.
     */
    public BillingResult launchBillingFlow(@Nullable Activity activity, @NonNull BillingFlowParams params) {
        // The activity is ignored and no purchase screen appears. The flow's end comes only from
        // OWNED and the armed purchase.
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (params.productId == null) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        final int code;
        final List<Purchase> purchases;
        synchronized (LOCK) {
            if (isOwned(params.productId, params.productType)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
                purchases = null;
            } else if (nextFlowPurchase != null) {
                Purchase bought = nextFlowPurchase;
                nextFlowPurchase = null;
                OWNED.computeIfAbsent(params.productType, type -> new ArrayList<>()).add(bought);
                code = BillingResponseCode.OK;
                purchases = new ArrayList<>();
                purchases.add(bought);
            } else {
                code = BillingResponseCode.USER_CANCELED;
                purchases = null;
            }
        }
        post(() -> listener.onPurchasesUpdated(new BillingResult(code), purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Removes the owned purchase with this token: OK, or ITEM_NOT_OWNED when there is none. */
    public void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener responseListener) {
        final int code = finishOwned(params.purchaseToken, true);
        post(() -> responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    /** Marks the owned purchase with this token acknowledged: OK, or ITEM_NOT_OWNED when there is none. */
    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params, @NonNull AcknowledgePurchaseResponseListener responseListener) {
        final int code = finishOwned(params.purchaseToken, false);
        post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    // Consumes (removes) or acknowledges the owned purchase with this token; gives the answer's code.
    private int finishOwned(String token, boolean consume) {
        if (!ready) {
            return BillingResponseCode.SERVICE_DISCONNECTED;
        }
        int result = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (LOCK) {
            for (List<Purchase> owned : OWNED.values()) {
                for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                    Purchase purchase = it.next();
                    if (token != null && token.equals(purchase.getPurchaseToken())) {
                        if (consume) {
                            it.remove();
                        } else {
                            purchase.acknowledged = true;
                        }
                        result = BillingResponseCode.OK;
                    }
                }
            }
        }
        return result;
    }

    // Caller holds LOCK.
    private static boolean isOwned(String productId, String productType) {
        List<Purchase> owned = OWNED.get(productType);
        if (owned != null) {
            for (Purchase purchase : owned) {
                if (purchase.getProducts().contains(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
