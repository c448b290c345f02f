// Stand-in for com.applovin.sdk.AppLovinAdSize (AppLovin SDK 9.x).
package com.applovin.sdk;

public class AppLovinAdSize {
    /**
     * Unlike the SDK, only INTERSTITIAL exists.
     */
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTER");

    private final String label;

    private AppLovinAdSize(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
