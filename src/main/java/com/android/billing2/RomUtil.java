/*
 * Detects MIUI and EMUI system builds from system properties and checks whether a package is
 * installed. Properties are read through the hidden SystemProperties class by reflection, from
 * build.prop, or by running getprop. getRomType chooses its source by API level and returns a type
 * string that isMiuiRom compares; isMiuiDevice adds a getprop lookup when that check fails.
 */
package com.android.billing2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Properties;

public class RomUtil {

    /**
     * Reads a system property by running {@code getprop}.
     */
    private static String getSystemProperty(String property) {
        java.lang.Process process = null;
        BufferedReader reader = null;
        try {
            // Runs getprop as a separate process and returns only the first line of its output, or
            // null if starting or reading fails.
            process = Runtime.getRuntime().exec("getprop " + property);
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);
            return reader.readLine();
        } catch (Exception e) {
            Log.e("BillingUtil", "Unable to read sysprop " + property, e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("BillingUtil", "Exception while closing InputStream", e);
                }
            }
        }
    }

    // Reads a system property through the hidden SystemProperties API.
    private static String getSystemPropertyOrDefault(String property, String defVal) {
        String value = defVal;
        try {
            // Reflection is needed because SystemProperties is not public SDK API; any failure,
            // such as the class or method being unavailable, leaves defVal in place.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get",new Class[]{String.class, String.class});
            // get is static, so the receiver passed to invoke is ignored.
            value = (String)(get.invoke(c, new Object[]{property, defVal}));
        } catch (Exception e) {

        }

        return value;
    }


    public static boolean isMiuiRom() {
        String romType = getRomType();
        if (TextUtils.isEmpty(romType)) {
            return false;
        }

        // getRomType returns "" rather than null when nothing matches, which is the case the
        // isEmpty check handles.
        return romType.equals("sys_miui");
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks only for basic package info; a missing package throws
            // NameNotFoundException, which ends as false.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public static String getRomType() {
        String type = "";

        // API 26 and later read properties by reflection; older releases parse build.prop in the
        // system root directory.
        if (Build.VERSION.SDK_INT > 25) {
            // MIUI markers are checked before EMUI ones, so a build showing both reports
            // "sys_miui"; any one non-empty marker is enough.
            if (!TextUtils.isEmpty(getSystemPropertyOrDefault("ro.miui.ui.version.code", ""))
                    || !TextUtils.isEmpty(getSystemPropertyOrDefault("ro.miui.ui.version.name", ""))
                    || !TextUtils.isEmpty(getSystemPropertyOrDefault("ro.miui.internal.storage", ""))) {
                type = "sys_miui";
            } else if (!TextUtils.isEmpty(getSystemPropertyOrDefault("ro.build.hw_emui_api_level", ""))
                    || !TextUtils.isEmpty(getSystemPropertyOrDefault("ro.build.version.emui", ""))
                    || !TextUtils.isEmpty(getSystemPropertyOrDefault("ro.confg.hw_systemversion", ""))) {
                type = "sys_emui";
            }
            LogUtil.logDebug("miui_setting", "getSystem SYS above 25: " + type);
        } else {
            try {
                Properties properties = new Properties();
                // try-with-resources closes the stream even if load throws.
                try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                    properties.load(in);
                }

                // In this branch a key counts when it is present, even with an empty value, while
                // the reflective branch needs a non-empty value.
                if (properties.getProperty("ro.miui.ui.version.code", null) != null ||
                        properties.getProperty("ro.miui.ui.version.name", null) != null ||
                        properties.getProperty("ro.miui.internal.storage", null) != null) {
                    type = "sys_miui";
                } else if (properties.getProperty("ro.build.hw_emui_api_level", null) != null
                        || properties.getProperty("ro.build.version.emui", null) != null
                        || properties.getProperty("ro.confg.hw_systemversion", null) != null) {
                    type = "sys_emui";
                }

                LogUtil.logDebug("miui_setting", "getSystem SYS under 25: " + type);
            } catch (Exception e) {
                // On failure type stays "", so callers see neither MIUI nor EMUI.
                LogUtil.logError("miui_setting", "getSystem exception: " + e.getMessage());
            } catch (Throwable ignored) {
                // other throwables are swallowed silently
            }
        }

        return type;
    }

    /**
     * The MIUI version name such as "V9", or an empty string off MIUI.
     */
    public static String getMiuiVersion() {
        // Also "" when the reflective read fails.
        return getSystemPropertyOrDefault("ro.miui.ui.version.name", "");
    }

    public static boolean isMiuiDevice() {
        // Short-circuits, so getprop runs only when getRomType did not report MIUI; a null result
        // counts as empty and gives false.
        return isMiuiRom() || !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }
}
