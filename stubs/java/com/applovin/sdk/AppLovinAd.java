// Stand-in for com.applovin.sdk.AppLovinAd (AppLovin SDK 9.x): a loaded interstitial ad of one zone.
package com.applovin.sdk;

public interface AppLovinAd {
    AppLovinAdSize getSize();

    AppLovinAdType getType();
}
