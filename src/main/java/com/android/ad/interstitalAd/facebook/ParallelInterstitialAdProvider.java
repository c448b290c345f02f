/*
 * Starts a load for every id at once, then sends at most one onAdLoaded: for the lowest index that
 * loaded, once every lower index has failed. If every id fails, it sends onAllFailed instead.
 */
package com.android.ad.interstitalAd.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads all ids at once and reports the highest-priority loaded one, once every id above it has
 * failed.
 */
public class ParallelInterstitialAdProvider extends InterstitialAdProvider {
    private final Set<Integer> failed = new HashSet<>();
    private boolean reported;

    public ParallelInterstitialAdProvider(String tag, Context context, List<String> ids) {
        super(tag, context, ids);
    }

    @Override
    public void load(Listener listener) {
        this.listener = listener;
        // With no ids nothing can load, so onAllFailed is sent at once.
        if (ids == null || ids.isEmpty()) {
            if (listener != null) {
                listener.onAllFailed();
            }
            return;
        }
        for (int i = 0; i < ids.size(); i++) {
            loadAt(i);
        }
    }

    @Override
    protected void onLoaded(int index) {
        report();
    }

    @Override
    protected void onFailed(int index) {
        failed.add(index);
        // All ids have failed once failed holds as many indices as there are ids. For example,
        // with three ids the third failure ends here, in any order.
        if (failed.size() >= ids.size()) {
            if (listener != null) {
                listener.onAllFailed();
            }
            return;
        }
        report();
    }

    private void report() {
        if (reported) {
            return;
        }
        // Walks up from index 0. A loaded index wins, a pending one stops the walk to wait for it,
        // and a failed one is passed over. With index 0 pending and 1 loaded, nothing is reported
        // until 0 loads or fails.
        for (int i = 0; i < ids.size(); i++) {
            if (loadedAds.containsKey(i)) {
                reported = true;
                if (listener != null) {
                    listener.onAdLoaded(i, ids.get(i));
                }
                return;
            }
            if (!failed.contains(i)) {
                return;
            }
        }
    }
}
