// Stand-in for com.applovin.sdk.AppLovinAdVideoPlaybackListener (AppLovin SDK 9.x).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
