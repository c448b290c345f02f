/*
 * Holds one position's interstitial parameters from the server config: its name and number, an
 * enable flag, a load method, and a regular and a custom block, each with timing limits and five
 * ad id lists.
 */
package com.android.ad.interstitalAd;

import java.util.List;

public class InterstitialAdServerParamBean {

    public String adPositionName;
    public int adPosition;

    /**
     * Only the value 1 makes hasAdIds treat the position as having ads.
     */
    public int isInterstitialAdEnable;
    public int adLoadMethod;
    public List<String> adPriorityList;


    public InterstitialAd interstitialAd;
    public CustomInterstitialAd customInterstitialAd;


    public static class InterstitialAd{

        /**
         * In minutes; the helper multiplies it by 60000.
         */
        public int delayShowTime;
        public int intervalShowTime;
        public int showMaxCount = -1;//-1：代表无限制

        public List<String> fbAdIds;
        public List<String> adMobAdIds;
        public List<String> adMobAdxIds;
        public List<String> applovinAdIds;
        public List<String> publisherAdIds;



    }

    public static class CustomInterstitialAd{
        public int delayShowTime;
        public int intervalShowTime;
        /**
         * Has no initializer, so it defaults to 0, which the cap check treats as already exceeded.
         */
        public int showMaxCount;

        public List<String> fbAdIds;
        public List<String> adMobAdIds;
        public List<String> adMobAdxIds;
        public List<String> applovinAdIds;
        public List<String> publisherAdIds;



    }


}
