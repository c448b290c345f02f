/*
 * Creates Facebook Audience Network InterstitialAd objects for placement ids by index and records
 * each one that loads in loadedAds. It forwards click, display and dismiss events to the listener
 * with the index as priority. Subclasses start loads through loadAt and react in onLoaded and
 * onFailed. show, isLoaded and getLoadedAdId all pick the lowest loaded index, and reset destroys
 * every ad created so that another load can start fresh.
 */
package com.android.ad.interstitalAd.facebook;

import android.content.Context;

import com.android.ad.util.LogUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Facebook interstitials over a list of placement ids, index 0 the highest priority. Subclasses
 * decide the load order; show() shows the highest-priority loaded ad.
 */
public abstract class InterstitialAdProvider {
    protected final String tag;
    protected final Context context;
    protected final List<String> ids;
    protected Listener listener;
    /**
     * Keyed by index into ids. Entries are added on load and removed only by reset.
     */
    protected final HashMap<Integer, InterstitialAd> loadedAds = new HashMap<>();
    /**
     * Every ad created, loaded or not, so reset can also destroy those still loading.
     */
    private final List<InterstitialAd> ads = new ArrayList<>();

    public InterstitialAdProvider(String tag, Context context, List<String> ids) {
        this.tag = tag;
        this.context = context;
        this.ids = ids;
    }

    public abstract void load(Listener listener);

    protected abstract void onLoaded(int index);

    protected abstract void onFailed(int index);

    protected void loadAt(final int index) {
        // Each call makes a new ad. A repeated index adds another ad to ads and, if it loads,
        // replaces the map entry.
        final InterstitialAd ad = new InterstitialAd(context, ids.get(index));
        ads.add(ad);
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad a, AdError adError) {
                LogUtil.logDebug(tag, "FacebookInterstitialAd onError " + adError.getErrorMessage() + ",priority:" + index + ",adId:" + ids.get(index));
                // Failure goes only to the subclass, which decides whether to try another id or
                // report onAllFailed.
                onFailed(index);
            }

            @Override
            public void onAdLoaded(Ad a) {
                // Stored before onLoaded so the subclass already finds this index in loadedAds
                // when it reports.
                loadedAds.put(index, ad);
                onLoaded(index);
            }

            @Override
            public void onAdClicked(Ad a) {
                // listener is read when each event arrives, so events that come after reset has
                // nulled it are dropped.
                if (listener != null) {
                    listener.onAdClicked(index, ids.get(index));
                }
            }

            @Override
            public void onLoggingImpression(Ad a) {
            }

            @Override
            public void onInterstitialDisplayed(Ad a) {
                if (listener != null) {
                    listener.onAdShown(index, ids.get(index));
                }
            }

            @Override
            public void onInterstitialDismissed(Ad a) {
                if (listener != null) {
                    listener.onAdClosed(index, ids.get(index));
                }
            }
        });
        ad.loadAd();
    }

    /**
     * Index of the highest-priority ad that is loaded and not yet shown, or -1.
     */
    private int loadedIndex() {
        for (int i = 0; i < ids.size(); i++) {
            InterstitialAd ad = loadedAds.get(i);
            if (ad != null && ad.isAdLoaded()) {
                return i;
            }
        }
        return -1;
    }

    public boolean show() {
        int i = loadedIndex();
        // The map entry is non-null here because loadedIndex returns only indices it found there.
        // With nothing loaded this returns false without calling show.
        return i >= 0 && loadedAds.get(i).show();
    }

    public boolean isLoaded() {
        return loadedIndex() >= 0;
    }

    public String getLoadedAdId() {
        int i = loadedIndex();
        // An empty string, not null, means no ad is loaded.
        return i >= 0 ? ids.get(i) : "";
    }

    public void reset() {
        listener = null;
        for (InterstitialAd ad : ads) {
            ad.destroy();
        }
        ads.clear();
        loadedAds.clear();
    }

    /**
     * priority is always the index into ids, where 0 is the highest.
     */
    public interface Listener {
        void onAdClicked(int priority, String adId);

        void onAllFailed();

        void onAdLoaded(int priority, String adId);

        void onAdClosed(int priority, String adId);

        void onAdShown(int priority, String adId);
    }
}
