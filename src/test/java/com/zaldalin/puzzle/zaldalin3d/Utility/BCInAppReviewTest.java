/*
 * Tests BCInAppReview's prepare-then-show flow, where review info is fetched ahead of time and a
 * show uses it up. Each test clears the static review manager so the class makes its own, and
 * registers a recording listener. Two tests put in Play Core's FakeReviewManager instead, so that
 * prepare succeeds.
 */
package com.zaldalin.puzzle.zaldalin3d.Utility;

import static com.zaldalin.puzzle.TestSupport.await;
import static com.zaldalin.puzzle.TestSupport.events;
import static com.zaldalin.puzzle.TestSupport.recorder;
import static com.zaldalin.puzzle.TestSupport.setStatic;
import static com.zaldalin.puzzle.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BCInAppReviewTest {
    private final List<String> events = events();
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Static state survives from one test to the next, so the manager field is reset before
        // each test.
        setStatic(BCInAppReview.class, "g_reviewManager", null);
        BCInAppReview.InitListener(recorder(BCInAppReviewListener.class, events));
        activity = startApp().get();
    }

    /** There is no Play Store here, so the prepare that a show starts fails, ending the request. */
    @Test
    public void showFromTheStartPreparesAndEndsInOneCompletion() throws Exception {
        // The single expected event is the completion that the failed prepare causes.
        BCInAppReview.showInMainThread(true);
        await(() -> events.size() == 1);
        // Idling the looper and a short sleep give any second, late completion time to appear; the
        // count must stay 1.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        assertEquals(1, events.size());
        assertFalse(BCInAppReview.isPrepared());
    }

    @Test
    public void preparedInfoIsShownOnceThenDropped() throws Exception {
        setStatic(BCInAppReview.class, "g_reviewManager", new FakeReviewManager(activity));
        BCInAppReview.prepare();
        await(BCInAppReview::isPrepared);
        assertTrue(BCInAppReview.tryToShow());
        await(() -> events.size() == 1);
        assertFalse(BCInAppReview.isPrepared());
        // The info is dropped after one show, so a second try fails until prepare runs again.
        assertFalse(BCInAppReview.tryToShow());
    }

    @Test
    public void outdatedInfoIsNotShown() throws Exception {
        setStatic(BCInAppReview.class, "g_reviewManager", new FakeReviewManager(activity));
        BCInAppReview.prepare();
        await(BCInAppReview::isPrepared);
        // Backdating the preparation by 1,800,000 ms (30 minutes) must make it count as outdated.
        setStatic(BCInAppReview.class, "g_preparedTime", System.currentTimeMillis() - 1800000);
        assertTrue(BCInAppReview.isPrepareOutdated());
        assertFalse(BCInAppReview.tryToShow());
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing outdated info must not send a completion either.
        assertTrue(events.isEmpty());
    }
}
