/*
 * Builds and runs the side menu of JVC3MainActivity. inflate() expands a ViewStub once, wires the
 * menu items to this listener, shows or hides items by server config and subscription state, and
 * builds a device report. onClick sends each item to a screen, dialog or file picker, then
 * notifies the optional MenuListener.
 */
package com.vf.voice.changer.funny.sound.effect.music.helper;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.activity.ActivityLauncher;
import com.vf.voice.changer.funny.sound.effect.music.activity.JAboutActivity;
import com.vf.voice.changer.funny.sound.effect.music.activity.JSettingActivity;
import com.vf.voice.changer.funny.sound.effect.music.activity.JVC3MainActivity;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.billing.BillingManager;
import com.vf.voice.changer.funny.sound.effect.music.dialog.FeedbackDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GenderChoiceDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GuideDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.RateDialog;
import com.vf.voice.changer.funny.sound.effect.music.util.AppSettings;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;

import java.lang.reflect.Method;

public class SideslipMenu implements View.OnClickListener {
    /**
     * The host activity, which supplies views, window metrics, permission requests, the selected
     * position for the file picker and the voice message screen.
     */
    private JVC3MainActivity activity;

    private View menuRoot;
    private View settingsItem;
    private View rateItem;
    private View feedbackItem;
    private View aboutItem;
    private View guideItem;
    private View testItem;
    private View savedFileItem;
    private View changeGenderItem;
    private View relaxItem;
    private View soundyItem;
    private View voiceMessageItem;
    private View removeAdItem;

    private MenuListener listener;

    private String deviceInfo;
    private int versionCode;

    private String mimeType = "audio/*";
    private boolean hasPendingAction = false;

    public SideslipMenu(JVC3MainActivity activity) {
        this.activity = activity;
    }


