package com.welvabex.elementviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that shows its children turned by an angle around its centre. At 90 and 270
 * degrees the children are measured and laid out with width and height swapped, so that a
 * MATCH_PARENT child fills the rotated box. The rotation is applied as each child's own rotation,
 * so drawing, touch and invalidation follow it.
 */
public class RotateLayout extends FrameLayout {
	private int mAngle = 0;

	public RotateLayout(Context context) {
		super(context);
	}

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the angle in degrees (0 = none) and lays the children out again.
	 */
	public void updateRotation(int degrees) {
		int angle = ((degrees % 360) + 360) % 360;
		if (angle == mAngle)
			return;
		mAngle = angle;
		requestLayout();
		invalidate();
	}

	public int getRotatedAngle() {
		return mAngle;
	}

	private boolean isSwapped() {
		return mAngle == 90 || mAngle == 270;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!isSwapped()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int boxWidth = isSwapped() ? height : width;
		int boxHeight = isSwapped() ? width : height;
		super.onLayout(changed, 0, 0, boxWidth, boxHeight);
		// The unrotated box is centred on this view, and every child turns around this view's
		// centre.
		int dx = (width - boxWidth) / 2;
		int dy = (height - boxHeight) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			child.offsetLeftAndRight(dx);
			child.offsetTopAndBottom(dy);
			child.setPivotX(width / 2f - child.getLeft());
			child.setPivotY(height / 2f - child.getTop());
			child.setRotation(mAngle);
		}
	}
}
