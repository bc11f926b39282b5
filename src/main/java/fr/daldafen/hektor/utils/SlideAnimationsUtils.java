package fr.daldafen.hektor.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations used when swiping from one entity to another: each one moves the view by its
 * own width, out of the screen or back into place.
 */
public class SlideAnimationsUtils {

    /** Duration of a slide, in milliseconds. */
    private static final int SLIDE_DURATION = 300;

    public static Animation getOutToLeftAnimation() {
        return createSlideAnimation(0.0f, -1.0f);
    }

    public static Animation getInFromRightAnimation() {
        return createSlideAnimation(1.0f, 0.0f);
    }

    public static Animation getOutToRightAnimation() {
        return createSlideAnimation(0.0f, 1.0f);
    }

    public static Animation getInFromLeftAnimation() {
        return createSlideAnimation(-1.0f, 0.0f);
    }

    /**
     * Horizontal slide; the x values are fractions of the view's own width.
     */
    private static Animation createSlideAnimation(float fromXDelta, float toXDelta) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta,
                Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(SLIDE_DURATION);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }
}
