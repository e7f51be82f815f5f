/*
 * Unity launcher activity that publishes itself as a static singleton when created. It forwards
 * resume and pause to BCLifecycleManager, and resume and destroy to BCIAPManager.
 */
package com.zaldalin.puzzle.zaldalin3d.Activity;

import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zaldalin.puzzle.zaldalin3d.IAP.BCIAPManager;

/**
 * The game's launcher activity. Every other part reaches it through getInstance(), and it starts
 * the parts that only an activity can start.
 */
public class BCAppActivity extends UnityPlayerActivity {
	private static BCAppActivity _instance = null;

	public static BCAppActivity getInstance() {
		return _instance;
	}

	public UnityPlayer getUnityPlayer() {
		return mUnityPlayer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so mUnityPlayer exists before other code reaches this activity
		// through getInstance.
		_instance = this;
		// ProcessLifecycleOwner takes observers on the main thread only.
		BCApplication.Init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BCLifecycleManager.onResume(this);
		BCIAPManager.staticResume();
	}

	@Override
	protected void onPause() {
		// Lifecycle listeners hear of the pause before super.onPause runs, just as they hear of
		// the resume after super.onResume.
		BCLifecycleManager.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Billing is torn down first, while getInstance still returns this activity.
		BCIAPManager.staticDestory(this);
		// Cleared only if the field still holds this instance, so a newer activity created before
		// this one is destroyed keeps its place.
		if (_instance == this) {
			_instance = null;
		}
		super.onDestroy();
	}
}
