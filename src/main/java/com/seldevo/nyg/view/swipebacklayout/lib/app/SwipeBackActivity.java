/*
 * Gives each subclass a SwipeBackLayout. The layout is created in onCreate and attached in
 * onPostCreate, which runs after the subclass's onCreate has set its content, so that content is
 * what gets moved into the layout.
 */
package com.seldevo.nyg.view.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.seldevo.nyg.view.swipebacklayout.lib.SwipeBackLayout;

/**
 * 可从左边缘滑动关闭的Activity
 *
 */
public class SwipeBackActivity extends FragmentActivity {

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeBackLayout.attachToActivity(this);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}
}
