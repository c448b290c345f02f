/*
 * Each check returns true before Android M, where the checked API does not exist, and otherwise
 * asks the platform; many public names are aliases of the same check. Each open method starts a
 * settings screen for a result through startForResult, which falls back to the app-details screen.
 * After the launch it records the time in PrefsHelper.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;

/**
 * The app's special-permission checks (overlay, notification listener, write settings,
 * notification policy) and the settings screens that grant them. The MIUI screens stamp the time
 * they were opened under the keys BasePermissionActivity and PermissionUtil read.
 */
public class PermissionChecker {

    /**
     * The check short-circuits on pre-M devices, so Settings.canDrawOverlays, which needs API 23,
     * is only called where it exists.
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isFloatWindowAllowed(Context context) {
        return canDrawOverlays(context);
    }

    public static boolean isOverlayPermissionGranted(Context context) {
        return canDrawOverlays(context);
    }

    public static boolean isGranted(Context context) {
        return canDrawOverlays(context);
    }

    /**
     * The overlay screen of this app; the result comes back as 2525.
     */
    public static void openOverlaySettings(Activity activity) {
        // The package: URI opens this app's own entry rather than the list of all apps. The
        // caller's onActivityResult has to match request code 2525 and then call canDrawOverlays
        // again to learn the outcome.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), 2525);
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        // Returns true when this package is among the enabled notification-listener packages; the
        // check is by package, not by a particular listener service.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static boolean hasWriteSettingsPermission(Context context) {
        return canWriteSettings(context);
    }

    public static boolean isNotificationPolicyAccessGranted(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is fetched first, but isNotificationPolicyAccessGranted is only called on M
        // and later, where the method exists.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || nm.isNotificationPolicyAccessGranted();
    }

    public static boolean isNotificationPolicyGranted(Context context) {
        return isNotificationPolicyAccessGranted(context);
    }

    public static boolean hasNotificationPolicyAccess(Context context) {
        return isNotificationPolicyAccessGranted(context);
    }

    public static boolean hasDndAccess() {
        // Uses the application instance, so no context is needed from the caller; it relies on
        // ApplicationEx.getInstance() returning a usable context.
        return isNotificationPolicyAccessGranted(ApplicationEx.getInstance());
    }

    /**
     * The special permissions the app asks for: overlay, write settings and notification policy.
     */
    public static boolean isAllPermissionsGranted(Context context) {
        // Covers overlay, write settings and notification policy, but not the
        // notification-listener check. Evaluation stops at the first permission that is missing.
        return canDrawOverlays(context) && canWriteSettings(context) && isNotificationPolicyAccessGranted(context);
    }

    public static void openShowOnLockSettings(Activity activity, int requestCode) {
        // A vendor-specific action that opens the app's permission editor for the package named in
        // extra_pkgname. On systems without it, startForResult falls back to app details.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        startForResult(activity, intent, requestCode);
        // The timestamp is written after the launch attempt, whichever screen actually opened.
        PrefsHelper.putLong("caller_pref_key_last_to_xiao_mi_show_on_lock_permission_activity", System.currentTimeMillis());
    }

    public static void openAutoStartSettings(Activity activity, int requestCode) {
        Intent intent = new Intent();
        // Names an explicit component of a vendor security centre. Where that component is absent,
        // startActivityForResult throws and the fallback applies.
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        startForResult(activity, intent, requestCode);
        PrefsHelper.putLong("caller_pref_key_last_to_xiao_mi_auto_start_boot_permission_activity", System.currentTimeMillis());
    }

    public static void openNotificationBadgeSettings(Activity activity, int requestCode) {
        // The settings action exists from Android O; the package extra selects this app's page.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        startForResult(activity, intent, requestCode);
        PrefsHelper.putLong("voice_fun_time_last_open_notification_badge", System.currentTimeMillis());
    }

    /**
     * Falls back to the app-details screen when the ROM has no such screen.
     */
    private static void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // The retry is outside the try block, so if app details cannot start either, its
            // exception reaches the caller.
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())), requestCode);
        }
    }
}
