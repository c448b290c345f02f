/*
 * Wraps runtime permission requests for an Activity. requestPermissions asks the system only for
 * what is not yet granted, adding an app-op recheck on the ROM that RomUtil.isMiuiRom reports. The
 * Activity must forward its own onRequestPermissionsResult to this class's method of that name,
 * which sorts each result and answers through PermissionCallback. When a denial can no longer be
 * asked for, it shows a PermissionDialog whose confirm opens the app's permission screen instead.
 * The rest are standalone checks: named pseudo-permissions, write-settings, app-op modes, an
 * overlay request interval from ad prefs, and a restart of the notification listener component.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.android.billing2.RomUtil;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.dialog.PermissionDialog;
import com.vf.voice.changer.funny.sound.effect.music.event.model.CallLogPermissionEvent;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;
import com.vf.voice.changer.funny.sound.effect.music.service.CallerNotificationListenerService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * requestPermissions calls onPermissionGranted at once when nothing is missing; otherwise the
     * answer arrives via onRequestPermissionsResult. Neither method fires when the flow moves to
     * the settings dialog or the permission check throws.
     */
    public interface PermissionCallback {
        public void onPermissionGranted(int requestCode);
        public void onPermissionDenied(int requestCode);
    }
    /**
     * smsPermissions and storagePermissions back the group names that isPermissionGranted expands.
     */
    public static final String[] smsPermissions = {Manifest.permission.RECEIVE_SMS};
    public static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
    public static final String[] allPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final String logTag = "p";

    /**
     * Builds the list of permissions to request. A permission is added when checkSelfPermission
     * reports it missing on API 23 or later; otherwise, on the ROM isMiuiRom reports, the app-op
     * check runs over the whole permissions array and its hits are appended.
     */
    private static ArrayList<String> getDeniedPermissions(Activity context, String[] permissions, int requestCode) {
        ArrayList<String> deniedPermissions = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            boolean isPermissionGranted;
            try {
                isPermissionGranted = ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } catch (RuntimeException e) {
                Logger.error(logTag, "RuntimeException:" + e.getMessage());
                return null;
            }
            // Below API 23 a missing permission is not listed, because runtime requests exist only
            // from that level on.
            if (!isPermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deniedPermissions.add(permission);
            } else if (RomUtil.isMiuiRom()) {
                List<String> xiaoMiNoGrantPermissions = getMiuiDeniedPermissions(context, permissions);
                Logger.debug("perm_check", "getNoGrantedPermission xiaoMiNoGrantPermissions mi: " + xiaoMiNoGrantPermissions.size());
                if (xiaoMiNoGrantPermissions.size() > 0) {
                    deniedPermissions.addAll(xiaoMiNoGrantPermissions);
                }
            }
        }
        return deniedPermissions;
    }

    /**
     * MIUI 联系人，短信 权限判断
     */
    private static List<String> getMiuiDeniedPermissions(Activity context, String[] permissions) {
        List<String> notGrantPermissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (Manifest.permission.READ_CONTACTS.equals(permission)) {
                    if (!checkAppOpAllowed(context, "android:read_contacts")) {
                        notGrantPermissions.add(permission);
                    }
                } else if (Manifest.permission.READ_SMS.equals(permission)) {
                    if (!checkAppOpAllowed(context, "android:read_sms")) {
                        notGrantPermissions.add(permission);
                    }
                } else if (Manifest.permission.READ_CALL_LOG.equals(permission)) {
                    if (!checkAppOpAllowed(context, "android:read_call_log")) {
                        notGrantPermissions.add(permission);
                    }
                }
                Logger.debug(logTag, "getXiaoMiNoGrantPermission notGrantPermissions:" + notGrantPermissions.size());
            }
        }
        return notGrantPermissions;
    }

    /**
     * On confirm, starts either the standard application details screen for this package or, on
     * the ROM isMiuiRom reports, the vendor permission editor action with the package name as an
     * extra, using request code 201 so the result returns to the Activity's onActivityResult.
     */
    public static void openPermissionSettings(final Activity activity) {
        //跳转到设置界面
        Logger.debug(logTag, "跳转到设置界面");
        showSettingsDialog(activity, new PermissionDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Refers to the static field that showSettingsDialog assigned just before this
                // listener could fire, i.e. the dialog now on screen.
                permissionDialog.dismiss();
                Intent intent = null;
                if (!RomUtil.isMiuiRom()) {
                    intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Logger.debug(logTag, "getPackageName(): " + activity.getPackageName());
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                } else {
                    // 适配小米
                    intent = new Intent();
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("extra_pkgname", activity.getPackageName());
                }
                activity.startActivityForResult(intent, 201);
            }
        });
    }

    /**
     * Must be called from the Activity's own onRequestPermissionsResult with the arrays passed
     * unchanged; a null activity drops the result without any callback.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if (activity == null) {
            return;
        }

        handleRequestResult(activity, permissions, grantResults, callback, requestCode);
        Logger.debug(logTag, "grantResults:" + grantResults.length + ",permissions:" + permissions);
    }

    /**
     * Holds the most recent dialog so the confirm listener can dismiss it; each showSettingsDialog
     * call replaces it.
     */
    private static PermissionDialog permissionDialog;

    private static void showSettingsDialog(final Activity activity, PermissionDialog.ConfirmListener confirmListener) {
        permissionDialog = new PermissionDialog(activity);
        permissionDialog.setCanceledOnTouchOutside(true);
        permissionDialog.setConfirmListener(confirmListener);

        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }

        // When the dialog's dismiss listener fires, a CallLogPermissionEvent goes to the default
        // EventBus if READ_CALL_LOG is still not granted, whichever permissions started the flow.
        permissionDialog.setDismissListener(new PermissionDialog.DismissListener() {
            @Override
            public void onDismiss() {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new CallLogPermissionEvent());
                }
            }
        });
    }

    /**
     * Example: asking for storagePermissions with READ granted and WRITE missing on API 23 or
     * later sends only WRITE_EXTERNAL_STORAGE to the system, since the app-op check maps neither
     * storage permission.
     */
    public static void requestPermissions(Activity context, String[] permissions, PermissionCallback callback, int requestCode) {
        ArrayList<String> deniedPermissions = getDeniedPermissions(context, permissions, requestCode);
        if (deniedPermissions == null) {
            Logger.debug(logTag, "权限集合为空");
            return;
        }
        if (deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(context, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
        }
        if (deniedPermissions.size() == 0) {
            callback.onPermissionGranted(requestCode);
        }
    }

    /**
     * Walks grantResults index by index against permissions. A denial that still allows a
     * rationale just counts as not granted. A denial without one is treated as final: off the
     * isMiuiRom ROM it opens the settings dialog and returns; on that ROM it does so only when
     * getMiuiDeniedPermissions also reports the permission, which can happen only for the three
     * mapped permissions.
     */
    private static void handleRequestResult(Activity context, String[] permissions, int[] grantResults, PermissionCallback callback, int requestCode) {
        if (context == null) {
            return;
        }
        ArrayList<String> notGrantedPermissions = new ArrayList<String>();

        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { // 权限允许
                    // A system grant is rechecked through the app op, since the two can disagree
                    // on this ROM.
                    if (RomUtil.isMiuiRom()) {
                        List<String> xiaoMiNoGrantPermissions = getMiuiDeniedPermissions(context, new String[]{permissions[i]});
                        Logger.debug("perm_check", "PERMISSION_GRANTED requestMultiResult xiaoMiNoGrantPermissions mi: " + xiaoMiNoGrantPermissions.size());
                        if (xiaoMiNoGrantPermissions.size() > 0) {
                            // Both branches mark the permission as not granted; only the
                            // no-rationale branch also opens settings and returns, leaving later
                            // results unexamined and the callback uncalled.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[i])) {
                                notGrantedPermissions.add(permissions[i]);
                            } else {
                                notGrantedPermissions.add(permissions[i]);
                                // 跳转到设置界面
                                openPermissionSettings(context);
                                return;
                            }
                        }
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // A rationale is available, so the user denied but can still be asked again
                    // later.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[i])) {
                        notGrantedPermissions.add(permissions[i]);
                        Logger.debug(logTag, "neveraskagain  one permission:" + permissions[i]);
                    } else {
                        if (RomUtil.isMiuiRom()) { // 检测小米是否真禁止了
                            List<String> xiaoMiNoGrantPermissions = getMiuiDeniedPermissions(context, new String[]{permissions[i]});
                            Logger.debug("perm_check", "PERMISSION_DENIED requestMultiResult xiaoMiNoGrantPermissions mi: " + xiaoMiNoGrantPermissions.size());
                            if (xiaoMiNoGrantPermissions.size() > 0) {
                                // 小米真禁止了
                                if (ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[i])) {
                                    notGrantedPermissions.add(permissions[i]);
                                } else {
                                    notGrantedPermissions.add(permissions[i]);
                                    // 跳转到设置界面
                                    openPermissionSettings(context);
                                    return;
                                }
                            }
                        } else {
                            // Without a rationale and off that ROM, the user can no longer be
                            // prompted, so settings is the remaining path.
                            notGrantedPermissions.add(permissions[i]);
                            Logger.debug(logTag, "neveraskagain permission:" + permissions[i]);
                            Logger.debug(logTag, "openSettingActivity");
                            // 跳转到设置界面
                            openPermissionSettings(context);
                            return;
                        }
                    }
                }
            }
        }

        // Reached only if no branch diverted to settings; one remaining entry is enough for
        // onPermissionDenied.
        if (notGrantedPermissions.size() == 0) {
            Logger.debug(logTag, "所有权限获取成功 requestCode：" + requestCode);
            callback.onPermissionGranted(requestCode);
        } else {
            Logger.debug(logTag, "权限没有获取成功 requestCode：" + requestCode);
            callback.onPermissionDenied(requestCode);
        }
    }

    /**
     * Disables and re-enables the notification listener service component.
     */
    public static void toggleNotificationListener(Context context) {
        // A null context is ignored. DONT_KILL_APP keeps the process alive across both component
        // changes, and the pref flag is written only if both calls succeed, as any exception skips
        // it and is only logged.
        if (context != null) {
            try {
                ComponentName componentName = new ComponentName(context, CallerNotificationListenerService.class);
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                Logger.debug("notify_answer", "permissionUtil toggleNotificationListenerService() called");
                PrefsHelper.putBoolean("is_start_NotifiListernerOnFirst", true);
            } catch (Exception e) {
                Logger.error("notify_answer", "permissionUtil toggleNotificationListenerService exception: " + e.getMessage());
            }
        }
    }

    public static boolean needOverlayPermissionRequest() {
        ApplicationEx context = ApplicationEx.getInstance();
        // True only when the stored int is exactly 1; a missing key reads as 0 and gives false.
        return context.getAdPrefs().getInt("pref_is_need_request_overlay_permission", 0) == 1;
    }

    /**
     * Several string keys that are not platform permissions get their own checks; anything else
     * goes to checkSelfPermission. Auto-start counts as granted once the long under its pref key
     * is above 0; show-on-lock does the same on API 26 and up and is always true below it. The two
     * group names expand to their arrays and recurse through arePermissionsGranted.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        boolean hasPermission = true;
        if ("permission_overlay".equals(permission)) {
            hasPermission = PermissionChecker.canDrawOverlays(context);
        } else if ("permission_notification_policy_acCess".equals(permission)) {
            hasPermission = PermissionChecker.isNotificationPolicyAccessGranted(context);
        }else if ("permission_auto_start".equals(permission)) {
            hasPermission = PrefsHelper.getLong("caller_pref_key_last_to_xiao_mi_auto_start_boot_permission_activity", 0L) > 0 ;
        }else if ("permission_show_on_lock".equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                hasPermission = PrefsHelper.getLong("caller_pref_key_last_to_xiao_mi_show_on_lock_permission_activity", 0L) > 0 ;
            }else {
                hasPermission = true;
            }
        }else if ("android.permission-group.SMS".equals(permission)) {
            hasPermission = arePermissionsGranted(context, smsPermissions);
        } else if ("android.permission-group.STORAGE".equals(permission)) {
            hasPermission =  arePermissionsGranted(context, storagePermissions);
        } else {
            hasPermission = ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return hasPermission;
    }

    /**
     * Stops at the first missing permission; an empty array yields true.
     */
    public static boolean arePermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static long getOverlayRequestIntervalMillis() {
        ApplicationEx context = ApplicationEx.getInstance();
        int overlayPermissionRequestIntervalDay = context.getAdPrefs().getInt("pref_request_phone_and_overlay_permission_interval_day", 0);
        // 1000L makes the product long, so large day counts don't overflow int, e.g. 3 days gives
        // 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms; a missing key gives 0.
        return 1000L * 60 * 60 * 24 * overlayPermissionRequestIntervalDay;
    }
    /**
     * Always true below API 23. On newer devices without write-settings access it opens that
     * settings screen for this package with request code 1715 and returns false at once, so the
     * caller must check again when the result comes back.
     */
    public static boolean checkWriteSettingsPermission(Activity activity) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWrite = Settings.System.canWrite(activity);
            //如果没有修改系统的权限，就打开修改系统权限管理页面
            if (!canWrite) {
                result = false;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent,1715);
            }
        }
        return result;
    }
    /**
     * True only for MODE_ALLOWED; every other mode and any exception give false, while below API
     * 23 it stays true without checking.
     */
    public static boolean checkAppOpAllowed(Context mContext, String mCode) {
        boolean isAllowed = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager manager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                int op = manager.checkOp(mCode, Process.myUid(), mContext.getPackageName());
                Logger.debug("perm_check", "checkOp:" + op);
                switch (op) {
                    case AppOpsManager.MODE_ALLOWED:
                        Logger.debug("perm_check", "AppOpsManager.MODE_ALLOWED \uFF1aallowed.");
                        isAllowed = true;
                        break;
                    case AppOpsManager.MODE_DEFAULT:
                        isAllowed = false;
                        Logger.debug("perm_check", "AppOpsManager.MODE_DEFAULT");
                        break;
                    case AppOpsManager.MODE_ERRORED:
                        isAllowed = false;
                        Logger.debug("perm_check", "AppOpsManager.MODE_ERRORED");
                        break;
                    case 4:
                        isAllowed = false;
                        Logger.debug("perm_check", "AppOpsManager.OTHER：need asked.");
                        break;
                    case AppOpsManager.MODE_IGNORED:
                        isAllowed = false;
                        Logger.debug("perm_check", "AppOpsManager.MODE_IGNORED：not allowed.");
                        break;
                    default:
                        isAllowed = false;
                        break;
                }
            }
        } catch (Exception e) {
            isAllowed = false;
            Logger.error("perm_check", "checkOp exception: " + e.getMessage());
        }
        return isAllowed;
    }

}
