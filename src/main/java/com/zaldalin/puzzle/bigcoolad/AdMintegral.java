/*
 * Forwards a yes/no ad consent choice to the MBridge SDK as status 1 for consent and 0 otherwise,
 * using the current app activity.
 */
package com.zaldalin.puzzle.bigcoolad;

import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;
import com.mbridge.msdk.out.MBridgeSDKFactory;

public class AdMintegral {
    public static void adConsent(boolean consent) {
        if (consent) {
            MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(BCAppActivity.getInstance(), 1);
        } else {
            MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(BCAppActivity.getInstance(), 0);
        }
    }
}
