/*
 * Switches between its first two children by scrolling itself vertically. dispatchTouchEvent
 * follows each gesture: once it is clearly vertical and the current page's child cannot scroll
 * further that way, the container cancels the child's touch, follows the finger itself, and on
 * release animates to the other page or back. currentPage, isDragging, isMoving and the saved
 * coordinates are shared across the events of one gesture and reset on ACTION_DOWN. Without
 * setOutMetrics the threshold uses the resource density, and without a listener the callbacks are
 * skipped.
 */
package com.seldevo.nyg.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 商品详情的两页: 第一页滑到底部后继续上拉显示第二页(图文详情), 第二页在顶部下拉回到第一页
 * <p>
 * 两个子控件上下排列, 每个都和本控件一样大, 通过滚动本控件切换
 *
 */
public class ScrollViewContainer extends RelativeLayout {

	/**
	 * 切换页面监听
	 */
	public interface onLoadPageListener {
		/**
		 * The two load callbacks fire when a switch starts, before the 300ms scroll ends.
		 */
		void onLoadFirstPage();

		void onLoadSecondPage();

		/**
		 * Called on each move once the gesture counts as vertical, even if no page drag has begun.
		 */
		void onMoving(MotionEvent event);

		/**
		 * Called on every up or cancel when two or more children exist, even after a plain tap.
		 */
		void onCancel(MotionEvent event);
	}

	private DisplayMetrics outMetrics;
	// 底部操作栏
	private LinearLayout ll_commodity_detail_bottom;
	private onLoadPageListener onLoadPageListener;

	private int touchSlop;
	// 当前页, 0:第一页 1:第二页
	private int currentPage;
	private float downX;
	private float downY;
	/**
	 * Previous event's Y, so each move scrolls by the change since the last event, not since down.
	 */
	private float lastY;
	// 手指是否正在拖动本控件
	private boolean isDragging;
	/**
	 * Set once the gesture travels vertically past touchSlop and stays set until the next down.
	 */
	private boolean isMoving;
	private ValueAnimator animator;

	public ScrollViewContainer(Context context) {
		this(context, null);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOutMetrics(DisplayMetrics outMetrics) {
		this.outMetrics = outMetrics;
	}

	public void setLl_commodity_detail_bottom(LinearLayout ll_commodity_detail_bottom) {
		this.ll_commodity_detail_bottom = ll_commodity_detail_bottom;
	}

	public void setOnLoadSecondPageListener(onLoadPageListener onLoadPageListener) {
		this.onLoadPageListener = onLoadPageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 每一页都和本控件一样大
		int pageWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int pageHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		// Children are re-measured EXACTLY at the container's size, overriding their own layout
		// params.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(pageWidthSpec, pageHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// E.g. height 1000: child 0 spans 0-1000 and child 1 spans 1000-2000, so scrollY 0
			// shows page 0 and 1000 shows page 1.
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		// 大小改变时停在当前页
		if (changed && !isDragging) {
			// Skipped mid-drag so a layout pass does not jump away from the finger.
			scrollTo(0, currentPage * height);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				lastY = downY;
				isDragging = false;
				isMoving = false;
				break;

			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - lastY;
				lastY = ev.getY();
				// E.g. slop 16: Y from 500 to 480 with 5px sideways sets isMoving, since 20 > 16
				// and 20 > 5.
				if (!isMoving && Math.abs(ev.getY() - downY) > touchSlop && Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
					isMoving = true;
				}
				if (isMoving && onLoadPageListener != null) {
					onLoadPageListener.onMoving(ev);
				}
				if (!isDragging && isMoving && canDragPage(dy)) {
					// 开始拖动本控件, 取消子控件的滚动
					isDragging = true;
					// A copy turned into ACTION_CANCEL makes the children stop their own
					// scrolling; recycle frees it.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (isDragging) {
					// An upward move (dy < 0) raises scrollY; the clamp keeps it between the two
					// pages, and returning true keeps this move from the children.
					int scrollY = (int) (getScrollY() - dy);
					scrollTo(0, Math.max(0, Math.min(getHeight(), scrollY)));
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 手指抬起, 恢复滑动退出
				if (onLoadPageListener != null) {
					onLoadPageListener.onCancel(ev);
				}
				if (isDragging) {
					isDragging = false;
					releasePage();
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 第一页在底部时上拉, 或第二页在顶部时下拉
	 */
	private boolean canDragPage(float dy) {
		if (currentPage == 0) {
			// Page 0 must be at its bottom and the finger moving up.
			return dy < 0 && !getChildAt(0).canScrollVertically(1);
		} else {
			return dy > 0 && !getChildAt(1).canScrollVertically(-1);
		}
	}

	/**
	 * 松手后拖动距离超过阈值则切换页面, 否则回到原来的页面
	 */
	private void releasePage() {
		int height = getHeight();
		// 80dp, e.g. 240px at density 3.
		int threshold = (int) (80 * (outMetrics != null ? outMetrics.density : getResources().getDisplayMetrics().density));
		// E.g. height 1000, threshold 240: from page 0, scrollY 300 switches; from page 1, 700 is
		// below 760 and switches back; shorter drags snap back.
		if (currentPage == 0 && getScrollY() > threshold) {
			showPage(1);
		} else if (currentPage == 1 && getScrollY() < height - threshold) {
			showPage(0);
		} else {
			smoothScrollTo(currentPage * height);
		}
	}

	private void showPage(int page) {
		// Updated before animating, so a layout pass during the animation keeps the new page.
		currentPage = page;
		smoothScrollTo(page * getHeight());
		if (onLoadPageListener != null) {
			if (page == 1) {
				onLoadPageListener.onLoadSecondPage();
			} else {
				onLoadPageListener.onLoadFirstPage();
			}
		}
	}

	private void smoothScrollTo(int y) {
		if (animator != null) {
			// Stops a running snap so two animators do not both drive scrollY.
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(getScrollY(), y);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	/**
	 * 回到第一页顶部
	 */
	public void toTop() {
		for (int i = 0; i < getChildCount(); i++) {
			// Each page's own content jumps to its top without animation.
			getChildAt(i).scrollTo(0, 0);
		}
		if (currentPage != 0) {
			showPage(0);
		}
	}
}
