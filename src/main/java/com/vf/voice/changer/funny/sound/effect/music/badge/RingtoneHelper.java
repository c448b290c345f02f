/*
 * Makes an audio file the device's default ringtone, notification or alarm sound. setRing first
 * records the current ringtone path in preferences through saveCurrentRingPath, which reads it via
 * getSystemRingtonePath and skips paths that isSettableRingPath rejects. It then writes a
 * MediaStore audio row for the file, either by delete-and-insert or by update. Finally it hands
 * that row's URI to RingtoneManager for the requested type.
 */
package com.vf.voice.changer.funny.sound.effect.music.badge;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

import java.io.File;

public class RingtoneHelper {
    /**
     * Stores the current default ringtone path under "android_last_ring_path" unless the path ends
     * in one of the names isSettableRingPath rejects. A null or empty path passes that check and
     * is stored as it is.
     */
    public static void saveCurrentRingPath(Context context) {
        String ringPath = getSystemRingtonePath(context);
        Logger.debug("RingManager", "saveCurrentRingPath ringPath:" + ringPath);
        if (isSettableRingPath(ringPath)) {
            PrefsHelper.putString("android_last_ring_path", ringPath);
        }
    }

    /**
     * ringType selects RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. When
     * updateExisting is false, rows for the path are deleted and a new row is inserted; when it is
     * true, the matching row is updated in place. An exception in the MediaStore step is logged
     * and leaves newUri null, so no default changes.
     */
    public static void setRing(Context context, int ringType, String path, boolean updateExisting) {
        saveCurrentRingPath(context);
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        Uri notificationUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        File file = new File(path);
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        contentValues.put(MediaStore.MediaColumns.TITLE, file.getName());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // All four flags are set, so the row is listed as ringtone, notification, alarm and music
        // whatever ringType is.
        contentValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        contentValues.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        contentValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        contentValues.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Filled from the first row whose DATA equals path, and read by the update branch and the
        // delete log.
        String existingId = "";
        Uri newUri = null;
        try {
            ContentResolver contentResolve = context.getContentResolver();
            String[] selectionArgs = new String[1];
            selectionArgs[0] = path;
            Cursor query = contentResolve.query(contentUriForPath, null, MediaStore.MediaColumns.DATA + "=?", selectionArgs, null);
            if (query.moveToFirst()) {
                existingId = query.getString(query.getColumnIndex("_id"));
            }
            query.close();
            StringBuilder sb;
            if (!updateExisting) {
                context.getContentResolver().delete(contentUriForPath, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                Logger.debug("RingManager", "setRing deleteId:" + existingId + ",path:" + file.getAbsolutePath());
                // Because the old row is deleted first, the inserted row gets a new id. A null
                // insert result leaves newUri null and skips setting a default.
                Uri insert = context.getContentResolver().insert(contentUriForPath, contentValues);
                sb = new StringBuilder();
                sb.append("setRing newUri:");
                sb.append(insert);
                newUri = insert;
            } else {
                // The update matches the requested path's row, whose id the returned URI uses.
                int updatedRows = context.getContentResolver().update(contentUriForPath, contentValues, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                Uri withAppendedId = ContentUris.withAppendedId(contentUriForPath, Long.valueOf(existingId).longValue());
                sb = new StringBuilder();
                sb.append("setRing update:");
                sb.append(updatedRows);
                sb.append(",newUri:");
                sb.append(withAppendedId);
                newUri = withAppendedId;
            }
            Logger.debug("RingManager", sb.toString());
        } catch (Exception e) {
            Logger.error("RingManager", "setRing e:" + e.getMessage());
            e.printStackTrace();
        }
        if (newUri != null) {
            if (ringType == RingtoneManager.TYPE_RINGTONE) {
                ringtoneUri = newUri;
            }
            if (ringType == RingtoneManager.TYPE_NOTIFICATION) {
                notificationUri = newUri;
            }
            if (ringType == RingtoneManager.TYPE_ALARM) {
                alarmUri = newUri;
            }
            // Records true after the delete-and-insert path and false after the update path.
            PrefsHelper.putBoolean("set_ring_tone_monkey", !updateExisting);
            // A ringType other than these three writes the media row but sets no default.
            switch (ringType) {
                case RingtoneManager.TYPE_RINGTONE:
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, notificationUri);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, alarmUri);
                    break;
            }
        }
    }

    /**
     * Returns true for a null or empty path and for any path not ending in the three listed file
     * names. For example, ".../monkey.mp3" gives false and ".../ring.ogg" gives true.
     */
    private static boolean isSettableRingPath(String path) {
        return TextUtils.isEmpty(path) || !(path.endsWith("monkey.mp3") || path.endsWith("santa_show.mp3") || path.endsWith("snowing.mp3"));
    }

    /**
     * Resolves the current default ringtone to a file path. A file URI or one without a scheme
     * yields its path component, and a content URI yields the DATA column of its first row. A
     * missing default, any other scheme, an empty result or an exception yields null.
     */
    private static String getSystemRingtonePath(Context context) {
        String path = null;
        Cursor cursor = null;
        try {
            Uri actualDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            if (actualDefaultRingtoneUri == null) {
                return null;
            }
            String scheme = actualDefaultRingtoneUri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                path = actualDefaultRingtoneUri.getPath();
            } else if ("content".equals(scheme)) {
                cursor = context.getContentResolver().query(actualDefaultRingtoneUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.error("RingManager", "getSystemRingtonePath exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }
        Logger.debug("RingManager", "getSystemRingtonePath data:" + path);
        return path;
    }
}
