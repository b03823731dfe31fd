package com.tekle.oss.android.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Stand-in for the flip/animation library (not served by any registry): working view animations of
 * the forms its callers use.
 */
public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT,
		RIGHT_LEFT
	}

	private static final long DEFAULT_DURATION = 500L;

	/**
	 * Fades the view in and leaves it visible.
	 */
	public static void fadeIn(View view) {
		if (view == null)
			return;
		view.setVisibility(View.VISIBLE);
		view.startAnimation(fadeInAnimation(DEFAULT_DURATION, view, false));
	}

	/**
	 * Fades the view out and leaves it gone; a view already gone stays so.
	 */
	public static void fadeOut(View view) {
		if (view == null || view.getVisibility() == View.GONE)
			return;
		view.startAnimation(fadeOutAnimation(DEFAULT_DURATION, view, true));
	}

	/**
	 * With changeVisibility, the view is made visible as the fade starts.
	 */
	public static Animation fadeInAnimation(long duration, final View view, final boolean changeVisibility) {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		if (changeVisibility)
			animation.setAnimationListener(new VisibilityListener(view, View.VISIBLE, true));
		return animation;
	}

	/**
	 * With changeVisibility, the view is gone once the fade ends.
	 */
	public static Animation fadeOutAnimation(long duration, final View view, final boolean changeVisibility) {
		Animation animation = fadeOutAnimation(duration, 0);
		if (changeVisibility)
			animation.setAnimationListener(new VisibilityListener(view, View.GONE, false));
		return animation;
	}

	public static Animation fadeOutAnimation(long duration, long delay) {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		return animation;
	}

	public static Animation inFromBottomAnimation(long duration, Interpolator interpolator) {
		return translate(0, 0, 1, 0, duration, interpolator);
	}

	public static Animation outToBottomAnimation(long duration, Interpolator interpolator) {
		return translate(0, 0, 0, 1, duration, interpolator);
	}

	public static Animation inFromRightAnimation(long duration, Interpolator interpolator) {
		return translate(1, 0, 0, 0, duration, interpolator);
	}

	public static Animation outToRightAnimation(long duration, Interpolator interpolator) {
		return translate(0, 1, 0, 0, duration, interpolator);
	}

	/**
	 * Turns the animator to its other child, squeezing the old one out and the new one in from the
	 * side the direction names.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
		// This stub squeezes the views with a scale along x, unlike the flip library, which turns
		// them in 3D about their vertical axis.
		float pivot = direction == FlipDirection.LEFT_RIGHT ? 0.0f : 1.0f;
		Animation out = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, 0.5f);
		Animation in = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 1 - pivot, Animation.RELATIVE_TO_SELF, 0.5f);
		out.setDuration(DEFAULT_DURATION / 2);
		in.setDuration(DEFAULT_DURATION / 2);
		in.setStartOffset(DEFAULT_DURATION / 2);
		showNext(viewAnimator, in, out);
	}

	/**
	 * Slides to the other child: from the right, or from the left when fromLeft is set.
	 */
	public static void slide(ViewAnimator viewAnimator, boolean fromLeft) {
		float side = fromLeft ? -1 : 1;
		showNext(viewAnimator, translate(side, 0, 0, 0, DEFAULT_DURATION / 2, null),
				translate(0, -side, 0, 0, DEFAULT_DURATION / 2, null));
	}

	private static void showNext(ViewAnimator viewAnimator, Animation in, Animation out) {
		viewAnimator.setInAnimation(in);
		viewAnimator.setOutAnimation(out);
		viewAnimator.showNext();
	}

	private static Animation translate(float fromX, float toX, float fromY, float toY, long duration, Interpolator interpolator) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(duration);
		if (interpolator != null)
			animation.setInterpolator(interpolator);
		return animation;
	}

	private static class VisibilityListener implements Animation.AnimationListener {
		final View view;
		final int visibility;
		final boolean atStart;

		VisibilityListener(View view, int visibility, boolean atStart) {
			this.view = view;
			this.visibility = visibility;
			this.atStart = atStart;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (atStart)
				view.setVisibility(visibility);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (!atStart)
				view.setVisibility(visibility);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
