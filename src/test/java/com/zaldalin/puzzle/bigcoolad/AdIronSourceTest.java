/*
 * Tests of AdIronSource. They cover init success and failure, detection of init blocking its
 * thread, and the interstitial and auto-cached video cycles with their revenue events. They check
 * that consent and test-suite calls reach the SDKs as logged lines, and that cached ads expire and
 * loads time out, using bare instances with shifted timestamps. The last test pairs rewards with
 * closes. Before each test the static singleton is reset, so no instance carries over between
 * tests run in the same process.
 */
package com.zaldalin.puzzle.bigcoolad;

import static com.zaldalin.puzzle.TestSupport.await;
import static com.zaldalin.puzzle.TestSupport.awaitEvent;
import static com.zaldalin.puzzle.TestSupport.count;
import static com.zaldalin.puzzle.TestSupport.events;
import static com.zaldalin.puzzle.TestSupport.find;
import static com.zaldalin.puzzle.TestSupport.recorder;
import static com.zaldalin.puzzle.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdIronSourceTest {
    /**
     * One minute in milliseconds, used to state ages such as 49 and 51 minutes.
     */
    private static final long kMinute = 60 * 1000;
    private final List<String> events = events();
    private final AdIronSourceListener listener = recorder(AdIronSourceListener.class, events);

    @Before
    public void reset() {
        AdIronSource._instance = null;
    }

    /**
     * Starts the app, inits with a fixed key and interstitial unit, and waits for success; tests
     * that expect a failure call staticInit themselves.
     */
    private void init(boolean revenue, boolean manualVideo) throws Exception {
        startApp();
        AdIronSource.staticInit("app-key", "interstitial-unit", revenue, manualVideo, listener);
        awaitEvent(events, "OnInitCompleted");
    }

    @Test
    public void initCompletesWithAShortBlockTimeOrFailsWithoutKeyOrActivity() throws Exception {
        // Runs the activity through to destroy, which clears BCAppActivity's singleton, so init
        // finds no activity and fails.
        startApp().pause().stop().destroy();
        AdIronSource.staticInit("app-key", null, false, false, listener);
        awaitEvent(events, "OnInitFailed");
        init(false, false);
        // The regex keeps only the text inside the brackets: "OnInitCompleted[0.12]" gives 0.12. A
        // quick init must report under 1.
        assertTrue(Float.parseFloat(find(events, "OnInitCompleted").replaceAll("\\D*\\[(.*)]", "$1")) < 1f);
        assertNull(find(events, "OnBlockTimeDetected"));
        // Reset by hand, as @Before does, so the next init builds a fresh instance.
        AdIronSource._instance = null;
        events.clear();
        // Without a key, init fails even though an activity is running.
        AdIronSource.staticInit("", null, false, false, listener);
        awaitEvent(events, "OnInitFailed");
    }

    @Test
    public void initHoldingItsThreadPastTheLimitIsReported() throws Exception {
        // The SDK's log line is written while init holds the thread; a slow log makes a slow init.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("init formats")) {
                    try {
                        Thread.sleep(AdIronSource.kANRTimeCheck + 200);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
        init(false, false);
        // Set back to null, so later logging does not go through the slow stream.
        ShadowLog.stream = null;
        // Read with the same regex; the reported time must be above 6.
        assertTrue(Float.parseFloat(awaitEvent(events, "OnBlockTimeDetected").replaceAll("\\D*\\[(.*)]", "$1")) > 6f);
    }

    @Test
    public void interstitialLoadsShowsAndReportsItsRevenue() throws Exception {
        // Revenue reporting on, so a paid event should follow the show.
        init(true, false);
        assertFalse(AdIronSource.staticIsInterstitialReady());
        assertTrue(AdIronSource.staticPrepareInterstitial());
        assertTrue(AdIronSource.staticIsInterstitialLoading());
        awaitEvent(events, "OnInterstitialLoaded");
        assertTrue(AdIronSource.staticIsInterstitialReady());
        assertFalse(AdIronSource.staticIsInterstitialLoading());
        assertTrue(AdIronSource.staticShowInterstitial());
        // Showing uses up the cached interstitial at once, before OnInterstitialOpened arrives.
        assertFalse(AdIronSource.staticIsInterstitialReady());
        awaitEvent(events, "OnInterstitialOpened");
        awaitEvent(events, "OnInterstitialClosed");
        // The exact text Arrays.toString gives for the paid event's four arguments.
        assertEquals("OnPaidEvent[0.005, ironsource, interstitial, Default]", awaitEvent(events, "OnPaidEvent"));
    }

    @Test
    public void autoCachedVideoRewardsAndComesBackAfterEachShow() throws Exception {
        init(false, false);
        // With the auto-cache on, a video loads after init with no prepare call.
        awaitEvent(events, "OnVideoLoaded");
        assertTrue(AdIronSource.staticIsVideoReady());
        assertTrue(AdIronSource.staticShowVideo());
        awaitEvent(events, "OnVideoOpened");
        awaitEvent(events, "OnVideoCompleted");
        awaitEvent(events, "OnVideoClosed");
        // After the close, a new video is cached without being asked for.
        await(AdIronSource::staticIsVideoReady);
        // Revenue reporting is off here, so no paid event is sent.
        assertNull(find(events, "OnPaidEvent"));
    }

    @Test
    public void consentAndTheTestSuiteReachTheAdSdks() throws Exception {
        startApp();
        // Consent true to ironSource and false to Mintegral; the checks read the SDKs' log lines,
        // where false is logged as status 0.
        AdIronSource.adConsent(true);
        AdMintegral.adConsent(false);
        AdIronSource.showIronSourceTestSuite();
        assertTrue(ShadowLog.getLogsForTag("IronSourceStandIn").stream().anyMatch(log -> log.msg.equals("setConsent true")));
        assertTrue(ShadowLog.getLogsForTag("IronSourceStandIn").stream().anyMatch(log -> log.msg.equals("launchTestSuite")));
        assertEquals("setConsentStatus 0", ShadowLog.getLogsForTag("MBridgeStandIn").get(0).msg);
    }

    @Test
    public void cachedAdsExpireAndLoadsTimeOut() {
        AdIronSource ads = new AdIronSource();
        // Auto-cache off, the mode used with manual video.
        ads._isAutoCacheDisabled = true;
        long now = System.currentTimeMillis();
        ads._isVideoCached = true;
        // The ages straddle the expiry: 49 minutes is still ready and 51 is not. In the same way,
        // a load counts as in progress at 1 minute and not at 3.
        ads._videoCachedDate = now - 49 * kMinute;
        assertTrue(ads.isVideoReady());
        ads._videoCachedDate = now - 51 * kMinute;
        assertFalse(ads.isVideoReady());
        ads._videoLoadDate = now - kMinute;
        assertTrue(ads.isVideoLoading());
        ads._videoLoadDate = now - 3 * kMinute;
        assertFalse(ads.isVideoLoading());
        ads._interstitialLoadDate = now - 3 * kMinute;
        assertFalse(ads.isInterstitialLoading());
        // A timed-out interstitial load also resets its start date to 0.
        assertEquals(0, ads._interstitialLoadDate);
        ads._isInterstitialCached = true;
        ads._interstitialCachedDate = now - 51 * kMinute;
        assertTrue(ads.isCachedInterstitialOutdated());
    }

    @Test
    public void rewardAndCloseArePairedInEitherOrder() throws Exception {
        AdIronSource ads = new AdIronSource();
        ads._listener = listener;
        // Rewards and closes in the order reward, close, close, reward, close. Every close reports
        // OnVideoClosed (3), while OnVideoCompleted comes once per reward (2), never more.
        ads.onVideoAdEarnedReward();
        ads.onVideoAdClosed();
        ads.onVideoAdClosed();
        ads.onVideoAdEarnedReward();
        ads.onVideoAdClosed();
        await(() -> count(events, "OnVideoClosed") == 3 && count(events, "OnVideoCompleted") == 2);
        // Waits 50 ms more, so a late extra OnVideoCompleted would show up in the final count.
        Thread.sleep(50);
        assertEquals(2, count(events, "OnVideoCompleted"));
    }
}
