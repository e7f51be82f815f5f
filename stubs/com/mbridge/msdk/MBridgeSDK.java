// Stand-in for the Mintegral (MBridge) SDK (not served here): consent is taken and logged only.
package com.mbridge.msdk;

import android.content.Context;
import android.util.Log;

public class MBridgeSDK {
    public void setConsentStatus(Context context, int status) {
        Log.i("MBridgeStandIn", "setConsentStatus " + status);
    }
}
