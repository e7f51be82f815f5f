/*
 * Tests the launcher activity that TestSupport.startApp creates, driving it through its
 * ActivityController. While the activity is alive it must be the static BCAppActivity instance,
 * and its player view must be the first child of the content. Lifecycle listeners registered with
 * BCLifecycleManager must hear each pause and resume once. Haptic calls must reach the player view
 * only while the activity lives. The R$ constants the code imports must resolve to the resources
 * the manifest and theme use.
 */
package com.zaldalin.puzzle.zaldalin3d.Activity;

import static com.zaldalin.puzzle.TestSupport.events;
import static com.zaldalin.puzzle.TestSupport.recorder;
import static com.zaldalin.puzzle.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.zaldalin.puzzle.homematch.R$mipmap;
import com.zaldalin.puzzle.homematch.R$string;
import com.zaldalin.puzzle.homematch.R$style;
import com.zaldalin.puzzle.zaldalin3d.Utility.BCHapticFeedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BCAppActivityTest {
    @Test
    public void launcherActivityShowsThePlayerAndIsTheInstance() throws Exception {
        ActivityController<Activity> app = startApp();
        BCAppActivity activity = (BCAppActivity) app.get();
        assertSame(activity, BCAppActivity.getInstance());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.getUnityPlayer(), content.getChildAt(0));
        // The full pause, stop and destroy order is run so that teardown is reached; only after
        // destroy must the instance be null.
        app.pause().stop().destroy();
        assertNull(BCAppActivity.getInstance());
    }

    @Test
    public void lifecycleListenersGetPauseAndResumeOnce() throws Exception {
        List<String> events = events();
        BCLifecycleListener listener = recorder(BCLifecycleListener.class, events);
        // The same listener is added twice, but the expected list holds each event once, so a
        // duplicate add must not register it twice.
        BCLifecycleManager.addListener(listener);
        BCLifecycleManager.addListener(listener);
        ActivityController<Activity> app = startApp();
        app.pause();
        // The listener is removed between pause and resume, so the second resume must not be
        // recorded and the expected list ends with the pause.
        BCLifecycleManager.removeListener(listener);
        app.resume();
        // The recorder writes each call as method[argument], and the argument here is the
        // activity, printed by its toString.
        String name = app.get().toString();
        assertEquals(Arrays.asList("onResume[" + name + "]", "onPause[" + name + "]"), events);
    }

    @Test
    public void hapticsGoToThePlayerViewWhileTheActivityLives() throws Exception {
        ActivityController<Activity> app = startApp();
        assertTrue(BCHapticFeedback.isAvailable());
        // StyleLight is expected to arrive on the player view as
        // HapticFeedbackConstants.CLOCK_TICK.
        BCHapticFeedback.hapticOccurred(BCHapticFeedback.StyleLight);
        assertEquals(android.view.HapticFeedbackConstants.CLOCK_TICK, shadowOf(((BCAppActivity) app.get()).getUnityPlayer()).lastHapticFeedbackPerformed());
        // isAvailable follows the device's vibrator: once the shadow reports no vibrator, it is
        // false even though the activity still lives.
        shadowOf(app.get().getSystemService(android.os.Vibrator.class)).setHasVibrator(false);
        assertFalse(BCHapticFeedback.isAvailable());
        app.pause().stop().destroy();
        assertFalse(BCHapticFeedback.isAvailable());
        // With no activity left, this call must return without throwing; the test has no assertion
        // after it.
        BCHapticFeedback.hapticOccurred(BCHapticFeedback.StyleButton);
    }

    @Test
    public void manifestAndThemeUseThePinnedResourceIds() throws Exception {
        Activity activity = startApp().get();
        Context context = activity.getApplicationContext();
        // These checks tie each imported R$ constant to its resource. The app name must read
        // Puzzle, the launcher activity's theme must be UnityThemeSelector, and the ids must name
        // the entries app_icon and BaseUnityTheme.
        assertEquals("Puzzle", context.getString(R$string.app_name));
        assertEquals(R$mipmap.app_icon, context.getApplicationInfo().icon);
        ActivityInfo info = context.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        assertEquals(R$style.UnityThemeSelector, info.theme);
        assertEquals("BaseUnityTheme", context.getResources().getResourceEntryName(R$style.BaseUnityTheme));
        assertEquals("app_icon", context.getResources().getResourceEntryName(R$mipmap.app_icon));
    }
}
