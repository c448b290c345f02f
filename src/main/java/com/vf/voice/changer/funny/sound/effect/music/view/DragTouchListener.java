/*
 * Drags a floating view that a Service placed through WindowManager and decides what its release
 * means. The detector's onDown saves the layout x and y. Each onScroll then moves the view by the
 * raw finger offset from the down point, clamped to the screen, and shows a target view that
 * lights up while the two overlap. On ACTION_UP the target is hidden; if the view overlaps it, an
 * IntValueHolder(1) goes to the default EventBus, and otherwise the callback's onRelease runs.
 */
package com.vf.voice.changer.funny.sound.effect.music.view;

import android.app.Service;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.vf.voice.changer.funny.sound.effect.music.bean.IntValueHolder;

import org.greenrobot.eventbus.EventBus;

public class DragTouchListener implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private float startX;
    private float startY;
    private View view;
    private View targetView;
    private DragCallback callback;
    private Service service;

    public DragTouchListener(Service service, WindowManager.LayoutParams layoutParams, View view,
                             View targetView, DragCallback callback) {
        DragGestureListener dragGestureListener = new DragGestureListener();
        // the service field is not assigned yet here, so the detector gets a null context
        gestureDetector = new GestureDetector(this.service, dragGestureListener);
        this.service = service;
        this.layoutParams = layoutParams;
        this.view = view;
        this.targetView = targetView;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        this.callback = callback;
    }

    /**
     * Places the view at the saved start point plus the offsets. Each axis is clamped to plus or
     * minus half the room the screen leaves around the view: with a 1080 px wide screen and a 200
     * px wide view the limit is (1080 - 200) / 2 = 440, so a computed x of 600 becomes 440 and
     * -500 becomes -440. onMove receives the clamped values, after updateViewLayout has applied
     * them.
     */
    static void moveView(DragTouchListener dragTouchListener, float dx, float dy) {
        int newX = (int) (dragTouchListener.startX + dx);
        int newY = (int) (dragTouchListener.startY + dy);
        int maxOverScreenExternalW = (int) ((getScreenWidth(dragTouchListener.service) - dragTouchListener.view.getWidth()) / 2.0f);
        int maxOverScreenExternalH = (int) ((getScreenHeight(dragTouchListener.service) - dragTouchListener.view.getHeight()) / 2.0f);
        newX = Math.max(newX, -maxOverScreenExternalW);
        newX = Math.min(newX, maxOverScreenExternalW);
        newY = Math.max(newY, -maxOverScreenExternalH);
        newY = Math.min(newY, maxOverScreenExternalH);
        dragTouchListener.layoutParams.x = newX;
        dragTouchListener.layoutParams.y = newY;
        dragTouchListener.windowManager.updateViewLayout(dragTouchListener.view, dragTouchListener.layoutParams);
        if (dragTouchListener.callback != null) {
            dragTouchListener.callback.onMove(dragTouchListener.layoutParams.x, dragTouchListener.layoutParams.y);
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Release handling needs a non-null callback, so a caller that wants the target check and
        // event but no notifications can pass EmptyDragCallback.
        if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                targetView.setVisibility(View.GONE);
                boolean inTargetView = isOverTarget();
                if (inTargetView) {
                    EventBus.getDefault().post(new IntValueHolder(1));
                } else {
                    callback.onRelease();
                }
            }
        }
        // UP still reaches the detector, so a tap gets onSingleTapUp after the release work above.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Any overlap of the two on-screen rectangles counts. intersect shrinks targetRect to the
     * overlap, which does no harm because getViewRect returns a new Rect on each call.
     */
    private boolean isOverTarget() {
        Rect floatRect = getViewRect(view);
        Rect targetRect = getViewRect(targetView);
        return targetRect.contains(floatRect) || targetRect.intersect(floatRect);
    }

    /**
     * A 100 by 50 view at screen point (30, 200) gives Rect(30, 200, 130, 250).
     */
    private static Rect getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int l = location[0];
        int t = location[1];
        return new Rect(l, t, l + view.getWidth(), t + view.getHeight());
    }

    public interface DragCallback {
        void onMove(int x, int y);

        void onRelease();

        void onClick();
    }

    public static class EmptyDragCallback implements DragCallback {
        @Override
        public void onMove(int x, int y) {

        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onClick() {

        }
    }

    class DragGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onDown(MotionEvent motionEvent) {
            // Start point for every onScroll offset in this gesture.
            startX = layoutParams.x;
            startY = layoutParams.y;
            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent motionEvent) {
            if (callback != null) {
                callback.onClick();
            }
            return super.onSingleTapUp(motionEvent);
        }

        /**
         * Haptic feedback fires only when the view enters the target, because activation is
         * updated after the check. The per-step distances are ignored: the total offset from the
         * down event is added to the saved start point, so steps add no rounding.
         */
        @Override
        public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
            targetView.setVisibility(View.VISIBLE);
            boolean inTargetView = isOverTarget();
            if (inTargetView) {
                if (!targetView.isActivated()) {
                    targetView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
            }
            targetView.setActivated(inTargetView);
            moveView(DragTouchListener.this, motionEvent1.getRawX() - motionEvent.getRawX(),
                    motionEvent1.getRawY() - motionEvent.getRawY());
            return super.onScroll(motionEvent, motionEvent1, distanceX, distanceY);
        }
    }
}
