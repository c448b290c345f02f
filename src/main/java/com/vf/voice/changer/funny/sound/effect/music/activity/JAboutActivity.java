/*
 * Shows the app's version and offers four actions: a feedback dialog, a guide dialog, the privacy
 * page in JBrowserActivity, and an email chooser prefilled with device details. onCreate fixes the
 * order of work. Views are bound, the real display size is stored in screenResolution,
 * showVersionInfo reads the package version and then builds deviceInfo from both, and only then
 * are click listeners attached. deviceInfo is built once per creation, so every later tap on the
 * email row sends that same snapshot.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.dialog.FeedbackDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GuideDialog;
import com.vf.voice.changer.funny.sound.effect.music.util.AppSettings;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;
import com.vf.voice.changer.funny.sound.effect.music.view.ActionBar;

public class JAboutActivity extends BasePermissionActivity implements View.OnClickListener {
    private ActionBar actionBar;
    private TextView versionText;
    private TextView appVersionText;
    private TextView feedbackText;
    private TextView privacyPolicyText;
    private TextView emailUsText;
    private TextView guideText;
    private LinearLayout rootLayout;
    /**
     * Email body text; it stays null until showVersionInfo calls buildDeviceInfo, and sendEmail
     * passes it unchanged as EXTRA_TEXT.
     */
    private String deviceInfo = null;
    /**
     * Real display size as height*width, for example 2340*1080; onCreate sets it before
     * showVersionInfo so the device report does not print null.
     */
    private String screenResolution;
    /**
     * Package version code for the report; it remains 0 when the package lookup fails.
     */
    private int versionCode = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        // From KitKat on, the status bar is made translucent, so a spacer the height of the status
        // bar is inserted as the root layout's first child to keep the content from sliding under
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View hideStatusBarView = new View(this);
            int statusBarHeight = ScreenUtil.getStatusBarHeight();
            hideStatusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
            hideStatusBarView.setBackgroundColor(getResources().getColor(R.color.color_thrid_transparent));
            rootLayout = (LinearLayout) findViewById(R.id.layout_root);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            rootLayout.addView(hideStatusBarView, 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemBarUtils.setStatusBarTranslucent(this, true);
        }
    }
    /**
     * Looks up the views; onCreate runs this before showVersionInfo and bindListeners, both of
     * which dereference these fields.
     */
    private void bindViews() {
        actionBar = findViewById(R.id.action_bar);
        versionText = (TextView) findViewById(R.id.version_text);
        appVersionText = (TextView) findViewById(R.id.tv_version);
        feedbackText = (TextView) findViewById(R.id.tv_feedback);
        privacyPolicyText = (TextView) findViewById(R.id.tv_privacy_policy);
        emailUsText = (TextView) findViewById(R.id.tv_email_us);
        guideText = (TextView) findViewById(R.id.tv_guide);

        setFloatView(findViewById(R.id.layout_hasnavigationbar));
        rootLayout = (LinearLayout) findViewById(R.id.layout_root);
    }

    private void bindListeners() {
        feedbackText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        emailUsText.setOnClickListener(this);
        guideText.setOnClickListener(this);

        // The action bar's back button closes the screen directly rather than going through
        // onClick.
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Fills both version labels and then the report; the order matters because buildDeviceInfo
     * reads versionCode. If the app's own package cannot be found, the stack trace is printed,
     * appVersionText keeps its layout text and versionCode stays 0, but the rest still runs.
     */
    private void showVersionInfo() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            appVersionText.setText(versionName);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The product version string is a format pattern whose argument is the app name in upper
        // case.
        versionText.setText(String.format(getString(R.string.txt_about_product_version), getString(R.string.app_name).toUpperCase()));
        deviceInfo = buildDeviceInfo();
    }

    @Override
    public void onClick(View v) {
        // Only the four rows registered in bindListeners reach this switch; any other id falls
        // through without action.
        switch (v.getId()) {
            case R.id.tv_feedback:
            {
                showFeedbackDialog();
                break;
            }
            case R.id.tv_privacy_policy:
            {
                openPrivacyPolicy();
                // The event is logged after the launch attempt, so it counts even when
                // openPrivacyPolicy catches a failure.
                FlurryAgent.logEvent("AboutActivity--click_privacy_policy");
                break;
            }
            case R.id.tv_email_us:
            {
                sendEmail();
                break;
            }
            case R.id.tv_guide:
                showGuideDialog();
                break;
        }
    }

    /**
     * Builds the plain-text footer for feedback mail. Four blank lines leave room for the user's
     * message above a separator, followed by one labeled line per device fact. Any exception is
     * logged and the text appended up to that point is returned, so the result may be partial but
     * is never null.
     */
    private String buildDeviceInfo() {
        StringBuilder deviceInfoBuilder = new StringBuilder();
        try {
            String languageSetting = AppSettings.getInstance(getApplicationContext()).getLanguageSetting();
            String systemLang = Resources.getSystem().getConfiguration().locale.getLanguage();
            // A stored setting of "auto" means follow the system, so with auto on a device set to
            // German the report shows App Language: de.
            String language = "auto".equals(languageSetting) ? systemLang : languageSetting;
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("For fixing problem, please keep info below: ");
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("Manufacturer: ").append(Build.MANUFACTURER);
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("RAM: ").append(ScreenUtil.getTotalRam());
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("Model: ").append(ScreenUtil.getDeviceModel());
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("Resolution: ").append(screenResolution);
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("System Language: ").append(systemLang);
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("App Language: ").append(language);
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("Android Version: ").append(Build.VERSION.RELEASE);
            deviceInfoBuilder.append("\n");
            deviceInfoBuilder.append("App Version: ").append(versionCode);

        } catch (Exception e) {
            Logger.logError("nmlogs", "send Email getDeviceInfo exception: " + e.getMessage());
        }

        return deviceInfoBuilder.toString();
    }

    private void showGuideDialog() {
        GuideDialog guideDialog = new GuideDialog(this);
        guideDialog.show();
    }

    private void showFeedbackDialog() {
        FeedbackDialog feedbackDialog = new FeedbackDialog(this);
        feedbackDialog.show();
    }

    /**
     * Opens JBrowserActivity, which fetches and shows the policy page itself; a failure to start
     * it is printed and logged, and the About screen stays open.
     */
    private void openPrivacyPolicy() {
        try {
            Intent intent = new Intent(this, JBrowserActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logInfo("ccooler", "openPrivacy exception: " + e.getMessage());
        }
    }

    /**
     * Logs the tap first, then lets the user pick a mail app through a chooser for an ACTION_SEND
     * intent of type text/html, whose subject is the app name and whose body is deviceInfo. If
     * starting the chooser throws, the error is only logged.
     */
    private void sendEmail() {
        FlurryAgent.logEvent("about_Email_us");
        try {
            String sendToMail = "";
            String[] emailList = {sendToMail};
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, emailList);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, deviceInfo);

            Intent mailIntent = Intent.createChooser(intent, getString(R.string.txt_to_choose_email));
            startActivity(mailIntent);

        } catch (Exception e) {
            Logger.logError("nmlogs", "sendEmail exception: " + e.getMessage());
        }
    }

    /**
     * bindViews must run before showVersionInfo and bindListeners touch the views, and
     * screenResolution must be set before showVersionInfo builds the report.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        Point point = new Point();
        // getRealSize gives the full physical size including system bar areas; height comes first,
        // so a 1080x2340 portrait screen yields 2340*1080.
        getWindowManager().getDefaultDisplay().getRealSize(point);
        screenResolution = point.y + "*" + point.x;
        showVersionInfo();
        bindListeners();
        FlurryAgent.logEvent("AboutActivity--Create");
    }

}
