/*
 * Settings and callbacks for one ad slot: MultiLayerAdManager reads position, ad ids, server
 * params and flags from it, hands it to every ad loader it creates, and reports back through its
 * callbacks.
 */
package com.android.ad.multiLayerLoadAd;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public interface MultiAdHost {
    int getPosition();

    LinearLayout getLinearContainer();

    FrameLayout getFrameContainer();

    String getAdId(String adType, String priority);

    MultiAdServerParamBean getServerParams();

    int getFacebookLayoutId();

    int getAdmobLayoutId();

    boolean isCallToActionVisible();

    String getPriorityKey();

    long getLoadTime();

    int getAdmobBannerHeight();

    int getFacebookBannerHeightDp();

    boolean isNativeBanner();

    boolean isPreload();

    int getHorizontalMargin();

    int getAdmobBannerWidth();

    boolean isWrapContent();

    boolean useFlyAdChoice();

    void onAdShown();

    /**
     * MultiLayerAdManager calls this when an ad is opened or clicked, with that ad's type and
     * priority.
     */
    void onAdLoaded(String adType, String priority);

    void onNoAdAvailable();

    View getAdView();

    void setPriorityKey(String key);

    void setLinearContainer(LinearLayout container);

    void setFrameContainer(FrameLayout container);
}
