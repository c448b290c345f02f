/*
 * Computes file hashes, turns picked URIs into file paths, and copies streams to files. The copy
 * helper is shared by getPath, which copies into the cache, and copyFile. Failures are logged and
 * returned as "" or false instead of thrown.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {

    /**
     * MD5 of the file's bytes as one unsigned number in lower-case hex (no leading zeros, the form
     * AudioConst gives); "" if it cannot be read.
     */
    public static String getMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            // BigInteger drops leading zeros. A digest whose first byte is below 0x10 gives fewer
            // than 32 hex characters, and that must be matched in the same form.
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    /**
     * A file path for a picked uri: file: uris give their path, content: uris the MediaStore
     * path when the provider has one, else a copy in the cache folder under the display name.
     * Returns "" when none can be had.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        String name = null;
        // A null projection asks for every column. Providers differ in which columns they return.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // "_data" is the MediaStore file path. If it is absent or null, the code falls
                // back to copying the content.
                int dataIndex = cursor.getColumnIndex("_data");
                if (dataIndex >= 0 && cursor.getString(dataIndex) != null) {
                    return cursor.getString(dataIndex);
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (name == null) {
            return "";
        }
        // The copy is named after the display name, so an earlier cache file with the same name is
        // overwritten.
        File target = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null && copy(in, target) ? target.getAbsolutePath() : "";
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    public static boolean copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src)) {
            return copy(in, dst);
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Either returns true or throws. An existing dst is truncated and replaced.
     */
    private static boolean copy(InputStream in, File dst) throws IOException {
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }
}
