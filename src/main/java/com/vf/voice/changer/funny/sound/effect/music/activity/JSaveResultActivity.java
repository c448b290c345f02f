/*
 * Shows the screen that follows saving an audio file: a success badge scales in, a check mark
 * draws, the badge scales out, and the content panel slides up with a player for the saved file
 * and a banner ad. onCreate registers for bus events, binds views, starts the animation chain,
 * requests the ad and then reads the saved path from the intent. Each animation stage starts the
 * next one from its end listener. The player's share and delete actions work on savedPath.
 * Deletion runs off the main thread, then a snackbar reports the outcome and the screen closes.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import androidx.lifecycle.Lifecycle;
import com.android.ad.multiLayerLoadAd.MultiLayerAd;
import com.android.ad.multiLayerLoadAd.MultiLayerAdManager;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdManager;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdPosition;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.AdPosition;
import com.vf.voice.changer.funny.sound.effect.music.billing.event.SubscriptionEvent;
import com.vf.voice.changer.funny.sound.effect.music.bean.IntValueHolder;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;
import com.vf.voice.changer.funny.sound.effect.music.dialog.ConfirmDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.RateDialog;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;
import com.vf.voice.changer.funny.sound.effect.music.glide.GlideRequestBuilder;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.DensityUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.SnackbarHelper;
import com.vf.voice.changer.funny.sound.effect.music.util.TimeUtils;
import com.vf.voice.changer.funny.sound.effect.music.view.ActionBar;
import com.vf.voice.changer.funny.sound.effect.music.view.AudioPlayView;
import com.vf.voice.changer.funny.sound.effect.music.view.DrawHookView;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the description text only; see onClick.
 */
public class JSaveResultActivity extends BasePermissionActivity implements View.OnClickListener {
    private LinearLayout topLayout;
    private DrawHookView drawHookView;
    private RelativeLayout successLayout;
    private TextView titleText;
    private TextView descText;
    private LinearLayout adLayout;
    RelativeLayout contentLayout;
    private ImageView backgroundImage;
    private ActionBar actionBar;
    private LinearLayout topBarLayout;
    private AudioPlayView audioPlayView;

    /**
     * Drawable for the background when there is no icon_url extra; bindViews overwrites it from
     * the res_id extra.
     */
    private int iconResId = R.drawable.background_tr;
    private String iconUrl = "";

    /**
     * Holds whichever scale set was built last; buildScaleIn and buildScaleOut both replace it, so
     * each set must be started before the next build.
     */
    private AnimatorSet scaleAnimator = null;
    /**
     * Set once the scale-out begins, so the hook-finished callback cannot start the exit sequence
     * a second time.
     */
    private boolean scaleOutStarted = false;
    /**
     * Becomes true only when the content slide-in ends; onBackPressed ignores back until then.
     */
    private boolean slideInDone = false;
    private boolean hookAnimDone = false;

    /**
     * Read from the FROM_SHORTCUT extra; when true, back closes this screen without opening the
     * main screen.
     */
    private boolean fromShortcut = false;

    /**
     * Epoch milliseconds at which the entrance animation began; set by startResultAnimation.
     */
    private long startTime = 0L;
    /**
     * Path from the saved_path extra, null until readIntentExtras runs; package-private because
     * DeleteTask reads it.
     */
    String savedPath = null;

    private int magicId = 0;

    /**
     * Banner manager returned by loadBannerAd; destroyed in onDestroy.
     */
    private MultiLayerAdManager adManager = null;
    /**
     * Lets a later unsubscribed event show the existing ad area again instead of starting another
     * load.
     */
    private boolean adLoaded = false;

