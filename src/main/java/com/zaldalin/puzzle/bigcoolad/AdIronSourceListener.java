/*
 * Callbacks by which the ad code reports to the game's scripts. They cover init success or
 * failure, with the time init held its thread, and the load, open and close of interstitials and
 * rewarded videos. A paid-impression callback carries its revenue, network, ad unit and instance.
 */
package com.zaldalin.puzzle.bigcoolad;

/**
 * Handed in by the game's scripts through AdIronSource.staticInit. Each call arrives on a
 * background thread.
 */
public interface AdIronSourceListener {
    void OnInitCompleted(float blockTime);

    void OnInitFailed();

    /**
     * The tests see this after OnInitCompleted, when init held its thread longer than
     * AdIronSource.kANRTimeCheck.
     */
    void OnBlockTimeDetected(float blockTime);

    void OnInterstitialLoaded();

    void OnInterstitialFailedToLoad();

    void OnInterstitialOpened();

    void OnInterstitialClosed();

    void OnVideoLoaded();

    void OnVideoFailedToLoad();

    void OnVideoOpened();

    void OnVideoFailedToOpen();

    void OnVideoCompleted();

    void OnVideoClosed();

    void OnPaidEvent(double revenue, String adNetwork, String adUnit, String instanceName);
}
