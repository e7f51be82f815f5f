// Stand-in for the ironSource mediation SDK (not served here): one shown ad's impression, with the
// revenue the stand-in assigns to its format.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String adUnit;
    private final String adNetwork;
    private final String instanceName;
    private final double revenue;

    public ImpressionData(String adUnit, String adNetwork, String instanceName, double revenue) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.instanceName = instanceName;
        this.revenue = revenue;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public double getRevenue() {
        return revenue;
    }
}
