/*
 * A settings screen with three switches (main notification, ringtone, swipe) and links to other
 * screens. bindViews reads the current states from SwipeBadgeManager, RingtoneUtil and the
 * settings preferences (falling back to the server config), and sets the switches. Only afterwards
 * does bindListeners attach listeners. Taps on the labels go to onClick, which flips a switch,
 * shows a confirm dialog whose confirmation unchecks the switch, or starts another flow. Every
 * side effect of a switch change (preferences, EventBus posts, service restart, analytics) happens
 * in onCheckedChanged. A permission result with code 1712 checks the swipe switch or shows a
 * denial toast.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.badge.SwipeBadgeManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.dialog.ConfirmDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GenderChoiceDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.RateDialog;
import com.vf.voice.changer.funny.sound.effect.music.util.RingtoneUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.ToastUtil;
import com.vf.voice.changer.funny.sound.effect.music.view.ActionBar;
import com.vf.voice.changer.funny.sound.effect.music.view.SwitchButton;

import org.greenrobot.eventbus.EventBus;

public class JSettingActivity extends BasePermissionActivity
        implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
    private ActionBar actionBar;
    private SwitchButton switchSwipe;
    private TextView tvSwipe;
    /**
     * Mirrors the swipe switch. It is set in bindViews and onCheckedChanged, and onClick reads it
     * to choose between the confirm dialog and the permission request.
     */
    private boolean swipeEnabled = false;
    private LinearLayout layoutTop;
    private LinearLayout layoutSwipe;
    private LinearLayout layoutRingtone;
    private SwitchButton switchRingtone;
    private TextView tvRingtone;
    /**
     * Mirrors the ringtone switch. onClick uses it to choose between confirming the shutoff and
     * opening the sound list.
     */
    private boolean ringtoneEnabled = false;
    private LinearLayout layoutSaveVoice;
    private LinearLayout layoutOpenFile;
    private LinearLayout layoutRate;
    private LinearLayout layoutAbout;
    private SwitchButton switchMainNotif;
    private TextView tvMainNotif;
    /**
     * Mirrors the main-notification switch. Tapping its label checks the opposite of this value.
     */
    private boolean mainNotifEnabled = false;
    private LinearLayout layoutMainNotif;
    private LinearLayout layoutNavBar;
    private LinearLayout rootView;
    private LinearLayout layoutGender;
    /**
     * Settings preferences from ApplicationEx. onCreate assigns them before bindViews reads them.
     */
    private SharedPreferences prefs;

    /**
     * `enable` is the current swipe state. When it is on, confirming the dialog unchecks the
     * switch, and onCheckedChanged then disables swipe. When it is off, the switch is not changed
     * here; the overlay permission is requested instead.
     */
    private void handleSwipeSwitch(int id, boolean enable,
                                   final SwitchButton switchButton, int messageId) {
        if (enable) {
            //关闭滑动图标
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.show();
            dialog.setMessage(messageId);
            dialog.setButtons(R.string.txt_ok, R.string.txt_cancel);
            dialog.setConfirmListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    switchButton.setChecked(false);
                }
            });
        } else {
            // Only the swipe label's id continues to the overlay-permission request. Any other id
            // with `enable` false does nothing.
            if (id != R.id.tv_switch_swipe) {
                return;
            }
            //请求权限
            handlePermissionByName("permission_overlay");
        }
    }

    /**
     * Listeners are attached only after bindViews has set the initial checked states.
     * Those setChecked calls therefore never reach onCheckedChanged, so opening the screen cannot
     * write preferences, post events or finish the activity.
     */
    private void bindListeners() {
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        switchSwipe.setOnCheckedChangeListener(this);
        switchRingtone.setOnCheckedChangeListener(this);
        switchMainNotif.setOnCheckedChangeListener(this);

        tvSwipe.setOnClickListener(this);
        tvRingtone.setOnClickListener(this);
        tvMainNotif.setOnClickListener(this);
        layoutGender.setOnClickListener(this);
        layoutSaveVoice.setOnClickListener(this);
        layoutOpenFile.setOnClickListener(this);
        layoutRate.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
    }

    private void bindViews() {
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        layoutTop = (LinearLayout) findViewById(R.id.ll_top);
        switchMainNotif = (SwitchButton) findViewById(R.id.sb_main_notif);
        tvMainNotif = (TextView) findViewById(R.id.tv_switch_mian_notif);
        layoutMainNotif = (LinearLayout) findViewById(R.id.layout_mian_notif);
        switchRingtone = (SwitchButton) findViewById(R.id.sb_ringtone);
        tvRingtone = (TextView) findViewById(R.id.tv_switch_ringtone);
        layoutRingtone = (LinearLayout) findViewById(R.id.layout_ringtone);
        switchSwipe = (SwitchButton) findViewById(R.id.sb_swipe);
        tvSwipe = (TextView) findViewById(R.id.tv_switch_swipe);
        layoutSwipe = (LinearLayout) findViewById(R.id.layout_swipe);
        layoutNavBar = (LinearLayout) findViewById(R.id.layout_hasnavigationbar2);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        layoutGender = (LinearLayout) findViewById(R.id.layout_gender);
        layoutSaveVoice = (LinearLayout) findViewById(R.id.layout_save_voice);
        layoutOpenFile = (LinearLayout) findViewById(R.id.layout_open_file);
        layoutRate = (LinearLayout) findViewById(R.id.layout_rate);
        layoutAbout = (LinearLayout) findViewById(R.id.layout_about);
        // Initial states come from their owning helpers rather than from preferences.
        swipeEnabled = SwipeBadgeManager.getInstance().isSwipeEnabled();
        ringtoneEnabled = RingtoneUtil.hasRingSound();
        // -1: the user never changed it, so the server default applies
        int setByUser = prefs.getInt("main_notif_set_by_user", -1);
        if (setByUser < 0) {
            mainNotifEnabled = ServerConfigManager.isShowToolbar();
        } else {
            // Any stored value other than 1 means off. For example, a stored 0 gives false, a
            // stored 1 gives true, and a missing key gives -1, which selects the server default.
            mainNotifEnabled = setByUser == 1;
        }

        switchMainNotif.setChecked(mainNotifEnabled);
        switchSwipe.setChecked(swipeEnabled);
        switchRingtone.setChecked(ringtoneEnabled);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // placeholder view that fills the area under the translucent status bar
            View view = new View(this);
            int statusBarHeight = ScreenUtil.getStatusBarHeight();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (null == lp) {
                lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = statusBarHeight;
            }
            view.setLayoutParams(lp);
            view.setBackgroundColor(getResources().getColor(R.color.color_thrid_transparent));
            layoutTop = (LinearLayout) findViewById(R.id.ll_top);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The status-bar-height placeholder goes at index 0 of `ll_top`, so the screen's
            // content starts below the translucent bar.
            layoutTop.addView(view, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemBarUtils.setStatusBarTranslucent(this, true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_switch_swipe:
                // Passes the current swipe state, so the helper can decide between the confirm
                // dialog and the permission request.
                handleSwipeSwitch(view.getId(), swipeEnabled, switchSwipe,
                        R.string.setting_swipe_close);
                break;
            case R.id.tv_switch_ringtone:
                // When the ringtone is on, confirming unchecks the switch, and onCheckedChanged
                // resets the sounds. When it is off, the sound list opens and this screen finishes
                // without changing the switch.
                if (ringtoneEnabled) {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.show();
                    dialog.setMessage(R.string.close_your_ringtone);
                    dialog.setButtons(R.string.txt_ok, R.string.txt_cancel);
                    dialog.setConfirmListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            switchRingtone.setChecked(false);

                        }
                    });
                } else {
                    ActivityNavigator.INSTANCE.startSoundyList(this);
                    finish();
                    FlurryAgent.logEvent("SettingActivity----click----enable_ringtone");
                }
                break;
            case R.id.tv_switch_mian_notif:
                // The label only flips the switch. onCheckedChanged stores the choice and posts
                // the event.
                switchMainNotif.setChecked(!mainNotifEnabled);
                break;
            case R.id.layout_gender:
                new GenderChoiceDialog(this).show();
                break;
            case R.id.layout_save_voice:
                ActivityLauncher.startSavedMediaActivity(this);
                break;
            case R.id.layout_open_file:
                // Opens the file picker for audio MIME types, with 0 passed as the last argument.
                ActivityLauncher.startOpenMediaActivity(this, "audio/*", 0);
                break;
            case R.id.layout_rate:
                FlurryAgent.logEvent("setting_rate_us_click");
                RateDialog rateDialog = new RateDialog(this);
                rateDialog.show();
                break;
            case R.id.layout_about:
                String ABOUT_US_CLICK = "setting_about_click";
                FlurryAgent.logEvent(ABOUT_US_CLICK);
                Intent intent = new Intent(this, JAboutActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layoutNavBar is looked up here only when a navigation bar exists. bindViews
        // assigns it again later either way.
        if (ScreenUtil.hasNavigationBar(this)) {
            layoutNavBar = (LinearLayout) findViewById(R.id.layout_hasnavigationbar2);
            layoutNavBar.setVisibility(View.VISIBLE);
        }
        // prefs must be set before bindViews reads main_notif_set_by_user.
        prefs = ApplicationEx.getInstance().getSettingPrefs();
        bindViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.logEvent("SettingActivity-----show_main");
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
        String eventName;
        switch (button.getId()) {
            // Stores 1 or 0 as an explicit user choice and posts a String action on the default
            // EventBus. Subscribers registered for String events receive it.
            case R.id.sb_main_notif:
                mainNotifEnabled = isChecked;
                if (isChecked) {//开主通知栏
                    // Values 1 and 0 record an explicit user choice. Any stored value of 0 or more
                    // overrides the server default in bindViews.
                    prefs.edit().putInt("main_notif_set_by_user", 1).apply();
                    EventBus.getDefault().post("com.vf.voice.changer.funny.sound.effect.music.ACTION_SHOW_MAIN");
                    eventName = "SettingActivity----click----enable_main_notif";
                } else {//关主通知栏
                    prefs.edit().putInt("main_notif_set_by_user", 0).apply();
                    EventBus.getDefault().post("com.vf.voice.changer.funny.sound.effect.music.ACTION_CANCEL_MAIN");
                    eventName = "SettingActivity----click----disable_main_notif";
                }
                break;
            case R.id.sb_ringtone:
                ringtoneEnabled = isChecked;
                if (isChecked) {//开铃声
                    // Checking the ringtone switch opens the sound list and finishes this screen,
                    // so nothing else runs here after the analytics event.
                    ActivityNavigator.INSTANCE.startSoundyList(this);
                    finish();
                    eventName = "SettingActivity----click----enable_ringtone";
                } else {//关声音
                    // Turning the ringtone off resets the sounds, then stops and starts the local
                    // service again.
                    RingtoneUtil.resetRingSounds();
                    ApplicationEx.getInstance().stopLocalService();
                    ApplicationEx.getInstance().startLocalService();
                    eventName = "SettingActivity----click----disable_ringtone";
                }
                break;
            case R.id.sb_swipe:
                swipeEnabled = isChecked;
                if (isChecked) {//开滑动
                    SwipeBadgeManager.getInstance().enableSwipe();
                    // Both flags are written on every change and are always opposite. On gives
                    // enable true and disable false; off gives the reverse.
                    prefs.edit().putBoolean("swipe_enable_by_user", true).apply();
                    prefs.edit().putBoolean("swipe_disable_by_user", false).apply();
                    ToastUtil.showToast(this, R.string.setting_enable_swipe_success);
                    eventName = "SettingActivity----click----enable_swipe";
                } else {//关滑动
                    SwipeBadgeManager.getInstance().disableSwipe();
                    prefs.edit().putBoolean("swipe_enable_by_user", false).apply();
                    prefs.edit().putBoolean("swipe_disable_by_user", true).apply();
                    eventName = "SettingActivity----click----disable_swipe";
                }
                break;
            // Unknown switch ids return before logging. This also lets the compiler see that
            // `eventName` is assigned in every branch that reaches the log call.
            default:
                return;
        }
        FlurryAgent.logEvent(eventName);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);

        // Request code 1712 turns the swipe switch on. The resulting onCheckedChanged enables
        // swipe, saves the flags and shows the success toast.
        if (requestCode == 1712) {
            switchSwipe.setChecked(true);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        super.onPermissionDenied(requestCode);
        // A denial with code 1712 only shows a toast, so the swipe switch stays off.
        if (requestCode == 1712) {
            ToastUtil.showToast(this, R.string.txt_permission_denied);
        }
    }
}
