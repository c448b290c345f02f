/*
 * Pixel and dp conversions based on the context's display density, the smaller screen dimension in
 * pixels, and a string comparison that rejects nulls.
 */
package com.android.ad.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.ad.AdManager;

public class DisplayUtil {
    public static int getScreenMinSize() {
        //获取窗口管理器
        WindowManager wm = (WindowManager) AdManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕默认显示
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The smaller of width and height, e.g. 1080 for a 1080x2340 display, whatever the
        // orientation.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        if (pxValue != 0) {
            // Adding 0.5 before the int cast rounds positive results to the nearest value: 101 px
            // at density 2.0 gives 50.5 + 0.5 = 51.
            return (int) (pxValue / scale + 0.5f);
        }
        return (int) pxValue;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        if (dpValue != 0) {
            // For example, 3 dp at density 2.625 is 7.875, plus 0.5 gives 8.375, which is cast to
            // 8.
            return (int) (dpValue  * scale + 0.5f);
        }
        return dpValue;
    }

    public static boolean stringsEqual(String a, String b) {
        // Unlike TextUtils.equals, two nulls give false here.
        if (a == null || b == null) return false;
        return TextUtils.equals(a, b);
    }
}
