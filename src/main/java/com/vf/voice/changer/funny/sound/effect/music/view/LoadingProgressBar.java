/*
 * Loading indicator that draws three circles of equal radius on one horizontal line and animates
 * them without end. A value animator moves offset from 0 to 200 and back each second and redraws
 * on every update. The first two circles move left and right of the centre while the third stays
 * put. Each time the cycle repeats, the circles are back together and the colours rotate.
 */
package com.vf.voice.changer.funny.sound.effect.music.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.vf.voice.changer.funny.sound.effect.music.R;

public class LoadingProgressBar extends View {
    private int colorIndex = 0;
    /**
     * Index 0 colours the left circle, 1 the right circle and 2 the centre circle, which is drawn
     * last and so on top.
     */
    private int[] colors = {
            getResources().getColor(R.color.color_FFFFB400),
            getResources().getColor(R.color.color_FFE54646),
            getResources().getColor(R.color.background),
    };
    private Float maxOffset = 200f;
    private Float radius = 30f;
    private Float offset = 0f;
    private ValueAnimator animator;
    private Paint paint;

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        startAnimation();
    }

    /**
     * Swaps the centre colour with the given side and flips colorIndex between 0 and 1. Starting
     * from A,B,C, the first repeat gives C,B,A, the second C,A,B and the third B,A,C.
     */
    private void swapColors(int oldPost){
        int tmp = colors[2];
        colors[2] = colors[oldPost];
        colors[oldPost] = tmp;
        colorIndex = (oldPost == 0) ? 1 : 0;
    }
    public void startAnimation(){
        // Forward and reversed runs of 0 to 200 to 0 are the same, so each repeat starts at offset
        // 0 with all circles overlapping under the centre one, and that is when the colours swap.
        animator = ValueAnimator.ofFloat(0f, maxOffset, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                offset = (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {


            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                swapColors(colorIndex);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(1000);
        animator.start();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animation so it no longer invalidates a view that has left the window.
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Positions are in pixels from the view centre: with width 600 and offset 200, the circles
        // sit at x 100, 500 and 300.
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        paint.setColor(colors[0]);
        canvas.drawCircle(centerX - offset, centerY, radius, paint);

        paint.setColor(colors[1]);
        canvas.drawCircle(centerX + offset, centerY, radius, paint);

        paint.setColor(colors[2]);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
