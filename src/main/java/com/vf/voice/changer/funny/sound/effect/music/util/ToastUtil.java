/*
 * Wraps Toast.makeText so every overload ends in the single three-argument show. The resource
 * overloads resolve their text through the context, and calls without a duration use LENGTH_SHORT.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        // getString throws Resources.NotFoundException for an unknown resId before any toast is
        // made.
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }
}
