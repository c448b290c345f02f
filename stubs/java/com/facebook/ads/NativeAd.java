// Stand-in for com.facebook.ads.NativeAd (Facebook Audience Network 5.x): a native ad with a cover image (of no
// size here, as nothing is downloaded).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Always a 0 by 0 image here; the SDK gives the cover's real size.
     */
    public Image getAdCoverImage() {
        return new Image(0, 0);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView) {
        registeredView = view;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        registeredView = view;
    }
}
