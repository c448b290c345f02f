/*
 * Adds no behaviour of its own: sizing, colours, progress and drawing all come from
 * RoundProgressBar, and only the class name used in layouts differs.
 */
package com.vf.voice.changer.funny.sound.effect.music.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The splash screen's round skip progress: a RoundProgressBar under the layout's name.
 */
public class CircleProgressBar extends RoundProgressBar {

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
