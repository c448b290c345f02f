/*
 * Collects install-source and usage data and reports it to a statistics server, keeping every
 * result in shared preferences through SharedPrefsUtil. initInstallReferrer starts the
 * install-referrer connection. On success it stores the referrer and, one second later, calls
 * requestChannelIfNeeded, which posts a channel request and stores the decrypted ch and sub_ch
 * values plus the server time. onUserActive and onServiceRestart lead to postDataIfNeeded, which
 * sends the analytics payload at most once per calendar day, with isPosting blocking overlapping
 * sends. The day markers used_day and channel_used_day, the launcher count and server_true_time
 * are the shared state that gate these calls.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.ads.identifier.AdvertisingIdClient;
import androidx.ads.identifier.AdvertisingIdInfo;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.BaseSdkManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.codes.CodeTable;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.codes.CryptoUtil;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.codes.RequestJsonBuilder;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.codes.ServerRequestManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.codes.SharedPrefsUtil;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;
import com.vf.voice.changer.funny.sound.effect.music.util.DensityUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

import org.json.JSONObject;

/**
 * 打点管理类
 */
public class AnalyticsManager {

    /**
     * Set to true before an analytics post is queued and cleared in the response callback's
     * finally block, or when setting up the post throws. While it is true, postDataIfNeeded will
     * not start a second post.
     */
    private static boolean isPosting;
    /**
     * Built on the first connect attempt and reused by every retry. Its connection is ended once
     * three attempts have failed.
     */
    private static InstallReferrerClient installReferrerClient;
    /**
     * Cached so that repeated connects reuse one listener, which captures the failedCounts value
     * it was created with. The disconnect callback nulls it so the next attempt creates a listener
     * with the higher count.
     */
    private static InstallReferrerStateListener installReferrerListener;

