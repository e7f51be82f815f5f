package com.zaldalin.puzzle.zaldalin3d.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

public class BCApplication implements DefaultLifecycleObserver {
	public static BCApplication _instance = null;
	public static BCAppListener _listener = null;
	public static final Object _listenerLock = new Object();

	/**
	 * Registers a single process-wide observer; once _instance is set, later calls do nothing.
	 * If registration throws, _instance is cleared, so the next call tries again.
	 */
	public static void Init() {
		if (_instance == null) {
			try {
				_instance = new BCApplication();
				ProcessLifecycleOwner.get().getLifecycle().addObserver(_instance);
			} catch (Exception e) {
				_instance = null;
			}
		}
	}

	/**
	 * Replaces any earlier listener, and null clears it. The lock pairs with the read in onStart.
	 */
	public static void InitListener(BCAppListener listener) {
		synchronized (_listenerLock) {
			_listener = listener;
		}
	}

	@Override
	public void onCreate(@NonNull LifecycleOwner owner) {}

	@Override
	public void onDestroy(@NonNull LifecycleOwner owner) {}

	@Override
	public void onPause(@NonNull LifecycleOwner owner) {}

	@Override
	public void onResume(@NonNull LifecycleOwner owner) {}

	/**
	 * ProcessLifecycleOwner reports onStart when the app as a whole becomes started, so this fires
	 * on first launch and on each return to the foreground.
	 */
	@Override
	public void onStart(@NonNull LifecycleOwner owner) {
		// Notify the listener off the main thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					BCAppListener listener = null;
					// Copy the listener under the lock and call it outside, so a slow callback
					// never holds _listenerLock.
					synchronized (_listenerLock) {
						listener = _listener;
					}
					if (listener != null) {
						listener.onAppWillEnterForeground();
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	@Override
	public void onStop(@NonNull LifecycleOwner owner) {}
}
