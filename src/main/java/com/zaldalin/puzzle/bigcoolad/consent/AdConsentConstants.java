/*
 * Groups integer consent codes into four nested classes: a three-state consent status and three
 * tables of numeric platform IDs, each table with None = 0. The nested classes are not static, but
 * their fields are compile-time constants, so they are read as
 * AdConsentConstants.ConsentStatus.Consent with no instance.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

public class AdConsentConstants {

    /**
     * Three states: 0 for not yet known, 1 for granted, 2 for refused, so an unset int field reads
     * as unknown.
     */
    public class ConsentStatus {
        public static final int Consent = 1;
        public static final int NotConsent = 2;
        public static final int Unknow = 0;
    }

    /**
     * One platform can have different numbers in different tables, e.g. IronSource is 2878 here
     * and 2 in UMPPlatformID, so values from separate tables must not be mixed.
     */
    public class UMPPlatformAddtlID {
        public static final int AdjustGmbH = 2822;
        public static final int AppLovin = 1301;
        public static final int BigoAds = 16831;
        public static final int Chartboost = 2898;
        public static final int IronSource = 2878;
        public static final int Liftoff = 1423;
        public static final int Meta = 89;
        public static final int None = 0;
        public static final int UnityAds = 3234;
    }

    public class UMPPlatformID {
        public static final int FyberDT = 7;
        public static final int Google = 1;
        public static final int Inmobi = 9;
        public static final int IronSource = 2;
        public static final int Liftoff = 6;
        public static final int Meta = 4;
        public static final int Mintegral = 5;
        public static final int None = 0;
        public static final int Pangle = 8;
        public static final int UnityAds = 3;
    }

    public class UMPPlatformVendorID {
        public static final int Bytedance = 986;
        public static final int FyberDT = 262;
        public static final int Google = 755;
        public static final int Inmobi = 333;
        public static final int Liftoff = 667;
        public static final int Mintegral = 867;
        public static final int None = 0;
    }
}
