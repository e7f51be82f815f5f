/*
 * Shows a countdown on a button, rewriting its text each tick with the label and the seconds left,
 * and finishes the activity held by the click handler when time runs out.
 */
package com.zaldalin.puzzle.homematch;

import android.os.CountDownTimer;
import android.widget.Button;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

class ButtonCountdownTimer extends CountDownTimer {
    final CountdownClickHandler clickHandler;
    final Button button;
    final CharSequence label;

    ButtonCountdownTimer(CountdownClickHandler clickHandler, long millisInFuture, long countDownInterval, Button button,
            CharSequence label) {
        super(millisInFuture, countDownInterval);
        this.clickHandler = clickHandler;
        this.button = button;
        this.label = label;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // toSeconds truncates, so adding 1 rounds up: 2500 ms left shows 3 and 400 ms shows 1, so
        // 0 never appears.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1;
        button.setText(String.format(Locale.getDefault(), CountdownActivity.resolveString(1677), label, seconds));
    }

    @Override
    public void onFinish() {
        clickHandler.activity.finish();
    }
}
