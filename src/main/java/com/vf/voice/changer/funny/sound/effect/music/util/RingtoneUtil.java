/*
 * Maps stored sound choices to SoundyInfo entries and installs them as ringtones. loadSoundyInfo
 * turns an index saved in PrefsHelper into an entry of AudioConst's sound list. applyRingtone
 * copies the chosen sound's mp3 asset into the app's external "ring" folder and hands that path to
 * RingtoneHelper.setRing. saveSmallIconPref and resetRingSounds write under the same pref keys,
 * with -1 marking no choice.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.content.Context;
import android.text.TextUtils;

import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo;
import com.vf.voice.changer.funny.sound.effect.music.badge.RingtoneHelper;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RingtoneUtil {

    /**
     * A missing key reads as -1 and gives null; an index outside the list throws, which is logged
     * and also gives null.
     */
    public static SoundyInfo loadSoundyInfo(String ringKey) {
        try {
            int soundyIndex = PrefsHelper.getInt(ringKey, -1);

            if (soundyIndex >= 0) {
                return AudioConst.INSTANCE.getSoundList().get(soundyIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return null;
    }

    /**
     * True when any of the three ring keys holds a valid index.
     */
    public static boolean hasRingSound() {
        return loadSoundyInfo("android_ring_soundy") != null ||
                loadSoundyInfo("android_ring_notification_soundy") != null ||
                loadSoundyInfo("android_ring_sms_soundy") != null;
    }

    /**
     * Returns false for null arguments or a failed copy; true means the file was copied and
     * setRing was called, not that setRing succeeded. The target is ring/<res>.mp3 under the
     * external files dir.
     */
    public static boolean applyRingtone(Context context,
                                        SoundyInfo info,
                                        int ringType) {
        boolean res = true;
        if (info == null || context == null) {
            return false;
        }
        File externalFilesDir = context.getExternalFilesDir("ring");
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdir();
        }

        File ringPath = new File(externalFilesDir, info.getRes() + ".mp3");
        String ringFile = ringPath.getAbsolutePath();
        if (!TextUtils.isEmpty(ringFile)) {
            if (copyAssetToFile(context, info.getRes(), ringFile)) {
                RingtoneHelper.setRing(context, ringType, ringFile,false);
            } else {
                res = false;
            }
        } else {
            res = false;
        }
        return res;
    }

    /**
     * The asset and target share the name res + ".mp3". FileOutputStream replaces any earlier
     * copy; true only after the whole stream is written and flushed, while any exception is logged
     * and gives false, possibly leaving a partial file.
     */
    private static boolean copyAssetToFile(Context context, String resName, String ringFile) {
        String assetFileName = resName + ".mp3";
        InputStream is = null;
        FileOutputStream fos = null;
        File file = new File(ringFile);
        boolean res = false;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            is = context.getAssets().open(assetFileName);
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    /**
     * Stores the small icon value, or -1 for null; returns false only if the write throws.
     */
    public static boolean saveSmallIconPref(SoundyInfo info,
                                            String perfKey) {
        boolean res = false;
        try {
            if (info != null) {
                PrefsHelper.putInt(perfKey, info.getSmallicon());
            } else {
                PrefsHelper.putInt(perfKey, -1);
            }
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return res;
    }

    /**
     * Writing -1 under all three keys makes loadSoundyInfo return null for each, so hasRingSound
     * becomes false.
     */
    public static void resetRingSounds() {
        saveSmallIconPref(null, "android_ring_soundy");
        saveSmallIconPref(null, "android_ring_notification_soundy");
        saveSmallIconPref(null, "android_ring_sms_soundy");
    }
}
