/*
 * Runs the home screen, which hosts the HomeFragment, a left drawer menu driven by SideslipMenu, a
 * one-time gesture guide and ad slots. onCreate binds views, shows any interstitial named in the
 * launching intent, wires listeners, creates the menu presenter and then adds or restores the
 * fragment, so later callbacks can rely on those fields. Permission results, new intents and menu
 * clicks are forwarded to the fragment or the presenter by request code or event. Back presses are
 * handled in layers: first the guide, then the open drawer, then an exit dialog when an ad exists
 * for it and no subscription is valid, and otherwise a second press within two seconds.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.ad.interstitalAd.listener.AdEventListener;
import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.AdDisplay;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdManager;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdPosition;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.AdPosition;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.InterstitialAdManager;
import com.vf.voice.changer.funny.sound.effect.music.badge.BadgeManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.analytics.AnalyticsManager;
import com.vf.voice.changer.funny.sound.effect.music.billing.BillingManager;
import com.vf.voice.changer.funny.sound.effect.music.dialog.BaseDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.ExitAppDialog;
import com.vf.voice.changer.funny.sound.effect.music.fragment.HomeFragment;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;
import com.vf.voice.changer.funny.sound.effect.music.helper.SideslipMenu;
import com.vf.voice.changer.funny.sound.effect.music.util.AppUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionChecker;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;

public class JVC3MainActivity extends BasePermissionActivity implements View.OnClickListener, SideslipMenu.MenuListener {
    private LinearLayout adRootLayout;
    private FrameLayout container;
    /**上面广告接缝*/
    private View topAdSeparator;
    /**下面广告的布局*/
    private LinearLayout nativeAdContainer;
    /**google admob 广告布局*/
    private FrameLayout admobLayout;
    /**mopub 广告的布局*/
    private LinearLayout mopubNativeView;
    /**底部广告接缝*/
    private View bottomAdSeparator;
    /**最先启动时候的引导*/
    private View guideView;
    /**
     * Views of the first-run guide: guideFirst is step one, while guideText2, guideImage2 and
     * guideButton2 form step two, which guideButton1 reveals.
     */
    private View guideFirst;
    private View guideText2;
    private View guideImage2;
    private View guideButton1;
    private View guideButton2;
    private RelativeLayout sideSlipMenu;
    /**
     * Menu presenter, created in initPresenter. The drawer slide listener and permission code 206
     * use it, and each checks it for null.
     */
    private SideslipMenu presenter;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always far more than 2000 ms later and only shows the toast.
     */
    private long lastBackPressTime = 0;
    private RelativeLayout rootLayout;
    /**状态栏高度*/
    private View statusBarHeightView;

    /**
     * Set by addMainFragment during onCreate; getSelectedPosition and openVoiceMessage use it
     * without a null check.
     */
    private HomeFragment mainFragment = null;

    private boolean checked = false;

    /**
     * Built the first time onBackPressed needs it and reused on later presses.
     */
    private ExitAppDialog exitDialog = null;

    private static boolean initialized = true;

    private boolean interstitialShown;
    private ViewStub sideSlipStub;
    /** 侧滑栏布局 */
    private LinearLayout leftDrawer;
    /** 侧滑布局*/
    private DrawerLayout drawerLayout;

    /**应用内顶部操作模块的布局*/
    private LinearLayout topActionBar;

    
    public void openSideSlip(View v) {
    	// The soft keyboard is hidden with v's window token only when v is given, and the drawer
    	// is then opened only if it is not already open.
    	InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	if(v != null) 
    		imm.hideSoftInputFromWindow(v.getWindowToken(),0);

        FlurryAgent.logEvent("JVC3MainActivity--Main--OpenSlidingMenu");
        if(drawerLayout.isDrawerOpen(leftDrawer)){

        }else{
            drawerLayout.openDrawer(leftDrawer);
        }
    }


    /**
     * 插屏广告
     *
     * @param position
     */
    private void showInterstitialAd(AdPosition position) {
        // A null position, as when the intent has no interstitial_ad_position extra, shows
        // nothing.
        if (position == null) {
            return;
        }
        Logger.log("JMainActivity", "InterstitialAdPosition:" + (position == null ? null : position.getName()));
        InterstitialAdManager.showAd(position, new AdEventListener() {
            @Override
            public void onAdLoaded(int i, boolean b) {
            }

            @Override
            public void onAdError(int i, boolean b, String s) {
            }

            @Override
            public void onAdClosed(int adSourceType, boolean b) {
                interstitialShown = true;
                if (position == AdPosition.POSITION_INTERSTITIAL_AD_SPLASH) {
                    // Closing the splash interstitial records the current time under
                    // android_last_show_splash_time; other positions only set interstitialShown.
                    PrefsHelper.putLong("android_last_show_splash_time", System.currentTimeMillis());
                }
            }
        });
    }

    private void bindViews() {
        // bindListeners, onBackPressed and the drawer methods use the fields set here without null
        // checks, so this must run first, as onCreate does.
        setFloatView(findViewById(R.id.layout_hasnavigationbar));
        guideView = findViewById(R.id.view_guide);
        guideFirst = findViewById(R.id.guide1);
        guideImage2 = findViewById(R.id.img_guide2);
        guideText2 = findViewById(R.id.tv_guide2);
        guideButton1 = findViewById(R.id.btn_guide1);
        guideButton2 = findViewById(R.id.btn_guide2);
        container = (FrameLayout) findViewById(R.id.layout_container);
        topAdSeparator = findViewById(R.id.ad_separator_top);
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        admobLayout = (FrameLayout) findViewById(R.id.layout_admob);
        mopubNativeView = (LinearLayout) findViewById(R.id.layout_mopub_native_view);
        bottomAdSeparator = findViewById(R.id.ad_separator_bottom);
        adRootLayout = (LinearLayout) findViewById(R.id.layout_ad_root);
        sideSlipMenu = (RelativeLayout) findViewById(R.id.side_slip_menu);
        topActionBar = (LinearLayout) findViewById(R.id.ll_top_action);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        statusBarHeightView = findViewById(R.id.status_bas_height);
        sideSlipStub = (ViewStub)findViewById(R.id.vstub_mian_sideslip);
        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
    }

    /**
     * The fragment is kept in mainFragment so that permission results, intents and refreshes can
     * reach it. A fragment restored with the saved state is kept instead of adding a second one.
     */
    private void addMainFragment() {
        mainFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.layout_container);
        if (mainFragment == null) {
            mainFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.layout_container, mainFragment).commit();
        }
    }

    /**
     * The activity registers itself, so onMenuItemClicked can close the drawer after a menu
     * choice.
     */
    private void initPresenter() {
        presenter = new SideslipMenu(this);
        presenter.setListener(this);
    }

    private void bindListeners() {
        sideSlipMenu.setOnClickListener(this);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
                // presenter is assigned in initPresenter, which onCreate calls after
                // bindListeners, so this check covers a null field. Once it is set, every slide
                // event calls inflate.
                if(presenter!=null){
                    presenter.inflate();
                }
            }

            @Override
            public void onDrawerOpened(View view) {
            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });

        // Each of these views sends clicks to onClick, which acts only on side_slip_menu, so
        // clicks on the others do nothing there.
        container.setOnClickListener(this);
        topAdSeparator.setOnClickListener(this);
        nativeAdContainer.setOnClickListener(this);
        admobLayout.setOnClickListener(this);
        mopubNativeView.setOnClickListener(this);
        bottomAdSeparator.setOnClickListener(this);
        adRootLayout.setOnClickListener(this);
        sideSlipMenu.setOnClickListener(this);
        topActionBar.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        statusBarHeightView.setOnClickListener(this);
        sideSlipStub.setOnClickListener(this);
        leftDrawer.setOnClickListener(this);
        drawerLayout.setOnClickListener(this);
    }


    @Override
    public void onPermissionGranted(int permissionCode) {
        super.onPermissionGranted(permissionCode);
        // Request codes: 206 lets the presenter pick an audio file, 212 starts voice recording in
        // the fragment, and 1712 tells the fragment its permission check passed. Any other code
        // gets only the base handling.
        if (permissionCode == 206) {
            if (presenter != null)
                presenter.pickAudioFile();
        } else if (permissionCode == 212) {
            if (mainFragment != null)
                mainFragment.startVoiceRecording();
        } else if (permissionCode == 1712) {
            if (mainFragment != null) {
                mainFragment.onPermissionChecked();
            }
        }
    }

    @Override
    public void onPermissionDenied(int permissionCode) {
        super.onPermissionDenied(permissionCode);
        // A denial for 206 is ignored. For 212, RECORD_AUDIO is checked again, and recording
        // starts if the permission is held anyway. For 1712, the fragment proceeds if
        // PermissionChecker reports the permissions granted; otherwise a short toast says
        // permission was denied.
        if (permissionCode != 206) {
            if (permissionCode == 212) {
                if (PermissionUtil.isPermissionGranted(this, Manifest.permission.RECORD_AUDIO)) {
                    if (mainFragment != null)
                        mainFragment.startVoiceRecording();
                }
            } else if (permissionCode == 1712) {
                if (PermissionChecker.isGranted(this)) {
                    mainFragment.onPermissionChecked();
                } else {
                    Toast.makeText(this, getString(R.string.txt_permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main_vc3;
    }

    @Override
    protected void initViews() {
        // On KitKat and later, the status bar is made translucent and a view as tall as the status
        // bar is inserted at index 0 of the top action bar, so the bar's own content starts below
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = new View(this);
            ViewGroup.LayoutParams layoutParams
                    = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight());
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(getResources().getColor(R.color.color_thrid_transparent));
            topActionBar = (LinearLayout) findViewById(R.id.ll_top_action);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            topActionBar.addView(view,0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemBarUtils.setStatusBarTranslucent(this, true);
        }
        BillingManager.queryPurchases();

    }

    public int getSelectedPosition() {
        // Needs mainFragment, which onCreate sets; a call before that throws NullPointerException.
        return mainFragment.getSelectedPosition();
    }

    @Override
    public void onBackPressed() {

        // While the first-run guide shows, back only hides it and unlocks the drawer, the same as
        // the guide's second button.
        if(guideView.getVisibility() == View.VISIBLE){
            guideView.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            return;
        }

        // The time is taken before the drawer check but is stored only when the exit toast is
        // shown.
        long pressTime = System.currentTimeMillis();
        if (closeSideSlipMenu()) {
            return;
        }
        // The exit dialog takes the place of the double-press rule only when the exit-dialog
        // position has an ad id and no subscription is valid; confirming the dialog calls exitApp.
        if (BannerAdManager.hasAnyAdIds(BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG) && !BillingManager.isSubscriptionValid()) {
            if (exitDialog == null) {
                exitDialog = new ExitAppDialog(this);
                exitDialog.setConfirmListener(new BaseDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        exitApp();

                    }
                });
            }
            exitDialog.show();
        } else {
            // Example: a press at 10000 ms stores 10000 and shows the toast. A press at 11500 ms
            // then gives 1500, below 2000, and exits, while a press at 12500 ms would give 2500,
            // store 12500 and show the toast again.
            long deltTime = pressTime - lastBackPressTime;
            if (deltTime < 2000) {
                if (!this.isFinishing()) {
                    exitApp();
                }
            } else {
                lastBackPressTime = pressTime;
                if (!this.isFinishing())
                    Toast.makeText(this, getResources().getString(R.string.txt_press_back_again_to_back), Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void exitApp() {
        // Logs the exit and finishes only this activity.
        FlurryAgent.logEvent("ExitApplication");
        finish();
    }

    public boolean closeSideSlipMenu() {
        // Returns true only when the drawer was open and has been told to close, which lets
        // onBackPressed consume that press.
        boolean wasOpen = drawerLayout.isDrawerOpen(leftDrawer);
        if (wasOpen) {
            drawerLayout.closeDrawer(leftDrawer);
        }
        return wasOpen;
    }

    @Override
    public void onClick(View v) {
        if (!isFinishing()) {
            if (v != null) {
                switch (v.getId()) {
                    case R.id.side_slip_menu:
                        openSideSlip(v);
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        // ActivityNavigator.startMainWithAd sets this extra; without it, showInterstitialAd
        // returns at once.
        AdPosition interstitialAdPosition=(AdPosition)getIntent().getSerializableExtra("interstitial_ad_position");
        showInterstitialAd(interstitialAdPosition);
        PrefsHelper.putLong("caller_pref_key_last_enter_app_time", System.currentTimeMillis());
        // Order matters: bindListeners needs the views from bindViews, and addMainFragment must
        // run before anything forwards to mainFragment.
        bindListeners();
        initPresenter();
        addMainFragment();
        // When main_notif_enable_by_user is true in the getColorphonePrefs store, the setting
        // prefs get main_notif_set_by_user = 1; a false or missing flag writes nothing.
        if (ApplicationEx.getInstance().getColorphonePrefs().getBoolean("main_notif_enable_by_user", false)) {
            ApplicationEx.getInstance().getSettingPrefs().edit().putInt("main_notif_set_by_user", 1).apply();
        }

        /**
         * 是第一次进入本app的时候需要弹出一个window,提示用户手势滑动弹出菜单
         */
        if(PrefsHelper.getBoolean("pref_key_is_frist_enter_app", true) && !AppUtils.shouldSkipGuide()){

            // The flag is cleared before the guide appears, so the guide shows on one launch only,
            // even if the app closes mid-guide. When AppUtils.shouldSkipGuide is true, the guide
            // is skipped and the flag stays set.
            PrefsHelper.putBoolean("pref_key_is_frist_enter_app",false);
            // The drawer is locked closed so a swipe cannot open it under the guide; the back
            // press and guideButton2 both unlock it.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            guideView.setVisibility(View.VISIBLE);
            // An empty listener makes the guide clickable, so taps on it are consumed and do not
            // reach the views underneath.
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            guideButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves to step two: the first panel is hidden and the second text and button
                    // are shown, while the second image stays invisible but keeps its space.
                    guideFirst.setVisibility(View.GONE);
                    guideImage2.setVisibility(View.INVISIBLE);
                    guideText2.setVisibility(View.VISIBLE);
                    guideButton2.setVisibility(View.VISIBLE);
                }
            });
            guideButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            });
        }
        // Posts this String on the default EventBus, so subscribers that take String events
        // receive it.
        org.greenrobot.eventbus.EventBus.getDefault().post("com.vf.voice.changer.funny.sound.effect.music.ACTION_SHOW_MAIN");
        AnalyticsManager.countLauncherOnInit();
        FlurryAgent.logEvent("JVC3MainActivity--Main--onCreate");
        FlurryAgent.logEvent("channel---"+ AnalyticsManager.getChannel());
        // Prepares the exit-dialog ad position that onBackPressed checks, if AdDisplay decides
        // that is needed.
        AdDisplay.preloadIfNeeded(BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG);
    }

    @Override
    public void onDestroy() {
        // Starts clearing the temporary audio directory in the background before the base
        // teardown.
        AudioFileUtils.clearTempDirAsync();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused, the new intent goes to the fragment. The ad position is
        // read from this intent rather than getIntent, which still returns the launching one.
        if (mainFragment != null) {
            mainFragment.handleIntent(intent);
        }
        AdPosition adPosition = (AdPosition) intent.getSerializableExtra("interstitial_ad_position");
        showInterstitialAd(adPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is cleared every time the screen comes to the front.
        BadgeManager.getInstance().clearBadge();
    }

    @Override
    public void onMenuItemClicked() {

        // SideslipMenu calls this after a menu choice, and it closes the drawer if it is open.
        FlurryAgent.logEvent("JVC3MainActivity--Main--CloseSlidingMenu");
        closeSideSlipMenu();
    }

    /**
     * Same precondition as getSelectedPosition: mainFragment must already be assigned.
     */
    public void openVoiceMessage() {
        mainFragment.onVoiceMessageClick();
    }
}
