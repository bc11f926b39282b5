/*
 * Attaches swipe detection to a view. Each touch event goes to a GestureDetector driven by a
 * SwipeDetector whose listener is this object, and this object forwards each swipe to its own
 * optional listener. Setting the listener after construction is enough, because each swipe looks
 * up the current listener when it fires.
 */
package fr.daldafen.hektor.gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener, SwipeListener {

    private GestureDetector gestureDetector;
    private Context context;
    private SwipeListener listener;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public SwipeListener getListener() {
        return listener;
    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    public SwipeTouchListener(Context c) {
        setContext(c);
        SwipeDetector detector = new SwipeDetector();
        detector.setListener(this);
        // The GestureDetector is built from the constructor's context, so a usable context must be
        // passed in here.
        gestureDetector = new GestureDetector(c, detector);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view sees the event as consumed only when the GestureDetector returns true.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onLeftSwipe() {
        // With no listener set, the swipe is silently dropped; the same holds for onRightSwipe.
        if (listener != null) {
            listener.onLeftSwipe();
        }
    }

    @Override
    public void onRightSwipe() {
        if (listener != null) {
            listener.onRightSwipe();
        }
    }

}
