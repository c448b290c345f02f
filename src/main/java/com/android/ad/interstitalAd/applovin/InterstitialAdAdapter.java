/*
 * Declares the contract the AppLovin interstitial adapters implement: setListener starts loading,
 * isReady, getZoneId and show use the result, and AdapterListener receives callbacks keyed by zone
 * index.
 */
package com.android.ad.interstitalAd.applovin;

import com.android.ad.interstitalAd.base.InterstitialAd2;

public abstract class InterstitialAdAdapter extends InterstitialAd2 {
    public abstract void setListener(AdapterListener listener);

    public abstract boolean isReady();

    public abstract String getZoneId();

    public abstract boolean show();

    public abstract void reset();

    public interface AdapterListener {
        void onAllFailed();

        void onAdLoaded(int priority, String adId);

        void onAdClosed(int priority, String adId);

        void onAdShown(int priority, String adId);

        long getDismissDelay(int priority, String adId);
    }
}
