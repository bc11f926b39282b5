/*
 * Turns a fling reported by Android's GestureDetector into a left or right swipe callback on an
 * optional SwipeListener. Flings that drift too far vertically, or that are too short or too slow
 * horizontally, are dropped.
 */
package fr.daldafen.hektor.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

    /**
     * Thresholds are in pixels for distances and pixels per second for velocity, the units
     * MotionEvent and onFling use.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private SwipeListener listener;

    public SwipeListener getListener() {
        return listener;
    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // Vertical drift is checked first: a start y of 100 and an end y of 400 give 300,
            // which is over 250, so no swipe fires.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }
            // right to left swipe
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (getListener() != null) {
                    getListener().onLeftSwipe();
                }
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (getListener() != null) {
                    getListener().onRightSwipe();
                }
            }
        } catch (Exception e) {
            System.out.println();
        }
        // The fling is reported as not handled to the GestureDetector, even when a swipe callback
        // ran.
        return false;
    }
}
