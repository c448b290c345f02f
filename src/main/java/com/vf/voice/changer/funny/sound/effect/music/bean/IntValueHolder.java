/*
 * Wraps one int that only the constructor sets; getValue returns it unchanged.
 */
package com.vf.voice.changer.funny.sound.effect.music.bean;

/**
 * @Description : 封装对象
 */
public class IntValueHolder {

    private int value;

    public IntValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
