/*
 * Exit confirmation dialog that shows a banner ad while open. Its content is inflated in the
 * constructor. show records the show time and loads the ad for the exit-dialog position, either a
 * preloaded one or a freshly requested multi-layer ad. dismiss destroys that loader and clears the
 * position's showing flag. Buttons are ignored for the first two seconds, and neither the back key
 * nor an outside touch closes it, so within the dialog only a button closes it.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.ad.multiLayerLoadAd.MultiLayerAdManager;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.AdDisplay;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdManager;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdPosition;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions"})
public class ExitAppDialog extends BaseDialog implements View.OnClickListener {
    
    private Context context;
    private View contentView;
    private LinearLayout adContainer;

    // Wall-clock time of the last successful show, used to ignore early button presses.
    private long showTime;

    // Set only on the fallback path in fillAdContainer, so that dismiss can destroy the loader it
    // returned.
    private MultiLayerAdManager adLoader;

    public ExitAppDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(false);
        inflateContentView();
        bindClickListeners();
    }

    private void bindClickListeners() {
        View cancelButton = contentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        View confirmButton = contentView.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);
    }

    private void inflateContentView() {
        contentView = View.inflate(context, R.layout.dialog_exit_app_tip, null);
        int screenWidth = ScreenUtil.getScreenWidth();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth - ScreenUtil.dpToPx(48), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        adContainer = (LinearLayout) findViewById(R.id.layout_ad);
    }

    private void loadAd() {
        // The flag is set before either load path runs and is cleared again in dismiss.
        AdDisplay.setAdUiShowing(BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG, true);
        if (!BannerAdManager.showPreloadedAd(BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG, adContainer)) {
            fillAdContainer();
        }
    }

    private void fillAdContainer() {
        // The advertisement layout replaces whatever the container held before the multi-ad load
        // starts on it.
        View advertisementView = LayoutInflater.from(getContext()).inflate(R.layout.layout_advertisement, null);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(advertisementView);
        }
        adLoader = BannerAdManager.loadMultiAd(BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG, adContainer, false, AdDisplay.getMultiLayerAd(BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG));
    }

    @Override
    public void dismiss() {
        // BaseDialog.dismiss swallows exceptions, so the ad cleanup below still runs if closing
        // the window fails.
        super.dismiss();
        if (adLoader != null) {
            adLoader.destroy();
        }
        AdDisplay.setAdUiShowing(BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG, false);
    }

    @Override
    public void onClick(View v) {
        if (v != null && contentView != null) {
            long elapsed = System.currentTimeMillis() - showTime;
            // Presses within 2000 ms of show are dropped without dismissing. Shown at t=10000, a
            // click at 11500 gives 1500 and is ignored, while one at 12100 gives 2100 and is
            // handled.
            if (elapsed > 2000) {
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        // Cancel preloads the next exit ad for this position. OK calls the confirm
                        // listener. Both then dismiss.
                        AdDisplay.preloadIfNeeded(BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG);
                        break;
                    case R.id.btn_ok:
                        if(confirmListener != null){
                            confirmListener.onConfirm();
                        }
                        break;
                }
                
                dismiss();
            }
        }
    }

    /**
     * 不能直接取消
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it never cancels the dialog; other keys go to Dialog's default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
        // A show that failed (BaseDialog swallows it) marks no ad as showing and loads none.
        if (!isShowing()) return;
        showTime = System.currentTimeMillis();
        loadAd();
    }

}
