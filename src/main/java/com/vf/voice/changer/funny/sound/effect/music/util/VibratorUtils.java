/*
 * Vibrates the device once for the given number of milliseconds through the system Vibrator
 * service.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {


    public static void vibrate(Context context, long duration) {
        Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(duration);
    }

}
