// Stand-in for the ironSource mediation SDK (not served here): process-wide static state; every
// listener callback is posted to the main looper. Rewarded videos are free and always fill.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoBaseListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSource {
    private static final String TAG = "IronSourceStandIn";
    private static final String VIDEO_UNIT = "rewarded_video";
    private static final double VIDEO_REVENUE = 0.01;

    private static final Object LOCK = new Object();
    private static boolean sInitialized = false;
    private static boolean sVideoAvailable = false;
    private static boolean sAutoLoadPending = false;
    private static LevelPlayRewardedVideoBaseListener sVideoListener = null;
    private static final List<ImpressionDataListener> sImpressionListeners = new CopyOnWriteArrayList<>();

    public static void setConsent(boolean consent) {
        Log.i(TAG, "setConsent " + consent);
    }

    public static void setMetaData(String key, String value) {
        Log.i(TAG, "setMetaData " + key + "=" + value);
    }

    public static void launchTestSuite(Context context) {
        Log.i(TAG, "launchTestSuite");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        synchronized (LOCK) {
            sVideoListener = listener;
        }
        autoLoadVideo();
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        synchronized (LOCK) {
            sVideoListener = listener;
        }
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        if (listener != null) {
            sImpressionListeners.add(listener);
        }
    }

    public static boolean isRewardedVideoAvailable() {
        synchronized (LOCK) {
            return sVideoAvailable;
        }
    }

    // Manual mode: onAdReady once loaded, or onAdLoadFailed before LevelPlay.init succeeded.
    public static void loadRewardedVideo() {
        final boolean initialized = isInitialized();
        post(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    videoBecameAvailable();
                } else {
                    LevelPlayRewardedVideoBaseListener listener = videoListener();
                    if (listener instanceof LevelPlayRewardedVideoManualListener) {
                        ((LevelPlayRewardedVideoManualListener) listener).onAdLoadFailed(
                                new IronSourceError(1, "SDK not initialised"));
                    }
                }
            }
        });
    }

    // Uses the available video at once; then onAdOpened, impressions, onAdRewarded and onAdClosed
    // in one main-looper task (or onAdShowFailed when none was available).
    public static void showRewardedVideo() {
        final boolean wasAvailable;
        synchronized (LOCK) {
            wasAvailable = sVideoAvailable;
            sVideoAvailable = false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                LevelPlayRewardedVideoBaseListener listener = videoListener();
                AdInfo adInfo = new AdInfo(VIDEO_UNIT);
                if (!wasAvailable) {
                    if (listener != null) {
                        listener.onAdShowFailed(new IronSourceError(2, "No video available"), adInfo);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onAdOpened(adInfo);
                }
                reportImpression(new ImpressionData(VIDEO_UNIT, "ironsource", "Default", VIDEO_REVENUE));
                if (listener != null) {
                    listener.onAdRewarded(new Placement("DefaultRewardedVideo"), adInfo);
                    listener.onAdClosed(adInfo);
                }
                autoLoadVideo();
            }
        });
    }

    // Stand-in plumbing (not SDK API): init state, set by LevelPlay.init on success.
    public static boolean isInitialized() {
        synchronized (LOCK) {
            return sInitialized;
        }
    }

    // Stand-in plumbing (not SDK API): called by LevelPlay.init on the main thread on success.
    public static void markInitialized() {
        synchronized (LOCK) {
            sInitialized = true;
        }
        autoLoadVideo();
    }

    // Stand-in plumbing (not SDK API): hands one impression to every impression listener, on the
    // calling thread (the stand-ins call it from their main-looper tasks).
    public static void reportImpression(ImpressionData impressionData) {
        for (ImpressionDataListener listener : sImpressionListeners) {
            listener.onImpressionSuccess(impressionData);
        }
    }

    // Auto mode: once initialised, a video becomes available by itself (a posted onAdAvailable);
    // a listener set while one is available is told so too.
    private static void autoLoadVideo() {
        synchronized (LOCK) {
            if (!sInitialized || sAutoLoadPending
                    || !(sVideoListener instanceof LevelPlayRewardedVideoListener)) {
                return;
            }
            sAutoLoadPending = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                videoBecameAvailable();
            }
        });
    }

    private static void videoBecameAvailable() {
        LevelPlayRewardedVideoBaseListener listener;
        synchronized (LOCK) {
            sVideoAvailable = true;
            sAutoLoadPending = false;
            listener = sVideoListener;
        }
        AdInfo adInfo = new AdInfo(VIDEO_UNIT);
        if (listener instanceof LevelPlayRewardedVideoListener) {
            ((LevelPlayRewardedVideoListener) listener).onAdAvailable(adInfo);
        } else if (listener instanceof LevelPlayRewardedVideoManualListener) {
            ((LevelPlayRewardedVideoManualListener) listener).onAdReady(adInfo);
        }
    }

    private static LevelPlayRewardedVideoBaseListener videoListener() {
        synchronized (LOCK) {
            return sVideoListener;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
