/*
 * Runs app-wide startup in every process but does full initialization only in the main process,
 * whose name equals the package name. onCreate stores the instance, resolves the process name from
 * the pid and, for the main process, sets mainInstance before calling initSdks. That order matters
 * because initSdks passes getInstance() to Flurry. initSdks records install and version data in
 * preferences, then starts the base SDK, analytics channel, local settings, service, locale
 * receiver, badge, ads and billing in a fixed sequence. The remaining methods open named private
 * SharedPreferences files and start or stop LocalService on demand.
 */
package com.vf.voice.changer.funny.sound.effect.music;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.ads.AdsManager;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioData;
import com.vf.voice.changer.funny.sound.effect.music.badge.SwipeBadgeManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.BaseSdkManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.analytics.AnalyticsManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.info.AppInfo;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.billing.BillingManager;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;
import com.vf.voice.changer.funny.sound.effect.music.service.LocalService;
import com.vf.voice.changer.funny.sound.effect.music.util.AppSettings;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.AppUtils;

public class ApplicationEx extends Application {
    private static ApplicationEx instance;
    /**
     * Set only in the main process, so getInstance returns null in other processes and before
     * onCreate has run.
     */
    private static ApplicationEx mainInstance;
    /**
     * Filled by initSdks from AnalyticsManager; it stays null in non-main processes.
     */
    public String channel;
    private String processName;
    /**
     * On a locale change, AppSettings is notified and AudioData is reset; intents with no action
     * or a different action are ignored.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
                AppSettings.getInstance(ApplicationEx.this.getApplicationContext()).onLocaleChanged();
                AudioData.reset();
            }
        }
    };

    public static ApplicationEx getInstance() {
        return mainInstance;
    }

    private void registerLocaleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.LOCALE_CHANGED");
        registerReceiver(this.localeReceiver, intentFilter);
    }

    /**
     * is_first_start defaults to true, so the install time and init_vercode are written only on
     * the first call, while cur_vercode is rewritten on every call. For example, installed at
     * version 5 and later run at 7, init_vercode stays 5 and cur_vercode becomes 7.
     */
    private void recordFirstStart() {
        long currentTimeMillis = System.currentTimeMillis();
        int versionCode = AppUtils.getVersionCode(this);
        if (PrefsHelper.getBoolean("is_first_start", true)) {
            PrefsHelper.putBoolean("is_first_start", false);
            PrefsHelper.putLong("colorphone_inStall_time", currentTimeMillis);
            PrefsHelper.putInt("init_vercode", versionCode);
        }
        PrefsHelper.putInt("cur_vercode", versionCode);
    }

    private void startServiceIfNeeded() {
        // Below Android O the service is started at launch; on O and later, where background
        // service starts are restricted, it is not started here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, LocalService.class));
        }
    }

    private void startLocalTask() {
        AppSettings settings = AppSettings.getInstance(getApplicationContext());
        if (settings != null) {
            settings.init(getApplicationContext());
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can be loaded during startup.
        MultiDex.install(context);
    }

    public void initSdks() {
        // Written only while unset (0 or less), so the first launch time is kept across restarts.
        // AdsManager's getInstallTime reads this value and gets 0 if it was never written.
        if (PrefsHelper.getLong("android_install_time", 0L) <= 0L) {
            PrefsHelper.putLong("android_install_time", System.currentTimeMillis());
        }
        // Server params are refreshed outright when the base SDK reports ready, and only through
        // fetchParamIfStale on later refresh callbacks.
        BaseSdkManager.getInstance().init(this, 90, new BaseSdkManager.SdkListener() {
            @Override
            public void onReady() {
                ServerConfigManager.refreshParams();
            }

            @Override
            public void onRefresh() {
                ServerConfigManager.fetchParamIfStale(false);
            }
        });
        this.channel = AnalyticsManager.getChannel();
        recordFirstStart();
        startLocalTask();
        startServiceIfNeeded();
        // getInstance() is non-null here only because onCreate sets mainInstance before calling
        // initSdks.
        new FlurryAgent.Builder().withLogEnabled(false).build(getInstance(), "YOUR_FLURRY_API_KEY");
        registerLocaleReceiver();
        SwipeBadgeManager.getInstance().init(this);
        // The ad library reads android_install_time, written at the top of this method, through
        // AdsManager's getInstallTime.
        AdsManager.initAds(this, 207, AppInfo.getTelId(), AppInfo.getSubChannelId());
        BillingManager.init(this);
    }

    /**
     * Each getter opens a fixed-name preferences file in private mode; renaming one points the
     * code at an empty file and leaves the stored values behind.
     */
    public SharedPreferences getColorphonePrefs() {
        return getSharedPreferences("com_colorphone_pref", Context.MODE_PRIVATE);
    }

    public SharedPreferences getAdPrefs() {
        return getSharedPreferences("ad_com_colorphone_pref", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSettingPrefs() {
        return getSharedPreferences("setting_ext_com_colorphone_pref", Context.MODE_PRIVATE);
    }

    public SharedPreferences getVoicePrefs() {
        return getSharedPreferences("voice_com_voicechanger_pref", Context.MODE_PRIVATE);
    }

    public SharedPreferences getGenderPrefs() {
        return getSharedPreferences("gender_com_voicechanger_pref", Context.MODE_PRIVATE);
    }

    public SharedPreferences getFilePrefs() {
        return getSharedPreferences("file_com_voicechanger_pref", Context.MODE_PRIVATE);
    }

    public SharedPreferences getDateTimePrefs() {
        return getSharedPreferences("datetime_com_voicechanger_pref", Context.MODE_PRIVATE);
    }

    /**
     * Unlike startServiceIfNeeded, this starts LocalService at any API level.
     */
    public void startLocalService() {
        startService(new Intent(this, LocalService.class));
    }

    public void stopLocalService() {
        stopService(new Intent(this, LocalService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        this.processName = SystemBarUtils.getProcessName(this, Process.myPid());
        Logger.log("app_ex", "processName: " + this.processName);
        // Every process of the app runs onCreate; a null or empty name, or any name other than the
        // package, skips initSdks.
        if (!TextUtils.isEmpty(this.processName) && this.processName.equals(getPackageName())) {
            Logger.log("app_ex", "init app data: ");
            mainInstance = this;
            initSdks();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
