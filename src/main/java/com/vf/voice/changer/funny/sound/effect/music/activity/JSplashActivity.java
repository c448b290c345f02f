/*
 * Splash screen that either forwards at once to JVC3MainActivity or holds the user while a splash
 * interstitial loads. onCreate closes any instance that is not the task root. It skips the splash
 * for a notification launch inside the server refresh window. Otherwise it starts an 11-second
 * progress animation and the ad load side by side. Three routes can navigate: the ad callback
 * through goToMainWhenReady, the end of the progress animation, and the skip buttons. The shared
 * flags isAdLoaded, isPaused and isInitAnimEnd decide which route acts, and goToMain's isFinishing
 * check stops a second route from launching the main screen again.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ad.interstitalAd.listener.AdStateListener;
import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.AdPosition;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.InterstitialAdManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;
import com.vf.voice.changer.funny.sound.effect.music.view.CircleProgressBar;
import com.vf.voice.changer.funny.sound.effect.music.view.FontIconView;
import com.vf.voice.changer.funny.sound.effect.music.view.VoiceAnimView;

public class JSplashActivity extends BasePermissionActivity implements View.OnClickListener {


    private ImageView recordImage;

    private RelativeLayout appIconLayout;
    private RelativeLayout noInitLayout;
    private RelativeLayout loadingLayout;
    private LinearLayout appLoadLayout;

    private ProgressBar appLoadProgress;
    private ProgressBar initProgress;
    private LinearLayout initLayout;
    private LinearLayout appNameLayout;

    private CircleProgressBar skipProgressTop;
    private TextView skipTextTop;
    private FontIconView skipIconTop;
    private RelativeLayout skipRootTop;
    private View separatorTop;
    private LinearLayout nativeAdContainer;
    private FrameLayout admobLayout;
    private LinearLayout mopubNativeLayout;
    private View separatorBottom;
    private LinearLayout adRootLayout;
    private CircleProgressBar skipProgress;
    private TextView skipText;
    private FontIconView skipIcon;
    private RelativeLayout skipRoot;

    private RelativeLayout loadCompletedLayout;
    private LinearLayout splashLayout;
    private RelativeLayout midLayout;
    private RelativeLayout bigLayout;
    private VoiceAnimView voiceAnimView;

    /**
     * True while a delayed goToMainWhenReady runnable is pending. Calls made in that window are
     * dropped, so only one such runnable is queued at a time.
     */
    private boolean isShowingInterstitial;
    private long startTime;

    /**
     * Guards the runnable posted in startInitDelay so the init UI and its animator are set up at
     * most once.
     */
    private boolean isInitStarted;
    /**
     * Set in onPause and cleared in onResume. While it is true, neither the animator end listener
     * nor the delayed runnable navigates, unless the animation has already ended.
     */
    private boolean isPaused;
    private boolean isInitAnimEnd;

    /**
     * Length of the 0-to-100 progress animation. If it ends with no ad loaded and the screen not
     * paused, the end listener navigates, so without an ad the wait is about 11 s.
     */
    private long initAnimDuration = 11000;
    /**
     * Both defaults are replaced in loadSplashConfig by the pref_splash_ad_load and
     * pref_splash_ad_show values from the ad preferences, with the same numbers as fallbacks.
     */
    private long adLoadTimeout = 10000;
    private long adShowTime = 4000;

    private boolean useInitAnim = false;

    private ValueAnimator initAnimator = null;
    private boolean isAdLoaded = false;
    private boolean isSkipped = false;
    private boolean isAdShown = false;
    private boolean isResumed = false;
    private boolean isAdFailed = false;

    private AnimatorSet fadeAnimSet = null;
    private ValueAnimator skipAnimator = null;
    private int adLoadPosition = -1;
    private AnimatorSet pulseAnimSet = new AnimatorSet();
    private boolean isFromNotification = false;
    private AnimatorSet rippleAnimSet = new AnimatorSet();
    private AnimatorSet fadeInAnimSet = new AnimatorSet();

    /**
     * Returns true only for a notification launch whose last splash stamp is no older than the
     * refresh time. Example: refresh time 60000 with a stamp 30000 ms old gives 30000 <= 60000, so
     * the splash is skipped. With no stored stamp the default 0 makes the elapsed time huge, so
     * the splash still shows. As a side effect it stores isFromNotification for goToMain.
     */
    private boolean shouldSkipSplash() {
        long lastTime = PrefsHelper.getLong("android_last_show_splash_time", 0);
        isFromNotification = isFromNotification();
        return isFromNotification && System.currentTimeMillis() - lastTime <= ServerConfigManager.getSplashAdRefreshTime();
    }

    private void loadSplashAd() {
        // The callback ignores its arguments: any state change counts as "ad loaded" and goes
        // through the 4000 ms minimum in goToMainWhenReady.
        InterstitialAdManager.loadAd(JSplashActivity.this, AdPosition.POSITION_INTERSTITIAL_AD_SPLASH, false, new AdStateListener() {
            @Override
            public void onAdStateChanged(int i, boolean b, boolean b1) {
                isAdLoaded = true;
                goToMainWhenReady();
            }
        });
    }

    private void bindViews() {
        recordImage = (ImageView) findViewById(R.id.img_record);

        appIconLayout = (RelativeLayout) findViewById(R.id.app_icon);
        appLoadProgress = (ProgressBar) findViewById(R.id.pb_app_load);
        appLoadLayout = (LinearLayout) findViewById(R.id.layout_app_load);
        noInitLayout = (RelativeLayout) findViewById(R.id.layout_no_initialization);
        initProgress = (ProgressBar) findViewById(R.id.pb_init);
        initLayout = (LinearLayout) findViewById(R.id.layout_initialization);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        appNameLayout = (LinearLayout) findViewById(R.id.layout_app_name);
        skipProgressTop = (CircleProgressBar) findViewById(R.id.pb_skip_top);
        skipTextTop = (TextView) findViewById(R.id.tv_skip_text2_top);
        skipIconTop = (FontIconView) findViewById(R.id.fiv_skip_top);
        skipRootTop = (RelativeLayout) findViewById(R.id.layout_skip_root_top);
        separatorTop = findViewById(R.id.ad_separator_top);
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        admobLayout = (FrameLayout) findViewById(R.id.layout_admob);
        mopubNativeLayout = (LinearLayout) findViewById(R.id.layout_mopub_native_view);
        separatorBottom = findViewById(R.id.ad_separator_bottom);
        adRootLayout = (LinearLayout) findViewById(R.id.layout_ad_root);
        skipProgress = (CircleProgressBar) findViewById(R.id.pb_skip);
        skipText = (TextView) findViewById(R.id.tv_skip_text2);
        skipIcon = (FontIconView) findViewById(R.id.fiv_skip);
        skipRoot = (RelativeLayout) findViewById(R.id.layout_skip_root);
        loadCompletedLayout = (RelativeLayout) findViewById(R.id.rl_load_completed);
        splashLayout = (LinearLayout) findViewById(R.id.layout_splash);
        midLayout = (RelativeLayout) findViewById(R.id.mid_layout);
        bigLayout = (RelativeLayout) findViewById(R.id.big_layout);
        voiceAnimView = (VoiceAnimView) findViewById(R.id.voice_anim_view);
        skipRoot.setOnClickListener(JSplashActivity.this);
        skipRootTop.setOnClickListener(JSplashActivity.this);

        loadingLayout.setVisibility(View.VISIBLE);
        loadCompletedLayout.setVisibility(View.GONE);

    }

    private void startInitDelay() {
        // startTime must be set before loadSplashAd runs. goToMainWhenReady measures its
        // 4000 ms minimum from it, and with startTime at 0 the delay would always be 0.
        startTime = System.currentTimeMillis();
        // The post defers the init UI until after onCreate has returned on the main thread. The
        // isInitStarted check makes a repeated post do nothing.
        appIconLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isInitStarted) {
                    return;
                }
                isInitStarted = true;
                useInitAnim = true;
                if (useInitAnim) {
                    showInitUi();
                }
            }
        });
    }

    /**
     * Called when the screen resumes after a pause. It snaps the progress bar to the animator's
     * current value. After 100 ms it retries goToMainWhenReady, which navigates if the ad loaded
     * or the animation ended in the meantime.
     */
    private void resumeProgress() {
        if (initProgress != null && initAnimator != null) {
            initProgress.setProgress((int) initAnimator.getAnimatedValue());
        }
        TaskExecutor.postDelayed(100L, new Runnable() {
            @Override
            public void run() {
                goToMainWhenReady();
            }
        });
    }

    private void loadSplashConfig() {
        SharedPreferences pres = ApplicationEx.getInstance().getAdPrefs();
        adLoadTimeout = pres.getLong("pref_splash_ad_load", 10000);
        adShowTime = pres.getLong("pref_splash_ad_show", 4000);
    }

    private void showInitUi() {
        voiceAnimView.startWave();

        PrefsHelper.putLong("android_last_show_splash_init_time", System.currentTimeMillis());
        initLayout.setVisibility(View.VISIBLE);
        noInitLayout.setVisibility(View.GONE);
        startProgressAnimator();
    }


    /**
     * Drives initProgress from 0 to 100 over initAnimDuration. The end listener sets
     * isInitAnimEnd, which lets any later goToMainWhenReady navigate even when no ad has loaded.
     */
    private void startProgressAnimator() {
        initAnimator = ValueAnimator.ofInt(0, 100);
        initAnimator.setDuration(initAnimDuration);
        initAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                initProgress.setProgress(value);
            }
        });
        initAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                isInitAnimEnd = true;
                // Returns without navigating when an ad is loaded, because the goToMainWhenReady
                // runnable navigates after calling end(), which fires this listener. Returns while
                // paused too: onResume calls resumeProgress, which sees isInitAnimEnd and
                // navigates.
                if (isAdLoaded || isPaused) {
                    return;
                } else {
                    goToMain();
                }
            }
        });
        initAnimator.start();
    }


    /**
     * Starts JVC3MainActivity and finishes. After finish() has run, isFinishing is true, so later
     * calls from the other routes do nothing. A notification launch is always forwarded as
     * notifi_foreground, even when it arrived as notifi_background.
     */
    private void goToMain() {
        if (!isFinishing()) {
            Intent intent = new Intent(this, JVC3MainActivity.class);
            intent.putExtra("splash_in_ad_load_position", adLoadPosition);
            intent.putExtra("interstitial_ad_position", AdPosition.POSITION_INTERSTITIAL_AD_SPLASH);
            if (isFromNotification) {
                intent.putExtra("from_request", "notifi_foreground");
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Called from onDestroy. When useInitAnim is set, end() jumps the animator to 100 and runs its
     * end listener before cancel(). Otherwise each of the four sets is stopped only if it is
     * running.
     */
    private void cancelAnimations() {

        if (useInitAnim) {
            if (initAnimator != null) {
                initAnimator.end();
                initAnimator.cancel();
            }
        } else {
            if (fadeAnimSet != null && fadeAnimSet.isRunning()) {
                fadeAnimSet.end();
                fadeAnimSet.cancel();
            }

            if (pulseAnimSet.isRunning()) {
                pulseAnimSet.end();
                pulseAnimSet.cancel();
            }

            if (rippleAnimSet.isRunning()) {
                rippleAnimSet.end();
                rippleAnimSet.cancel();
            }

            if (fadeInAnimSet.isRunning()) {
                fadeInAnimSet.end();
                fadeInAnimSet.cancel();
            }
        }

    }

    /**
     * Waits until at least 4000 ms have passed since startTime, then decides whether to navigate.
     * Example: a call 1500 ms after start gives delayTime 4000 - 1500 = 2500, and a call at 5200
     * ms gives 0. If the runnable returns without navigating, a later resumeProgress call or the
     * animator's end listener takes over.
     */
    private void goToMainWhenReady() {
        if(isShowingInterstitial){
            return;
        }
        long delayTime = 0;
        if(System.currentTimeMillis()-startTime>4000){
            delayTime = 0;
        } else {
            delayTime = 4000 - (System.currentTimeMillis() - startTime);
        }
        Logger.d("JSplashActivity", "showInterstitialAd delay time :" + delayTime);
        isShowingInterstitial = true;
        TaskExecutor.postDelayed(delayTime, new Runnable() {
            @Override
            public void run() {
                isShowingInterstitial = false;

                Logger.d("JSplashActivity", "showInterstitialAd mIsPause :" + isPaused
                        + ",mIsAdLoaded:"+isAdLoaded
                        + ",mIsInitAnimEnd:"+isInitAnimEnd);
                // Stays on the splash only while the animation is still running and the screen is
                // either paused or without an ad. An ended animation always lets navigation go
                // ahead.
                if((isPaused||!isAdLoaded)&&!isInitAnimEnd){
                    return;
                } else {
                    // When the ad has loaded, ending the animator runs its end listener, which
                    // returns on isAdLoaded. That leaves the goToMain below as the only
                    // navigation.
                    if (initAnimator != null) {
                        initAnimator.end();
                    }
                    goToMain();
                    Logger.d("JSplashActivity", "toMain showInterstitialAd");
                }
            }
        });

    }

    /**
     * True when the from_request extra is notifi_foreground or notifi_background, and each case
     * logs its own Flurry event. Any other value, or no extra, gives false.
     */
    @Override
    public boolean isFromNotification() {
        String fromWhere = getIntent().getStringExtra("from_request");
        Logger.d("JSplashActivity", "getSplashRefreshTime: " + ServerConfigManager.getSplashAdRefreshTime() + ", from: " + fromWhere);
        boolean isFromNotification = false;
        if (fromWhere != null && fromWhere.equals("notifi_foreground")) {
            isFromNotification = true;
            FlurryAgent.logEvent("JSplashActivity--notifi_foreground");
        }
        if (fromWhere != null && fromWhere.equals("notifi_background")) {
            isFromNotification = true;
            FlurryAgent.logEvent("JSplashActivity--notifi_background");
        }
        return isFromNotification;
    }

    /**
     * Both skip buttons stop skipAnimator if one exists and go straight to the main screen. They
     * do not wait for the ad or for the 4000 ms minimum.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_skip_root:
            case R.id.layout_skip_root_top: {
                if (skipAnimator != null) {
                    skipAnimator.end();
                    skipAnimator.cancel();
                }
                goToMain();

                break;
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemBarUtils.setStatusBarTranslucent(this, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance that is not the root of its task finishes at once, so only the task root
        // runs the splash.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // The skip path calls goToMain before any view is bound. On that path startTime, the
        // animator and the ad load are never set up.
        if (shouldSkipSplash()) {
            goToMain();
        } else {
            loadSplashConfig();
            bindViews();

            startInitDelay();
            loadSplashAd();
            FlurryAgent.logEvent("JSplashActivity--"+"Create");
        }


    }

    /**
     * voiceAnimView is null when the splash was skipped or the instance was not the task root,
     * hence the check before pausing the wave.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (voiceAnimView != null) {
            voiceAnimView.pauseWave();
        }
        cancelAnimations();
    }

    /**
     * Swallows the first Back press and every Search press, so neither key leaves the splash. The
     * repeats of a held Back key fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This stamp is what shouldSkipSplash compares against the refresh window.
        PrefsHelper.putLong("android_last_show_splash_time", System.currentTimeMillis());
        // Only a return from a pause retries navigation. The first onResume after onCreate finds
        // isPaused false.
        if (isPaused) {
            isPaused = false;
            resumeProgress();
        }

    }


}
