// Stand-in for the ironSource LevelPlay SDK (not served here): why an interstitial failed to load
// or show.
package com.unity3d.mediation;

public class LevelPlayAdError {
    private final String adUnitId;
    private final int code;
    private final String message;

    public LevelPlayAdError(String adUnitId, int code, String message) {
        this.adUnitId = adUnitId;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LevelPlayAdError{adUnitId=" + adUnitId + ", code=" + code + ", message=" + message + "}";
    }
}