    // 获取渠道id
    public static String getChannel() {
        // A channel returned by the server (server_ch) takes priority over the manifest meta-data
        // "channel". If neither yields a non-empty value, the literal "empty" is returned.
        String ch = SharedPrefsUtil.getString("server_ch", "");
        if (TextUtils.isEmpty(ch)) {
            try {
                // If the application has no meta-data bundle, this line throws and the exception
                // is caught, so ch stays empty and the method returns "empty".
                ch = ApplicationEx.getInstance().getPackageManager().getApplicationInfo(ApplicationEx.getInstance().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("channel");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(ch) ? "empty" : ch;
    }

    /**
     * Blocks the calling thread on the future's get() until the advertising ID arrives. Returns ""
     * when no provider is available or when the lookup throws.
     */
    public static String getGaid(Context context) {
        String gadi = "";
        if (AdvertisingIdClient.isAdvertisingIdProviderAvailable(context)) {
            try {
                AdvertisingIdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context).get();
                gadi = adInfo.getId();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("AnalyticsManager", "getGaid e:" + e.getMessage());
            }
        }
        Logger.info("AnalyticsManager", "getGaid gadi:" + gadi);
        return gadi;
    }

    /**
     * Retries are limited by failedCounts. Attempts run with counts 0, 1 and 2, each further one
     * fifteen seconds after a disconnect. A call with a count of 3 or more ends the connection and
     * stops. For example, three disconnects in a row lead to a fourth call at count 3, which gives
     * up.
     */
    public static void connectInstallReferrer(final Context context, final int failedCounts) {
        if (failedCounts >= 3) {
            if (installReferrerClient != null) {
                installReferrerClient.endConnection();
            }
            return;
        }
        // 获取渠道信息
        if (installReferrerClient == null) {
            // Only the context from the first call is used. Later retries reuse this client.
            installReferrerClient = InstallReferrerClient.newBuilder(context).build();
        }

        if (installReferrerListener == null) {
            installReferrerListener = new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerServiceDisconnected() {
                    Logger.error("AnalyticsManager", "getInstallReferrer onInstallReferrerServiceDisconnected failedCounts:" + failedCounts);
                    // 断开连接回调，再次请求连接
                    // Dropped so the next attempt builds a listener that holds its own count.
                    installReferrerListener = null;
                    // The retry is delayed fifteen seconds and passes failedCounts + 1, the count
                    // captured by this listener.
                    TaskExecutor.postDelayed(15000L, new Runnable() {
                        @Override
                        public void run() {
                            // 下次重新连接
                            connectInstallReferrer(context, failedCounts + 1);
                        }
                    });
                }

                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    Logger.info("AnalyticsManager", "getInstallReferrer onInstallReferrerSetupFinished responseCode:" + responseCode);
                    // Any code other than OK stores nothing and schedules no channel request.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            // If reading the referrer throws, the catch below skips scheduling the
                            // channel request, so a failed read stores nothing new.
                            SharedPrefsUtil.putString("install_referrer", installReferrerClient.getInstallReferrer().getInstallReferrer());
                            // The scheduled call still goes through requestChannelIfNeeded's
                            // first-time and once-a-day checks, so a referrer arriving after
                            // today's successful channel request sends nothing.
                            TaskExecutor.schedule(1000L, new Runnable() {
                                @Override
                                public void run() {
                                    AnalyticsManager.requestChannelIfNeeded();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }

        // After a disconnect, this uses the newly built listener, because the old one was nulled.
        installReferrerClient.startConnection(installReferrerListener);
    }

    // 获取子渠道
    public static String getSubChannel() {
        // Returns "" until a successful channel response has stored sub_ch.
        return SharedPrefsUtil.getString("server_sub_ch", "");
    }

    public static void initInstallReferrer(Context context) {
        connectInstallReferrer(context, 0);
    }

    /**
     * Posts the analytics JSON. A response with code 0 stores the server time and marks today in
     * used_day, which stops further posts today. A failure, a non-zero code or a parse error
     * leaves used_day unchanged, so the next onUserActive tries again. isPosting is cleared in
     * every callback path.
     */
    private static void postData(ApplicationEx app) {
        JSONObject json = RequestJsonBuilder.createAnalyticsJson();
        try {
            Logger.info("AnalyticsManager", "Analytics postData sig    " + CodeTable.buildFourCharKey() + ": " + CodeTable.buildPrefixedKey());
            Logger.info("AnalyticsManager", "Analytics postData json: " + json.toString());
            Logger.info("AnalyticsManager", "Analytics postData data  " + CodeTable.buildTenCharKey() + ": " + CryptoUtil.encrypt(json.toString()));
            ServerRequestManager.getInstance().post(json, "https://statistics.server.example/signature.py", new ServerRequestManager.ResponseListener() {
                @Override
                public void onResult(boolean success, String body) {
                    try {
                        if (success) {
                            Logger.info("AnalyticsManager", "Analytics postData onRequest body: " + body);
                            JSONObject jsonObject = new JSONObject(body);

                            if (jsonObject.optInt("code") == 0) {
                                // The server sends seconds, which are converted to milliseconds.
                                // For example, 1000 becomes 1000000. A missing timestamp is read
                                // as 0 and stored as 0.
                                long actualTime = jsonObject.optLong("timestamp") * 1000;
                                SharedPrefsUtil.putLong("server_true_time", actualTime);
                                Logger.info("AnalyticsManager", "Analytics postData serverTime:" + actualTime);

                                SharedPrefsUtil.putInt("used_day", DensityUtil.getToday());
                                Logger.info("AnalyticsManager", "Analytics postData onResponse 发送成功");
                            }

                        } else {
                            Logger.error("AnalyticsManager", "postData onRequest e:" + body);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        isPosting = false;
                    }
                }
            });
        } catch (Exception e) {
            // Clears the flag when building or posting the request throws, so later calls can post
            // again.
            isPosting = false;
            e.printStackTrace();
            Logger.info("AnalyticsManager", "Analytics postData e: " + e.getMessage());
        }
    }

    /**
     * Returns the last time reported by the server, not advanced since it was stored. If no server
     * time has ever been stored, it returns the device clock.
     */
    public static long getServerTime() {
        return SharedPrefsUtil.getLong("server_true_time", System.currentTimeMillis());
    }

    /**
     * The day check and setting isPosting run on the caller's thread, and only the network post is
     * handed to TaskExecutor. This means a second call made before the post finishes sees
     * isPosting as true and does nothing.
     */
    private static void postDataIfNeeded(Context context) {
        final ApplicationEx app = (ApplicationEx) context.getApplicationContext();
        // 当天尚未上送且没有正在上送时才上送
        if (SharedPrefsUtil.getInt("used_day", 0) != DensityUtil.getToday()
                && !isPosting) {
            isPosting = true;
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    postData(app);
                }
            });
        }
    }

    public static void onUserActive() {
        Logger.info("AnalyticsManager", "postData onUserActive");
        Context context = ApplicationEx.getInstance().getBaseContext();
        postDataIfNeeded(context);
    }

    /**
     * If the flag is true, this init skips the increment. The flag is then always reset to false,
     * so a true flag suppresses exactly one init-time count.
     */
    public static void countLauncherOnInit() {
        if (!SharedPrefsUtil.getBoolean("is_save_app_launcher_count_in_init", false)) {
            incrementLauncherCount();
        }
        SharedPrefsUtil.putBoolean("is_save_app_launcher_count_in_init", false);
    }

    public static void incrementLauncherCount() {
        int count = SharedPrefsUtil.getInt("app_launcher_count", 0);
        SharedPrefsUtil.putInt("app_launcher_count", count + 1);
    }

    public static void onServiceRestart() {
        Logger.info("AnalyticsManager", "postData onServiceRestart");
        onUserActive();
    }

    /**
     * Returns true when the install time is unknown (0) or falls today, and the app has been
     * launched at most once. For example, installed today with a count of 1 gives true, while the
     * same day with a count of 2 gives false.
     */
    public static boolean isNewUser() {
        int launcherCount = SharedPrefsUtil.getInt("app_launcher_count", 0);
        long installTime;
        try {
            installTime = ApplicationEx.getInstance().getPackageManager().getPackageInfo(ApplicationEx.getInstance().getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            Logger.logException(e);
            installTime = 0L;
        }
        return (installTime == 0 || DateUtils.isToday(installTime)) && launcherCount <= 1;
    }

    // 是否需要请求渠道信息
    public static void requestChannelIfNeeded() {
        // last_request_channel_time and channel_used_day are written only after a successful
        // code-0 response. Until then, every trigger sends a new request. After a success, the
        // next request comes on a later day.
        if (SharedPrefsUtil.getLong("last_request_channel_time", 0L) <= 0/*首次请求*/
                ||
                SharedPrefsUtil.getInt("channel_used_day", 0)
                        != DensityUtil.getToday()/*1天内只能请求1次渠道信息*/) {
            // 上送渠道
            requestChannelData();
        }
    }

    public static String getReferrer() {
        String referrer = SharedPrefsUtil.getString("install_referrer", "");
        Logger.info("AnalyticsManager", "getReferrer referrer:" + referrer);
        return referrer;
    }

    /**
     * 获取渠道请求状态
     */
    public static int getChannelStatus() {
        // Returns 0 only when no channel request has ever succeeded and the app has been launched
        // at least once. Otherwise it returns 1.
        if (SharedPrefsUtil.getLong("last_request_channel_time", 0L) <= 0/*首次请求*/) {
            return SharedPrefsUtil.getInt("app_launcher_count", 0) > 0 ? 0 : 1;
        }
        return 1;
    }

    /**
     * Posts the channel JSON. On code 0, the "msg" field is decrypted with CryptoUtil into JSON
     * holding ch and sub_ch. Those values are stored together with the server time and the success
     * markers that gate requestChannelIfNeeded.
     */
    private static void requestChannelData() {
        JSONObject json = RequestJsonBuilder.createChannelJson();
        try {
            Logger.info("AnalyticsManager", "Analytics requestChannelData sig    " + CodeTable.buildFourCharKey() + ": " + CodeTable.buildPrefixedKey());
            Logger.info("AnalyticsManager", "Analytics requestChannelData json: " + json.toString());
            Logger.info("AnalyticsManager", "Analytics requestChannelData data  " + CodeTable.buildTenCharKey() + ": " + CryptoUtil.encrypt(json.toString()));
            ServerRequestManager.getInstance().post(json, "https://statistics.server.example/signature.py", new ServerRequestManager.ResponseListener() {
                @Override
                public void onResult(boolean success, String body) {
                    if (success) {
                        Logger.info("AnalyticsManager", "Analytics requestChannelData onResponse body: " + body);
                        // 保存渠道信息
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            if (jsonObject.optInt("code") == 0) {
                                long actualTime = jsonObject.optLong("timestamp") * 1000;
                                SharedPrefsUtil.putLong("server_true_time", actualTime);
                                Logger.info("AnalyticsManager", "Analytics requestChannelData server time: " + actualTime);
                                String msg = jsonObject.optString("msg");
                                msg = CryptoUtil.decrypt(msg);
                                Logger.info("AnalyticsManager", "Analytics requestChannelData decrypt msg: " + msg);
                                JSONObject channelObject = new JSONObject(msg);
                                String ch = channelObject.optString("ch");

                                // The old value must be read before server_ch is overwritten. The
                                // first channel ever stored does not trigger a refresh (onReady).
                                String oldChannel = SharedPrefsUtil.getString("server_ch", "");
                                // onReady fires only on a real change of a channel already stored.
                                // For example, "a" to "b" fires it, while "" to "a" and "a" to "a"
                                // do not.
                                if (!TextUtils.isEmpty(oldChannel) && !oldChannel.equals(ch)) {
                                    BaseSdkManager.getInstance().getCallback().onReady();
                                }
                                SharedPrefsUtil.putString("server_ch", ch);
                                String subCh = channelObject.optString("sub_ch");
                                SharedPrefsUtil.putString("server_sub_ch", subCh);
                                // These two markers are written last, so a parse failure above
                                // leaves the next trigger free to retry.
                                SharedPrefsUtil.putLong("last_request_channel_time", System.currentTimeMillis());
                                SharedPrefsUtil.putInt("channel_used_day", DensityUtil.getToday());
                                Logger.info("AnalyticsManager", "Analytics requestChannelData onResponse success serverTime:" + actualTime + ",ch:" + ch + ",sub_ch:" + subCh);
                            } else {
                                Logger.error("AnalyticsManager", "postChannelData statusCode 不为0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.error("AnalyticsManager", "postChannelData onResponse error:" + body);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
