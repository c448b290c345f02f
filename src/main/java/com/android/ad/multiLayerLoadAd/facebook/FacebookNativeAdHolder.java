/*
 * Loads one Facebook Audience Network ad for a single placement and renders it into a
 * host-supplied LinearLayout. The ad is either a NativeAd or a NativeBannerAd, chosen by
 * config.isNativeBanner(). The constructor reads the display flags and inflates the ad layout.
 * load() starts the SDK request, and AdListenerImpl forwards the SDK callbacks to the
 * AdEventListener given to setListener and to config. Once the ad has loaded, show() fills the
 * layout's views, registers the clickable views chosen by the server-side adClickRange, places the
 * AdChoices icon and swaps the layout into the container. destroy() releases both SDK ads and
 * clears every field, including config, so it ends the holder's use.
 */
package com.android.ad.multiLayerLoadAd.facebook;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ad.AdManager;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.android.ad.multiLayerLoadAd.MultiAdHost;
import com.android.ad.multiLayerLoadAd.MultiLayerAdManager;
import com.android.ad.util.DisplayUtil;
import com.android.ad.util.LogUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;

/**
 * nativeAd and bannerAd are written by the load methods and read by AdListenerImpl and show().
 * adChoicesView is created at most once per holder.
 */
public class FacebookNativeAdHolder {

    /**
     * Taken from config at construction. show() empties it and adds the inflated ad layout;
     * destroy() empties it and drops it.
     */
    private LinearLayout container;
    private Context context;
    private String placementId,tag,adKey;
    private NativeAd nativeAd;
    /**
     * Stays null until the first inflate call creates it. From then on it stays attached inside
     * adLayout's view tree.
     */
    private AdChoicesView adChoicesView;
    private AdEventListener listener;
    private MultiAdHost config;
    private NativeBannerAd bannerAd;
    /**
     * The inflated ad layout. show() passes it to both inflate methods as adView, so every
     * findViewById there searches this tree.
     */
    private LinearLayout adLayout;
    /**
     * Read only for its horizontal padding when the native media width is computed.
     */
    private View adRoot;

    private boolean wrapContent,useFlyAdChoice;

    /**
     * Inflation failures never leave the constructor. They are caught and logged, so a caller must
     * allow for adLayout or adRoot being null. container stays null only if getLinearContainer
     * itself threw.
     */
    public FacebookNativeAdHolder(String tag,Context context, String adPlacementId, String adKey, MultiAdHost config){
        this.tag = tag;
        this.context = context;
        placementId = adPlacementId;
        this.adKey = adKey;
        this.config = config;
        // Both flags are read once here: wrapContent from config.isWrapContent() and useFlyAdChoice
        // from config.useFlyAdChoice(). Later config changes do not reach them.
        wrapContent = this.config.isWrapContent();
        useFlyAdChoice = this.config.useFlyAdChoice();
        try {
            container = this.config.getLinearContainer();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout id comes from config.getFacebookLayoutId(). Its root must be a LinearLayout and
            // must contain layout_ad_view_root. Otherwise the catch below only logs, and adRoot or
            // adLayout stays null.
            adLayout = (LinearLayout)inflater.inflate(this.config.getFacebookLayoutId(), null);
            adRoot = adLayout.findViewById(R.id.layout_ad_view_root);
            if (adRoot == null) {
                // Thrown only so that the catch below logs it. Construction still completes.
                throw new LayoutMissingException("must be declare layout_ad_view_root in ad xml");
            }
        }catch (Exception e){
           LogUtil.logError(tag,"initFacebook error: "+e.getMessage());
        }
    }

