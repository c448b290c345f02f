/*
 * Declares an empty public class with no fields or methods.
 */
package com.vf.voice.changer.funny.sound.effect.music.misc.empty;

public class Placeholder {
}
