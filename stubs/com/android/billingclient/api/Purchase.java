// Stand-in of Google Play Billing that answers unpaid (see BillingClient);
// a purchase is read from the JSON a test made and signed (single "productId").
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    // Starts from the JSON; set by BillingClient.acknowledgePurchase on the owned purchase.
    boolean acknowledged;

    public Purchase(@NonNull String jsonPurchaseInfo, @NonNull String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
        this.acknowledged = json.optBoolean("acknowledged", false);
    }

    /** "" when the JSON has no orderId. */
    public String getOrderId() {
        return json.optString("orderId");
    }

    @NonNull
    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** The single "productId" of the JSON, or an empty list when it has none. */
    @NonNull
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public int getQuantity() {
        return json.optInt("quantity", 1);
    }

    /** PURCHASED or PENDING as written in the JSON; any other or missing value is UNSPECIFIED_STATE. */
    public int getPurchaseState() {
        int state = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        if (state == PurchaseState.PURCHASED || state == PurchaseState.PENDING) {
            return state;
        }
        return PurchaseState.UNSPECIFIED_STATE;
    }

    @NonNull
    public String getOriginalJson() {
        return originalJson;
    }

    @NonNull
    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
