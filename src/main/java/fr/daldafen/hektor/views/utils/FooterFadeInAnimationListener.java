/*
 * Animation listener that, when the fade-in starts, makes the view visible and adds it as a footer
 * of the list, so it shows while fading in; repeat and end do nothing.
 */
package fr.daldafen.hektor.views.utils;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;

public class FooterFadeInAnimationListener implements Animation.AnimationListener {

	private View view;
	private ListView list;

	public FooterFadeInAnimationListener(View view, ListView list) {
		super();
		this.view = view;
		this.list = list;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		view.setVisibility(View.VISIBLE);
		list.addFooterView(view);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

}
