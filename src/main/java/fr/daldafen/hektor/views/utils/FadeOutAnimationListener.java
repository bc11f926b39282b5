/*
 * Animation listener that sets its view to GONE when the fade-out ends, while its start and repeat
 * callbacks do nothing.
 */
package fr.daldafen.hektor.views.utils;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view (GONE) once its fade out has ended.
 */
public class FadeOutAnimationListener implements Animation.AnimationListener {

	private View view;

	public FadeOutAnimationListener(View view) {
		super();
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE, unlike INVISIBLE, also gives up the view's layout space.
		view.setVisibility(View.GONE);
	}

}
