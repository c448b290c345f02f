/*
 * Draws nineteen bars in a row and animates them as a wave that spreads out from the middle. init
 * builds the bars, with heights that fall from the center bar9 towards both ends, and sizes them
 * through setBarHeight. It also creates one endlessly repeating animator per bar, which shrinks
 * that bar to half its height and back. startWave starts the center animator and then uses chained
 * start listeners and 100 ms posts to start each mirrored pair one step further out; pauseWave
 * pauses whichever animators are running.
 */
package com.vf.voice.changer.funny.sound.effect.music.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vf.voice.changer.funny.sound.effect.music.R;

/**
 * A horizontal LinearLayout whose only children are the nineteen bars built in init.
 */
public class VoiceAnimView extends LinearLayout {
    private Context context;
    /**
     * Bars in left-to-right child order; bar9 is the middle one, and bars at equal distance from
     * it share a height and an animation.
     */
    private View bar0;
    private View bar1;
    private View bar2;
    private View bar3;
    private View bar4;
    private View bar5;
    private View bar6;
    private View bar7;
    private View bar8;
    private View bar9;
    private View bar10;
    private View bar11;
    private View bar12;
    private View bar13;
    private View bar14;
    private View bar15;
    private View bar16;
    private View bar17;
    private View bar18;
    /**
     * Bar width in pixels, which is also the lowest height a bar can get.
     */
    private int barWidth;
    /**
     * Height difference in pixels between neighbouring bars, set once in init before any height is
     * computed.
     */
    private int barStep;
    /**
     * One animator per bar, each paired with the bar of the same number.
     */
    private ValueAnimator barAnimator18;
    private ValueAnimator barAnimator17;
    private ValueAnimator barAnimator16;
    private ValueAnimator barAnimator15;
    private ValueAnimator barAnimator14;
    private ValueAnimator barAnimator13;
    private ValueAnimator barAnimator12;
    private ValueAnimator barAnimator11;
    private ValueAnimator barAnimator10;
    private ValueAnimator barAnimator9;
    private ValueAnimator barAnimator8;
    private ValueAnimator barAnimator7;
    private ValueAnimator barAnimator6;
    private ValueAnimator barAnimator5;
    private ValueAnimator barAnimator4;
    private ValueAnimator barAnimator3;
    private ValueAnimator barAnimator2;
    private ValueAnimator barAnimator1;
    private ValueAnimator barAnimator0;

    /**
     * Only this constructor exists and it runs init, so all bars and animators exist before
     * startWave or pauseWave can be called.
     */
    public VoiceAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Height for a bar at the given distance from the middle: the dp48 value minus one step for
     * each unit of distance, minus one extra step. With example values dp48 = 48, dp10 = 10 and
     * barWidth = 8, barStep is 38 / 7 = 5. Index 0 then gives 48 - 5 - 0 = 43, index 6 gives 13,
     * index 7 gives 8 and index 9 gives -2, and the last two both end at 8.
     */
    private int calcBarHeight(int index) {
        int max = getResources().getDimensionPixelOffset(R.dimen.dp48);
        int decrement = barStep * index;
        int height = max - barStep - decrement;
        // The floor keeps heights positive, because for the outer indices the subtraction can
        // reach zero or go below it.
        return height > barWidth ? height : barWidth;
    }

