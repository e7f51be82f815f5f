/*
 * Receives a purchase flow's result. The purchase list can be null, as PurchaseFlowCallback's code
 * 4 shows.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseCallback {
    void onPurchaseResult(List<Purchase> purchases, int resultCode, BCIAPProduct product);
}
