/*
 * Static wrapper around the billing library's singleton manager. init starts that manager with the
 * testMode flag and at once queries purchases; the query result is posted on the default EventBus
 * as a SubscriptionEvent. isSubscribed and isSubscriptionValid read library availability, server
 * config and stored preferences, and getSubscribedSku reads a stored preference.
 */
package com.vf.voice.changer.funny.sound.effect.music.billing;

import android.app.Application;

import com.android.billing.BillingManager.SubscriptionCallback;
import com.android.billing2.PreferenceHelper;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.billing.event.SubscriptionEvent;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class BillingManager {
    /**
     * Passed to the library's init; it is false and nothing shown changes it.
     */
    private static boolean testMode = false;

    /**
     * 在Application中初始化
     */
    public static void init(Application application) {
        com.android.billing.BillingManager.getInstance().init(application, testMode);
        queryPurchases();
    }

    public static void removeListener(SubscriptionCallback listener) {
        // Passes the callback to queryInventoryInActivity; BillingActivity calls this to request
        // product details, which it reads in its callback's onDataLoaded.
        com.android.billing.BillingManager.getInstance().queryInventoryInActivity(listener);
    }


    public static boolean isSubscribed() {
        // True only when the library reports it is available and either the server config enables
        // billing or the stored validity flag is set; that flag defaults to false when it is
        // absent.
        return com.android.billing.BillingManager.getInstance().isAvailable() && (ServerConfigManager.isBillingEnabled() || isSubscriptionValid());
    }

    public static boolean isSubscriptionValid() {
        return PreferenceHelper.getBoolean2("caller_pref_key_is_billing_subscription_validity", false);
    }

    /**
     * 获取已经订阅的商品
     *
     * @return Product Id，如果没订阅，返回空
     */
    public static String getSubscribedSku() {
        // Callers compare product skus against this stored value to mark the current plan.
        return PreferenceHelper.getString2("current_subscribed_sku", "");
    }

    public static void queryPurchases() {
        com.android.billing.BillingManager.getInstance().queryInventory(new SubscriptionCallback() {
            @Override
            public void onDataLoaded() {

            }

            @Override
            public void onSubscriptionChecked(boolean isSubscribed, boolean isAvailable) {

                // Each check result is posted as a SubscriptionEvent; onDataLoaded is left empty
                // because only the subscription check is used here.
                Logger.log("BillingManager", "查询订阅结果 订阅是否有效:" + isSubscribed);
                EventBus.getDefault().post(new SubscriptionEvent(isSubscribed));
            }
        });
    }

}