    private void init(Context context) {
        this.context = context;
        // The row wraps its content, lays the bars side by side and centers them, so bars of
        // unequal height share a vertical middle.
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(layoutParams);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Widths and steps come from dimension resources already converted to pixels, so the shape
        // scales with screen density.
        barWidth = getResources().getDimensionPixelOffset(R.dimen.dp8);
        // The count of 8 splits the height range from dp48 down to dp10 into 7 steps, and integer
        // division drops any remainder. Index 6 lands near dp10, and indices 7 to 9 fall below it,
        // where the barWidth floor may apply.
        int barMaxCount = 8;
        int barHeightSum = getResources().getDimensionPixelOffset(R.dimen.dp48)
                - getResources().getDimensionPixelOffset(R.dimen.dp10);
        barStep = barHeightSum / (barMaxCount - 1);

        // Plain views whose look comes only from the background and size that setBarHeight gives
        // them.
        bar0 = new View(this.context);
        bar1 = new View(this.context);
        bar2 = new View(this.context);
        bar3 = new View(this.context);
        bar4 = new View(this.context);
        bar5 = new View(this.context);
        bar6 = new View(this.context);
        bar7 = new View(this.context);
        bar8 = new View(this.context);
        bar9 = new View(this.context);
        bar10 = new View(this.context);
        bar11 = new View(this.context);
        bar12 = new View(this.context);
        bar13 = new View(this.context);
        bar14 = new View(this.context);
        bar15 = new View(this.context);
        bar16 = new View(this.context);
        bar17 = new View(this.context);
        bar18 = new View(this.context);
        // Heights mirror around bar9: the index passed is each bar's distance from the middle, so
        // bar0 and bar18 both use 9 and only bar9 uses 0.
        setBarHeight(bar0, calcBarHeight(9));
        setBarHeight(bar1, calcBarHeight(8));
        setBarHeight(bar2, calcBarHeight(7));
        setBarHeight(bar3, calcBarHeight(6));
        setBarHeight(bar4, calcBarHeight(5));
        setBarHeight(bar5, calcBarHeight(4));
        setBarHeight(bar6, calcBarHeight(3));
        setBarHeight(bar7, calcBarHeight(2));
        setBarHeight(bar8, calcBarHeight(1));
        setBarHeight(bar9, calcBarHeight(0));
        setBarHeight(bar10, calcBarHeight(1));
        setBarHeight(bar11, calcBarHeight(2));
        setBarHeight(bar12, calcBarHeight(3));
        setBarHeight(bar13, calcBarHeight(4));
        setBarHeight(bar14, calcBarHeight(5));
        setBarHeight(bar15, calcBarHeight(6));
        setBarHeight(bar16, calcBarHeight(7));
        setBarHeight(bar17, calcBarHeight(8));
        setBarHeight(bar18, calcBarHeight(9));
        // Heights are set before addView, so each bar already holds its LinearLayout params and
        // addView keeps them instead of making default ones.
        addView(bar0);
        addView(bar1);
        addView(bar2);
        addView(bar3);
        addView(bar4);
        addView(bar5);
        addView(bar6);
        addView(bar7);
        addView(bar8);
        addView(bar9);
        addView(bar10);
        addView(bar11);
        addView(bar12);
        addView(bar13);
        addView(bar14);
        addView(bar15);
        addView(bar16);
        addView(bar17);
        addView(bar18);

        // Each animator gets the same distance index as its bar's height, so it begins at the
        // bar's resting height.
        barAnimator0 = createBarAnimator(bar0, 9);
        barAnimator1 = createBarAnimator(bar1, 8);
        barAnimator2 = createBarAnimator(bar2, 7);
        barAnimator3 = createBarAnimator(bar3, 6);
        barAnimator4 = createBarAnimator(bar4, 5);
        barAnimator5 = createBarAnimator(bar5, 4);
        barAnimator6 = createBarAnimator(bar6, 3);
        barAnimator7 = createBarAnimator(bar7, 2);
        barAnimator8 = createBarAnimator(bar8, 1);
        barAnimator9 = createBarAnimator(bar9, 0);
        barAnimator10 = createBarAnimator(bar10, 1);
        barAnimator11 = createBarAnimator(bar11, 2);
        barAnimator12 = createBarAnimator(bar12, 3);
        barAnimator13 = createBarAnimator(bar13, 4);
        barAnimator14 = createBarAnimator(bar14, 5);
        barAnimator15 = createBarAnimator(bar15, 6);
        barAnimator16 = createBarAnimator(bar16, 7);
        barAnimator17 = createBarAnimator(bar17, 8);
        barAnimator18 = createBarAnimator(bar18, 9);
    }

    /**
     * Sizes a bar to barWidth by the given height, with dp4 margins on the left and right, and
     * reapplies the background. It runs at setup and on every animation update, and after the
     * first call it reuses the bar's existing params. The cast holds because this method creates
     * those params as LinearLayout params before the bar is added.
     */
    private void setBarHeight(View bar, int height) {
        LayoutParams layoutParams1 = (LayoutParams) bar.getLayoutParams();
        // Null only on a bar's first call, before it has params; the values passed here are
        // overwritten just below.
        if (layoutParams1 == null) {
            layoutParams1 = new LayoutParams(
                    barWidth, height
            );
        }
        layoutParams1.width = barWidth;
        layoutParams1.height = height;
        // With example values dp4 = 4 and barWidth = 8, each bar takes 16 px of row width, so the
        // nineteen bars need 304 px.
        layoutParams1.setMargins(
                getResources().getDimensionPixelOffset(R.dimen.dp4),
                0,
                getResources().getDimensionPixelOffset(R.dimen.dp4),
                0
        );
        bar.setLayoutParams(layoutParams1);
        bar.setBackgroundResource(R.drawable.bg_voice_anim_item);
    }

