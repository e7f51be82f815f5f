/*
 * Runnable that holds the manager and calls its queryPurchases when run. It adds no state or
 * checks of its own.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

/**
 * Runs after the first connection: purchases the account already owns are delivered again.
 */
public class SetupTask implements Runnable {
    public final BillingManager manager;

    @Override
    public void run() {
        manager.queryPurchases();
    }

    public SetupTask(BillingManager billingManager) {
        manager = billingManager;
    }
}
