/*
 * Resolves a string resource id through the application instance, so callers need no Context.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;

public class ResourceUtil {
  public static String getStringById(int resId) {
    return ApplicationEx.getInstance().getString(resId);
  }

}
