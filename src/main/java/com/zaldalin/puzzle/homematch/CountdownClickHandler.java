/*
 * Starts a new ButtonCountdownTimer on each click. The timer gets this handler, a 5000 ms span, a
 * 1000 ms interval, the clicked button and the label the button shows at that moment.
 */
package com.zaldalin.puzzle.homematch;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/**
 * A click starts a countdown on the clicked button, with the button's label; when it runs out,
 * the activity is closed.
 */
class CountdownClickHandler implements View.OnClickListener {
    static final long kCountdownMillis = 5000;
    static final long kCountdownIntervalMillis = 1000;

    final Activity activity;

    CountdownClickHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The listener must be set on a Button; on any other view this cast throws
        // ClassCastException.
        Button button = (Button) view;
        new ButtonCountdownTimer(this, kCountdownMillis, kCountdownIntervalMillis, button, button.getText()).start();
    }
}
