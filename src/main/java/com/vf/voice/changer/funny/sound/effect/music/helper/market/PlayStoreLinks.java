/*
 * Builds the Play Store web page URI for a package name, or returns null when the name is null.
 */
package com.vf.voice.changer.funny.sound.effect.music.helper.market;

import android.net.Uri;

public final class PlayStoreLinks {

    public static Uri buildStoreUri(String packageName) {
        return packageName == null ? null : Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }
}
