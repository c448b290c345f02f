/*
 * Opens a mail composer for a given address from any context. It logs instead of throwing when no
 * app can handle the mailto link.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.content.Intent;
import android.net.Uri;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;

public class EmailUtils {

    /**
     * Opens the mail app on a new message to address (the part of a mailto: link after the
     * scheme, so a "?subject=" query is kept).
     */
    public static void composeEmail(String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        // Needed because the intent starts from the application context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ApplicationEx.getInstance().startActivity(intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
