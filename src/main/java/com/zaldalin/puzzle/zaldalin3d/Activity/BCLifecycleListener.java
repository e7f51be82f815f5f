/*
 * Observer of an activity's pause and resume, given the activity that changed.
 */
package com.zaldalin.puzzle.zaldalin3d.Activity;

import android.app.Activity;

public interface BCLifecycleListener {
	void onPause(Activity activity);

	void onResume(Activity activity);
}
