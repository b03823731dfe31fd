package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served by any registry): a small working replacement.
 * It takes the activity's content into itself and moves it aside by the behind width to show the
 * left menu or the right (secondary) menu.
 */
public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private static final int SHOWING_MENU = -1, SHOWING_CONTENT = 0, SHOWING_SECONDARY = 1;

	private View content, menu, secondaryMenu;
	private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private int showing = SHOWING_CONTENT;
	private int mode, shadowWidth;
	private float fadeDegree, behindScrollScale;
	private boolean fadeEnabled;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * The slide style is ignored in this stub, which always moves only the content view, unlike
	 * SlidingMenu, which can move the whole window.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentParent.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		menu = addBehind(layoutId, Gravity.LEFT);
	}

	public void setSecondaryMenu(int layoutId) {
		secondaryMenu = addBehind(layoutId, Gravity.RIGHT);
	}

	private View addBehind(int layoutId, int gravity) {
		View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		view.setVisibility(View.INVISIBLE);
		addView(view, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, gravity));
		return view;
	}

	public View getMenu() {
		return menu;
	}

	public View getSecondaryMenu() {
		return secondaryMenu;
	}

	public void setBehindWidthRes(int resId) {
		behindWidth = getResources().getDimensionPixelSize(resId);
		for (View behind : new View[] { menu, secondaryMenu }) {
			if (behind != null) {
				behind.getLayoutParams().width = behindWidth;
				behind.requestLayout();
			}
		}
	}

	public void showMenu() {
		show(SHOWING_MENU);
	}

	public void showSecondaryMenu() {
		show(SHOWING_SECONDARY);
	}

	public void showContent() {
		show(SHOWING_CONTENT);
	}

	public void toggle() {
		show(showing == SHOWING_CONTENT ? SHOWING_MENU : SHOWING_CONTENT);
	}

	public boolean isMenuShowing() {
		return showing == SHOWING_MENU;
	}

	public boolean isSecondaryMenuShowing() {
		return showing == SHOWING_SECONDARY;
	}

	/**
	 * This stub switches at once, without animation or dragging, unlike SlidingMenu, which scrolls
	 * the content aside and lets the user drag it.
	 */
	private void show(int side) {
		showing = side;
		if (menu != null)
			menu.setVisibility(side == SHOWING_MENU ? View.VISIBLE : View.INVISIBLE);
		if (secondaryMenu != null)
			secondaryMenu.setVisibility(side == SHOWING_SECONDARY ? View.VISIBLE : View.INVISIBLE);
		content.setTranslationX(-side * Math.max(behindWidth, 0));
	}

	/**
	 * This value, like the fade degree, shadow width, behind scroll scale and fade flag, is only
	 * stored in this stub, unlike SlidingMenu, where each changes what is shown.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setShadowWidthRes(int resId) {
		this.shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindScrollScale(float behindScrollScale) {
		this.behindScrollScale = behindScrollScale;
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}
}
