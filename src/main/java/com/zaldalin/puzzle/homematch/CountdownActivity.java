/*
 * Builds its view in code, with no layout: one button labelled Close. The button's click handler
 * gets this activity, so the countdown it starts can close it.
 */
package com.zaldalin.puzzle.homematch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

/**
 * Shows one button; a click counts down on its label and then closes this activity.
 */
public class CountdownActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText("Close");
        // The handler keeps this activity for the timer it creates on each click.
        button.setOnClickListener(new CountdownClickHandler(this));
        setContentView(button);
    }

    /**
     * Stands for the game's hidden strings, whose data are not part of this project: every id
     * gives an empty string.
     */
    static String resolveString(int id) {
        return "";
    }
}
