/*
 * Keeps one Play Billing connection and a registry of products keyed by product id, and routes
 * billing results to the owning manager. Callers go through runWhenReady or connect so that work
 * runs only after setup succeeds. Owned purchases, whether fetched by queryPurchases or pushed by
 * Play, all pass through onPurchasesUpdated. That method checks each signature and sorts purchases
 * into valid, pending and invalid groups before reporting them. Price queries register their
 * products first, so the asynchronous replies can find the same objects by id with findProduct;
 * productsById is guarded by lock on every read and write.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps one BillingClient. It connects on demand, queues callers while a connection is in
 * progress, fetches product details, and turns purchase updates into calls on the owning
 * BCIAPManager. The callback must be a BCIAPManager.BillingListener, because the uses that reach
 * the manager cast it.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /// Parent activity.
    public Activity activity = null;
    /// Public key used to verify purchase signatures.
    public String publicKey = null;
    /// Purchase callback.
    public PurchaseCallback callback = null;
    /// Billing client, connection to Google Play
    public BillingClient billingClient = null;
    /// Is a connection attempt in progress?
    public boolean connecting = false;
    /**
     * Set only when setup returns OK, and cleared by a disconnect or a failed setup; runWhenReady
     * also checks isReady, so a stale true still goes through connect.
     */
    public boolean connected = false;
    /**
     * Callbacks from callers that arrived while an attempt was already running; each one runs once
     * when that attempt finishes, with its onSuccess or its onFailure.
     */
    public List<PendingCallbacks> pendingCallbacks;
    /**
     * Registered products by product id; the first object added for an id stays, and query replies
     * update that object in place.
     */
    public Map<String, BCIAPProduct> productsById;
    /**
     * Guards every access to productsById, because registration and lookups run from callers and
     * from asynchronous billing replies.
     */
    public final Object lock = new Object();
    /**
     * Id of the product whose purchase is under way; PurchaseTask sets it, and each path that ends
     * the purchase early clears it.
     */
    public String pendingProductId = null;

    /**
     * Maps a BillingClient response code onto the small numbers passed to onPurchaseResult.
     * Several codes share a value: FEATURE_NOT_SUPPORTED, BILLING_UNAVAILABLE and
     * SERVICE_UNAVAILABLE all give 2. Any unlisted code, OK included, gives 0. For example,
     * SERVICE_DISCONNECTED gives 4 and ITEM_NOT_OWNED gives 7.
     */
    public int convertResponseCode(int value) {
        if (value == BillingClient.BillingResponseCode.USER_CANCELED) {
            return 1;
        } else if (value == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                || value == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                || value == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            return 2;
        } else if (value == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            return 4;
        } else if (value == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            return 3;
        } else if (value == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            return 9;
        } else if (value == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            return 7;
        }
        return 0;
    }

    /// Constructor
    public BillingManager(Activity _activity, final String _publicKey, final PurchaseCallback _callback) {
        pendingCallbacks = new ArrayList<>();
        productsById = new HashMap<>();

        publicKey = _publicKey;
        callback = _callback;
        activity = _activity;
        connecting = false;

        // This manager is registered as the purchases listener, so every purchase flow result
        // arrives in onPurchasesUpdated. enablePendingPurchases lets Play deliver purchases in the
        // PENDING state. The client is only built here; connect must succeed before it is used.
        billingClient = BillingClient.newBuilder(_activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * The activity is used only when the client has to be rebuilt; a null one falls back to
     * BCAppActivity.getInstance().
     */
    public void connect(final Runnable onSuccess, final Runnable onFailure, Activity _activity) {
        if (_activity == null) {
            _activity = BCAppActivity.getInstance();
        }

        // While an attempt is running, later callers are queued instead of starting a second
        // startConnection. A call whose two runnables are both null adds nothing.
        if (connecting) {
            if (onSuccess != null || onFailure != null) {
                PendingCallbacks callback = new PendingCallbacks();
                callback.onSuccess = onSuccess;
                callback.onFailure = onFailure;
                pendingCallbacks.add(callback);
            }
            return;
        }

        // Rebuilds the client if the field was cleared, with the same listener and
        // pending-purchase settings as the constructor.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(_activity).setListener(this).enablePendingPurchases().build();
        }
        // Set before startConnection so that calls made before setup finishes are queued by the
        // check above.
        connecting = true;
        final BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connecting = false;
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                // On success, the caller that started the attempt runs first, then every queued
                // onSuccess in the order it was queued.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                    if (!pendingCallbacks.isEmpty()) {
                        // The queue is swapped for a fresh list before the runnables run, so the
                        // loop walks a list that nothing else appends to.
                        List<PendingCallbacks> pending = pendingCallbacks;
                        pendingCallbacks = new ArrayList<>();
                        for (PendingCallbacks c : pending) {
                            if (c.onSuccess != null) {
                                c.onSuccess.run();
                            }
                        }
                    }
                } else {
                    // On failure, the same order holds: the starter's onFailure runs, then each
                    // queued onFailure; queued entries with a null onFailure are skipped.
                    connected = false;
                    if (onFailure != null) {
                        onFailure.run();
                    }
                    if (!pendingCallbacks.isEmpty()) {
                        List<PendingCallbacks> pending = pendingCallbacks;
                        pendingCallbacks = new ArrayList<>();
                        for (PendingCallbacks c : pending) {
                            if (c.onFailure != null) {
                                c.onFailure.run();
                            }
                        }
                    }
                }
                // Cleared after either branch, so the next connect call starts a new attempt
                // rather than queueing.
                connecting = false;
            }
        };

        billingClient.startConnection(listener);
    }

    /**
     * Runs onSuccess at once only when the flag says connected and the client reports isReady.
     * Otherwise it hands both runnables to connect, so onSuccess runs later, when setup finishes.
     */
    public void runWhenReady(final Runnable onSuccess, final Runnable onFailure, Activity activity) {
        if (activity == null) {
            activity = BCAppActivity.getInstance();
        }
        if (connected && billingClient != null && billingClient.isReady()) {
            onSuccess.run();
            return ;
        }
        connect(onSuccess, onFailure, activity);
    }

    /**
     * Fetches purchases the account already owns and feeds them into onPurchasesUpdated, as if
     * Play had just delivered them. No failure runnable is passed, so a failed connection ends the
     * call without any report.
     */
    public void queryPurchases() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                try {
                    QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                    billingClient.queryPurchasesAsync(queryParams, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                            // A failed query or an empty list produces no callback, so nothing is
                            // reported when nothing is owned.
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                                onPurchasesUpdated(result, purchases);
                            }
                        }
                    });
                    // Subscription purchases are queried as well when the client supports them.
                    // The two replies arrive separately, so onPurchasesUpdated can run twice for
                    // one call.
                    if (isSubscriptionSupported()) {
                        queryParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
                        billingClient.queryPurchasesAsync(queryParams, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                                    onPurchasesUpdated(result, purchases);
                                }
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        }, null, activity);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        // An OK code with a null list falls to the else branch. There convertResponseCode(OK)
        // gives 0, and because OK is neither a cancel nor an already-owned code, cached product
        // details are also cleared.
        int code = result.getResponseCode();

        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            List<PurchaseInfo> validPurchases = new ArrayList<>();
            List<Purchase> invalidPurchases = new ArrayList<>();
            List<Purchase> pendingPurchases = new ArrayList<>();
            for (Purchase purchase : purchases) {
                // Only PURCHASED entries are checked against the signature. Pending ones are
                // collected apart, and entries in any other state are dropped.
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    String payload = purchase.getOriginalJson();
                    String signature = purchase.getSignature();
                    boolean valid = false;
                    // With no public key set, valid stays false, so every purchased entry lands in
                    // invalidPurchases.
                    if (publicKey != null) {
                        try {
                            // An exception thrown while verifying counts the same as a bad
                            // signature.
                            valid = SignatureVerifier.verifySignature(publicKey, payload, signature);
                        } catch (Exception e) {
                            valid = false;
                        }
                    }
                    if (valid) {
                        validPurchases.add(new PurchaseInfo(purchase));
                    } else {
                        // Invalid signature
                        invalidPurchases.add(purchase);
                    }
                } else if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    pendingPurchases.add(purchase);
                }
            }
            if (callback != null) {
                if (validPurchases.size() > 0) {
                    // The cast relies on the callback being a BCIAPManager.BillingListener; its
                    // owner receives the valid purchases.
                    BCIAPManager iapManager = ((BCIAPManager.BillingListener) callback).owner;
                    // Valid purchases are reported only while the owner's _billingClient is set.
                    if (!validPurchases.isEmpty() && iapManager._billingClient != null) {
                        for (PurchaseInfo info : validPurchases) {
                            if (info == null) {
                                continue;
                            }
                            // If the purchase covers the product now being bought, the waiting
                            // screen is closed with true and _purchasingProduct is cleared before
                            // the purchase is recorded.
                            if (iapManager._purchasingProduct != null) {
                                String productID = iapManager._purchasingProduct.getProductID();
                                // The purchase in progress has completed
                                if (PurchaseInfo.containsProduct(info.purchase, productID)) {
                                    iapManager.dismissWaitingScreen(true);
                                    iapManager._purchasingProduct = null;
                                }
                            }
                            // Each valid purchase is recorded and reported, whether or not it
                            // matches the product being bought, so restored purchases reach the
                            // owner too.
                            iapManager.addPurchase(info);
                            iapManager.onCallbackPurchaseCompleted(info);
                        }
                    }
                }
                if (pendingPurchases.size() > 0) {
                    BCIAPManager iapManager = ((BCIAPManager.BillingListener) callback).owner;
                    // Pending purchases are reported only when one contains the product now being
                    // bought. The break makes that report happen at most once per update.
                    if (iapManager._purchasingProduct != null && !pendingPurchases.isEmpty()) {
                        try {
                            for (Purchase pending : pendingPurchases) {
                                if (PurchaseInfo.containsProduct(pending, iapManager._purchasingProduct.getProductID())) {
                                    iapManager.onCallbackPurchasePending(iapManager._purchasingProduct);
                                    iapManager.dismissWaitingScreen();
                                    break;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Purchases that failed verification are passed back as a batch with code 7, the
                // same value convertResponseCode gives for ITEM_NOT_OWNED.
                if (invalidPurchases.size() > 0) {
                    ((BCIAPManager.BillingListener) callback).onPurchaseResult(invalidPurchases, 7, null);
                }
            }
        } else {
            // Any other failure wipes the cached details of every registered product, so the next
            // PurchaseTask fetches fresh details before launching a flow. User cancels and
            // already-owned results leave the cache as it is.
            if (code != BillingClient.BillingResponseCode.USER_CANCELED && code != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                synchronized (lock) {
                    for (BCIAPProduct product : productsById.values()) {
                        product.clearProductDetails();
                    }
                }
            }
            if (callback != null) {
                ((BCIAPManager.BillingListener) callback).onPurchaseResult(purchases, convertResponseCode(code), null);
            }
        }
    }

    /**
     * Returns null for a null id or an id that was never registered through addProduct.
     */
    public BCIAPProduct findProduct(String id) {
        if (id == null) {
            return null;
        }
        synchronized (lock) {
            if (productsById.containsKey(id)) {
                return productsById.get(id);
            }
        }
        return null;
    }

    /**
     * Reports whether the client supports the PRODUCT_DETAILS feature. Callers use this to choose
     * the ProductDetails queries over the SkuDetails ones; with no client, the answer is false.
     */
    public boolean isInAppSupported() {
        if (billingClient == null) {
            return false;
        }
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        return (result.getResponseCode() == BillingClient.BillingResponseCode.OK);
    }

    public boolean isSubscriptionSupported() {
        if (billingClient == null) {
            return false;
        }
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return (result.getResponseCode() == BillingClient.BillingResponseCode.OK);
    }

    /**
     * The first product registered under an id wins; a later object with the same id is ignored,
     * and details replies then update the first one.
     */
    public void addProduct(BCIAPProduct p) {
        synchronized (lock) {
            if (!productsById.containsKey(p.getProductID())) {
                productsById.put(p.getProductID(), p);
            }
        }
    }

    /**
     * Queries prices through the ProductDetails API and reports the result to the owner, either as
     * completed or as failed.
     */
    public void queryProductDetails(List<BCIAPProduct> products) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (BCIAPProduct item : products) {
            // Null products, products without an id, and type 2 products when subscriptions are
            // unsupported are left out. Each remaining product is registered, so the reply can
            // find it by id.
            if (item == null || item.getProductID() == null
                    || (item.getType() == 2 && !isSubscriptionSupported())) {
                continue;
            }

            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(item.getProductID())
                            .setProductType(item.getSkuType())
                            .build()
            );
            addProduct(item);
        }

        // When every item was left out, failure is reported at once and no query is sent.
        if (productList.size() == 0) {
            if (callback != null) {
                ((BCIAPManager.BillingListener) callback).owner.onCallbackRequestPricesFailed();
            }
            return ;
        }

        try {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult result, @NonNull List<ProductDetails> list) {
                    // A non-OK code or an empty list counts as failure. On success, each returned
                    // detail is matched back to its registered product by id, and ids that are not
                    // registered are skipped. The completed list follows the order of the reply
                    // and can be shorter than the input.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                        try {
                            List<BCIAPProduct> skus = new ArrayList<>();
                            for (ProductDetails item : list) {
                                BCIAPProduct p;
                                if (item == null) {
                                    p = null;
                                } else {
                                    p = findProduct(item.getProductId());
                                    if (p != null) {
                                        p.updateProductDetails(new ProductDetailsHolder(item));
                                    }
                                }
                                if (p != null) {
                                    skus.add(p);
                                }
                            }
                            if (callback != null) {
                                ((BCIAPManager.BillingListener) callback).owner.onCallbackRequestPricesCompleted(skus);
                            }
                        } catch (Exception ignored) {
                            if (callback != null) {
                                ((BCIAPManager.BillingListener) callback).owner.onCallbackRequestPricesFailed();
                            }
                        }
                    } else {
                        if (callback != null) {
                            ((BCIAPManager.BillingListener) callback).owner.onCallbackRequestPricesFailed();
                        }
                    }
                }
            });
        } catch (Exception ignored) {
            if (callback != null) {
                ((BCIAPManager.BillingListener) callback).owner.onCallbackRequestPricesFailed();
            }
        }
    }

    /**
     * The SkuDetails version of queryProductDetails, with the same filtering, the same
     * registration and the same reports to the owner.
     */
    public void querySkuDetails(List<BCIAPProduct> products) {

        List<String> productIds = new ArrayList<>();
        for (BCIAPProduct item : products) {
            if (item == null || item.getProductID() == null
                || (item.getType() == 2 && !isSubscriptionSupported())) {
                continue;
            }

            productIds.add(item.getProductID());
            addProduct(item);
        }

        if (productIds.size() == 0) {
            if (callback != null) {
                ((BCIAPManager.BillingListener) callback).owner.onCallbackRequestPricesFailed();
            }
            return ;
        }

        try {
            // Every id is requested with type INAPP, whatever the product's own type.
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> list) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                        try {
                            List<BCIAPProduct> skus = new ArrayList<>();
                            for (SkuDetails item : list) {
                                BCIAPProduct p;
                                if (item == null) {
                                    p = null;
                                } else {
                                    p = findProduct(item.getSku());
                                    if (p != null) {
                                        p.updateProductDetails(new ProductDetailsHolder(item));
                                    }
                                }
                                if (p != null) {
                                    skus.add(p);
                                }
                            }
                            if (callback != null) {
                                ((BCIAPManager.BillingListener) callback).owner.onCallbackRequestPricesCompleted(skus);
                            }
                        } catch (Exception ignored) {
                            if (callback != null) {
                                ((BCIAPManager.BillingListener) callback).owner.onCallbackRequestPricesFailed();
                            }
                        }
                    } else {
                        if (callback != null) {
                            ((BCIAPManager.BillingListener) callback).owner.onCallbackRequestPricesFailed();
                        }
                    }
                }
            });
        } catch (Exception ignored) {
            if (callback != null) {
                ((BCIAPManager.BillingListener) callback).owner.onCallbackRequestPricesFailed();
            }
        }
    }
}
