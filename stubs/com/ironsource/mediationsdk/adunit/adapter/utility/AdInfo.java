// Stand-in for the ironSource mediation SDK (not served here): ad info handed to rewarded video
// listeners; it carries only its ad unit.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adUnit;

    public AdInfo(String adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public String toString() {
        return "AdInfo{adUnit=" + adUnit + "}";
    }
}