    /**
     * Builds a report that follows blank lines and a dash separator: manufacturer, RAM, model,
     * resolution, system and app languages, Android release and versionCode. Any exception is
     * logged and the text built so far is returned, so the result may be partial or empty.
     */
    private String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        try {
            String languageSetting = AppSettings.getInstance(activity.getApplicationContext()).getLanguage();
            String systemLang = Resources.getSystem().getConfiguration().locale.getLanguage();
            String appLang;
            //如果为自动转换，则显示系统语言
            if (languageSetting.equals("auto")) {
                appLang = systemLang;
            } else {
                appLang = languageSetting;
            }

            builder.append("\n").append("\n").append("\n").append("\n").append("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014").append("\n");
            builder.append("For fixing problem, please keep info below: ").append("\n");
            builder.append("Manufacturer: ").append(android.os.Build.MANUFACTURER).append("\n");
            builder.append("RAM: ").append(ScreenUtil.getTotalMemory()).append("\n");
            builder.append("Model: ").append(ScreenUtil.getModel()).append("\n");
            builder.append("Resolution: ").append(getResolution()).append("\n");
            builder.append("System Language: ").append(systemLang).append("\n");
            builder.append("App Language: ").append(appLang).append("\n");
            builder.append("Android Version: ").append(Build.VERSION.RELEASE).append("\n");
            builder.append("App Version: ").append(versionCode);
        } catch (Exception e) {
            Logger.error("nmlogs",
                    "send Email getDeviceInfo exception: " + e.getMessage());
        }
        return builder.toString();
    }

    // 获取手机分辨率
    private String getResolution() {
        // Both stay 0 below Ice Cream Sandwich, where no branch runs, giving 0*0.
        int height = 0;
        int width = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {// 4.2以上
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay()
                    .getRealSize(point);
            width = point.x;
            height = point.y;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)// 4.0以上
        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            try {
                // On Android 4.0 to 4.1 the raw size methods are hidden and are reached by
                // reflection; if that fails, the visible display size is used instead.
                Method md = Display.class.getMethod("getRawHeight");
                Method md1 = Display.class.getMethod("getRawWidth");
                width = (Integer) md1.invoke(display);
                height = (Integer) md.invoke(display);
            } catch (Exception e) {
                width = display.getWidth();
                height = display.getHeight();

                Logger.error("nmlogs",
                        "sendEmail getResolution exception: " + e.getMessage());
            }
        }
        // Height comes first, so a 1080x1920 portrait screen reads 1920*1080.
        return height + "*" + width;
    }

    private void openBilling() {
        ActivityLauncher.startBillingActivity(activity, "TO_BILLING_COME_FROM_SIDESLIP");
    }

    private void openVoiceMessage() {
        activity.openVoiceMessage();
    }

    private void openSoundy() {
        ActivityLauncher.startSoundyListActivity(activity);
    }

    private void openRelax() {
        ActivityLauncher.startMoonActivity(activity);
    }

    private void openSavedFiles() {
        ActivityLauncher.startSavedMediaActivity(activity);
    }

    private void showGuide() {
        new GuideDialog(activity).show();
    }

    /**
     * Asks for storage permission with request code 0xce when it is missing; the picker opens here
     * only if the permissions are already granted.
     */
    private void pickTestAudio() {
        mimeType = "audio/*";
        if (PermissionUtil.arePermissionsGranted(activity, PermissionUtil.storagePermissions)) {
            pickAudioFile();
        } else {
            activity.requestPermissionsCompat(PermissionUtil.storagePermissions, 0xce);
        }
    }

    private void changeGender() {
        showGenderDialog();
    }

    private void showFeedback() {
        new FeedbackDialog(activity).show();
    }

    private void openSettings() {
        FlurryAgent.logEvent("left_setting_click");
        Intent it = new Intent();
        it.setClass(activity, JSettingActivity.class);
        activity.startActivity(it);
    }

    private void openAbout() {
        FlurryAgent.logEvent("left_about_click");
        if (activity == null)
            return;
        Intent it = new Intent(activity, JAboutActivity.class);
        activity.startActivity(it);
    }

    private void showRateUs() {
        FlurryAgent.logEvent("left_rate_us_click");
        new RateDialog(activity).show();
    }

    public void inflate() {
        // Makes repeated calls do nothing once the stub is inflated, since a second stub.inflate()
        // would fail with the stub gone from the hierarchy.
        if (menuRoot != null) return;
        ViewStub stub = activity.findViewById(R.id.vstub_mian_sideslip);

        // On Lollipop and later the status_bas_height view, looked up in the activity rather than
        // the menu, is given the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight());
            View view = activity.findViewById(R.id.status_bas_height);
            view.setLayoutParams(params);
        }

        menuRoot = stub.inflate();
        settingsItem = menuRoot.findViewById(R.id.menu_settings);
        rateItem = menuRoot.findViewById(R.id.menu_rate);
        feedbackItem = menuRoot.findViewById(R.id.menu_feedback);
        aboutItem = menuRoot.findViewById(R.id.menu_about);
        testItem = menuRoot.findViewById(R.id.menu_test);
        savedFileItem = menuRoot.findViewById(R.id.menu_saved_file);
        changeGenderItem = menuRoot.findViewById(R.id.menu_change_gender);
        guideItem = menuRoot.findViewById(R.id.menu_guide);
        relaxItem = menuRoot.findViewById(R.id.menu_relax);
        soundyItem = menuRoot.findViewById(R.id.menu_soundy);
        voiceMessageItem = menuRoot.findViewById(R.id.menu_voice_message);
        removeAdItem = menuRoot.findViewById(R.id.menu_remove_ad_plan);

        // Rate is shown only when the server config allows it; otherwise its visibility is
        // whatever the layout declares.
        if (ServerConfigManager.isShowRateOnLeft()) {
            rateItem.setVisibility(View.VISIBLE);
        }

        settingsItem.setOnClickListener(this);
        rateItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        testItem.setOnClickListener(this);
        savedFileItem.setOnClickListener(this);
        changeGenderItem.setOnClickListener(this);
        guideItem.setOnClickListener(this);
        relaxItem.setOnClickListener(this);
        soundyItem.setOnClickListener(this);
        voiceMessageItem.setOnClickListener(this);
        removeAdItem.setOnClickListener(this);

        // Relax, soundy and guide keep their click listeners but are hidden, so their onClick
        // branches run only if something makes them visible again.
        relaxItem.setVisibility(View.GONE);
        soundyItem.setVisibility(View.GONE);

        // versionCode must be read before getDeviceInfo, which embeds it; on NameNotFoundException
        // it stays 0.
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        deviceInfo = getDeviceInfo();

        guideItem.setVisibility(View.GONE);
        // The remove-ads item is shown to subscribed users and hidden otherwise.
        if (BillingManager.isSubscribed()) {
            removeAdItem.setVisibility(View.VISIBLE);
        } else {
            removeAdItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the activity starts finishing are ignored, so nothing is opened
        // on a closing activity and the listener is not called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The cases need R.id values that are compile-time constants, which holds in an app module
        // but not in a library module.
        switch (v.getId()) {
            case R.id.menu_test:
                pickTestAudio();
                break;
            case R.id.menu_settings:
                openSettings();
                break;
            case R.id.menu_change_gender:
                changeGender();
                break;
            case R.id.menu_rate:
                showRateUs();
                break;
            case R.id.menu_feedback:
                showFeedback();
                break;
            case R.id.menu_about:
                openAbout();
                break;
            case R.id.menu_saved_file:
                openSavedFiles();
                break;
            case R.id.menu_guide:
                showGuide();
                break;
            case R.id.menu_relax:
                openRelax();
                break;
            case R.id.menu_soundy:
                openSoundy();
                break;
            case R.id.menu_voice_message:
                openVoiceMessage();
                break;
            case R.id.menu_remove_ad_plan:
                openBilling();
                break;
        }
        // Runs after every click that passes the guard, including ids with no matching case.
        if (listener != null) {
            listener.onMenuItemClicked();
        }
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public void showGenderDialog() {
        GenderChoiceDialog dialog = new GenderChoiceDialog(activity);
        dialog.show();
    }

    public void pickAudioFile() {
        // Passes the activity's current selected position along with the audio MIME type.
        ActivityLauncher.startOpenMediaActivity(activity, "audio/*", activity.getSelectedPosition());
    }

    /**
     * Callback for the host, fired once per click that passes the guard, after the item's action
     * has started.
     */
    public interface MenuListener {
        void onMenuItemClicked();
    }
}
