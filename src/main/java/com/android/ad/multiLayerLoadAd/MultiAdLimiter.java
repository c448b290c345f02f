/*
 * Keeps per-position throttling state for multi-layer ads in three preference maps keyed by the
 * position as a string: last show time, show count and preload count. Each record or increase call
 * reads the whole map, updates one entry and writes the map back. The checks compare that state
 * with the MultiAdServerParamBean the AdManager provider returns for the position. With no
 * parameters, both count checks report the limit reached and the interval check reports false. In
 * MultiLayerAd, setPriorityKey feeds the preload count and onAdShown feeds the show time and show
 * count.
 */
package com.android.ad.multiLayerLoadAd;

import com.android.ad.AdManager;
import com.android.ad.util.AdPrefs;
import com.android.ad.util.LogUtil;

import java.util.HashMap;

public class MultiAdLimiter {
  /**
   * Stores the current wall-clock time in milliseconds, replacing any earlier time for the
   * position; isInShowInterval measures against it.
   */
  public static void recordShowTime(int position) {
    HashMap<String, Long> lastShowTimeHashMap = AdPrefs.getMap("clean_pref_key_multi_ad_last_show_time_map", Long.class);
    if (lastShowTimeHashMap == null) {
      lastShowTimeHashMap = new HashMap<>();
    }
    lastShowTimeHashMap.put(String.valueOf(position), System.currentTimeMillis());
    AdPrefs.putMap("clean_pref_key_multi_ad_last_show_time_map", lastShowTimeHashMap);
  }

  /**
   * True while the time since the last recorded show is at most the configured interval. A
   * position never shown counts from 0, so the gap is the whole current time and the result is
   * false for any realistic interval.
   */
  public static boolean isInShowInterval(int position) {
    HashMap<String, Long> lastShowTimeHashMap = AdPrefs.getMap("clean_pref_key_multi_ad_last_show_time_map", Long.class);
    if (lastShowTimeHashMap == null) {
      lastShowTimeHashMap = new HashMap<>();
    }
    Long lastShowTime = lastShowTimeHashMap.get(String.valueOf(position));
    if (lastShowTime == null) {
      lastShowTime = 0L;
    }
    // Missing parameters give false, the same answer as an expired interval. Example: an interval
    // of 30 gives 1,800,000 ms, and a show 20 minutes ago (1,200,000 ms) is inside it, so the
    // result is true.
    MultiAdServerParamBean serverParams = AdManager.getInstance().getProvider().getMultiAdParam(position);
    if (serverParams == null) {
      return false;
    }
    // adShowIntervalTime is in minutes
    return System.currentTimeMillis() - lastShowTime <= serverParams.adShowIntervalTime * 60000L;
  }

  /**
   * Adds one to the position's show count, starting from 0 when the map or entry is absent;
   * nothing in this class resets it.
   */
  public static void increaseShowCount(int position) {
    HashMap<String, Integer> showCountHashMap = AdPrefs.getMap("clean_pref_key_multi_ad_show_count_param_map", Integer.class);
    if (showCountHashMap == null) {
      showCountHashMap = new HashMap<>();
    }
    Integer showCount = showCountHashMap.get(String.valueOf(position));
    if (showCount == null) {
      showCount = 0;
    }
    showCount = showCount + 1;
    showCountHashMap.put(String.valueOf(position), showCount);
    AdPrefs.putMap("clean_pref_key_multi_ad_show_count_param_map", showCountHashMap);
  }

  /**
   * Null parameters count as reached and a negative maximum as unlimited, both decided before the
   * stored count is read. Otherwise the result is count >= maximum, so a maximum of 0 is always
   * reached, which the error log reports. For example, a maximum of 3 with 3 shows returns true,
   * and with 2 shows returns false.
   */
  public static boolean isShowLimitReached(int position) {
    MultiAdServerParamBean serverParams = AdManager.getInstance().getProvider().getMultiAdParam(position);
    if (serverParams == null) {
      return true;
    }
    if (serverParams.adShowMaxCount < 0) {
      return false;
    }
    HashMap<String, Integer> showCountHashMap = AdPrefs.getMap("clean_pref_key_multi_ad_show_count_param_map", Integer.class);
    if (showCountHashMap == null) {
      showCountHashMap = new HashMap<>();
    }
    Integer showCount = showCountHashMap.get(String.valueOf(position));
    if (showCount == null) {
      showCount = 0;
    }
    if (serverParams.adShowMaxCount == 0) {
      LogUtil.logError("MultiAdManager", "loadMultiAdvertisement position:" + AdManager.getInstance().getProvider().getPositionName(position) + ",多层广告显示的最大次数为0，不显示多层广告");
    } else {
      LogUtil.logDebug("MultiAdManager", "loadMultiAdvertisement 显示多层广告 position:" + AdManager.getInstance().getProvider().getPositionName(position) + ",currentShowCount:" + showCount + ",maxShowCount:" + serverParams.adShowMaxCount);
    }
    return showCount >= serverParams.adShowMaxCount;
  }

  /**
   * Same read-increment-write as increaseShowCount but on the preload map; the local
   * showCountHashMap holds preload counts here.
   */
  public static void increasePreloadCount(int position) {
    HashMap<String, Integer> showCountHashMap = AdPrefs.getMap("clean_pref_key_multi_ad_preload_counts_map", Integer.class);
    if (showCountHashMap == null) {
      showCountHashMap = new HashMap<>();
    }
    Integer showCount = showCountHashMap.get(String.valueOf(position));
    if (showCount == null) {
      showCount = 0;
    }
    showCount = showCount + 1;
    showCountHashMap.put(String.valueOf(position), showCount);
    AdPrefs.putMap("clean_pref_key_multi_ad_preload_counts_map", showCountHashMap);
  }

  /**
   * Mirrors isShowLimitReached for preloads, so a bean whose adPreLoadMaxCount keeps its default
   * of 0 is always at the limit.
   */
  public static boolean isPreloadLimitReached(int position) {
    MultiAdServerParamBean serverParams = AdManager.getInstance().getProvider().getMultiAdParam(position);
    if (serverParams == null) {
      return true;
    }
    if (serverParams.adPreLoadMaxCount < 0) {
      return false;
    }
    HashMap<String, Integer> showCountHashMap = AdPrefs.getMap("clean_pref_key_multi_ad_preload_counts_map", Integer.class);
    if (showCountHashMap == null) {
      showCountHashMap = new HashMap<>();
    }
    Integer preloadCount = showCountHashMap.get(String.valueOf(position));
    if (preloadCount == null) {
      preloadCount = 0;
    }
    if (serverParams.adPreLoadMaxCount == 0) {
      LogUtil.logError("MultiAdManager", "loadPreloadMultiAdvertisement position:" + AdManager.getInstance().getProvider().getPositionName(position) + ",预加载的最大次数为0，所以不是预加载");
    } else {
      LogUtil.logDebug("MultiAdManager", "loadPreloadMultiAdvertisement position:" + AdManager.getInstance().getProvider().getPositionName(position) + ",currentPreloadCount:" + preloadCount + ",maxPreloadCount:" + serverParams.adPreLoadMaxCount);
    }
    return preloadCount >= serverParams.adPreLoadMaxCount;
  }
}
