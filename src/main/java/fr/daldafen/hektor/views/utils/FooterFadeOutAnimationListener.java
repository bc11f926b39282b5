package fr.daldafen.hektor.views.utils;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;

/**
 * Hides the footer view and takes it off the list once its fade out has ended.
 */
public class FooterFadeOutAnimationListener implements Animation.AnimationListener {

	private View view;
	private ListView list;

	public FooterFadeOutAnimationListener(View view, ListView list) {
		super();
		this.view = view;
		this.list = list;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
		list.removeFooterView(view);
	}

}
