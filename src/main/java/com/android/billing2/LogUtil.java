/*
 * Static wrappers over android.util.Log. error and logError both log at error level, while info
 * and logDebug log at info and debug.
 */
package com.android.billing2;

import android.util.Log;

/**
 * The billing code's log: each level goes to android.util.Log under the caller's tag.
 */
public class LogUtil {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