    /**
     * Builds a 400 ms cycle, repeated without end, that runs from the bar's resting height to half
     * of it and back, reaching the half point at 200 ms. A bar already at the barWidth floor gets
     * three equal values, so its animator keeps running but never changes the size. With the
     * example heights, index 0 runs 43, 21, 43 and index 6 runs 13, 6, 13, dipping below barWidth
     * while the width stays 8.
     */
    private ValueAnimator createBarAnimator(View bar, int index) {
        ValueAnimator barAnimator = ValueAnimator.ofInt(
                (calcBarHeight(index) > barWidth) ?
                        new int[]{calcBarHeight(index), calcBarHeight(index) / 2, calcBarHeight(index)}
                        : new int[]{calcBarHeight(index), calcBarHeight(index), calcBarHeight(index)}
        );
        barAnimator.setDuration(400);
        barAnimator.setRepeatCount(ValueAnimator.INFINITE);
        barAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A bar animator stops once the view has left its window, rather than run on
                // forever and keep the view and its context alive.
                if (!isAttachedToWindow()) {
                    animation.cancel();
                    return;
                }
                // ofInt yields Integer values, so the cast unboxes the current height.
                int newHeight = (int) animation.getAnimatedValue();
                // Resizing goes through setBarHeight, which resets width, margins and background
                // along with the height.
                VoiceAnimView.this.setBarHeight(bar, newHeight);
                bar.requestLayout();
            }
        });
        return barAnimator;
    }

    /**
     * Starts the wave from the middle outward: bar9 first, then each pair of bars one step further
     * out, about 100 ms after the previous pair began. The delays chain only through start events
     * of the right-hand animators 10 to 17; left-hand animators 8 to 0 are started in the same
     * posted runnables and carry no listener. The nominal start times are 0 ms for bar9, 100 ms
     * for bars 8 and 10, 200 ms for 7 and 11, and so on up to 900 ms for bars 0 and 18.
     */
    public void startWave() {
        // Each listener is added before its animator's start(), so it receives that start
        // callback. Each listener removes itself when it fires, so a further call, such as a
        // resume after pauseWave, runs one fresh chain.
        barAnimator9.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animation.removeListener(this);
                // Each delay is posted through bar9 and waits at least 100 ms, so later pairs can
                // start a little after their nominal multiple of 100 ms.
                bar9.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The left bar of each pair starts first; only the right bar's start
                        // schedules the next step.
                        barAnimator8.start();
                        // Starting barAnimator10 fires this listener, which schedules the 200 ms
                        // step for bars 7 and 11.
                        barAnimator10.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                animation.removeListener(this);
                                bar9.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Second step, about 200 ms in, for bars 7 and 11 at
                                        // distance 2.
                                        barAnimator7.start();
                                        barAnimator11.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                super.onAnimationStart(animation);
                                                animation.removeListener(this);
                                                bar9.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Third step, about 300 ms in; bar6 sits 3 bars from
                                                        // the middle and uses the index 3 height and cycle.
                                                        barAnimator6.start();
                                                        barAnimator12.addListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationStart(Animator animation) {
                                                                super.onAnimationStart(animation);
                                                                animation.removeListener(this);
                                                                bar9.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Fourth step, about 400 ms in. That is one full 400
                                                                        // ms cycle after bar9 started, so bars 5 and 13
                                                                        // start at their resting height just as bar9 returns
                                                                        // to its own, roughly in phase.
                                                                        barAnimator5.start();
                                                                        barAnimator13.addListener(new AnimatorListenerAdapter() {
                                                                            @Override
                                                                            public void onAnimationStart(Animator animation) {
                                                                                super.onAnimationStart(animation);
                                                                                animation.removeListener(this);
                                                                                bar9.postDelayed(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        // About 500 ms in, one cycle behind bars 8 and 10.
                                                                                        barAnimator4.start();
                                                                                        barAnimator14.addListener(new AnimatorListenerAdapter() {
                                                                                            @Override
                                                                                            public void onAnimationStart(Animator animation) {
                                                                                                super.onAnimationStart(animation);
                                                                                                animation.removeListener(this);
                                                                                                bar9.postDelayed(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        // About 600 ms in, so bars 3 and 15 run roughly one
                                                                                                        // cycle behind bars 7 and 11.
                                                                                                        barAnimator3.start();
                                                                                                        barAnimator15.addListener(new AnimatorListenerAdapter() {
                                                                                                            @Override
                                                                                                            public void onAnimationStart(Animator animation) {
                                                                                                                super.onAnimationStart(animation);
                                                                                                                animation.removeListener(this);
                                                                                                                bar9.postDelayed(new Runnable() {
                                                                                                                    @Override
                                                                                                                    public void run() {
                                                                                                                        // About 700 ms in, for bars 2 and 16 at index 7.
                                                                                                                        // With the example sizes these bars sit at the
                                                                                                                        // barWidth floor, and their animators hold a
                                                                                                                        // constant height.
                                                                                                                        barAnimator2.start();
                                                                                                                        barAnimator16.addListener(new AnimatorListenerAdapter() {
                                                                                                                            @Override
                                                                                                                            public void onAnimationStart(Animator animation) {
                                                                                                                                super.onAnimationStart(animation);
                                                                                                                                animation.removeListener(this);
                                                                                                                                bar9.postDelayed(new Runnable() {
                                                                                                                                    @Override
                                                                                                                                    public void run() {
                                                                                                                                        // About 800 ms in, for bars 1 and 17 at index 8.
                                                                                                                                        barAnimator1.start();
                                                                                                                                        barAnimator17.addListener(new AnimatorListenerAdapter() {
                                                                                                                                            @Override
                                                                                                                                            public void onAnimationStart(Animator animation) {
                                                                                                                                                super.onAnimationStart(animation);
                                                                                                                                                animation.removeListener(this);
                                                                                                                                                bar9.postDelayed(new Runnable() {
                                                                                                                                                    @Override
                                                                                                                                                    public void run() {
                                                                                                                                                        // Last step, about 900 ms in, for the outermost bars
                                                                                                                                                        // 0 and 18.
                                                                                                                                                        barAnimator0.start();
                                                                                                                                                        // This final listener only removes itself and
                                                                                                                                                        // schedules nothing further, which ends the chain.
                                                                                                                                                        barAnimator18.addListener(new AnimatorListenerAdapter() {
                                                                                                                                                            @Override
                                                                                                                                                            public void onAnimationStart(Animator animation) {
                                                                                                                                                                super.onAnimationStart(animation);
                                                                                                                                                                animation.removeListener(this);
                                                                                                                                                            }
                                                                                                                                                        });
                                                                                                                                                        barAnimator18.start();
                                                                                                                                                    }
                                                                                                                                                }, 100);
                                                                                                                                            }
                                                                                                                                        });
                                                                                                                                        barAnimator17.start();
                                                                                                                                    }
                                                                                                                                }, 100);
                                                                                                                            }
                                                                                                                        });
                                                                                                                        barAnimator16.start();
                                                                                                                    }
                                                                                                                }, 100);
                                                                                                            }
                                                                                                        });
                                                                                                        barAnimator15.start();
                                                                                                    }
                                                                                                }, 100);
                                                                                            }
                                                                                        });
                                                                                        barAnimator14.start();
                                                                                    }
                                                                                }, 100);
                                                                            }
                                                                        });
                                                                        barAnimator13.start();
                                                                    }
                                                                }, 100);
                                                            }
                                                        });
                                                        barAnimator12.start();
                                                    }
                                                }, 100);
                                            }
                                        });
                                        barAnimator11.start();
                                    }
                                }, 100);
                            }
                        });
                        barAnimator10.start();
                    }
                }, 100);
            }
        });
        // The middle animator is the only one started directly; every other bar is reached through
        // the chain above.
        barAnimator9.start();
    }

    /**
     * Pauses each animator that has started and not ended. pause keeps each animator's current
     * value, and the bars keep the layout params last set, so they freeze at their present heights
     * instead of snapping back.
     */
    public void pauseWave() {
        if (barAnimator0 != null && barAnimator0.isRunning()) {
            barAnimator0.pause();
        }
        if (barAnimator1 != null && barAnimator1.isRunning()) {
            barAnimator1.pause();
        }
        if (barAnimator2 != null && barAnimator2.isRunning()) {
            barAnimator2.pause();
        }
        if (barAnimator3 != null && barAnimator3.isRunning()) {
            barAnimator3.pause();
        }
        if (barAnimator4 != null && barAnimator4.isRunning()) {
            barAnimator4.pause();
        }
        if (barAnimator5 != null && barAnimator5.isRunning()) {
            barAnimator5.pause();
        }
        if (barAnimator6 != null && barAnimator6.isRunning()) {
            barAnimator6.pause();
        }
        if (barAnimator7 != null && barAnimator7.isRunning()) {
            barAnimator7.pause();
        }
        if (barAnimator8 != null && barAnimator8.isRunning()) {
            barAnimator8.pause();
        }
        if (barAnimator9 != null && barAnimator9.isRunning()) {
            barAnimator9.pause();
        }
        if (barAnimator10 != null && barAnimator10.isRunning()) {
            barAnimator10.pause();
        }
        if (barAnimator11 != null && barAnimator11.isRunning()) {
            barAnimator11.pause();
        }
        if (barAnimator12 != null && barAnimator12.isRunning()) {
            barAnimator12.pause();
        }
        if (barAnimator13 != null && barAnimator13.isRunning()) {
            barAnimator13.pause();
        }
        if (barAnimator14 != null && barAnimator14.isRunning()) {
            barAnimator14.pause();
        }
        if (barAnimator15 != null && barAnimator15.isRunning()) {
            barAnimator15.pause();
        }
        if (barAnimator16 != null && barAnimator16.isRunning()) {
            barAnimator16.pause();
        }
        if (barAnimator17 != null && barAnimator17.isRunning()) {
            barAnimator17.pause();
        }
        if (barAnimator18 != null && barAnimator18.isRunning()) {
            barAnimator18.pause();
        }
    }
}
