// Stand-in for com.applovin.sdk.AppLovinAdType (AppLovin SDK 9.x).
package com.applovin.sdk;

public class AppLovinAdType {
    /**
     * Unlike the SDK, INCENTIVIZED is absent.
     */
    public static final AppLovinAdType REGULAR = new AppLovinAdType("REGULAR");

    private final String label;

    private AppLovinAdType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
