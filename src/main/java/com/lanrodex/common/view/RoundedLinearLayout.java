/*
 * A LinearLayout whose background is rebuilt as a solid GradientDrawable, with rounding chosen per
 * corner by a bit mask. The constructor reads the radius, corner mask, background color and
 * pressed color from XML attributes. Every setter stores its values and then calls update, which
 * wraps a normal shape and a pressed shape in a StateListDrawable.
 */
package com.lanrodex.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanrodex.arifzefen.R;

public class RoundedLinearLayout extends LinearLayout
{
	/**
	 * Corner flags combine with |, and CORNER_ALL is the union of the four single-corner flags.
	 */
	final public static byte	CORNER_NONE			= 0b0000;
	final public static byte	CORNER_ALL			= 0b1111;
	final public static byte	CORNER_TOP_LEFT		= 0b0001;
	final public static byte	CORNER_TOP_RIGHT	= 0b0010;
	final public static byte	CORNER_BOTTOM_RIGHT	= 0b0100;
	final public static byte	CORNER_BOTTOM_LEFT	= 0b1000;

	protected float				mCornerRadius;
	protected int				mBackgroundColor;
	protected int				mRoundedCorners;
	protected int				mSelectedColor;

	public RoundedLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		/*
		 * Attribute initialization
		 */
		final TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.RoundLinearLayout);

		// Index 0 is read as the radius, 1 as the corner mask, 2 as the background color and 3 as
		// the pressed color. The defaults are a dimension resource, transparent, all corners and
		// white.
		mCornerRadius = attributeArray.getDimension(0, getResources().getDimension(R.dimen.az_header_container_corner_radius));
		mBackgroundColor = attributeArray.getColor(2, Color.TRANSPARENT);
		mRoundedCorners = attributeArray.getInt(1, CORNER_ALL);
		mSelectedColor = attributeArray.getColor(3, Color.WHITE);

		// The TypedArray is recycled after the last read and must not be read afterwards.
		attributeArray.recycle();
		update();
	}

	public void setRoundedCorners(int roundedCorners)
	{
		mRoundedCorners = roundedCorners;
		update();
	}

	public void setRoundedCorners(int roundedCorners, float cornerRadius)
	{
		mCornerRadius = cornerRadius;
		mRoundedCorners = roundedCorners;
		update();
	}

	@Override
	public void setBackgroundColor(int backgroundColor)
	{
		mBackgroundColor = backgroundColor;
		update();
	}

	@SuppressWarnings("deprecation")
	private void update()
	{
		Drawable normalDrawable = getShape(mCornerRadius, mRoundedCorners, mBackgroundColor);
		// White marks "no selected color": the pressed state reuses the normal shape
		Drawable pressedDrawable = (mSelectedColor != Color.WHITE) ? getShape(mCornerRadius, mRoundedCorners, mSelectedColor) : normalDrawable;

		StateListDrawable bg = new StateListDrawable();
		// The pressed state is added first because a StateListDrawable uses the first matching
		// entry, and the empty state set matches every state.
		bg.addState(new int[]
		{ android.R.attr.state_pressed }, pressedDrawable);
		bg.addState(new int[]
		{}, normalDrawable);
		setBackgroundDrawable(bg);
	}

	public static Drawable getShape(float cornerRadius, int roundedCorners, int color)
	{
		// Two equal gradient colors give a solid fill.
		GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color });

		// With CORNER_NONE no radii are set, and the corners stay square.
		if (roundedCorners != CORNER_NONE)
		{
			float[] radii = new float[8];
			boolean isTopLeft = (roundedCorners & CORNER_TOP_LEFT) == CORNER_TOP_LEFT;
			boolean isTopRight = (roundedCorners & CORNER_TOP_RIGHT) == CORNER_TOP_RIGHT;
			boolean isBottomRight = (roundedCorners & CORNER_BOTTOM_RIGHT) == CORNER_BOTTOM_RIGHT;
			boolean isBottomLeft = (roundedCorners & CORNER_BOTTOM_LEFT) == CORNER_BOTTOM_LEFT;

			float TLR = ((isTopLeft) ? cornerRadius : 0);
			float TRR = ((isTopRight) ? cornerRadius : 0);
			float BRR = ((isBottomRight) ? cornerRadius : 0);
			float BLR = ((isBottomLeft) ? cornerRadius : 0);

			// GradientDrawable takes an x and a y radius per corner in the order top-left,
			// top-right, bottom-right, bottom-left. For mask 0b0011 and radius 8 this gives
			// {8,8,8,8,0,0,0,0}.
			radii[0] = TLR;
			radii[1] = TLR;
			radii[2] = TRR;
			radii[3] = TRR;
			radii[4] = BRR;
			radii[5] = BRR;
			radii[6] = BLR;
			radii[7] = BLR;

			shape.setCornerRadii(radii);
		}

		return shape;
	}

	public void setupLayout(final int roundedCorners, final float cornerRadius, final int backgroundColor)
	{
		mCornerRadius = cornerRadius;
		mRoundedCorners = roundedCorners;
		mBackgroundColor = backgroundColor;
		update();
	}
}
