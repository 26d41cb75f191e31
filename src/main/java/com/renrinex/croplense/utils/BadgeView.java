package com.renrinex.croplense.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small rounded count bubble laid over the top right corner of another view, e.g. the number
 * of new lenses on a tab.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setPadding(dipToPixels(5), dipToPixels(1), dipToPixels(5), dipToPixels(1));
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
	}

	/**
	 * Fills the bubble with the colour; the corners stay rounded.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundColor(int color) {
		GradientDrawable bubble = new GradientDrawable();
		bubble.setShape(GradientDrawable.RECTANGLE);
		bubble.setCornerRadius(dipToPixels(9));
		bubble.setColor(color);
		setBackgroundDrawable(bubble);
	}

	/**
	 * Margins in dp inside the target's frame.
	 */
	public void setBadgeMargin(int leftDip, int topDip, int rightDip, int bottomDip) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.setMargins(dipToPixels(leftDip), dipToPixels(topDip), dipToPixels(rightDip),
				dipToPixels(bottomDip));
		setLayoutParams(params);
	}

	/**
	 * Shows this badge over the target. A target that is not yet in a FrameLayout is wrapped in one
	 * in its own place; a badge set on the same target earlier is replaced.
	 */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		ViewParent parent = target.getParent();
		if (parent instanceof FrameLayout) {
			FrameLayout frame = (FrameLayout) parent;
			for (int i = frame.getChildCount() - 1; i >= 0; i--) {
				if (frame.getChildAt(i) instanceof BadgeView) {
					frame.removeViewAt(i);
				}
			}
			frame.addView(this);
		} else if (parent instanceof ViewGroup) {
			ViewGroup container = (ViewGroup) parent;
			int index = container.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			container.removeView(target);
			FrameLayout frame = new FrameLayout(getContext());
			container.addView(frame, index, targetParams);
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(this);
		}
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
