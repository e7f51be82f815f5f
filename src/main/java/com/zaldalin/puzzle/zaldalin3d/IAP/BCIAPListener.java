/*
 * Purchase and price results for the game's scripts. They cover a completed purchase of one or
 * several products with an order id or token, a failure with its code, and a pending payment. They
 * also deliver the priced product list, or a failure to get it.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import java.util.ArrayList;
import java.util.List;

/**
 * Handed in by the game's scripts through BCIAPManager.staticInit. Each call arrives on a
 * background thread.
 */
public interface BCIAPListener {
    void onPurchaseCompleted(String productId, String orderIdOrToken, int quantity, int systemAlert);

    void onPurchaseCompletedMultiProducts(ArrayList<String> productIds, String orderIdOrToken, int quantity, int systemAlert);

    void onPurchaseFailed(BCIAPProduct product, int code);

    void onPurchasePending(BCIAPProduct product);

    void onRequestPricesCompleted(List<BCIAPProduct> products);

    void onRequestPricesFailed();
}
