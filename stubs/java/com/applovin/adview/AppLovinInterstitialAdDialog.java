// Stand-in for com.applovin.adview.AppLovinInterstitialAdDialog (AppLovin SDK 9.x): showAndRender reports
// adDisplayed, then adHidden, on the main looper.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdVideoPlaybackListener videoListener;
    private boolean showing;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        videoListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Nothing is drawn: adDisplayed and adHidden come on two following main-looper turns, and
     * click and video listeners never fire; in the SDK the ad hides only when the user closes it.
     */
    public void showAndRender(final AppLovinAd ad) {
        showing = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (displayListener != null) {
                            displayListener.adHidden(ad);
                        }
                    }
                });
            }
        });
    }

    public void dismiss() {
        showing = false;
    }
}
