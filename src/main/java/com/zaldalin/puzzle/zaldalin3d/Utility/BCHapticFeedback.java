/*
 * Tells whether haptic feedback can be played and plays it through the game's player view, taken
 * from the current app activity. Both methods look up the activity and view on each call, keep no
 * state, and swallow exceptions, so a missing view or missing device support just gives false or
 * no effect.
 */
package com.zaldalin.puzzle.zaldalin3d.Utility;

import android.os.Build;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

public class BCHapticFeedback {
    public static final int StyleButton = 1;
    public static final int StyleLight = 2;

    public static boolean isAvailable() {
        View unityPlayer;
        try {
            BCAppActivity activity = BCAppActivity.getInstance();
            if (activity == null || (unityPlayer = activity.getUnityPlayer()) == null) {
                return false;
            }
            // Needs the view's haptic setting on, API 23 or later where getSystemService(Class)
            // exists, and vibrator hardware.
            if (unityPlayer.isHapticFeedbackEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Vibrator vibrator = activity.getSystemService(Vibrator.class);
                if (vibrator != null) {
                    return vibrator.hasVibrator();
                }
                return false;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    public static void hapticOccurred(int style) {
        try {
            BCAppActivity activity = BCAppActivity.getInstance();
            if (activity != null) {
                View unityPlayer = activity.getUnityPlayer();
                if (unityPlayer != null) {
                    // StyleLight maps to CLOCK_TICK; StyleButton and any other value fall back to
                    // VIRTUAL_KEY.
                    unityPlayer.performHapticFeedback(style == StyleLight ? HapticFeedbackConstants.CLOCK_TICK : HapticFeedbackConstants.VIRTUAL_KEY);
                }
            }
        } catch (Exception unused) {
        }
    }
}
