// Stand-in for com.applovin.sdk.AppLovinAdClickListener (AppLovin SDK 9.x).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
