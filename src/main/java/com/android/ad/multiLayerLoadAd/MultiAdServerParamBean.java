/*
 * Holds the server settings for one multi-layer ad position: on/off and click flags, show interval
 * in minutes, show and preload caps, three tiers of ad unit ids per network, and a priority order.
 * MultiAdLimiter reads the interval and caps, while MultiLayerAd copies the id groups and serves
 * them through getAdId.
 */
package com.android.ad.multiLayerLoadAd;

import java.util.List;

public class MultiAdServerParamBean {
  public String adPositionName;//广告位名称
  public int isMultiAdEnable;//是否开启多层广告
  public int adClickRange;//按钮响应范围
  public int adShowIntervalTime;//广告展示间隔时间（分钟）
  public int isRefreshWhenClicked;//点击后是否刷新广告
  /**
   * Default -1 means no show cap, since isShowLimitReached returns false for any negative value.
   */
  public int adShowMaxCount = -1;
  /**
   * Default 0 makes isPreloadLimitReached report the limit reached.
   */
  public int adPreLoadMaxCount = 0;
  public FbBannerAdIds fbBannerAdIds;
  public FbNativeAdIds fbNativeAdIds;
  public AdmobNativeIds admobNativeIds;
  public AdmobBannerIds admobBannerIds;
  public MopubAdIds mopubAdIds;
  public PublisherBannerIds publisherBannerIds;
  public PublisherNativeIds publisherNativeIds;


  public List<String> adPriorityList;//广告位优先级顺序

  public static class FbNativeAdIds {
    public String normal;
    public String medium;
    public String high;
  }

  public static class FbBannerAdIds {
    public String normal;
    public String medium;
    public String high;
  }

  public static class AdmobNativeIds {
    public String normal;
    public String medium;
    public String high;
  }

  public static class AdmobBannerIds {
    public String normal;
    public String medium;
    public String high;
  }

  public static class MopubAdIds {
    public String normal;
    public String medium;
    public String high;
  }

  public static class PublisherBannerIds {
    public String normal;
    public String medium;
    public String high;
  }

  public static class PublisherNativeIds {
    public String normal;
    public String medium;
    public String high;
  }

  @Override
  public String toString() {
    // Prints three scalar fields and five id groups. The groups have no toString, so they appear
    // in Object's default form.
    return "adPositionName:" + adPositionName
        + ",isMultiAdEnable:" + isMultiAdEnable
        + ",adClickRange:" + adClickRange
        + ",fbBannerAdIds:" + fbBannerAdIds
        + ",fbNativeAdIds:" + fbNativeAdIds
        + ",admobNativeIds:" + admobNativeIds
        + ",admobBannerIds:" + admobBannerIds
        + ",mopubAdIds:" + mopubAdIds;
  }
}
