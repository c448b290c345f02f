/*
 * Every setter stores its value and invalidates, so onDraw always redraws from the current fields.
 * The ring's thickness and bounds are worked out from the view size on each draw.
 */
package com.vf.voice.changer.funny.sound.effect.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills as progress grows. The arc starts at startAngle (degrees, 0 = three
 * o'clock, 270 = twelve o'clock) and runs clockwise for orientation 1, counter-clockwise for -1.
 * The ring's track is drawn in the circle colour, the arc in the progress colour.
 */
public class RoundProgressBar extends View {
    /**
     * Serves as the divisor of the sweep; progress equal to max gives a full circle.
     */
    private int max = 100;
    private int progress;
    private int orientation = 1;
    private int startAngle = 270;
    private int circleColor = Color.LTGRAY;
    private int progressColor = Color.WHITE;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    /**
     * Sets only the track colour; the progress colour keeps its white default.
     */
    public void setCricleProgressColor(int color) {
        this.circleColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thickness is a twelfth of the shorter side, and the oval is inset by half of it so
        // the stroke stays inside the view. For example, a 120 px view draws a 10 px ring on a 110
        // px circle.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(circleColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        // Sweep = orientation × 360 × progress / max, computed in float. For example, progress 25
        // of 100 with orientation -1 sweeps -90°, a quarter turn counter-clockwise from twelve
        // o'clock.
        canvas.drawArc(oval, startAngle, orientation * 360f * progress / max, false, paint);
    }
}
