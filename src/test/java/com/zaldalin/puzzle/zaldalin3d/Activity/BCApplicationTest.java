/*
 * Checks that a BCAppListener given to BCApplication.InitListener hears once of the first launch,
 * and once more when the app returns to the foreground after a stop.
 */
package com.zaldalin.puzzle.zaldalin3d.Activity;

import static com.zaldalin.puzzle.TestSupport.await;
import static com.zaldalin.puzzle.TestSupport.events;
import static com.zaldalin.puzzle.TestSupport.recorder;
import static com.zaldalin.puzzle.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BCApplicationTest {
    @Test
    public void listenerHearsOfFirstLaunchAndEachReturnToTheForeground() throws Exception {
        List<String> events = events();
        BCApplication.InitListener(recorder(BCAppListener.class, events));
        ActivityController<Activity> app = startApp();
        // await polls until the launch has produced its first event; that event's name is not
        // checked.
        await(() -> events.size() == 1);
        app.pause().stop();
        // The process counts as in the background only after a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Coming back after the background delay must add exactly one event,
        // onAppWillEnterForeground.
        app.start().resume();
        await(() -> events.size() == 2);
        assertEquals("onAppWillEnterForeground", events.get(1));
    }
}
