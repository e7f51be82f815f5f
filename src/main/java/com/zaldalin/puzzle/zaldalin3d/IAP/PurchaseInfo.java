/*
 * Wraps a billing-library Purchase and offers null-tolerant lookups on it: an identifier that
 * prefers the order id and falls back to the purchase token, and a static check for whether a
 * purchase lists a given product.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseInfo {
    public Purchase purchase;

    public PurchaseInfo(@NonNull Purchase purchase) {
        this.purchase = purchase;
    }

    /**
     * Returns the order id, or the purchase token when the order id is missing.
     */
    public String getOrderIdOrToken() {
        String orderIdOrToken;
        if (purchase == null) {
            return "";
        }
        String orderId = purchase.getOrderId();
        // An order id equal to "null" in any letter case, such as "NULL", counts as missing, just
        // like an empty one.
        if (TextUtils.isEmpty(orderId) || TextUtils.equals(orderId.toLowerCase(), "null")) {
            orderIdOrToken = purchase.getPurchaseToken();
        } else {
            orderIdOrToken = orderId;
        }
        // Never returns null: a missing token also gives an empty string.
        return orderIdOrToken == null ? "" : orderIdOrToken;
    }

    public static boolean containsProduct(Purchase purchase, String productId) {
        List<String> products;
        // A null purchase, product id or product list gives false; matching is exact and
        // case-sensitive.
        if (purchase != null && productId != null && (products = purchase.getProducts()) != null) {
            for (String product : products) {
                if (TextUtils.equals(product, productId)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
