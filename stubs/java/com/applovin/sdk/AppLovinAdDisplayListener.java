// Stand-in for com.applovin.sdk.AppLovinAdDisplayListener (AppLovin SDK 9.x).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
