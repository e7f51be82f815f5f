// Stand-in for the ironSource mediation SDK (not served here): the show callbacks shared by the
// auto and manual rewarded video listeners.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface LevelPlayRewardedVideoBaseListener {
    void onAdOpened(AdInfo adInfo);

    void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo);

    void onAdClicked(Placement placement, AdInfo adInfo);

    void onAdRewarded(Placement placement, AdInfo adInfo);

    void onAdClosed(AdInfo adInfo);
}
