package com.zaldalin.puzzle.bigcoolad;

import static com.zaldalin.puzzle.TestSupport.awaitEvent;
import static com.zaldalin.puzzle.TestSupport.events;
import static com.zaldalin.puzzle.TestSupport.recorder;
import static com.zaldalin.puzzle.TestSupport.startApp;
import static org.junit.Assert.assertFalse;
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
        AdIronSource.staticInit("app-key", null, false, true, recorder(AdIronSourceListener.class, events));
        awaitEvent(events, "OnInitCompleted");
        assertFalse(AdIronSource.staticIsVideoReady());
        assertFalse(AdIronSource.staticShowVideo());
        assertTrue(AdIronSource.staticPrepareVideo());
        assertTrue(AdIronSource.staticIsVideoLoading());
        awaitEvent(events, "OnVideoLoaded");
        assertTrue(AdIronSource.staticIsVideoReady());
        assertTrue(AdIronSource.staticShowVideo());
        awaitEvent(events, "OnVideoCompleted");
        awaitEvent(events, "OnVideoClosed");
        assertFalse(AdIronSource.staticIsVideoReady());
    }
}
