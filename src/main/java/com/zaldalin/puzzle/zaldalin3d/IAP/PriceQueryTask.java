/*
 * Runnable that starts one price query for a list of products. It uses the ProductDetails path
 * when the client supports it and the SkuDetails path otherwise. An empty list, or an exception
 * from either path, is reported to the owner as completed with the list it was given.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import java.util.List;

public class PriceQueryTask implements Runnable {
    public final BillingManager manager;
    public final List<BCIAPProduct> skus;

    @Override
    public void run() {
        try {
            if (!skus.isEmpty()) {
                if (manager.isInAppSupported()) {
                    manager.queryProductDetails(skus);
                } else {
                    manager.querySkuDetails(skus);
                }
            } else if (manager.callback != null) {
                ((BCIAPManager.BillingListener) manager.callback).owner.onCallbackRequestPricesCompleted(skus);
            }
        } catch (Exception ignored) {
            if (manager.callback != null) {
                ((BCIAPManager.BillingListener) manager.callback).owner.onCallbackRequestPricesCompleted(skus);
            }
        }
    }

    public PriceQueryTask(BillingManager billingManager, List<BCIAPProduct> list) {
        manager = billingManager;
        skus = list;
    }
}
