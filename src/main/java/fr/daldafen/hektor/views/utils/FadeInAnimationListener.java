/*
 * Animation listener that makes its view visible when the fade-in starts, while its repeat and end
 * callbacks do nothing.
 */
package fr.daldafen.hektor.views.utils;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the view visible as its fade in starts.
 */
public class FadeInAnimationListener implements Animation.AnimationListener {

	private View view;

	public FadeInAnimationListener(View view) {
		super();
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// A view left hidden would fade its alpha without ever being drawn.
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

}
