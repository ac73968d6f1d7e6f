/*
 * Slides a view inside a LinearLayout open or shut by animating its bottomMargin. The constructor
 * decides the direction from the current margin and makes the view visible so it can be laid out.
 * applyTransformation then steps the margin on every frame and finishes with one final step.
 */
package com.teltalio.customer.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 展开/收起动画。 view须在LinearLayout中; 收起状态为GONE且bottomMargin为负的自身高度。
 * 动画把bottomMargin在"负高度"和0之间变化: 收起的view被展开, 展开的view被收起(结束后GONE)。
 */
public class ExpandAnimation extends Animation {
	/**
	 * The view's own LayoutParams object, so changing bottomMargin here moves the view on the next
	 * layout.
	 */
	private View mAnimatedView;
	private LinearLayout.LayoutParams mViewLayoutParams;
	private int mMarginStart, mMarginEnd;
	/**
	 * True when the view was visible before the animation. In that case it collapses and is set to
	 * GONE at the end.
	 */
	private boolean mIsVisibleAfter = false;
	/**
	 * Makes the final step run only once, even if the time stays at 1.
	 */
	private boolean mWasEndedAlready = false;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		mAnimatedView = view;
		mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		// 动画开始前可见则收起, 否则展开
		mIsVisibleAfter = (view.getVisibility() == View.VISIBLE);
		mMarginStart = mViewLayoutParams.bottomMargin;
		// A margin of 0 means expanded, so the target is minus the view's height. Any other margin
		// means collapsed, so the target is 0. For a view 100 px high: 0 goes to -100, and -100
		// goes to 0.
		mMarginEnd = (mMarginStart == 0 ? (0 - view.getHeight()) : 0);
		// A GONE view takes no space, so it is made visible first. Its negative margin keeps it
		// hidden until the margin grows.
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			// Linear step: going from -100 to 0, the margin is -50 at time 0.5.
			mViewLayoutParams.bottomMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			if (mIsVisibleAfter) {
				mAnimatedView.setVisibility(View.GONE);
			}
			mWasEndedAlready = true;
		}
	}
}
