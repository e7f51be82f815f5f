// Stand-in for the ironSource LevelPlay SDK (not served here): interstitial callbacks, on the main
// thread.
package com.unity3d.mediation.interstitial;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public interface LevelPlayInterstitialAdListener {
    void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo);

    void onAdLoadFailed(@NonNull LevelPlayAdError levelPlayAdError);

    void onAdDisplayed(@NonNull LevelPlayAdInfo levelPlayAdInfo);

    void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo);

    void onAdClosed(LevelPlayAdInfo levelPlayAdInfo);
}
