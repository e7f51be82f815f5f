// Stand-in for the ironSource mediation SDK (not served here): told of every shown ad, on the main
// thread.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
