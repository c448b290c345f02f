/*
 * Forwards each call straight to a Google Mobile Ads InterstitialAd built with the given context,
 * so the AdMob loaders get a common AdMobAdBase type beside the reflective variant. As with the
 * wrapped ad, the unit id must be set before loadAd, and show is meant for after isLoaded turns
 * true.
 */
package com.android.ad.interstitalAd.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * An AdMob interstitial loaded the normal way.
 */
public class AdMobInterstitialAd extends AdMobAdBase {
    private final InterstitialAd interstitialAd;

    public AdMobInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
    }

    public void setAdUnitId(String adUnitId) {
        interstitialAd.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener listener) {
        interstitialAd.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        interstitialAd.loadAd(request);
    }

    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    public void show() {
        interstitialAd.show();
    }
}
