/*
 * Handles special-permission flows and shared lifecycle work for subclass activities.
 * handlePermissionByName maps a string key to a request code and calls handlePermissionResult with
 * jump false, which opens the matching settings screen through startActivityForResult when the
 * permission is missing. onActivityResult then sends that code back with jump true, so it is
 * checked again and reported through onPermissionGranted or onPermissionDenied. onCreate inflates
 * the subclass layout, then schedules a job on Android O and up or binds LocalService below it,
 * and onDestroy unbinds under the same version check.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.flurry.android.FlurryAgent
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx
import com.vf.voice.changer.funny.sound.effect.music.R
import com.vf.voice.changer.funny.sound.effect.music.basesdk.analytics.AnalyticsManager
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper
import com.vf.voice.changer.funny.sound.effect.music.service.LocalService
import com.vf.voice.changer.funny.sound.effect.music.util.AppSettings
import com.vf.voice.changer.funny.sound.effect.music.util.Logger
import com.android.billing2.RomUtil as MiuiRomUtil
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionChecker
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionUtil
import com.vf.voice.changer.funny.sound.effect.music.util.RomUtil
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils
import java.util.Locale

abstract class BasePermissionActivity : AppCompatActivity(),
    PermissionUtil.PermissionCallback {
    private var floatView: View? = null
    /**
     * Reads the "from_request" extra. Either notification value logs a Flurry event tagged with
     * the class name and yields true; any other value, or no extra, yields false.
     */
    open fun isFromNotification(): Boolean {
        val intent = intent
        val action = intent.getStringExtra("from_request")
        var isNotification = false
        if (action != null && action == "notifi_foreground") {
            FlurryAgent.logEvent("$className--from_notifi_foreground")
            isNotification = true
        }
        if (action != null && action == "notifi_background") {
            FlurryAgent.logEvent("$className--from_notifi_background")
            isNotification = true
        }
        return isNotification
    }

    /**
     * Get layout resource id.
     *
     * @return Layout resource id.
     */
    protected abstract fun getLayoutResId(): Int

    /**
     * Init view from resource.
     */
    protected abstract fun initViews()
    /**
     * Registers the spacer view that onWindowFocusChanged sizes to the navigation bar height.
     */
    protected fun setFloatView(floatView: View) {
        this.floatView = floatView
    }


    /**
     * Cleared after the first successful resize, so the layout change happens once per activity
     * instance.
     */
    private var needsLayoutFix = true
    private val className: String = javaClass.name
    /**
     * If the nav bar is shown but no float view is set yet, the flag stays true and the resize is
     * tried again on the next focus change.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (ScreenUtil.isNavBarShown(this) && needsLayoutFix) {
            if (floatView != null) {
                // The cast needs the float view to sit inside a LinearLayout; params of any other
                // type throw ClassCastException.
                val params = floatView!!.layoutParams as LinearLayout.LayoutParams
                params.height = ScreenUtil.getNavBarHeight(this)
                floatView!!.layoutParams = params
                floatView!!.visibility = View.VISIBLE
                needsLayoutFix = false
            }
        }
    }

    /**
     * 权限申请回调统一处理
     *
     * @param permission 待申请的权限
     */
    private fun handlePermissionResult(permission: Int, jump: Boolean) {
        // With jump false the code is being requested, so a missing permission opens its settings
        // screen. With jump true the call comes back from onActivityResult and the permission is
        // checked again. A case that does not return falls through to onPermissionGranted, while
        // an unknown code returns with no callback.
        when (permission) {
            // 悬浮窗权限
            1712 -> {
                if (jump) {
                    // Huawei devices get PermissionChecker's overlay screen and other devices get
                    // the app details screen (request 1716). Once overlays can be drawn,
                    // isFloatWindowAllowed decides between denial and the final grant.
                    if (RomUtil.isHuawei()) {
                        if (!PermissionChecker.canDrawOverlays(this)) {
                            PermissionChecker.openOverlaySettings(this)
                            return
                        }
                    } else {
                        if (!PermissionChecker.canDrawOverlays(this)) {
                            //开启应用权限设置界面
                            openAppSettings()
                            return
                        }
                    }
                    if (!PermissionChecker.isFloatWindowAllowed(this)) {
                        onPermissionDenied(permission)
                        return
                    }
                } else {
                    // Below Android M this test is skipped and the case falls through to a grant.
                    if (!PermissionChecker.isFloatWindowAllowed(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 检测是否已经开启
                        //开启浮窗权限设置界面
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:$packageName")
                        )
                        // The tip that follows is launched 250 ms later by showPermissionTip,
                        // after this settings screen has been started.
                        startActivityForResult(intent, 1712)
                        val permissionFor: String =
                            resources.getString(R.string.txt_permission_show_float_button)
                        showPermissionTip(permissionFor)
                        return
                    }
                }
            }

            // 通知使用权
            1713 -> {
                // Below Android 5.1 nothing is checked and the case falls through to a grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (jump) {
                        if (!PermissionChecker.isNotificationListenerEnabled(this)) {
                            onPermissionDenied(permission)
                            return
                        } else {
                            // Returns right after the grant, so onPermissionGranted is not called
                            // a second time at the end.
                            onPermissionGranted(permission)
                            PermissionUtil.toggleNotificationListener(
                                ApplicationEx.getInstance()
                            )
                            return
                        }
                    } else {
                        if (!PermissionChecker.isNotificationListenerEnabled(this)) {
                            startActivityForResult(
                                Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),
                                1713
                            )


                            return
                        }
                    }
                }
            }

            // 修改系统设置权限
            1715 -> {
                // This case ignores jump: on request and on return alike, a missing write-settings
                // permission on M and up starts the settings screen with the tip.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PermissionChecker.canWriteSettings(this)) {
                        val intent = Intent(
                            "android.settings.action.MANAGE_WRITE_SETTINGS",
                            Uri.parse("package:$packageName")
                        )
                        startActivityForResult(intent, 1715)
                        val permissionFor: String = resources.getString(R.string.set_ring)
                        showPermissionTip(permissionFor)
                        return
                    }
                }
            }

            // 锁屏显示权限
            1717 -> {
                //判断是否需要开启锁屏显示权限，若开启了，则不需要再次跳转
                val isOpenShowOnLock =
                    PrefsHelper.getLong("caller_pref_key_last_to_xiao_mi_show_on_lock_permission_activity", 0L) > 0
                // A stored timestamp above zero marks the MIUI screen as already visited. Only
                // MIUI on Android O and up without that mark is denied on return, or sent to the
                // settings screen on request.
                if (jump) {
                    if (!isOpenShowOnLock && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MiuiRomUtil.isMiuiDevice()) {
                        onPermissionDenied(permission)
                        return
                    }
                } else {

                    if (!isOpenShowOnLock && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MiuiRomUtil.isMiuiDevice()) {
                        PermissionChecker.openShowOnLockSettings(this@BasePermissionActivity, permission)
                        return
                    }


                }
            }

            // 自启动权限
            1718 -> {
                //判断是否需要开启自启动权限，若开启了，则不需要再次跳转
                val isOpenAutoStart =
                    PrefsHelper.getLong("caller_pref_key_last_to_xiao_mi_auto_start_boot_permission_activity", 0L) > 0
                // Same rule as the lock-screen case, without the Android version condition.
                if (jump) {
                    if (!isOpenAutoStart && MiuiRomUtil.isMiuiDevice()    ) {
                        onPermissionDenied(permission)
                        return
                    }
                } else {
                    if (!isOpenAutoStart && MiuiRomUtil.isMiuiDevice()) {
                        PermissionChecker.openAutoStartSettings(this@BasePermissionActivity, permission)
                        return
                    }
                }
            }

            // 通知角标权限
            1719 -> {
                // jump is not consulted here. A zero timestamp on MIUI opens the badge settings
                // screen, and any other state falls through to a grant.
                val isOpen = PrefsHelper.getLong("voice_fun_time_last_open_notification_badge", 0L) > 0
                if (isOpen) {
                    if (!isOpen && (MiuiRomUtil.isMiuiDevice())) {
                        onPermissionDenied(permission)
                        return
                    }
                } else {
                    if (!isOpen && (MiuiRomUtil.isMiuiDevice())) {
                        PermissionChecker.openNotificationBadgeSettings(this@BasePermissionActivity, permission)
                        return
                    }
                }
            }

            else -> return
        }

        // Reached only when the case found nothing left to request.
        onPermissionGranted(permission)
    }

    /**
     * Codes 1712 to 1719 go straight to a fresh check with jump true; 2525 and 1716 are overlay
     * returns mapped onto 1712.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            1713,
            1712,
            1715,
            1717,
            1718,
            1719-> handlePermissionResult(requestCode, true)
        }

        when (requestCode){
            // 悬浮窗权限设置返回
            2525 -> {
                // On Huawei, an overlay permission that is still missing is denied at once,
                // without the isFloatWindowAllowed check.
                if (RomUtil.isHuawei()) {
                    if (!PermissionChecker.canDrawOverlays(this@BasePermissionActivity)) onPermissionDenied(
                        1712
                    ) else handlePermissionResult(1712, true)
                } else handlePermissionResult(1712, true)
            }
        }

        when (requestCode){
            // Return from openAppSettings. For example, if overlays still cannot be drawn,
            // onPermissionDenied(1712) runs; otherwise handlePermissionResult(1712, true) checks
            // again and can end in the grant.
            1716 -> {
                //开启悬浮窗
                if (!PermissionChecker.canDrawOverlays(this@BasePermissionActivity)) {
                    onPermissionDenied(1712)
                } else {
                    handlePermissionResult(1712, true)
                }
            }
        }
    }

    /**
     * setContentView must run before initViews so that subclasses can look up views in their
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        initViews()
        // The same version check in onDestroy decides whether the service binding is released.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SystemBarUtils.scheduleJob(ApplicationEx.getInstance().applicationContext)
            Logger.log("zzJobService", "base_activity scheduleJob startService: ")
        } else {
            bindLocalService()
        }
        attachPermissionHelper()
        ServerConfigManager.refreshParams()
    }

    private var permissionHelper: AppSettings? = null

    /**
     * The Flurry session opens here and closes in onStop, so it spans the time the activity is
     * started.
     */
    override fun onStart() {
        FlurryAgent.onStartSession(this)
        super.onStart()
    }

    override fun onStop() {
        FlurryAgent.onEndSession(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds only where onCreate bound LocalService, which is below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            unbindService(serviceConnection)
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.onUserActive()
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Empty by default; subclasses override it to react to a granted code.
     */
    override fun onPermissionGranted(permission: Int) {
    }

    /**
     * No toast appears for codes 212 or 1712 when RECORD_AUDIO is already granted; every other
     * denial shows the generic message.
     */
    override fun onPermissionDenied(permission: Int) {
        if ((permission == 212 || permission == 1712) && PermissionUtil.isPermissionGranted(
                this,
                Manifest.permission.RECORD_AUDIO
            )
        ) return
        Toast.makeText(this, getString(R.string.txt_permission_denied), Toast.LENGTH_SHORT).show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the runtime results to PermissionUtil with this activity as the callback.
        PermissionUtil.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    /**
     * Switches the shared resource configuration to English, reads the string, then restores the
     * old locale, so a string shown in another language comes back in its English form. If
     * getString throws, the old locale is not restored.
     */
    fun getEnglishString(id: Int): String {
        val res = resources
        val dm = res.displayMetrics
        val conf = resources.configuration
        val old = conf.locale
        conf.locale = Locale.ENGLISH
        resources.updateConfiguration(conf, dm)
        val s = resources.getString(id)
        conf.locale = old
        resources.updateConfiguration(conf, dm)
        return s
    }

     fun showPermissionTip(permissionFor: String) {
        // Both callers start a settings screen just before this; the tip activity is launched 250
        // ms later, carrying the text in "permission_for".
        TaskExecutor.postDelayed(250, object : Runnable {
            override fun run() {
                val intent = Intent(
                    this@BasePermissionActivity,
                    JPermissionTipActivity::class.java
                )
                intent.putExtra("permission_for", permissionFor)
                startActivity(intent)
            }
        })
    }

    /**
     * Sends runtime permission requests through PermissionUtil, naming this activity as both host
     * and callback.
     */
    fun requestPermissionsCompat(permissions: Array<String>, reqCode: Int) {
        PermissionUtil.requestPermissions(
            this@BasePermissionActivity,
            permissions,
            this@BasePermissionActivity,
            reqCode
        )
    }


    /**
     * Keys must match exactly, including case. For example, "permission_auto_start" becomes 1718
     * and is requested with jump false, while an unknown key returns without any callback.
     */
    fun handlePermissionByName(permission: String) {
        val permissionId: Int
        permissionId = if ("permission_overlay" == permission) {
            1712
        } else if ("permission_notification_policy_acCess" == permission) {
            1713
        } else if ("permission_show_on_lock" == permission) {
            1717
        } else if ("permission_auto_start" == permission) {
            1718
        } else if ("permission_write_setting" == permission) {
            1715
        } else if ("permission_open_notification_badge" == permission) {
            1719
        } else {
            return
        }
        handlePermissionResult(permissionId, false)
    }

    private fun attachPermissionHelper() {
        permissionHelper =
            AppSettings.getInstance(applicationContext)
        // The null check skips attach when AppSettings.getInstance returns null.
        if (null != permissionHelper) {
            permissionHelper!!.attach(this)
        }
    }

    /**
     * Opens this app's details screen; the result for request 1716 is checked against
     * canDrawOverlays in onActivityResult.
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", packageName, null)
        startActivityForResult(intent, 1716)
    }

    /**
     * Used by bindService in onCreate and by unbindService in onDestroy, both only below Android
     * O.
     */
    private var serviceConnection: ServiceConnection = LocalServiceConnection()
    private fun bindLocalService() {
        val i = Intent(this, LocalService::class.java)
        bindService(i, serviceConnection, BIND_AUTO_CREATE)
    }

    /**
     * Both callbacks are empty, so the bound binder is never used.
     */
    class LocalServiceConnection : ServiceConnection {
        override fun onServiceDisconnected(
            name: ComponentName
        ) {
        }

        override fun onServiceConnected(
            name: ComponentName,
            service: IBinder
        ) {
        }
    }


    /**
     * Calls only super, which does not replace getIntent, so isFromNotification keeps reading the
     * intent that started the activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }
}
