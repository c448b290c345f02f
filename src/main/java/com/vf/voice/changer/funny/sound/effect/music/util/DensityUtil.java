package com.vf.voice.changer.funny.sound.effect.music.util;

import android.content.Context;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;

/**
 * appContext is read when the class loads, so ApplicationEx must be initialised before first use.
 */
public class DensityUtil {

	private static Context appContext;

	static {
		appContext = ApplicationEx.getInstance();
	}

	public static int dpToPx(float dpValue) {
		float ppi = appContext.getResources().getDisplayMetrics().densityDpi;
		// px = dp × dpi / 160, rounded; 10 dp at 480 dpi gives 30.
		return (int) (dpValue * (ppi / 160) + 0.5f);
	}

}
