package com.zaldalin.puzzle.zaldalin3d.Activity;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Forwards activity pause and resume to registered listeners in registration order. A listener is
 * stored once even if added again.
 */
public class BCLifecycleManager {

	public static ArrayList<BCLifecycleListener> _listeners = null;
	public static Object _listenersLock = new Object();

	public static void addListener(BCLifecycleListener listener) {
		if (listener != null) {
			if (_listeners == null) {
				_listeners = new ArrayList<BCLifecycleListener>();
			}
			synchronized (_listenersLock) {
				try {
					if (!_listeners.contains(listener)) {
						_listeners.add(listener);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	public static void onPause(Activity activity) {
		try {
			if (_listeners != null && _listeners.size() > 0) {
				ArrayList<BCLifecycleListener> listenerHandle = null;
				synchronized (_listenersLock) {
					// Iterate over a snapshot so listeners can add or remove themselves during the
					// callback without breaking the loop.
					listenerHandle = new ArrayList<BCLifecycleListener>(_listeners);
				}
				// A listener that throws does not keep the event from the later ones.
				for (BCLifecycleListener listener : listenerHandle) {
					try {
						listener.onPause(activity);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void onResume(Activity activity) {
		try {
			if (_listeners != null && _listeners.size() > 0) {
				ArrayList<BCLifecycleListener> listenerHandle = null;
				synchronized (_listenersLock) {
					listenerHandle = new ArrayList<BCLifecycleListener>(_listeners);
				}
				for (BCLifecycleListener listener : listenerHandle) {
					try {
						listener.onResume(activity);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void removeListener(BCLifecycleListener listener) {
		if (listener != null && _listeners != null && _listeners.size() > 0) {
			synchronized (_listenersLock) {
				try {
					_listeners.remove(listener);
				} catch (Exception e) {
				}
			}
		}
	}

}
