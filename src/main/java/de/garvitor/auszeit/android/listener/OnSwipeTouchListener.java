/*
 * onTouch feeds every event to a GestureDetector whose fling handler calls onSwipeLeft for a
 * mostly horizontal, fast enough fling to the left. onSwipeLeft does nothing here; users subclass
 * and override it.
 */
package de.garvitor.auszeit.android.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a horizontal fling to the left through onSwipeLeft.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum leftward travel in pixels, compared with the fling's x difference.
     */
    private static final int SWIPE_DISTANCE = 100;
    /**
     * Minimum horizontal speed in pixels per second.
     */
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture;
                // without it no fling would be reported.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // Example: diffX -150, diffY 40, velocityX -300 counts as a left swipe; diffX -80
                // fails the distance and any positive diffX fails the direction.
                if (Math.abs(diffX) > Math.abs(diffY) && diffX < -SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    onSwipeLeft();
                    return true;
                }
                // Rightward, vertical or slow flings are not consumed.
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }
}
