/*
 * Static helpers that draw on the application instance captured once at class load: converting dp
 * to pixels from the screen density, encoding the current local day as one integer, and reading a
 * whole asset file into a string.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.content.Context;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class DensityUtil {

	private static Context appContext;

	static {
		// Taken once when the class first loads; dpToPx relies on ApplicationEx having its
		// instance by then.
		appContext = ApplicationEx.getInstance();
	}

	public static int dpToPx(float dpValue) {
		float ppi = appContext.getResources().getDisplayMetrics().densityDpi;
		// Scales by densityDpi / 160 and adds 0.5 before the cast to round to nearest, e.g. 10 dp
		// at 480 dpi gives 10 * 3 + 0.5 = 30.5, cast to 30.
		return (int) (dpValue * (ppi / 160) + 0.5f);
	}

	/**
	 * The local calendar day as one number (year * 1000 + day of year), for once-a-day checks.
	 */
	public static int getToday() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Reads a whole asset file as UTF-8 text.
	 */
	public static String readAsset(String fileName, Context context) throws IOException {
		try (InputStream is = context.getAssets().open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

}
