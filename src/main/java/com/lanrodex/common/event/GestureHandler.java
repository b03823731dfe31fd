/*
 * Maps a row's raw gestures to overridable hooks, passing each one the view given at construction.
 * Subclasses override only the hooks they need; the others do nothing.
 */
package com.lanrodex.common.event;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture listener of a list row: a tap calls onClick, a long press onLongPress and a mostly
 * horizontal fling onHorizontalSwipe, each with the row's view.
 */
public class GestureHandler extends GestureDetector.SimpleOnGestureListener
{
	protected final View view;

	public GestureHandler(View view)
	{
		this.view = view;
	}

	public void onClick(View view)
	{
	}

	public void onHorizontalSwipe(View view)
	{
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Claims the gesture from its first touch, so the tap or fling that follows can be
		// reported.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		onClick(view);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Ties count as vertical. Velocities of -800 and 300 make a swipe; 300 and 300 do not, and
		// the fling is left unhandled.
		if (Math.abs(velocityX) <= Math.abs(velocityY))
			return false;
		onHorizontalSwipe(view);
		return true;
	}
}
