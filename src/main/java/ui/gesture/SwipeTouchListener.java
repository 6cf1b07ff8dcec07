/*
 * Feeds every touch to a GestureDetector whose listener calls the subclass's onTap, onSwipeLeft or
 * onSwipeRight. The swipe callbacks' return values become the fling's result, and that result
 * becomes onTouch's.
 */
package ui.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a single tap into onTap and a horizontal fling into onSwipeLeft or
 * onSwipeRight.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {
    public static final int SWIPE_DISTANCE = 100;
    public static final int SWIPE_VELOCITY = 100;
    public final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming; without it no tap
                // or fling is reported.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This is called only once the double-tap timeout has passed without a second tap.
                onTap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // The move must be mostly horizontal, longer than 100 px and faster than 100 px/s.
                // For example, dx -150, dy 40 and velocity -800 calls onSwipeLeft.
                if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    return dx < 0 ? onSwipeLeft() : onSwipeRight();
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onTap();

    public abstract boolean onSwipeLeft();

    public abstract boolean onSwipeRight();
}
