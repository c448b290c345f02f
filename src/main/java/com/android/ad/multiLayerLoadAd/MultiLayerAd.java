/*
 * Wraps one multi-layer ad slot for a numeric position and answers MultiAdHost queries from server
 * parameters and an inflated ad view. init must run first: it stores the position, view, preload
 * and banner flags, takes the per-network id groups from the parameters and normalizes a lone
 * Facebook id. Each setPriorityKey call stamps the load time, counts a preload through
 * MultiAdLimiter, runs the onLoadStart hook and shows only the container for that network. getAdId
 * turns a network key and tier name into an id. onAdShown records the show and, for a preloaded
 * slot, clears the slot AdManager keeps for the position.
 */
package com.android.ad.multiLayerLoadAd;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.ad.AdManager;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.android.ad.util.DisplayUtil;
import com.android.ad.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiLayerAd implements MultiAdHost {
    /**
     * These refer to the same group objects as serverParams, so normalizeIds rewrites the server
     * parameters in place too.
     */
    MultiAdServerParamBean.FbNativeAdIds fbNativeAdIds;
    MultiAdServerParamBean.FbBannerAdIds fbBannerAdIds;
    MultiAdServerParamBean.AdmobBannerIds admobBannerIds;
    MultiAdServerParamBean.AdmobNativeIds admobNativeIds;
    MultiAdServerParamBean.MopubAdIds mopubAdIds;
    MultiAdServerParamBean.PublisherBannerIds publisherBannerIds;
    MultiAdServerParamBean.PublisherNativeIds publisherNativeIds;
    /**
     * Network key from the latest setPriorityKey; null before the first call.
     */
    protected String priorityKey;
    protected boolean nativeBanner;
    private int position;
    private MultiAdServerParamBean serverParams;
    /**
     * Read from AdManager when the instance is built; used only for dp-to-pixel conversion.
     */
    private Context context = AdManager.getInstance().getContext();
    /**
     * Milliseconds stamped by setPriorityKey; 0 before any load and again after a preloaded ad is
     * shown.
     */
    private long loadTime;
    private View adView;
    private boolean preload;

    /**
     * Both helpers skip null because findViewById returns null when the inflated layout lacks that
     * container id.
     */
    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideView(ViewGroup container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * All containers are hidden first so only the one for the current key is visible. An unknown
     * key leaves every container hidden.
     */
    private void updateLayoutVisibility(String priorityKey) {
        LinearLayout linearContainer = getLinearContainer();
        FrameLayout frameContainer = getFrameContainer();
        LinearLayout mopubContainer = getMopubContainer();
        FrameLayout publisherContainer = getPublisherContainer();
        hideView(linearContainer);
        hideView(frameContainer);
        hideView(mopubContainer);
        hideView(publisherContainer);

        // Facebook banner and native share the linear container and both AdMob types share the
        // frame container, so moving between types of one network keeps the same container
        // visible.
        if (DisplayUtil.stringsEqual(priorityKey, "facebook_banner") || DisplayUtil.stringsEqual(priorityKey, "facebook_native")) {
            showView(linearContainer);
        } else if (DisplayUtil.stringsEqual(priorityKey, "admob_banner") || DisplayUtil.stringsEqual(priorityKey, "admob_native")) {
            showView(frameContainer);
        } else if (DisplayUtil.stringsEqual(priorityKey, "mopub")) {
            showView(mopubContainer);
        } else if (DisplayUtil.stringsEqual(priorityKey, "ad_publisher_banner") || DisplayUtil.stringsEqual(priorityKey, "ad_publisher_native")) {
            showView(publisherContainer);
        }
    }

    // When only one Facebook id is configured, keep it as high if that type leads the priority list, else as normal.
    private void normalizeIds() {
        if (serverParams == null) {
            return;
        }
        if (fbNativeAdIds != null) {
            List<String> fbNativeList = new ArrayList<>();
            if (!TextUtils.isEmpty(fbNativeAdIds.high)) {
                fbNativeList.add(fbNativeAdIds.high);
            }
            if (!TextUtils.isEmpty(fbNativeAdIds.medium)) {
                fbNativeList.add(fbNativeAdIds.medium);
            }
            if (!TextUtils.isEmpty(fbNativeAdIds.normal)) {
                fbNativeList.add(fbNativeAdIds.normal);
            }
            // Only a group with exactly one non-empty id is rewritten; zero or several ids, or a
            // null or empty priority list, leave it unchanged. Example: if only medium is X and
            // the list starts with admob_native, normal becomes X and high and medium become
            // empty.
            if (fbNativeList.size() == 1) {
                // The order comes from the provider for this position, not from
                // serverParams.adPriorityList.
                List<String> adPriorityList = AdManager.getInstance().getProvider().getPriorityList(position);
                if (adPriorityList != null && adPriorityList.size() > 0) {
                    if ("facebook_native".equals(adPriorityList.get(0))) {
                        fbNativeAdIds.high = fbNativeList.get(0);
                        fbNativeAdIds.medium = "";
                        fbNativeAdIds.normal = "";
                    } else {
                        fbNativeAdIds.high = "";
                        fbNativeAdIds.medium = "";
                        fbNativeAdIds.normal = fbNativeList.get(0);
                    }
                }
            }
        }
        if (fbBannerAdIds != null) {
            List<String> fbBannerList = new ArrayList<>();
            if (!TextUtils.isEmpty(fbBannerAdIds.high)) {
                fbBannerList.add(fbBannerAdIds.high);
            }
            if (!TextUtils.isEmpty(fbBannerAdIds.medium)) {
                fbBannerList.add(fbBannerAdIds.medium);
            }
            if (!TextUtils.isEmpty(fbBannerAdIds.normal)) {
                fbBannerList.add(fbBannerAdIds.normal);
            }
            // Same rule for the banner group, checked against facebook_banner.
            if (fbBannerList.size() == 1) {
                List<String> adPriorityList = AdManager.getInstance().getProvider().getPriorityList(position);
                if (adPriorityList != null && adPriorityList.size() > 0) {
                    if ("facebook_banner".equals(adPriorityList.get(0))) {
                        fbBannerAdIds.high = fbBannerList.get(0);
                        fbBannerAdIds.medium = "";
                        fbBannerAdIds.normal = "";
                    } else {
                        fbBannerAdIds.high = "";
                        fbBannerAdIds.medium = "";
                        fbBannerAdIds.normal = fbBannerList.get(0);
                    }
                }
            }
        }

    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public String getAdId(String adType, String priority) {
        if ("facebook_banner".equals(adType)) {
            if (fbBannerAdIds == null) {
                return "";
            }
            if ("HIGH".endsWith(priority)) {
                return fbBannerAdIds.high;
            } else if ("MEDIUM".endsWith(priority)) {
                return fbBannerAdIds.medium;
            } else if ("NORMAL".endsWith(priority)) {
                return fbBannerAdIds.normal;
            }
        } else if ("facebook_native".equals(adType)) {
            if (fbNativeAdIds == null) {
                return "";
            }
            if ("HIGH".endsWith(priority)) {
                return fbNativeAdIds.high;
            } else if ("MEDIUM".endsWith(priority)) {
                return fbNativeAdIds.medium;
            } else if ("NORMAL".endsWith(priority)) {
                return fbNativeAdIds.normal;
            }
        } else if ("admob_banner".equals(adType)) {
            if (admobBannerIds == null) {
                return "";
            }
            if ("HIGH".endsWith(priority)) {
                return admobBannerIds.high;
            } else if ("MEDIUM".endsWith(priority)) {
                return admobBannerIds.medium;
            } else if ("NORMAL".endsWith(priority)) {
                return admobBannerIds.normal;
            }
        } else if ("admob_native".equals(adType)) {
            if (admobNativeIds == null) {
                return "";
            }
            if ("HIGH".endsWith(priority)) {
                return admobNativeIds.high;
            } else if ("MEDIUM".endsWith(priority)) {
                return admobNativeIds.medium;
            } else if ("NORMAL".endsWith(priority)) {
                return admobNativeIds.normal;
            }
        } else if ("mopub".equals(adType)) {
            if (mopubAdIds == null) {
                return "";
            }
            if ("HIGH".endsWith(priority)) {
                return mopubAdIds.high;
            } else if ("MEDIUM".endsWith(priority)) {
                return mopubAdIds.medium;
            } else if ("NORMAL".endsWith(priority)) {
                return mopubAdIds.normal;
            }
        } else if ("ad_publisher_banner".equals(adType)) {
            if (publisherBannerIds == null) {
                return "";
            }
            if ("HIGH".endsWith(priority)) {
                return publisherBannerIds.high;
            } else if ("MEDIUM".endsWith(priority)) {
                return publisherBannerIds.medium;
            } else if ("NORMAL".endsWith(priority)) {
                return publisherBannerIds.normal;
            }
        } else if ("ad_publisher_native".equals(adType)) {
            if (publisherNativeIds == null) {
                return "";
            }
            if ("HIGH".endsWith(priority)) {
                return publisherNativeIds.high;
            } else if ("MEDIUM".endsWith(priority)) {
                return publisherNativeIds.medium;
            } else if ("NORMAL".endsWith(priority)) {
                return publisherNativeIds.normal;
            }
        }
        return "";
    }

    /**
     * isBanner selects the banner layouts and the 80dp value instead of 250dp in getAdmobBannerHeight.
     * isPreload makes onAdShown release the stored slot after the first show.
     */
    public void init(int position, View adView, boolean isPreload, boolean isBanner, MultiAdServerParamBean serverParams) {
        this.position = position;
        this.nativeBanner = isBanner;
        this.adView = adView;
        this.preload = isPreload;
        this.serverParams = serverParams;
        // serverParams is dereferenced here, so it must be non-null; the groups are taken by
        // reference, not copied.
        fbNativeAdIds = serverParams.fbNativeAdIds;
        fbBannerAdIds = serverParams.fbBannerAdIds;
        admobBannerIds = serverParams.admobBannerIds;
        admobNativeIds = serverParams.admobNativeIds;
        mopubAdIds = serverParams.mopubAdIds;
        publisherBannerIds = serverParams.publisherBannerIds;
        publisherNativeIds = serverParams.publisherNativeIds;
        // Runs last because it reads the group fields and the position assigned above.
        normalizeIds();
    }

    /**
     * Both setters ignore their argument; the container getters look the views up inside adView
     * each time.
     */
    @Override
    public void setFrameContainer(FrameLayout frameContainer) {

    }

    @Override
    public void setLinearContainer(LinearLayout linearContainer) {

    }

    @Override
    public final void setPriorityKey(String priorityKey) {
        this.priorityKey = priorityKey;
        this.loadTime = System.currentTimeMillis();
        MultiAdLimiter.increasePreloadCount(position);
        onLoadStart();
        updateLayoutVisibility(priorityKey);
    }

    /**
     * Empty hook run on each setPriorityKey before the containers are switched.
     */
    public void onLoadStart() {
    }

    @Override
    public String getPriorityKey() {
        return priorityKey;
    }

    @Override
    public FrameLayout getFrameContainer() {
        // The four container getters need init to have set adView, or they throw a
        // NullPointerException.
        return (FrameLayout) adView.findViewById(R.id.layout_admob);
    }

    /**
     * Load results and empty fills are ignored in this class; onNoAdAvailable is likewise empty.
     */
    @Override
    public void onAdLoaded(String adKey, String fidelity) {

    }

    @Override
    public LinearLayout getLinearContainer() {
        return (LinearLayout) adView.findViewById(R.id.nativeAdContainer);
    }

    public LinearLayout getMopubContainer() {
        return (LinearLayout) adView.findViewById(R.id.layout_mopub_native_view);
    }

    public FrameLayout getPublisherContainer() {
        return (FrameLayout) adView.findViewById(R.id.layout_ad_publisher);
    }

    @Override
    public int getFacebookLayoutId() {
        // Banner mode selects the compact Facebook and AdMob layouts, otherwise the large native
        // ones.
        return nativeBanner ? R.layout.facebook_ad_banner : R.layout.facebook_ad_big;
    }

    @Override
    public int getAdmobLayoutId() {
        return nativeBanner ? R.layout.admob_unifed_native_banner_ad : R.layout.admob_unifed_native_ad;
    }

    @Override
    public MultiAdServerParamBean getServerParams() {
        return serverParams;
    }

    @Override
    public boolean isNativeBanner() {
        return nativeBanner;
    }

    /**
     * These fixed answers (visible call to action, 64 dp Facebook banner, no wrap content, no
     * floating AdChoices, no margin) are not final, so a subclass can override them.
     */
    @Override
    public boolean isCallToActionVisible() {
        return true;
    }

    @Override
    public int getAdmobBannerWidth() {
        return DisplayUtil.getScreenMinSize();
    }

    @Override
    public int getAdmobBannerHeight() {
        return DisplayUtil.dpToPx(context, (nativeBanner ? 80 : 250));
    }

    @Override
    public int getFacebookBannerHeightDp() {
        return 64;
    }

    @Override
    public void onNoAdAvailable() {

    }

    @Override
    public boolean isWrapContent() {
        return false;
    }

    @Override
    public boolean useFlyAdChoice() {
        return false;
    }

    @Override
    public long getLoadTime() {
        return loadTime;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public boolean isPreload() {
        return preload;
    }

    @Override
    public int getHorizontalMargin() {
        return 0;
    }

    @Override
    public void onAdShown() {
        // Show time and count are recorded before the preload release, so every show, preloaded or
        // not, counts toward the interval and the cap.
        MultiAdLimiter.recordShowTime(position);
        MultiAdLimiter.increaseShowCount(position);
        if (preload) {
            // Stores null as the ad for this position in AdManager; the log then prints what
            // getMultiLayerAd returns for it.
            AdManager.getInstance().putMultiLayerAd(null, position);
            LogUtil.logDebug("dada 111", "11231313123 MultiAdvertisement preloadMultiAdvertisement multiAdvertisement:" + AdManager.getInstance().getMultiLayerAd(position) + ",mAdPosition:" + position);
            loadTime = 0;
        }
    }
}