    /**
     * Called from show() after unregisterView(). It registers clicks, sets the texts, sizes the
     * media view, attaches AdChoices and finally makes adView the container's only child.
     */
    private void inflateNativeAd(final NativeAd nativeAd,final View adView) {

        LogUtil.logDebug(tag,"inflateAd big common start.");
        adLayout.setVisibility(View.VISIBLE);

        AdIconView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);
        View nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        TextView tvCallToAction = adView.findViewById(R.id.tvNativeAdCallToAction);
        FrameLayout fbImageLayout = adView.findViewById(R.id.layout_fb_image);
        // adClickRange selects the clickable views. 0 uses icon, title, body, both CTA views and
        // the image layout. 1 is the same without the image layout. 2 uses icon, title and body. 3
        // uses only the two CTA views. 4 uses only the CTA text. Views that are not found are
        // skipped, so the list can be empty.
        ArrayList<View> clickableViews = new ArrayList<>();

        //点击范围的设定，分0，1，2，3，4的不同点击范围

        if(config.getServerParams().adClickRange == 0){
            if(nativeAdIcon != null) clickableViews.add(nativeAdIcon);
            if(nativeAdTitle != null) clickableViews.add(nativeAdTitle);
            if(nativeAdBody != null) clickableViews.add(nativeAdBody);
            if(nativeAdCallToAction != null) clickableViews.add(nativeAdCallToAction);
            if(tvCallToAction != null) clickableViews.add(tvCallToAction);
            if(fbImageLayout !=null) clickableViews.add(fbImageLayout);
            nativeAd.registerViewForInteraction(adView,nativeAdMedia,nativeAdIcon, clickableViews);
        }else if(config.getServerParams().adClickRange == 1){
            if(nativeAdIcon != null) clickableViews.add(nativeAdIcon);
            if(nativeAdTitle != null) clickableViews.add(nativeAdTitle);
            if(nativeAdBody != null) clickableViews.add(nativeAdBody);
            if(nativeAdCallToAction != null) clickableViews.add(nativeAdCallToAction);
            if(tvCallToAction != null) clickableViews.add(tvCallToAction);
            nativeAd.registerViewForInteraction(adView,nativeAdMedia,nativeAdIcon, clickableViews);
        }else if(config.getServerParams().adClickRange == 2){
            if(nativeAdIcon != null) clickableViews.add(nativeAdIcon);
            if(nativeAdTitle != null) clickableViews.add(nativeAdTitle);
            if(nativeAdBody != null) clickableViews.add(nativeAdBody);
            nativeAd.registerViewForInteraction(adView,nativeAdMedia,nativeAdIcon, clickableViews);
        }else if(config.getServerParams().adClickRange == 3){
            if(nativeAdCallToAction != null) clickableViews.add(nativeAdCallToAction);
            if(tvCallToAction != null) clickableViews.add(tvCallToAction);
            nativeAd.registerViewForInteraction(adView,nativeAdMedia,nativeAdIcon, clickableViews);
        }else if(config.getServerParams().adClickRange == 4){
            if(tvCallToAction != null) clickableViews.add(tvCallToAction);
            nativeAd.registerViewForInteraction(adView,nativeAdMedia,nativeAdIcon, clickableViews);
        }else{
            // Any other adClickRange value uses the overload that takes no clickable list.
            nativeAd.registerViewForInteraction(adView,nativeAdMedia,nativeAdIcon);
        }


        // update the visibility of the button of the AD to control whether users can click
        if (config.isCallToActionVisible()) {
            // This only changes visibility. The click list was built above, so a hidden CTA view
            // can still be in it.
            nativeAdCallToAction.setVisibility(View.VISIBLE);
        } else {
            nativeAdCallToAction.setVisibility(View.GONE);
        }

