/*
 * Swaps width and height when measuring and sizing, then rotates the canvas so the stock SeekBar
 * drawing runs from bottom to top. Its own onTouchEvent maps the y coordinate to progress in place
 * of the stock horizontal drag.
 */
package com.vf.voice.changer.funny.sound.effect.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: the bottom is 0 and the top is max. Touches along the height set the
 * progress, which reaches the change listener.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent receives the swapped size, so its horizontal track lays out along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90° rotation, shifting by -height brings the drawing back inside the view's
        // bounds.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The top edge gives max and the bottom gives 0. With max 100 and height 400, a
                // touch at y = 100 gives 100 - 25 = 75; setProgress clamps touches that fall
                // outside the view.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // Re-runs the size pass with swapped dimensions so the stock layout positions the
                // thumb for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }
}
