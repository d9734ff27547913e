/*
 * Wraps an Activity's content so that a drag from the left screen edge slides it right, darkens
 * the uncovered strip and finishes the Activity once the content leaves the screen. ViewDragHelper
 * turns touch events into callbacks; the callback records the offset and fraction in mContentLeft
 * and mScrollPercent, which onLayout and drawChild read. On release, the helper settles the
 * content either fully off-screen or back at 0, and computeScroll drives that settling frame by
 * frame.
 */
package com.seldevo.nyg.view.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 从屏幕左边缘向右拖动页面, 超过阈值时关闭Activity
 *
 */
public class SwipeBackLayout extends FrameLayout {

	private Activity mActivity;
	private View mContentView;
	private ViewDragHelper mDragHelper;
	/**
	 * Field initializers run before the constructor body, so the setSensitivity call in the
	 * constructor already has this callback.
	 */
	private ViewDragCallback mDragCallback = new ViewDragCallback();

	private boolean mEnable = true;
	// 拖动超过宽度的这个比例时松手关闭页面
	private float mScrollThreshold = 0.3f;
	private float mScrollPercent;
	private int mContentLeft;
	private int mScrimColor = 0x99000000;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setSensitivity(context, 1.0f);
	}

	/**
	 * 把Activity的DecorView的内容放入本控件中
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		decor.addView(this);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	public void setScrimColor(int color) {
		mScrimColor = color;
		invalidate();
	}

	public void setScrollThresHold(float threshold) {
		mScrollThreshold = threshold;
	}

	/**
	 * @param sensitivity 越大越容易开始拖动, 1.0f为正常
	 */
	public void setSensitivity(Context context, float sensitivity) {
		mDragHelper = ViewDragHelper.create(this, sensitivity, mDragCallback);
		mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnable) {
			return false;
		}
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return false;
		}
		mDragHelper.processTouchEvent(event);
		// Returning true keeps the gesture's later events coming to this view, so the helper sees
		// the whole drag.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mContentView != null) {
			// Placing the content at mContentLeft keeps the drag offset through any relayout
			// mid-drag; FrameLayout's own layout would put it back at 0.
			mContentView.layout(mContentLeft, 0, mContentLeft + mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
		} else {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean ret = super.drawChild(canvas, child, drawingTime);
		// 页面左边露出的部分画上阴影
		if (child == mContentView && mScrimColor != 0 && mScrollPercent > 0) {
			// The scrim fades as the page moves: a top byte of 0x99 is 153, and at percent 0.4
			// that gives 153 * 0.6 = 91.8, truncated to 91.
			int alpha = (int) (((mScrimColor & 0xff000000) >>> 24) * (1 - mScrollPercent));
			canvas.save();
			canvas.clipRect(0, 0, child.getLeft(), getHeight());
			canvas.drawColor(alpha << 24 | (mScrimColor & 0xffffff));
			canvas.restore();
		}
		return ret;
	}

	@Override
	public void computeScroll() {
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class ViewDragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Touching a view never captures it; only onEdgeDragStarted captures the content, so
			// every drag must start at the left edge.
			return false;
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			if (mEnable && mContentView != null) {
				mDragHelper.captureChildView(mContentView, pointerId);
			}
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return child.getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return Math.min(child.getWidth(), Math.max(left, 0));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mContentLeft = left;
			mScrollPercent = Math.abs((float) left / changedView.getWidth());
			invalidate();
			// 页面完全移出屏幕, 关闭Activity
			if (mScrollPercent >= 1 && mActivity != null && !mActivity.isFinishing()) {
				mActivity.finish();
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Any rightward fling, or a release past the threshold, completes the slide. With
			// width 1000, threshold 0.3 and a release at 350 with no fling, the percent is 0.35 >
			// 0.3, so the content settles to 1000; onViewPositionChanged then reaches percent 1
			// and finishes the Activity.
			int left = xvel > 0 || mScrollPercent > mScrollThreshold ? releasedChild.getWidth() : 0;
			mDragHelper.settleCapturedViewAt(left, 0);
			invalidate();
		}
	}
}