        // Set the Text.
        tvCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdHeadline());
        nativeAdBody.setText(nativeAd.getAdBodyText());

        //控制动态展示描述内容
        adLayout.postDelayed(new Runnable() {
            // After 1000 ms the body view is looked up again and marked selected. A TextView runs
            // marquee scrolling only while it is selected.
            @Override
            public void run() {
                TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
                if (nativeAdBody != null) nativeAdBody.setSelected(true);
            }
        }, 1000);

        // Size the media view from the ad cover image.
        NativeAdBase.Image adCoverImage = nativeAd.getAdCoverImage();
        // The cover image's width and height give the aspect ratio used for the media height
        // below.
        int newWidth = adCoverImage.getWidth();
        int newHeight = adCoverImage.getHeight();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        int paddingLeft = adRoot.getPaddingLeft();
        int paddingRight = adRoot.getPaddingRight();
        int nativeDimens = config.getHorizontalMargin();
        // Usable media width is the screen width minus adRoot's horizontal padding minus
        // config.getHorizontalMargin(). For example, 1080 - 24 - 24 - 32 = 1000.
        int fixWidth = dm.widthPixels - paddingLeft - paddingRight - nativeDimens;
        // The full screen height. Only a third of it is used, as a cap on the media height.
        int fixHeight = dm.heightPixels ;
        if (!wrapContent) {
            // The height keeps the cover's aspect ratio at fixWidth, capped at fixHeight/3. A
            // 1200x628 cover at width 1000 gives 1000/1200*628 = 523, under a 1920/3 = 640 cap. A
            // 600x900 cover would give 1500 and is capped to 640.
            int targetHeight = Math.min((int) (fixWidth * 1.0 / newWidth * newHeight), fixHeight / 3);
            nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(fixWidth,targetHeight));
        }

        // This only logs; the media view was already sized above.
        if (nativeAdMedia != null) {
            LogUtil.logDebug(tag,"inflateAd adCoverImage width: "+adCoverImage.getWidth());
        }

        // On later show() calls the existing icon is kept where it was first placed and is not
        // re-added.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, nativeAd, true);
            FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 24), DisplayUtil.dpToPx(context, 24));
            // 设置AdChoices图标位置
            if(useFlyAdChoice) {
                // Fly mode puts the 24dp icon at the top left with a 40dp left margin inside
                // fly_adchoice. If that view is absent, the icon is created but never attached.
                flParams.gravity = Gravity.TOP | Gravity.LEFT;
                flParams.leftMargin = DisplayUtil.dpToPx(context,40);
                FrameLayout fly_adchoice_layout = adView.findViewById(R.id.fly_adchoice);
                if(fly_adchoice_layout != null){
                    fly_adchoice_layout.addView(adChoicesView, flParams);
                }
            }else{
                // Otherwise the icon sits in the top-right corner of the image layout.
                flParams.gravity = Gravity.TOP | Gravity.RIGHT;
                fbImageLayout.addView(adChoicesView, flParams);
            }
        }

        LogUtil.logDebug(tag,"inflateAd big common end.");
        int marginLeft = 0;
        // When wrapContent is false, the ad view's width is the screen width minus
        // config.getHorizontalMargin(); for example, 1080 - 32 = 1048. When it is true, the view matches
        // the parent.
        if (!wrapContent) marginLeft = dm.widthPixels - nativeDimens;
        // A width of MATCH_PARENT applies when wrapContent is true; otherwise the computed width
        // is used. The height always wraps its content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(wrapContent ? ViewGroup.LayoutParams.MATCH_PARENT :marginLeft, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Clearing first detaches adLayout if an earlier show() already put it here. Without that,
        // the second addView would fail because the view still has a parent.
        container.removeAllViews();
        // adView is adLayout here, so the container ends up holding the inflated layout itself.
        container.addView(adView, params);
    }

    /**
     * The banner counterpart of inflateNativeAd. There is no media view and no cover-based sizing,
     * and the view's height is a fixed dp value taken from config.
     */
    private void inflateBannerAd(final NativeBannerAd nativeBannerAd,final View adView) {

        adLayout.setVisibility(View.VISIBLE);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        View nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        TextView tvCallToAction = adView.findViewById(R.id.tvNativeAdCallToAction);
        FrameLayout fbImageLayout = adView.findViewById(R.id.layout_fb_image);

        // Set the Text.
        tvCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // update the visibility of the button of the AD to control whether users can click
        nativeAdCallToAction.setVisibility(config.isCallToActionVisible() ? View.VISIBLE : View.GONE);
        // The CTA text is set just before the visibility line above; here the title and body are
        // filled.
        nativeAdTitle.setText(nativeBannerAd.getAdHeadline());
        nativeAdBody.setText(nativeBannerAd.getAdBodyText());

        //控制动态展示描述内容
        adLayout.postDelayed(new Runnable() {
            // Same delayed selection of the body view as in the native path.
            @Override
            public void run() {
                TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
                if (nativeAdBody != null) nativeAdBody.setSelected(true);
            }
        }, 1000);

        // adClickRange is mapped exactly as in inflateNativeAd. The difference is that
        // registration takes only the icon view, with no media view.
        ArrayList<View> clickableViews = new ArrayList<>();
        //设定点击范围
        if(config.getServerParams().adClickRange == 0) {
            if (nativeAdIcon != null) clickableViews.add(nativeAdIcon);
            if (nativeAdTitle != null) clickableViews.add(nativeAdTitle);
            if (nativeAdBody != null) clickableViews.add(nativeAdBody);
            if (nativeAdCallToAction != null) clickableViews.add(nativeAdCallToAction);
            if (tvCallToAction != null) clickableViews.add(tvCallToAction);
            if (fbImageLayout != null) clickableViews.add(fbImageLayout);
            nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
        }else if(config.getServerParams().adClickRange == 1){
            if (nativeAdIcon != null) clickableViews.add(nativeAdIcon);
            if (nativeAdTitle != null) clickableViews.add(nativeAdTitle);
            if (nativeAdBody != null) clickableViews.add(nativeAdBody);
            if (nativeAdCallToAction != null) clickableViews.add(nativeAdCallToAction);
            if (tvCallToAction != null) clickableViews.add(tvCallToAction);
            nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
        }else if(config.getServerParams().adClickRange == 2){
            if (nativeAdIcon != null) clickableViews.add(nativeAdIcon);
            if (nativeAdTitle != null) clickableViews.add(nativeAdTitle);
            if (nativeAdBody != null) clickableViews.add(nativeAdBody);
            nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
        }else if(config.getServerParams().adClickRange == 3){
            if (nativeAdCallToAction != null) clickableViews.add(nativeAdCallToAction);
            if (tvCallToAction != null) clickableViews.add(tvCallToAction);
            nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
        }else if(config.getServerParams().adClickRange == 4){
            if (tvCallToAction != null) clickableViews.add(tvCallToAction);
            nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
        }else{
            // Values outside 0 to 4 register without a clickable list.
            nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon);
        }


        // As in the native path, the icon is created and attached only on the first call.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, nativeBannerAd, true);
            // A 16dp square at the bottom-start of the image layout; start resolves to left or
            // right by layout direction.
            FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 16), DisplayUtil.dpToPx(context, 16));
            // 设置banner图标位置
            flParams.gravity = Gravity.BOTTOM | Gravity.START;
            fbImageLayout.addView(adChoicesView, flParams);
        }

        // Clearing first means repeated show() calls replace the ad view instead of adding a
        // second one.
        container.removeAllViews();
        // Banner height is config.getFacebookBannerHeightDp() in dp; for example, 80 gives dpToPx(context,
        // 80) pixels.
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, config.getFacebookBannerHeightDp())));
    }

    /**
     * load creates a new instance for each request. Its callbacks read the holder's fields at
     * callback time, so they see the current ads, listener and config.
     */
    private class AdListenerImpl implements NativeAdListener{

        @Override
        public void onMediaDownloaded(Ad ad) {
            // Native ad finished downloading all assets.
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Errors go to the listener unchanged; the holder keeps no error state.
            if(listener != null) listener.onAdError(ad,adError);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Success requires the loaded ad to be the very object now stored in the field. If
            // load() is called again, the stored ad is replaced, so a late callback from the
            // earlier request reports false.
            boolean success = false;
            if(config.isNativeBanner()){
                success = bannerAd != null && bannerAd == ad;
            }else {
                success = nativeAd != null && nativeAd == ad;
            }
            if(listener != null) listener.onAdLoaded(success);
        }

        @Override
        public void onAdClicked(Ad ad) {
            // The clicked ad is not passed on; the listener only learns that a click happened.
            if(listener != null) listener.onAdClicked();
        }

        /**
         * Impressions go to config, not to the listener. The null check covers callbacks that
         * arrive after destroy() has cleared config.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
            // Native ad impression
            if(config != null) config.onAdShown();
        }
    }

    /**
     * Returns true once the request has been started, not when an ad is available. The outcome
     * arrives later through onAdLoaded or onError. Any exception while creating or starting the
     * request yields false.
     */
    private boolean loadNativeAd(){
        boolean success = true;
        try {
            nativeAd = new NativeAd(context, placementId);
            nativeAd.setAdListener(new AdListenerImpl());
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        }catch (Exception e){
            success = false;
        }
        return success;
    }


    /**
     * Banner version of loadNativeAd, with the same return meaning. It writes bannerAd, which
     * onAdLoaded and show() read when isNativeBanner() is true.
     */
    private boolean loadBannerAd(){
        boolean success = true;
        try {
            bannerAd = new NativeBannerAd(context, placementId);
            bannerAd.setAdListener(new AdListenerImpl());
            bannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        }catch (Exception e){
            success = false;
        }
        return success;
    }

    /**
     * isNativeBanner() is checked again in onAdLoaded and show(). It must give the same answer at
     * each of those points, or the result is judged against, or drawn from, the wrong field.
     */
    public boolean load() {
        if(config.isNativeBanner()) return loadBannerAd();
        return loadNativeAd();
    }

    /**
     * Thrown and caught only inside the constructor, to route a missing root view to the error
     * log.
     */
    public static class LayoutMissingException extends Exception {
        public LayoutMissingException(String msg) {
            super(msg);
        }
    }

    public interface AdEventListener {

        /**
         * isSuccess is false when the loaded ad is not the holder's current ad object.
         */
        void onAdLoaded(boolean isSuccess);
        void onAdClicked();
        void onAdError(Ad ad, AdError adError);
    }

    /**
     * The listener is read when each callback fires, so one set after load() still receives that
     * request's results.
     */
    public void setListener(AdEventListener listener){
        this.listener = listener;
    }

    /**
     * Meant to follow a completed load. Before any ad exists it still makes the container visible
     * and switches config's container without inflating anything. unregisterView() runs first so
     * that the ad can be registered again against adLayout.
     */
    public void show(MultiLayerAdManager manager, boolean autoPut){
        if(container != null){
            container.setVisibility(View.VISIBLE);
            if(config.isNativeBanner()) {
                if(bannerAd != null) {
                    // Inflation uses adLayout, which is also the view later stored as config's
                    // container.
                    bannerAd.unregisterView();
                    inflateBannerAd(bannerAd,adLayout);
                }
            }else {
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                    inflateNativeAd(nativeAd,adLayout);
                }
            }
            // From here on, config's linear container is the inflated ad view rather than the
            // original container. container still points to the original.
            config.setLinearContainer(adLayout);
        }
        // Runs even when container is null, so the manager is registered under
        // config.getPosition() whether or not anything was displayed.
        if(autoPut) AdManager.getInstance().putMultiLayerAd(manager,config.getPosition());
        // Set on every call, whether or not an ad was displayed or registered.
        config.setPriorityKey("facebook_native");
    }

    /**
     * Listeners are detached before each ad is destroyed, so no later SDK callback reaches this
     * holder. Every field is cleared, and the container is emptied before it is released.
     */
    public void destroy(){
        config = null;
        adLayout = null;
        adChoicesView = null;
        adRoot = null;
        context = null;
        placementId = null;
        adKey = null;
        listener = null;
        useFlyAdChoice = false;
        wrapContent = false;
        // Both ads are checked separately because a holder may have loaded either kind.
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
            nativeAd = null;
        }
        if(bannerAd != null){
            bannerAd.setAdListener(null);
            bannerAd.destroy();
            bannerAd = null;
        }
        // Emptying the container removes the ad view that show() added.
        if(container !=null){
            container.removeAllViews();
            container = null;
        }
    }

}
