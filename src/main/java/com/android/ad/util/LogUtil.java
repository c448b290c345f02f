/*
 * Wrappers over android.util.Log that write under the tag "AdLog" and log nothing when debug mode
 * is off.
 */
package com.android.ad.util;

import android.util.Log;

import com.android.ad.AdManager;

public class LogUtil {

    /**
     * Read once when the class loads, so AdManager.init must run before LogUtil is first used, and
     * later changes are not seen.
     */
    private static boolean debugEnabled = AdManager.getInstance().isDebug();

    public static void logException(Exception e) {
        if (debugEnabled) {
            // Frame 0 is logException, 1 is its caller and 2 is the caller's caller; that location
            // is logged after the process id.
            StackTraceElement stackTraceElement = new Exception().getStackTrace()[2];
            StringBuffer buffer = new StringBuffer();
            buffer.append("[").append(stackTraceElement.getFileName()).append(" | ").append(stackTraceElement.getLineNumber()).append(" | ").append(stackTraceElement.getMethodName()).append("]");
            int id = android.os.Process.myPid();
            String str = id + buffer.toString() + " ";
            LogUtil.logError("error", str + e.getMessage());
        }
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d("AdLog", tag + " " + msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (debugEnabled) {
            Log.e("AdLog", tag + " " + msg);
        }
    }
}