    /**
     * Scales the view on both axes together from nothing to full size over one second, storing the
     * set in scaleAnimator without starting it.
     */
    private void buildScaleIn(View view) {
        scaleAnimator = new AnimatorSet();

        Animator[] animList = new Animator[2];
        animList[0] = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0f, 1f});
        animList[1] = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0f, 1f});
        scaleAnimator.playTogether(animList);

        scaleAnimator.setDuration(1000);
    }

    /**
     * Mirror of buildScaleIn: shrinks the view from full size to nothing in half a second.
     */
    private void buildScaleOut(View view) {
        scaleAnimator = new AnimatorSet();

        Animator[] animList = new Animator[2];
        animList[0] = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 0.0f});
        animList[1] = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 0.0f});
        scaleAnimator.playTogether(animList);

        scaleAnimator.setDuration(500);
    }

    /**
     * Requests the result-position banner on the window's decor view; the callback sizes it and
     * picks its layouts, and the returned manager is kept for alignment and cleanup.
     */
    private void loadBannerAd(View decorView) {
        adManager = BannerAdManager.loadMultiAd(BannerAdPosition.POSITION_AD_RESULT, decorView, false,
                new MultiLayerAd() {
                    @Override
                    public int getAdmobBannerWidth() {
                        // Asks for a 320 by 250 dp ad area, converted to pixels for the current
                        // screen density.
                        return DensityUtil.dpToPx(320);
                    }

                    @Override
                    public int getAdmobBannerHeight() {
                        return DensityUtil.dpToPx(250);
                    }

                    @Override
                    public void onAdLoaded(String key, String title) {
                        super.onAdLoaded(key, title);
                    }

                    @Override
                    public int getFacebookLayoutId() {
                        // Native banners get the compact layout; every other case gets the large
                        // result layout.
                        if (isNativeBanner()) {
                            return R.layout.layout_facebook_ad_banner;
                        } else {
                            return R.layout.layout_facebook_ad_big_result;
                        }
                    }

                    @Override
                    public int getAdmobLayoutId() {
                        return R.layout.layout_admob_advanced_unified_ad_result;
                    }

                    // Reads the priority key of the ad source in use: the two banner keys are
                    // centred in the ad layout and any other source sits at the bottom. Does
                    // nothing while adManager is unassigned or has no host, which is what the null
                    // checks guard.
                    private void alignAdLayout() {
                        if (adManager != null && adManager.getHost() != null) {
                            String key = adManager.getHost().getPriorityKey();
                            if ("admob_banner".equals(key)
                                || "ad_publisher_banner".equals(key)) {
                                adLayout.setGravity(Gravity.CENTER);
                            } else {
                                adLayout.setGravity(Gravity.BOTTOM);
                            }
                        }
                    }

                    @Override
                    public void onLoadStart() {
                        // The flag is raised as soon as loading starts, before any ad has arrived.
                        adLoaded = true;
                        alignAdLayout();
                    }

                    @Override
                    public void onAdShown() {
                        super.onAdShown();
                    }
                });
    }

    /**
     * Looks up the views, wires the player's share and delete actions, loads the background from
     * the intent extras and starts the entrance animation. It must run before readIntentExtras,
     * which uses audioPlayView.
     */
    private void bindViews() {
        topBarLayout = (LinearLayout) findViewById(R.id.layout_top_bar);
        actionBar = (ActionBar) findViewById(R.id.actionbar);

        descText = (TextView) findViewById(R.id.tv_scan_result_des2);
        topLayout = (LinearLayout) findViewById(R.id.layout_top);
        adLayout = findViewById(R.id.layout_ad_view);

        successLayout = (RelativeLayout) findViewById(R.id.layout_success_big);
        drawHookView = (DrawHookView) findViewById(R.id.drawHookView);

        titleText = (TextView) findViewById(R.id.tv_scan_result_title2);
        descText = (TextView) findViewById(R.id.tv_scan_result_des2);

        audioPlayView = findViewById(R.id.audio_view);

        contentLayout = findViewById(R.id.layout_content);
        backgroundImage = (ImageView) findViewById(R.id.bg);

        setFloatView(findViewById(R.id.layout_hasnavigationbar));

        audioPlayView.setListener(new AudioPlayView.AudioPlayListener() {
            @Override
            public void onShare() {
                try {
                    // The player is released before the file goes to the share target.
                    audioPlayView.releasePlayer();
                    // savedPath comes from readIntentExtras; any exception here, including one
                    // from a null path, is logged and the share is skipped.
                    File file = new File(savedPath);
                    if (file.exists()) {
                        AudioFileUtils.shareFile(JSaveResultActivity.this, file);
                        FlurryAgent.logEvent("ResultActivity--share_id_$magicId");
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            @Override
            public void onDelete() {
                // Delete only goes through the confirmation dialog; the file is removed only after
                // the user confirms.
                showDeleteConfirm();
            }
        });
        // The description also acts as a link; onClick handles the tap.
        descText.setOnClickListener(this);

        // Draws the check-mark view in a software layer instead of with hardware acceleration.
        drawHookView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // res_id falls back to the transparent drawable; a non-null icon_url takes precedence and
        // is loaded from the remote base path.
        iconResId = getIntent().getIntExtra("res_id",
                R.drawable.background_trans);
        iconUrl = getIntent().getStringExtra("icon_url");
        if (iconUrl != null) {
            GlideRequestBuilder.with(this).loadUrl("https://cdn.example/vf/" + iconUrl).into(backgroundImage);
        } else {
            GlideRequestBuilder.with(this).loadResource(iconResId).into(backgroundImage);
        }

        String resultDes = getIntent().getStringExtra("result_des");
        // Only a non-empty result_des replaces the description text from the layout.
        if (!TextUtils.isEmpty(resultDes)) {
            descText.setText(resultDes);
        }

        // Starts the chain: scale in, draw the check, scale out, slide the content in.
        startResultAnimation();
    }

    private void initContent() {
        // Order matters: bindViews creates audioPlayView before readIntentExtras passes it the
        // saved path.
        bindViews();
        loadBannerAd(getWindow().getDecorView());
        readIntentExtras();
    }

    private void setupBackButton() {
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Records the start time, hides the top panel and shows the badge, then fades the texts in
     * while the badge scales up over one second. When the scale ends, the check mark is shown and
     * drawn. The end listener is attached after start but still fires, because the set finishes on
     * a later frame.
     */
    private void startResultAnimation() {
        startTime = System.currentTimeMillis();
        topLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        fadeInTexts();
        buildScaleIn(successLayout);
        scaleAnimator.start();
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Skips the check mark if the screen is already closing.
                if (isFinishing()) {
                    return;
                }
                try {
                    drawHookView.setVisibility(View.VISIBLE);
                    // When drawing finishes, the exit sequence begins unless it has already
                    // started; errors while starting the draw are swallowed.
                    drawHookView.setDrawType(0);
                    drawHookView
                            .setAnimListener(new DrawHookView.AnimListener() {
                                @Override
                                public void onDrawFinished() {
                                    hookAnimDone = true;
                                    if (!scaleOutStarted) {
                                        finishSuccessAnimation();
                                    }
                                }
                            });
                    drawHookView.startDraw();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fades the title and description from transparent to opaque over 1.5 seconds and keeps them
     * opaque. The views become visible when the fade begins, and both share one animation object.
     */
    private void fadeInTexts() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                try {
                    titleText.setVisibility(View.VISIBLE);
                    descText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // Skips the fade if either text view is missing.
        if (titleText != null && descText != null) {
            titleText.startAnimation(alphaAnimation);
            descText.startAnimation(alphaAnimation);
        }
    }

    /**
     * Reads saved_path, FROM_SHORTCUT and magic_id from the current intent; onNewIntent calls it
     * again so the values follow the newest intent. The background and description are not re-read
     * here, and a null or empty path leaves the player unchanged.
     */
    private void readIntentExtras() {
        savedPath = getIntent().getStringExtra("saved_path");
        fromShortcut = getIntent().getBooleanExtra("FROM_SHORTCUT", false);
        magicId = getIntent().getIntExtra("magic_id", 0);
        if (!TextUtils.isEmpty(savedPath)) {
            audioPlayView.setSavedVoicePath(savedPath);
        }
    }

    /**
     * Fades the texts out and shrinks the badge over half a second. When the shrink ends, the
     * content slides in and the rating prompt may appear.
     */
    private void finishSuccessAnimation() {
        scaleOutStarted = true;
        fadeOutTexts();
        buildScaleOut(successLayout);
        scaleAnimator.start();
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                slideInContent();
                showRatingIfNeeded();
            }
        });
    }

    /**
     * Increments the stored save counter, then re-reads it. The prompt needs a count of exactly 2
     * or at least 4: counts 1 and 3 never prompt, while 2 and 4 onward prompt if the date and
     * rating checks also pass.
     */
    private void showRatingIfNeeded() {
        long saveVoicesCounts = PrefsHelper.getLong("user_save_voice_counts", 0);
        PrefsHelper.putLong("user_save_voice_counts", saveVoicesCounts + 1);
        saveVoicesCounts = PrefsHelper.getLong("user_save_voice_counts", 0);
        long lastShowRateDialogTime = PrefsHelper.getLong("caller_pref_key_last_show_rate_dialog_time_in_result", 0);
        long lastRateAppTime = PrefsHelper.getLong("caller_pref_key_last_rate_app_time", 0);
        if (saveVoicesCounts == 2 || saveVoicesCounts >= 4) {
            // A last-rate time of zero or less means no rating has been recorded. Either a rating
            // or a prompt already shown today suppresses the dialog.
            if (!TimeUtils.isToday(lastShowRateDialogTime) && lastRateAppTime <= 0) {
                RateDialog rateDialog = new RateDialog(this);
                rateDialog.setOnRateListener(new RateDialog.OnRateListener() {
                    @Override
                    public void onRateUnderFive() {
                        FlurryAgent.logEvent("RatingDialog----rating under 4");
                    }

                    @Override
                    public void onFeedbackCancelled() {
                        FlurryAgent.logEvent("RatingDialog----cancel to feedback");
                    }

                    @Override
                    public void onRateFive() {
                        FlurryAgent.logEvent("RatingDialog----rating 5");
                    }
                });
                // The show time is stored only after show returns without error, so a failed show
                // leaves the next qualifying save free to try again.
                if (!isFinishing()) {
                    try {
                        rateDialog.show();
                        PrefsHelper.putLong("caller_pref_key_last_show_rate_dialog_time_in_result", System.currentTimeMillis());
                        FlurryAgent.logEvent("RatingDialog----show");
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            }
        }
    }

    /**
     * Animates an integer from the screen height down to 0 over 500 ms after a 100 ms delay, using
     * each value as the content panel's vertical translation. On a 2000 px screen the panel starts
     * 2000 px below its place and settles at its layout position when the value reaches 0.
     */
    private void slideInContent() {
        int deviceHeight = ScreenUtil.getScreenHeight();
        ValueAnimator slideAnimator = ValueAnimator.ofInt(deviceHeight, 0);
        slideAnimator.setDuration(500);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                try {
                    // Frames that arrive while the screen is closing, or when there is no panel,
                    // are ignored; errors are logged rather than thrown.
                    if (isFinishing() || contentLayout == null) {
                        return;
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    int value = (Integer) animator.getAnimatedValue();
                    // A zero-duration view animation applies this frame's translation at once.
                    contentLayout.animate().translationY(value)
                            .setDuration(0).start();
                } catch (Exception e) {
                    Logger.logError("numberscan", "backgroundViewSlideAnimation exception: " + e.getMessage());
                }
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The top panel and the ad area appear when the slide begins, not when it ends.
                if (!isFinishing() && topLayout != null) {
                    topLayout.setVisibility(View.VISIBLE);
                }
                if (!isFinishing() && adLayout != null)
                    adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // From here on, back navigation is allowed.
                slideInDone = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideAnimator.setStartDelay(100);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnimator);
        animatorSet.start();
    }

    /**
     * Fades both texts to transparent over one second, then sets them GONE so they stop taking
     * space.
     */
    private void fadeOutTexts() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.f, 0.f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    titleText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
        titleText.startAnimation(alphaAnimation);
        descText.startAnimation(alphaAnimation);
    }

    /**
     * Runs the deletion on the task executor; DeleteTask captures savedPath when it is
     * constructed, on the calling thread.
     */
    private void deleteSavedFile() {
        TaskExecutor.execute(new DeleteTask(this));
    }

    private void showDeleteConfirm() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this,
                false);
        confirmDialog.show();
        confirmDialog.setMessage(R.string.txt_delete_now);
        confirmDialog.setButtons(R.string.txt_ok, R.string.txt_cancel);
        confirmDialog.setConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                deleteSavedFile();
            }
        });
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void event(SubscriptionEvent holder) {
        if (holder.getSubscribed()) {
            adLayout.setVisibility(View.GONE);
        } else {
            if (!adLoaded) {
                loadBannerAd(getWindow().getDecorView());
            } else {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_save_result;
    }

    @Override
    protected void initViews() {
        // Below API 19 the status bar is left alone. Otherwise the status bar becomes translucent
        // so the window draws beneath it, and a spacer of status-bar height is inserted as the top
        // bar's first child to keep its content below the bar. The top bar is looked up here
        // directly instead of relying on bindViews.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        View view = new View(this);
        int statusBarHeight = ScreenUtil.getStatusBarHeight();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        view.setBackground(getResources().getDrawable(R.color.color_thrid_transparent));
        topBarLayout = (LinearLayout) findViewById(R.id.layout_top_bar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        topBarLayout.addView(view, 0);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the content has finished sliding in, however much time has passed.
        if (slideInDone ||
                (System.currentTimeMillis() - startTime) > 2000) {
            if (!slideInDone) return;
            // Stops playback, then posts 7001, which onMainEventBus handles by finishing this
            // screen and any other registered instance of it.
            audioPlayView.releasePlayer();
            EventBus.getDefault().post(new IntValueHolder(7001));
            // Unless the screen was opened from a shortcut, the main screen is started with the
            // result interstitial position before this one closes.
            if (!fromShortcut) {
                Intent intent = new Intent(this, JVC3MainActivity.class);
                intent.putExtra("interstitial_ad_position", AdPosition.POSITION_INTERSTITIAL_AD_RESULT);
                startActivity(intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks while finishing or before the lifecycle has reached CREATED.
        if (isFinishing() ||
                !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }
        // Tapping the description opens the saved media screen and closes this one.
        if (v.getId() == R.id.tv_scan_result_des2) {
            ActivityLauncher.startSavedMediaActivity(this);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check keeps the screen from registering twice, which the event bus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // startResultAnimation, reached through initContent, then sets the real start time.
        startTime = 0L;
        initContent();
        setupBackButton();
        FlurryAgent.logEvent("ResultActivity----onCreate");
        // Posts value 2 on the bus as the screen is created; DeleteResult posts the same value
        // after a delete attempt.
        EventBus.getDefault().post(new IntValueHolder(2));
    }

    @Override
    public void onDestroy() {
        // Releases the player, unregisters from the bus and destroys the banner manager before the
        // base teardown.
        audioPlayView.releasePlayer();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (adManager != null) {
            adManager.destroy();
        }
        super.onDestroy();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMainEventBus(IntValueHolder holder) {
        // 7001 is the value onBackPressed posts; any other value is ignored here.
        if (holder.getValue() == 7001) {
            finish();
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so readIntentExtras sees its extras.
        setIntent(intent);
        readIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.logEvent("ResultActivity--show_main");
    }

    /**
     * Deletes the saved file off the main thread and hands the outcome to DeleteResult on the UI
     * thread. The File is fixed at construction, so a later change to savedPath does not affect a
     * task already created. If the file no longer exists, nothing is reported and no snackbar
     * appears.
     */
    static class DeleteTask implements Runnable {
        final JSaveResultActivity activity;
        File savedFile;

        DeleteTask(JSaveResultActivity activity) {
            this.activity = activity;
            savedFile = new File(this.activity.savedPath);
        }

        @Override
        public void run() {
            if (savedFile != null && savedFile.exists()) {
                final boolean deleted = savedFile.delete();
                activity.runOnUiThread(new DeleteResult(this, deleted));
            }
        }
    }

    /**
     * Runs on the UI thread with the delete outcome. Either branch shows a snackbar on the content
     * panel with a close action in the accent colour; both the close action and the first
     * makeSnackbar callback finish the screen.
     */
    static class DeleteResult implements Runnable {
        final boolean deleted;

        final DeleteTask outer;

        DeleteResult(DeleteTask outer, boolean deleted) {
            this.outer = outer;
            this.deleted = deleted;
        }

        @Override
        public void run() {
            // On success, the file's entries are removed from the file prefs under the keys the save
            // wrote: the name without ".wav" plus "_icon" or "_line".
            if (deleted) {
                SharedPreferences.Editor editor = ApplicationEx.getInstance().getFilePrefs().edit();
                String name = AudioFileUtils.removeExtension(outer.savedFile.getName());
                editor.remove(name + "_icon");
                editor.remove(name + "_line");
                editor.apply();
                // The success message goes with the deleted-file callbacks; the failure branch
                // passes its own pair.
                Snackbar snackbar = SnackbarHelper.INSTANCE.makeSnackbar(outer.activity.contentLayout, R.string.txt_success_delete, 1000, new DeletedFinishCallback(this), new DeletedShownCallback(this));
                snackbar = snackbar.setActionTextColor(outer.activity.getResources().getColor(R.color.color_FC6748));
                DeletedCloseListener closeListener = new DeletedCloseListener(this);
                snackbar = snackbar.setAction(R.string.close, closeListener);
                snackbar.show();
            } else {
                Snackbar snackbar1 = SnackbarHelper.INSTANCE.makeSnackbar(outer.activity.contentLayout, R.string.txt_fail_delete, 1000, new FailedFinishCallback(this), new FailedShownCallback(this));
                snackbar1 = snackbar1.setActionTextColor(outer.activity.getResources().getColor(R.color.color_FC6748));
                FailedCloseListener closeListener = new FailedCloseListener(this);
                snackbar1 = snackbar1.setAction(R.string.close, closeListener);
                snackbar1.show();
            }
            // Posted whether or not the delete succeeded.
            EventBus.getDefault().post(new IntValueHolder(2));
        }
    }

    /**
     * Close action on the success snackbar; it reaches the activity through the two outer
     * references and finishes it.
     */
    static class DeletedCloseListener implements View.OnClickListener {

        final DeleteResult outer;

        DeletedCloseListener(DeleteResult outer) {
            this.outer = outer;
        }

        @Override
        public void onClick(View view) {
            outer.outer.activity.finish();
        }
    }

    /**
     * This is the first callback given to makeSnackbar after a successful delete; it finishes the
     * result screen.
     */
    static class DeletedFinishCallback implements Function0 {

        final DeleteResult outer;

        DeletedFinishCallback(DeleteResult outer) {
            this.outer = outer;
        }

        /**
         * invoke delegates to invokeUnit, which holds the action.
         */
        @Override
        public Object invoke() {
            return invokeUnit();
        }

        public Unit invokeUnit() {
            outer.outer.activity.finish();
            return null;
        }
    }

    /**
     * Second callback for the success snackbar; it takes no action.
     */
    static class DeletedShownCallback implements Function0 {

        final DeleteResult outer;

        DeletedShownCallback(DeleteResult outer) {
            this.outer = outer;
        }

        @Override
        public Object invoke() {
            return invokeUnit();
        }

        public Unit invokeUnit() {
            return null;
        }
    }

    /**
     * Close action on the failure snackbar; it also finishes the screen, so the user leaves the
     * result screen either way.
     */
    static class FailedCloseListener implements View.OnClickListener {

        final DeleteResult outer;

        FailedCloseListener(DeleteResult outer) {
            this.outer = outer;
        }

        @Override
        public void onClick(View view) {
            outer.outer.activity.finish();
        }
    }

    /**
     * This is the first callback given to makeSnackbar after a failed delete; it finishes the screen,
     * as the success path does.
     */
    static class FailedFinishCallback implements Function0 {

        final DeleteResult outer;

        FailedFinishCallback(DeleteResult outer) {
            this.outer = outer;
        }

        @Override
        public Object invoke() {
            return invokeUnit();
        }

        public Unit invokeUnit() {
            outer.outer.activity.finish();
            return null;
        }
    }

    /**
     * Second callback for the failure snackbar; like its success counterpart, it takes no action.
     */
    static class FailedShownCallback implements Function0 {

        final DeleteResult outer;

        FailedShownCallback(DeleteResult outer) {
            this.outer = outer;
        }

        @Override
        public Object invoke() {
            return invokeUnit();
        }

        public Unit invokeUnit() {
            return null;
        }
    }
}
