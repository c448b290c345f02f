/*
 * Receives whether the ad at adPosition is showing and was clicked.
 */
package com.android.ad.interstitalAd.listener;

public interface AdStateListener {
    void onAdStateChanged(int adPosition, boolean isShowing, boolean isClicked);
}
