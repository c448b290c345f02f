/*
 * Declares an empty class whose only static method does nothing.
 */
package com.vf.voice.changer.funny.sound.effect.music.audio;

public class Placeholder {
    public static void noOp() {
    }
}
