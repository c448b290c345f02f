/*
 * Screen that shows voice effects in two three-column grids and sends a chosen effect to
 * recording, or a locked one to billing. Setup runs in onCreate and again in onNewIntent.
 * loadVoiceLists fills the two list fields, then bindViews shows any interstitial named in the
 * intent and wraps those lists in adapters. On first run both steps wait until the gender dialog
 * closes. A subscription event, handled on the main thread, refills the same lists and refreshes
 * the adapters. The savedPath read from the intent goes along with each chosen effect.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.adapter.MagicVoiceAdapter;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.AdPosition;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.InterstitialAdManager;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.badge.BadgeManager;
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo;
import com.vf.voice.changer.funny.sound.effect.music.billing.event.SubscriptionEvent;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GenderChoiceDialog;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;
import com.vf.voice.changer.funny.sound.effect.music.view.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JStarsSelectActivity extends BasePermissionActivity implements MagicVoiceAdapter.OnItemClickListener {

    private ActionBar actionBar;
    private LinearLayout topActionLayout;
    private RecyclerView magicVoiceRecycler;

    private RecyclerView fieldRecycler;

    private MagicVoiceAdapter magicAdapter;
    private MagicVoiceAdapter fieldAdapter;

    private boolean isAdShown;

    /**
     * Set by loadVoiceLists on the first load after the effects change from locked to unlocked. It
     * stays true for the life of this instance and turns on the adapters' "new" marks.
     */
    private boolean wasLocked;
    /**
     * Recording path from the saved_path extra, passed to startRecordChange with each chosen
     * effect. It is null when the extra is absent.
     */
    private String savedPath = "";
    private RelativeLayout topRelativeLayout;
    private View separatorTop;
    private LinearLayout nativeAdContainer;
    private FrameLayout admobLayout;
    private LinearLayout mopubNativeLayout;
    private View separatorBottom;
    private LinearLayout adRootLayout;
    private CardView adCardView;

    private LinearLayout bottomLayout;
    /**
     * Captured in bindViews. When true, Back also starts the main screen.
     */
    private boolean fromNotification = false;

    /**
     * Shows the ad for the position extra. A missing position extra gives null and nothing is
     * loaded.
     */
    private void showInterstitialAd(final AdPosition position) {
        if (position == null) return;
        Logger.d("JStarsSelectActivity", "InterstitialAdPosition:" + (position == null ? null : position.getName()));

        InterstitialAdManager.showAd(position, new com.android.ad.interstitalAd.listener.AdEventListener() {
            @Override
            public void onAdLoaded(int i, boolean b) {

            }

            @Override
            public void onAdError(int i, boolean b, String s) {

            }

            @Override
            public void onAdClosed(int adState, boolean b) {
                isAdShown = true;
                // Restamps the splash time that JSplashActivity.shouldSkipSplash reads. A
                // notification launch soon after this ad closes then skips the splash.
                if (position == AdPosition.POSITION_INTERSTITIAL_AD_SPLASH) {
                    PrefsHelper.putLong("android_last_show_splash_time", System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * Owned by this activity and shared with both adapters. loadVoiceLists clears and refills them
     * in place rather than replacing them, so the adapters keep seeing current data.
     */
    private ArrayList<FmodInfo> magicVoices = new ArrayList<>();
    private ArrayList<FmodInfo> fieldVoices = new ArrayList<>();

    /**
     * Must run after loadVoiceLists: it reads wasLocked for the "new" marks and wraps the
     * already filled lists. The adapters hold these same list objects, so later refills followed
     * by refreshData update the grids. Calling this again builds fresh adapters.
     */
    private void bindViews() {
        Intent intent = getIntent();
        // The position extra chooses which interstitial to show. bindViews also runs from
        // onNewIntent, so each new intent can show another ad.
        AdPosition position = (AdPosition) intent.getSerializableExtra("interstitial_ad_position");
        showInterstitialAd(position);
        PrefsHelper.putLong("caller_pref_key_last_enter_app_time", System.currentTimeMillis());
        actionBar = findViewById(R.id.action_bar);
        topActionLayout = findViewById(R.id.ll_top_action);
        magicVoiceRecycler = findViewById(R.id.rv_magic_voice);
        fieldRecycler = findViewById(R.id.rv_feild);
        topRelativeLayout = (RelativeLayout) findViewById(R.id.rltop);
        separatorTop = findViewById(R.id.ad_separator_top);
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        admobLayout = (FrameLayout) findViewById(R.id.layout_admob);
        mopubNativeLayout = (LinearLayout) findViewById(R.id.layout_mopub_native_view);
        separatorBottom = findViewById(R.id.ad_separator_bottom);
        adRootLayout = (LinearLayout) findViewById(R.id.layout_ad_root);
        adCardView = (CardView) findViewById(R.id.layout_ad_view);
        setFloatView(findViewById(R.id.layout_hasnavigationbar));
        bottomLayout = findViewById(R.id.llbottom);
        fromNotification = isFromNotification();
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });


        magicAdapter = new MagicVoiceAdapter(JStarsSelectActivity.this, magicVoices);
        GridLayoutManager manager = new GridLayoutManager(JStarsSelectActivity.this, 3, GridLayoutManager.VERTICAL, false);
        magicVoiceRecycler.setLayoutManager(manager);

        magicAdapter.setOnItemClickListener(this);
        magicAdapter.setShowNew(wasLocked);
        magicVoiceRecycler.setAdapter(magicAdapter);

        fieldAdapter = new MagicVoiceAdapter(JStarsSelectActivity.this, fieldVoices);

        GridLayoutManager fieldManager = new GridLayoutManager(JStarsSelectActivity.this, 3, GridLayoutManager.VERTICAL, false);
        fieldRecycler.setLayoutManager(fieldManager);

        fieldAdapter.setOnItemClickListener(this);
        fieldAdapter.setStarMode(true);
        fieldAdapter.setShowNew(wasLocked);
        fieldRecycler.setAdapter(fieldAdapter);

    }

    /**
     * Clears and refills both lists from AudioConst. The magic list gets the presets, plus the
     * saved FmodInfo list when getHasSavedDataList is true, and the field list gets
     * refreshLocalEffects. voice_fun_last_locked holds the last lock state seen. Example: a load
     * while locked writes true, and the next load after unlocking sets wasLocked and writes false.
     * A later instance therefore starts with wasLocked false.
     */
    private void loadVoiceLists() {
        Intent intent = getIntent();
        savedPath = intent.getStringExtra("saved_path");
        magicVoices.clear();
        fieldVoices.clear();
        if (AudioConst.INSTANCE.getHasSavedDataList()) {
            magicVoices.addAll(AudioConst.INSTANCE.getPresetEffects());
            magicVoices.addAll(AudioConst.INSTANCE.getFmodInfoList());
        } else {
            List<FmodInfo> data = AudioConst.INSTANCE.getPresetEffects();
            magicVoices.addAll(data);
        }
        fieldVoices.addAll(AudioConst.INSTANCE.refreshLocalEffects());
        if (AudioConst.INSTANCE.isPremiumLocked()) {
            PrefsHelper.putBoolean("voice_fun_last_locked", true);
        } else {
            // show the "new" marks once after the effects got unlocked
            if (PrefsHelper.getBoolean("voice_fun_last_locked", false)) {
                wasLocked = true;
            }
            PrefsHelper.putBoolean("voice_fun_last_locked", false);

        }
    }

    @Override
    public void onItemClick(FmodInfo fmodInfo, int position) {
        if (fmodInfo.isLocked()) {
            ActivityLauncher.startBillingActivity(this, "JStarSelectActivty");
            return;
        }
        FlurryAgent.logEvent("JStarSelectActivty"+"--"+"choose effect id:"+fmodInfo.getId());
        ActivityNavigator.INSTANCE.startRecordChange(JStarsSelectActivity.this,fmodInfo,savedPath);

    }


    @Override
    public void onBackPressed() {
        // For a notification launch the main screen, with its ad, is started before super handles
        // Back.
        if (fromNotification) {
            ActivityNavigator.INSTANCE.startMainWithAd(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A gender value below 0, the -1 default, means none has been chosen yet. The lists and
        // views are built only after the dialog closes, so magicAdapter stays null until then.
        if (ApplicationEx.getInstance().getGenderPrefs().getInt("com.voicechanger.gender", -1) < 0) {
            final GenderChoiceDialog genderChoiceDialog = new GenderChoiceDialog(JStarsSelectActivity.this);
            genderChoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadVoiceLists();
                    bindViews();
                }
            });
            genderChoiceDialog.show();
        } else {
            loadVoiceLists();
            bindViews();
        }
        FlurryAgent.logEvent("JStarsSelectActivity"+"--"+"onCreate");
        // Registers for SubscriptionEvent until onDestroy. The isRegistered check keeps a second
        // register call from happening.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(SubscriptionEvent event) {
        Logger.d("BillingManager", "JStarsSelectActivity EventSubscribeRefreshAd");
        // Only a subscribed event acts. The lists are reloaded, both grids redraw, and the badge
        // is cleared.
        if (event.getSubscribed()) {
            loadVoiceLists();
            // The adapters exist only once the first-run gender dialog is closed.
            if (magicAdapter != null) {
                magicAdapter.refreshData();
                fieldAdapter.refreshData();
            }

            BadgeManager.getInstance().clearBadge();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_stars_select;
    }

    @Override
    protected void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Adds a view the height of the status bar at index 0 of ll_top_action as a spacer. It
            // pairs with the translucent status bar set below.
            View view = new View(this);
            int height = ScreenUtil.getStatusBarHeight();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            view.setBackgroundColor(getResources().getColor(R.color.color_thrid_transparent));
            LinearLayout layout = findViewById(R.id.ll_top_action);
                layout.addView(view, 0);


        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemBarUtils.setStatusBarTranslucent(this, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the later getIntent calls in loadVoiceLists and bindViews read the new
        // saved_path and ad position instead of the first intent's.
        setIntent(intent);
        // Same flow as onCreate, except that bindViews now builds fresh adapters over the same
        // list objects.
        if (ApplicationEx.getInstance().getGenderPrefs().getInt("com.voicechanger.gender", -1) < 0) {
            final GenderChoiceDialog genderChoiceDialog = new GenderChoiceDialog(JStarsSelectActivity.this);
            genderChoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadVoiceLists();
                    bindViews();
                }
            });
            genderChoiceDialog.show();
        } else {
            loadVoiceLists();
            bindViews();
        }
        FlurryAgent.logEvent("JStarsSelectActivity"+"--"+"onNewIntent");

    }



}
