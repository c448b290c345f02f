/*
 * startDraw runs one 800 ms ValueAnimator that moves fraction from 0 to 1; each update stores the
 * value and invalidates the view. onDraw rebuilds the whole picture from fraction alone, so any
 * frame can be redrawn. The listener is called from onAnimationEnd, and each call to startDraw
 * creates a new animator.
 */
package com.vf.voice.changer.funny.sound.effect.music.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the success tick stroke by stroke: a ring, then the hook. When the hook is complete it
 * calls onDrawFinished. Draw type 0 is the tick, the only type the callers use.
 */
public class DrawHookView extends View {
    private int drawType;
    /**
     * Holds the animation progress from 0 to 1; every stroke in onDraw is derived from it.
     */
    private float fraction;
    private AnimListener animListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The same Path is reset and reused on every frame, so onDraw allocates no new path.
     */
    private Path path = new Path();

    public interface AnimListener {
        void onDrawFinished();
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    public void setAnimListener(AnimListener animListener) {
        this.animListener = animListener;
    }

    public void startDraw() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                fraction = (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animListener != null) {
                    animListener.onDrawFinished();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twentieth of the shorter side, so a 200x200 view draws 10 px lines; the
        // ring is inset by one stroke width.
        float w = getWidth(), h = getHeight(), stroke = Math.min(w, h) / 20f;
        paint.setStrokeWidth(stroke);
        // The first half draws the ring, the second half the hook's two strokes.
        canvas.drawArc(stroke, stroke, w - stroke, h - stroke, 270, 360 * Math.min(1f, fraction * 2), false, paint);
        if (fraction <= 0.5f) {
            return;
        }
        // Remaps the second half of the animation to 0..1. For example, fraction 0.75 gives f =
        // 0.5: the first stroke is complete and the second has not begun.
        float f = (fraction - 0.5f) * 2;
        // The three hook points are fixed fractions of the view's size, so the tick scales with
        // the view.
        float x0 = w * 0.28f, y0 = h * 0.52f, x1 = w * 0.45f, y1 = h * 0.68f, x2 = w * 0.74f, y2 = h * 0.36f;
        path.reset();
        path.moveTo(x0, y0);
        float first = Math.min(1f, f * 2);
        path.lineTo(x0 + (x1 - x0) * first, y0 + (y1 - y0) * first);
        if (f > 0.5f) {
            // The second stroke runs from the bottom point towards the upper right. At fraction
            // 0.875, f is 0.75 and second is 0.5, so the stroke is drawn halfway.
            float second = (f - 0.5f) * 2;
            path.lineTo(x1 + (x2 - x1) * second, y1 + (y2 - y1) * second);
        }
        canvas.drawPath(path, paint);
    }
}
