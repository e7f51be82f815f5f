/*
 * Checks rewarded video with auto-caching turned off. No video is ready, and none can be shown,
 * until staticPrepareVideo runs. Then the video reads as loading, and later as loaded. A second
 * prepare while one is ready is answered with OnVideoLoaded again. One show both completes and
 * closes, and uses the video up.
 */
package com.zaldalin.puzzle.bigcoolad;

import static com.zaldalin.puzzle.TestSupport.await;
import static com.zaldalin.puzzle.TestSupport.awaitEvent;
import static com.zaldalin.puzzle.TestSupport.count;
import static com.zaldalin.puzzle.TestSupport.events;
import static com.zaldalin.puzzle.TestSupport.find;
import static com.zaldalin.puzzle.TestSupport.recorder;
import static com.zaldalin.puzzle.TestSupport.startApp;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** In a process of its own: the ad SDK keeps one rewarded video for the whole process. */
@RunWith(RobolectricTestRunner.class)
public class AdIronSourceManualVideoTest {
    @Test
    public void manuallyCachedVideoLoadsWhenAskedAndFailsToShowWhenNotReady() throws Exception {
        List<String> events = events();
        startApp();
        // No interstitial unit and revenue reporting off; true for the fourth argument turns off
        // the video auto-cache.
        AdIronSource.staticInit("app-key", null, false, true, recorder(AdIronSourceListener.class, events));
        awaitEvent(events, "OnInitCompleted");
        assertFalse(AdIronSource.staticIsVideoReady());
        // Showing with nothing cached returns false.
        assertFalse(AdIronSource.staticShowVideo());
        assertTrue(AdIronSource.staticPrepareVideo());
        assertTrue(AdIronSource.staticIsVideoLoading());
        awaitEvent(events, "OnVideoLoaded");
        assertTrue(AdIronSource.staticIsVideoReady());
        // Asked again while one is ready: told it is loaded, and not that it failed.
        assertTrue(AdIronSource.staticPrepareVideo());
        // A count, not awaitEvent: the first OnVideoLoaded would already satisfy a search.
        await(() -> count(events, "OnVideoLoaded") == 2);
        assertTrue(AdIronSource.staticShowVideo());
        awaitEvent(events, "OnVideoCompleted");
        awaitEvent(events, "OnVideoClosed");
        assertFalse(AdIronSource.staticIsVideoReady());
        // No load failed along the way, including the repeated prepare.
        assertNull(find(events, "OnVideoFailedToLoad"));
    }
}
