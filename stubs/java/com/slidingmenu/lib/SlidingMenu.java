/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), written from the app's calls in
 * base/MenuAwareActivity: the menu view lies behind the activity's content, and the content slides
 * to the right to uncover it (toggle, showContent, isMenuShowing). The app turns swiping off, so the
 * menu opens only through toggle().
 */
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu lies on the left; the only side offered. */
	public static final int LEFT = 0;
	/** Only the content frame slides; the only style offered. */
	public static final int SLIDING_CONTENT = 1;
	/** Swiping over the content does not open the menu; the only touch mode offered. */
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindWidth;
	private int behindOffset;
	private Drawable shadow;
	private int shadowWidth;
	private float fadeDegree;
	private boolean menuShowing;
	/** 0 while the content covers the menu, 1 once the menu is fully uncovered. */
	private float open;
	private ValueAnimator animator;

	public SlidingMenu(Activity activity) {
		super(activity);
		behind = new FrameLayout(activity);
		above = new FrameLayout(activity);
		behind.setVisibility(INVISIBLE);
		// The menu comes first, so findViewById finds its views before the content's.
		addView(behind);
		addView(above);
	}

	public void setMode(int mode) {
		// LEFT is the only side.
	}

	public void setTouchModeAbove(int mode) {
		// TOUCHMODE_NONE is the only mode: no swipe handling.
	}

	/**
	 * Moves the activity's content into this view and puts this view in its place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this);
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		requestLayout();
	}

	/** The menu then takes the whole width but this much, which the content keeps showing. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
	}

	/** How much the menu is dimmed while the content still covers it (0 to 1). */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		if (menu != null) {
			behind.addView(menu);
		}
	}

	public void toggle() {
		slide(!menuShowing);
	}

	public void showContent() {
		slide(false);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	private void slide(boolean showMenu) {
		menuShowing = showMenu;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(open, showMenu ? 1f : 0f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				open = (Float) animation.getAnimatedValue();
				place();
			}
		});
		animator.start();
	}

	private void place() {
		behind.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
		behind.setAlpha(1 - fadeDegree * (1 - open));
		above.setTranslationX(open * behind.getMeasuredWidth());
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = behindWidth > 0 ? behindWidth : getMeasuredWidth() - behindOffset;
		behind.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		place();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && open > 0) {
			int edge = (int) above.getTranslationX();
			shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			shadow.draw(canvas);
		}
	}
}
