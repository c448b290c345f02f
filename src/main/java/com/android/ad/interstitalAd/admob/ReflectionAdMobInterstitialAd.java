/*
 * Offers the same calls as AdMobInterstitialAd but builds and drives the Google Mobile Ads
 * InterstitialAd by reflection, looking each method up by name on every call. Any reflective
 * failure is logged and swallowed, so a failed call does nothing and isLoaded reports false.
 */
package com.android.ad.interstitalAd.admob;

import android.content.Context;

import com.android.ad.AdManager;
import com.android.ad.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * An AdMob interstitial reached by reflection (the "reflex" loading path), made with the
 * application context of AdManager.
 */
public class ReflectionAdMobInterstitialAd extends AdMobAdBase {
    private Object interstitialAd;

    public ReflectionAdMobInterstitialAd() {
        try {
            // The context comes from AdManager, not from the caller. If construction fails,
            // interstitialAd stays null and every later invoke fails and is logged.
            interstitialAd = Class.forName("com.google.android.gms.ads.InterstitialAd")
                    .getConstructor(Context.class).newInstance(AdManager.getInstance().getContext());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * A null type selects the no-argument overload. Otherwise getMethod needs the exact declared
     * parameter type, not a subclass.
     */
    private Object invoke(String name, Class<?> type, Object arg) {
        try {
            return type == null ? interstitialAd.getClass().getMethod(name).invoke(interstitialAd)
                    : interstitialAd.getClass().getMethod(name, type).invoke(interstitialAd, arg);
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        }
    }

    public void setAdUnitId(String adUnitId) {
        invoke("setAdUnitId", String.class, adUnitId);
    }

    public void setAdListener(AdListener listener) {
        invoke("setAdListener", AdListener.class, listener);
    }

    public void loadAd(AdRequest request) {
        invoke("loadAd", AdRequest.class, request);
    }

    public boolean isLoaded() {
        // A null from a failed call counts as not loaded.
        return Boolean.TRUE.equals(invoke("isLoaded", null, null));
    }

    public void show() {
        invoke("show", null, null);
    }
}
