/*
 * Runnable that ends a purchase whose connection failed. It clears the manager's pending product
 * id even when no callback is set. It then reports code 4, with no purchases, to the manager's
 * callback.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

/**
 * The connection failed before a purchase could start: reported as code 4.
 */
public class PurchaseFlowCallback implements Runnable {
    public final BillingManager manager;
    public final BCIAPProduct product;

    @Override
    public void run() {
        manager.pendingProductId = null;
        if (manager.callback != null) {
            manager.callback.onPurchaseResult(null, 4, product);
        }
    }

    public PurchaseFlowCallback(BillingManager billingManager, BCIAPProduct purchaseProduct) {
        manager = billingManager;
        product = purchaseProduct;
    }
}
