/*
 * Drives BCIAPManager against the stub BillingClient, which ends each billing flow unpaid unless a
 * test arms one signed purchase with setNextFlowPurchase. Purchases are JSON signed with an RSA
 * key pair made once for the class. Its public half is the key the manager verifies against, so
 * the tests can make both valid and forged receipts. The listener, its event list and the stub's
 * owned purchases all last for the whole process. So each test clears the list in setup, waits
 * only for events naming its own product, and uses its own product and order ids.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import static com.zaldalin.puzzle.TestSupport.await;
import static com.zaldalin.puzzle.TestSupport.awaitEvent;
import static com.zaldalin.puzzle.TestSupport.count;
import static com.zaldalin.puzzle.TestSupport.events;
import static com.zaldalin.puzzle.TestSupport.find;
import static com.zaldalin.puzzle.TestSupport.recorder;
import static com.zaldalin.puzzle.TestSupport.setStatic;
import static com.zaldalin.puzzle.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zaldalin.puzzle.zaldalin3d.Localization.BCLocalizedString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BCIAPManagerTest {
    // The scripts hand in one listener for the app's life; the manager keeps the first.
    private static final List<String> EVENTS = events();
    private static final BCIAPListener LISTENER = recorder(BCIAPListener.class, EVENTS);
    /**
     * Every localized string comes back as its key in angle brackets, so an alert's text shows the
     * key it was looked up by, as in <IAP.PurchasedSuccess>.
     */
    private static final BCLocalizedString LOCALIZED = key -> "<" + key + ">";
    private static final KeyPair KEYS;
    private static final String PUBLIC_KEY;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // The public key is handed over as Base64 of its X.509 encoding; the private half
            // signs with SHA1withRSA in sign().
            generator.initialize(2048);
            KEYS = generator.generateKeyPair();
            PUBLIC_KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
        } catch (Exception e) {
            // A key failure becomes an initializer error, which fails every test in the class.
            throw new ExceptionInInitializerError(e);
        }
    }

    private ActivityController<Activity> app;

    @Before
    public void start() throws Exception {
        app = startApp();
        BCIAPManager.staticInit(PUBLIC_KEY, LISTENER, LOCALIZED);
        // The manager is static and outlives a test, so each setup restores alert mode 0 and the
        // waiting screen, which a test may have changed.
        BCIAPManager.staticSetSystemAlert(0);
        BCIAPManager.staticSetDisplaySystemWaiting(true);
        // Idling runs the answers that setup posted before the list is cleared, so they are not
        // counted as this test's events.
        idle();
        EVENTS.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A purchase as the store signs it, here signed with the test's own key pair. */
    private static Purchase purchase(String productId, String orderId, int state) throws Exception {
        // The token is token- plus the order id, so each order has its own token for consume and
        // acknowledge. In these tests purchaseState 1 leads to onPurchaseCompleted and 2 to
        // onPurchasePending.
        String json = "{\"orderId\":\"" + orderId + "\",\"purchaseToken\":\"token-" + orderId + "\",\"productId\":\""
                + productId + "\",\"purchaseState\":" + state + "}";
        return new Purchase(json, sign(json));
    }

    private static String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(KEYS.getPrivate());
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** Buys through the store's flow, which ends with the given purchase or, with none, unpaid. */
    private static String buy(BCIAPProduct product, Purchase paid, String outcome) throws Exception {
        // With null the stub is disarmed, and the flow ends cancelled, or as already owned if the
        // account holds the product.
        BillingClient.setNextFlowPurchase(paid);
        BCIAPManager.staticPurchaseProduct(product);
        // Answers of an earlier test may still arrive: only this product's answer counts.
        return awaitEvent(EVENTS, outcome + "[" + (outcome.equals("onPurchaseCompleted") ? product.getProductID() : product));
    }

    @Test
    public void ownedPurchasesAreDeliveredAgainOnSetupAndResumeUntilConsumed() throws Exception {
        assertEquals("onPurchaseCompleted[owned, GPA.1, 1, 0]", buy(new BCIAPProduct(1, "owned"), purchase("owned", "GPA.1", 1), "onPurchaseCompleted"));
        // A new start of the app: a new manager sets up and delivers what the account owns.
        setStatic(BCIAPManager.class, "_sharedIAPManagerInstance", null);
        BCIAPManager.staticInit(PUBLIC_KEY, LISTENER, LOCALIZED);
        await(() -> count(EVENTS, "onPurchaseCompleted[owned") == 2);
        // A resume makes the manager query owned purchases again, which gives a third delivery.
        app.pause().resume();
        await(() -> count(EVENTS, "onPurchaseCompleted[owned") == 3);
        // Finishing with 0 consumes the purchase, so the stub no longer owns it and later resumes
        // find nothing. The paid-flow test finishes with 1 and expects an acknowledgement instead.
        BCIAPManager.staticFinishTransaction("GPA.1", 0);
        idle();
        app.pause().resume();
        idle();
        // A short real sleep lets any late background answer arrive before the count is checked to
        // still be 3.
        Thread.sleep(100);
        assertEquals(3, count(EVENTS, "onPurchaseCompleted[owned"));
    }

    @Test
    public void pricesArriveForTheProductsAsked() throws Exception {
        BCIAPProduct coins = new BCIAPProduct(1, "coins");
        BCIAPProduct vip = new BCIAPProduct(2, "vip");
        BCIAPManager.staticRequestPrices(Arrays.asList(coins, vip));
        awaitEvent(EVENTS, "onRequestPricesCompleted");
        // The prices are stored on the same product objects that were passed in.
        assertEquals("coins", coins.getProductDetails().productDetails.getProductId());
        assertEquals("vip", vip.getProductDetails().productDetails.getProductId());
        // A product with a null id must make the whole price request fail.
        BCIAPManager.staticRequestPrices(Arrays.asList(new BCIAPProduct(1, null)));
        awaitEvent(EVENTS, "onRequestPricesFailed");
    }

    @Test
    public void unpaidFlowFailsAsCancelledWithoutAnAlert() throws Exception {
        // The stub's USER_CANCELED (1) converts to the manager's code 1, as the table in the last
        // test shows.
        assertTrue(buy(new BCIAPProduct(1, "gems"), null, "onPurchaseFailed").endsWith(", 1]"));
        // The waiting screen came and went, and no alert followed it.
        Dialog waiting = ShadowDialog.getLatestDialog();
        // The waiting screen is a ProgressDialog that was shown during the flow and dismissed at
        // its end, and it is still the latest dialog.
        assertTrue(waiting instanceof ProgressDialog);
        assertFalse(waiting.isShowing());
    }

    @Test
    public void paidFlowCompletesAndIsFinishedByAcknowledging() throws Exception {
        Purchase paid = purchase("pass", "GPA.2", 1);
        assertEquals("onPurchaseCompleted[pass, GPA.2, 1, 0]", buy(new BCIAPProduct(1, "pass"), paid, "onPurchaseCompleted"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        BCIAPManager.staticFinishTransaction("GPA.2", 1);
        idle();
        assertTrue(paid.isAcknowledged());
        // An empty message still gives the localized default text.
        BCIAPManager.staticShowAlertPurchaseSuccess("");
        assertEquals("<IAP.PurchasedSuccess>", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pendingAndWronglySignedPurchasesAreNotCompleted() throws Exception {
        buy(new BCIAPProduct(1, "slow"), purchase("slow", "GPA.3", 2), "onPurchasePending");
        Purchase good = purchase("forged", "GPA.4", 1);
        // The signature is kept but the JSON now names another order, so verification must fail;
        // the failure ends with code 7 and the invalid-receipt alert.
        Purchase forged = new Purchase(good.getOriginalJson().replace("GPA.4", "GPA.5"), good.getSignature());
        assertTrue(buy(new BCIAPProduct(1, "forged"), forged, "onPurchaseFailed").endsWith(", 7]"));
        // Neither the pending nor the forged purchase may produce a completion.
        assertNull(find(EVENTS, "onPurchaseCompleted"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("<IAP.PurchaseFailedMessageInvalidReceipt>", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void alertAndWaitingSettingsDecideWhatShows() throws Exception {
        // The game buys the product objects that it registered, as the price query gives them.
        BCIAPProduct box = new BCIAPProduct(1, "box");
        buy(box, purchase("box", "GPA.6", 1), "onPurchaseCompleted");
        // From here the waiting screen is off and alert mode is 1, so the latest dialog must stay
        // the same object.
        BCIAPManager.staticSetDisplaySystemWaiting(false);
        BCIAPManager.staticSetSystemAlert(1);
        Dialog before = ShadowDialog.getLatestDialog();
        // The box is owned and not consumed, so buying it again fails with its own code.
        EVENTS.clear();
        String failed = buy(box, null, "onPurchaseFailed");
        // Code 9 is the converted form of the stub's ITEM_ALREADY_OWNED (7), as the table in the
        // last test shows.
        assertTrue(failed, failed.endsWith(", 9]"));
        assertSame(before, ShadowDialog.getLatestDialog());
        BCIAPManager.staticSetSystemAlert(2);
        // In alert mode 2 even a success alert must not open a dialog.
        BCIAPManager.staticShowAlertPurchaseSuccess("Thanks");
        assertSame(before, ShadowDialog.getLatestDialog());
        BCIAPManager.staticSetSystemAlert(0);
        EVENTS.clear();
        // Back in mode 0, the same already-owned failure must show its alert.
        buy(box, null, "onPurchaseFailed");
        assertEquals("<IAP.AlreadyHaveItemMessage>", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void responseCodesAndSignaturesFollowTheStoreRules() throws Exception {
        // The listener is null because only the conversion is used here.
        BillingManager billing = new BillingManager(app.get(), PUBLIC_KEY, null);
        // Each pair is a store code and the manager code it must become. SERVICE_DISCONNECTED (-1)
        // becomes 4, ITEM_NOT_OWNED (8) becomes 7, and 6, which the stub's constants do not name,
        // becomes 0.
        int[][] codes = {{0, 0}, {1, 1}, {2, 2}, {3, 2}, {-2, 2}, {-1, 4}, {4, 3}, {7, 9}, {8, 7}, {6, 0}};
        for (int[] code : codes) {
            assertEquals("store code " + code[0], code[1], billing.convertResponseCode(code[0]));
        }
        String json = purchase("a", "GPA.7", 1).getOriginalJson();
        assertTrue(SignatureVerifier.verifySignature(PUBLIC_KEY, json, sign(json)));
        // Verification must return false rather than throw for altered data, for an empty
        // signature and for a signature that is not Base64.
        assertFalse(SignatureVerifier.verifySignature(PUBLIC_KEY, json + " ", sign(json)));
        assertFalse(SignatureVerifier.verifySignature(PUBLIC_KEY, json, ""));
        assertFalse(SignatureVerifier.verifySignature(PUBLIC_KEY, json, "!not base64!"));
    }
}
