// Stand-in for com.applovin.sdk.AppLovinAdLoadListener (AppLovin SDK 9.x).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
