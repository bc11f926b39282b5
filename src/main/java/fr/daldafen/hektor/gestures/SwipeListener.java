/*
 * Left and right swipe callbacks raised by SwipeDetector and relayed by SwipeTouchListener.
 */
package fr.daldafen.hektor.gestures;

public interface SwipeListener {

    public void onLeftSwipe();

    public void onRightSwipe();

}
