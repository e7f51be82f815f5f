/*
 * Runnable for a price query whose connection failed. When the manager has a callback, it tells
 * that BillingListener's owner through onCallbackRequestPricesFailed; the skus list is kept with
 * it.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import java.util.List;

/**
 * The connection failed before a price query could run.
 */
public class QueryPricesCallback implements Runnable {
    public final BillingManager manager;
    public final List<BCIAPProduct> skus;

    @Override
    public void run() {
        if (manager.callback != null) {
            ((BCIAPManager.BillingListener) manager.callback).owner.onCallbackRequestPricesFailed();
        }
    }

    public QueryPricesCallback(BillingManager billingManager, List<BCIAPProduct> list) {
        manager = billingManager;
        skus = list;
    }
}
