/*
 * Wraps ViewPager so that paging by touch can be switched off. When scrollable is false, both
 * touch hooks return false without calling the superclass. Exceptions thrown by the superclass are
 * printed, and the event is reported as unhandled.
 */
package com.seldevo.nyg.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	/**
	 * Set to true in both constructors and changed only by setScrollable.
	 */
	private boolean scrollable;

	public MyViewPager(Context context) {
		super(context);
		scrollable = true;
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollable = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			if (scrollable && super.onInterceptTouchEvent(ev))
				return true;
		} catch (Exception e) {

			e.printStackTrace();

		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (scrollable && super.onTouchEvent(ev))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean isScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean flag) {
		scrollable = flag;
	}
}
