/*
 * Smoke run, not an assertion test. It registers recording listeners, boots the launcher activity
 * through TestSupport.startApp, then drives ads, consent, billing, review and haptics in the order
 * the scripts use them, idling between phases so answers can arrive. Every listener is a
 * TestSupport.recorder proxy writing into printed, so the console shows each callback as
 * name[args] as it comes in. The run fails only if an entry point throws.
 */
package com.zaldalin.puzzle;

import static com.zaldalin.puzzle.TestSupport.recorder;
import static com.zaldalin.puzzle.TestSupport.startApp;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zaldalin.puzzle.bigcoolad.AdIronSource;
import com.zaldalin.puzzle.bigcoolad.AdIronSourceListener;
import com.zaldalin.puzzle.bigcoolad.consent.AdConsent;
import com.zaldalin.puzzle.bigcoolad.consent.AdConsentListener;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppListener;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCApplication;
import com.zaldalin.puzzle.zaldalin3d.IAP.BCIAPListener;
import com.zaldalin.puzzle.zaldalin3d.IAP.BCIAPManager;
import com.zaldalin.puzzle.zaldalin3d.IAP.BCIAPProduct;
import com.zaldalin.puzzle.zaldalin3d.Utility.BCHapticFeedback;
import com.zaldalin.puzzle.zaldalin3d.Utility.BCInAppReview;
import com.zaldalin.puzzle.zaldalin3d.Utility.BCInAppReviewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app as Android would and calls the plug-in's entry points once each, as the game's
 * scripts do, printing every callback: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Synchronized because callbacks come from background threads; overriding add prints each call
     * at the moment it is recorded.
     */
    private final List<String> printed = Collections.synchronizedList(new ArrayList<String>() {
        @Override
        public boolean add(String callback) {
            System.out.println("callback: " + callback);
            return super.add(callback);
        }
    });

    private <T> T printer(Class<T> type) {
        return recorder(type, printed);
    }

    @Test
    public void start() throws Exception {
        // Registered before the activity starts, so nothing sent while it starts is missed.
        BCApplication.InitListener(printer(BCAppListener.class));
        BCInAppReview.InitListener(printer(BCInAppReviewListener.class));
        Activity activity = startApp().get();
        System.out.println("started: " + activity.getClass().getName());

        AdIronSource.staticInit("app-key", "interstitial", true, false, printer(AdIronSourceListener.class));
        new AdConsent(activity, printer(AdConsentListener.class)).prepare();
        // Null for the localized text source.
        BCIAPManager.staticInit("the app's Play Console public key", printer(BCIAPListener.class), null);
        BCIAPProduct coins = new BCIAPProduct(1, "coins");
        BCIAPManager.staticRequestPrices(Collections.singletonList(coins));
        BCInAppReview.showInMainThread(true);
        System.out.println("haptics available: " + BCHapticFeedback.isAvailable());
        BCHapticFeedback.hapticOccurred(BCHapticFeedback.StyleButton);
        // End of the first phase: init, consent and price answers get time to arrive before an ad
        // is loaded and a purchase made.
        idle();

        AdIronSource.staticPrepareInterstitial();
        // The purchase is asked for right after the load starts; the ready check after idle shows
        // whether the load answered within the wait.
        BCIAPManager.staticPurchaseProduct(coins);
        idle();
        System.out.println("interstitial ready: " + AdIronSource.staticIsInterstitialReady());
        AdIronSource.staticShowInterstitial();
        System.out.println("video shown: " + AdIronSource.staticShowVideo());
        idle();
    }

    /** Lets the answers arrive: they come on the main looper and on threads of their own. */
    private static void idle() throws InterruptedException {
        // 100 rounds of draining the main looper and sleeping 10 ms, about one second. Unlike
        // TestSupport.await, it waits the full time, with no condition to end it early.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
