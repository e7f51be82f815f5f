// Stand-in for the ironSource LevelPlay SDK (not served here): ad info handed to interstitial
// listeners; it carries only its ad unit id.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adUnitId;

    public LevelPlayAdInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String toString() {
        return "LevelPlayAdInfo{adUnitId=" + adUnitId + "}";
    }
}
