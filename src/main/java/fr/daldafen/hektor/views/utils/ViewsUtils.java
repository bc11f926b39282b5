package fr.daldafen.hektor.views.utils;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.daldafen.hektor.utils.PhotoUtils;

public class ViewsUtils {

	/**
	 * Unselects all identifiers' referenced views contained in container view
	 * 
	 * @param container
	 * @param ids
	 */
	public static void unselect(View container, int... ids) {
		if (container == null || ids == null) {
			return;
		}
		// Every id must resolve to a view inside the container.
		for (int id : ids) {
			View current = container.findViewById(id);
			current.setSelected(false);
		}
	}

	/**
	 * Method to set static map image, falling back to loading it on layout
	 * 
	 * @param view
	 * @param latitude
	 * @param longitude
	 * @param forceLayoutLoading
	 */
	@SuppressWarnings("deprecation")
	public static void setImage(ImageView view, double latitude, double longitude, boolean forceLayoutLoading) {
		if (view != null) {
			ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
			boolean success = true;
			// Loading is deferred to a one-shot layout listener when forced or when immediate
			// loading fails. It is deferred only while the observer is alive.
			if (forceLayoutLoading || !PhotoUtils.loadStaticMapPhoto(view, latitude, longitude)) {
				success = false;
			}
			if (!success && viewTreeObserver.isAlive()) {
				viewTreeObserver.addOnGlobalLayoutListener(new PhotoLayoutListener(view, latitude, longitude));
			}

		}
	}

	/**
	 * Returns sizes of given view
	 * 
	 * @param view
	 * @return
	 */
	public static ViewSizes getSizes(View view) {
		ViewSizes sizes = new ViewSizes();
		sizes.width = view.getWidth();
		sizes.height = view.getHeight();
		// A view not yet laid out reports 0x0, so it is measured with its explicit layout params as
		// AT_MOST limits, unbounded otherwise. Without params, the previous measured size is returned.
		if (sizes.isEmpty()) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null) {
				int widthSpec = params.width >= 0 ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.AT_MOST)
						: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int heightSpec = params.height >= 0 ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.AT_MOST)
						: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				view.measure(widthSpec, heightSpec);
			}
			sizes.width = view.getMeasuredWidth();
			sizes.height = view.getMeasuredHeight();
		}
		return sizes;
	}

	/**
	 * Wrapper for setting text to text view that contains all HTML tags
	 * 
	 * @param view
	 * @param text
	 */
	public static void setText(TextView view, String text) {
		if (view != null && text != null) {
			// Newlines become <br/> because Html.fromHtml collapses them like other whitespace.
			view.setText(Html.fromHtml(text.replace("\n", "<br/>")));
		}
	}

	public static void setText(View parent, int viewId, String text) {
		if (parent != null) {
			TextView view = (TextView) parent.findViewById(viewId);
			if (view != null) {
				// Unlike the two-argument overload, a null text here clears the view, and newlines
				// are not converted.
				view.setText(Html.fromHtml(text == null ? "" : text));
			}
		}
	}

	/**
	 * Shows an animation to fade in given view
	 * 
	 * @param view
	 * @param list
	 */
	public static void footerFadeIn(View view, ListView list) {
		Animation fadeInAnimation = createFooterFadeInAnimation(view, list);
		view.startAnimation(fadeInAnimation);
	}

	/**
	 * Shows an animation to fade out given view
	 * 
	 * @param view
	 * @param list
	 */
	public static void footerFadeOut(View view, ListView list) {
		Animation fadeOutAnimation = createFooterFadeOutAnimation(view, list);
		view.startAnimation(fadeOutAnimation);
	}

	/**
	 * Shows an animation to fade in given view
	 * 
	 * @param view
	 */
	public static void fadeIn(View view) {
		Animation fadeInAnimation = createFadeInAnimation(view);
		view.startAnimation(fadeInAnimation);
	}

	/**
	 * Shows an animation to fade out given view
	 * 
	 * @param view
	 */
	public static void fadeOut(View view) {
		Animation fadeOutAnimation = createFadeOutAnimation(view);
		view.startAnimation(fadeOutAnimation);
	}

	/**
	 * All four fade animations last 500 ms; the footer listeners receive the list so the footer
	 * can be attached or detached.
	 */
	public static Animation createFooterFadeInAnimation(View view, ListView list) {
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(500);
		fadeIn.setAnimationListener(new FooterFadeInAnimationListener(view, list));
		return fadeIn;
	}

	public static Animation createFooterFadeOutAnimation(View view, ListView list) {
		Animation fadeIn = new AlphaAnimation(1.0f, 0.0f);
		fadeIn.setDuration(500);
		fadeIn.setAnimationListener(new FooterFadeOutAnimationListener(view, list));
		return fadeIn;
	}

	public static Animation createFadeInAnimation(View view) {
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(500);
		fadeIn.setAnimationListener(new FadeInAnimationListener(view));
		return fadeIn;
	}

	public static Animation createFadeOutAnimation(View view) {
		Animation fadeIn = new AlphaAnimation(1.0f, 0.0f);
		fadeIn.setDuration(500);
		fadeIn.setAnimationListener(new FadeOutAnimationListener(view));
		return fadeIn;
	}
}
