// Stand-in for com.applovin.adview.AppLovinInterstitialAd (AppLovin SDK 9.x): makes interstitial dialogs.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
