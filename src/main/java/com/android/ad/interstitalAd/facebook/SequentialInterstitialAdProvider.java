/*
 * Tries ids from index 0 upward and starts the next load only when the current one fails. It
 * reports onAllFailed after the last id fails, or at once when ids is null or empty.
 */
package com.android.ad.interstitalAd.facebook;

import android.content.Context;

import java.util.List;

/**
 * Loads the ids one after another and stops at the first that loads.
 */
public class SequentialInterstitialAdProvider extends InterstitialAdProvider {
    private int index;

    public SequentialInterstitialAdProvider(String tag, Context context, List<String> ids) {
        super(tag, context, ids);
    }

    @Override
    public void load(Listener listener) {
        this.listener = listener;
        // Starting at -1 makes the first loadNext advance to index 0, so each load call restarts
        // from the top.
        index = -1;
        loadNext();
    }

    private void loadNext() {
        index++;
        if (ids == null || index >= ids.size()) {
            if (listener != null) {
                listener.onAllFailed();
            }
            return;
        }
        loadAt(index);
    }

    @Override
    protected void onLoaded(int index) {
        if (listener != null) {
            listener.onAdLoaded(index, ids.get(index));
        }
    }

    @Override
    protected void onFailed(int index) {
        loadNext();
    }
}
