/*
 * Tells the game's scripts that the app is coming back to the foreground.
 */
package com.zaldalin.puzzle.zaldalin3d.Activity;

/**
 * Handed in by the game's scripts through BCApplication.InitListener.
 */
public interface BCAppListener {
	void onAppWillEnterForeground();
}
