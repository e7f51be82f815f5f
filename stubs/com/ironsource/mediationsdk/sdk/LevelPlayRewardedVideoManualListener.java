// Stand-in for the ironSource mediation SDK (not served here): manually loaded rewarded video
// listener (IronSource.loadRewardedVideo).
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface LevelPlayRewardedVideoManualListener extends LevelPlayRewardedVideoBaseListener {
    void onAdReady(AdInfo adInfo);

    void onAdLoadFailed(IronSourceError ironSourceError);
}
