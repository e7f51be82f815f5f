/*
 * Checks, under Robolectric, that the activity's content view is a button labelled Close and that
 * a click starts a timed countdown. Two seconds of main-looper time change the label while the
 * activity keeps running, and four seconds more must have it finishing.
 */
package com.zaldalin.puzzle.homematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountdownActivityTest {
    @Test
    public void clickCountsDownOnTheLabelThenClosesTheActivity() {
        CountdownActivity activity = Robolectric.buildActivity(CountdownActivity.class).setup().get();
        // The button is taken as the first child of android.R.id.content, which is the view the
        // activity set as its content.
        Button button = (Button) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Close", button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The label's format is one of the game's hidden strings, which resolve to "".
        assertEquals("", button.getText().toString());
        assertFalse(activity.isFinishing());
        // Idling the shadow looper moves its fake clock, so no real time passes; six seconds in
        // all must be past the close, while two must not be.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
    }
}
