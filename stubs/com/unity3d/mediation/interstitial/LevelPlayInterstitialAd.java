// Stand-in for the ironSource LevelPlay SDK (not served here): an interstitial that always fills
// once the SDK is initialised; callbacks are posted to the main looper.
package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayInterstitialAd {
    private static final double REVENUE = 0.005;

    private final String adUnitId;
    private final Object lock = new Object();
    private boolean ready = false;
    private LevelPlayInterstitialAdListener listener = null;

    public LevelPlayInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }

    public boolean isAdReady() {
        synchronized (lock) {
            return ready;
        }
    }

    // onAdLoaded (ready from then on), or onAdLoadFailed before LevelPlay.init succeeded.
    public void loadAd() {
        final boolean initialized = IronSource.isInitialized();
        post(new Runnable() {
            @Override
            public void run() {
                LevelPlayInterstitialAdListener current;
                synchronized (lock) {
                    if (initialized) {
                        ready = true;
                    }
                    current = listener;
                }
                if (current == null) {
                    return;
                }
                if (initialized) {
                    current.onAdLoaded(new LevelPlayAdInfo(adUnitId));
                } else {
                    current.onAdLoadFailed(new LevelPlayAdError(adUnitId, 1, "SDK not initialised"));
                }
            }
        });
    }

    // Uses the loaded ad at once; then onAdDisplayed, impressions and onAdClosed in one main-looper
    // task (or onAdDisplayFailed when it was not ready).
    public void showAd(Activity activity) {
        final boolean wasReady;
        synchronized (lock) {
            wasReady = ready;
            ready = false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                LevelPlayInterstitialAdListener current;
                synchronized (lock) {
                    current = listener;
                }
                LevelPlayAdInfo adInfo = new LevelPlayAdInfo(adUnitId);
                if (!wasReady) {
                    if (current != null) {
                        current.onAdDisplayFailed(new LevelPlayAdError(adUnitId, 2, "Ad not ready"), adInfo);
                    }
                    return;
                }
                if (current != null) {
                    current.onAdDisplayed(adInfo);
                }
                IronSource.reportImpression(new ImpressionData("interstitial", "ironsource", "Default", REVENUE));
                if (current != null) {
                    current.onAdClosed(adInfo);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
