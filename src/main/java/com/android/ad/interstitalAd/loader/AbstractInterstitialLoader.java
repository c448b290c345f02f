package com.android.ad.interstitalAd.loader;

import com.android.ad.interstitalAd.core.InterstitialAd2;

/**
 * 通过多个adid加载插屏广告的基类
 * 主要功能：
 * 1、通过广告优先级加载
 * 2、通过广告优先级判断是否加载失败
 * 3、支持反射的方式加载
 */
public abstract class AbstractInterstitialLoader extends InterstitialAd2 {

    /**
     * @param reflex   true：反射方式加载；false：普通方式加载
     * @param listener 加载广告的监听
     */
    public abstract void load(boolean reflex, LoadListener listener);

    /**
     * 广告是否已经加载好
     */
    public abstract boolean isLoaded();

    /**
     * 返回已经加载好的广告id，没有则返回空
     */
    public abstract String getAdId();

    /**
     * 显示广告的方法，调用前先调用isLoaded方法，自行判断
     *
     * @return true 显示成功；false 显示失败
     */
    public abstract boolean show();

    /**
     * 销毁资源
     */
    public abstract void destroy();

    /**
     * 加载广告的监听
     */
    public interface LoadListener {
        /**
         * 广告加载失败，所有的广告都加载失败了，才会调用
         */
        void onAllFailed();

        /**
         * 广告加载成功回调
         *
         * @param priority
         * @param adId
         */
        void onAdLoaded(int priority, String adId);

        /**
         * 广告关闭回调
         */
        void onAdClosed(int priority, String adId);

        /**
         * 广告开始展示回调,调用show()时调用这个回调
         *
         * @param priority
         * @param adId
         */
        void onAdShown(int priority, String adId);

        /**
         * 点击广告的回调
         * @param priority
         * @param adId
         */
        void onAdClicked(int priority, String adId);
    }
}
