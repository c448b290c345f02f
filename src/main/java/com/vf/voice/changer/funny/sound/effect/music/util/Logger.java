/*
 * Gives each log level several interchangeable static names that all forward straight to
 * android.util.Log, so call sites can use whichever name they already have. No state is kept and
 * nothing is filtered, buffered or formatted on the way.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.util.Log;

/**
 * The app's log: every caller's name for a level goes to android.util.Log under the caller's tag.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Uses the fixed tag "Logger" and attaches the stack trace. String.valueOf turns a null
     * message into the text "null", so an exception without a message still logs a message.
     */
    public static void logError(Exception e) {
        Log.e("Logger", String.valueOf(e.getMessage()), e);
    }

    /**
     * Produces the same output as logError(Exception).
     */
    public static void logException(Exception e) {
        Log.e("Logger", String.valueOf(e.getMessage()), e);
    }
}
