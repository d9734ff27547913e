/*
 * Extends CustomUltimateRecyclerview so each list built from it gets a Jazzy scroll-animation
 * listener during initViews. It then exposes pass-through setters for that listener, position
 * lookups on the inner mRecyclerView, and switches for load-more. The listener setters depend on
 * initViews having run, because jazzyScrollListener is only assigned there.
 */
package com.seldevo.nyg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.twotoasters.jazzylistview.recyclerview.JazzyRecyclerViewScrollListener;

/**
 * 
 * @Description: Recyclerview封装，支持上拉刷新、下拉加载更多、自定义显示样式
 */

public class AlmightyRecyclerView extends CustomUltimateRecyclerview {

	private Context mContext;
	private LayoutInflater inflater;
	private JazzyRecyclerViewScrollListener jazzyScrollListener;

	public AlmightyRecyclerView(Context context) {
		super(context);
	}

	public AlmightyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlmightyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initViews() {
		super.initViews();

		mContext = getContext();
		inflater = LayoutInflater.from(mContext);

		setHasFixedSize(false);

		jazzyScrollListener = new JazzyRecyclerViewScrollListener();
		// Effect 10 is handed to the Jazzy listener as it stands, and setTransitionEffect can
		// replace it later.
		jazzyScrollListener.setTransitionEffect(10);
		// Passing true asks the listener to animate only newly appearing items, not rows scrolled
		// back into view.
		jazzyScrollListener.setShouldOnlyAnimateNewItems(true);
		addOnScrollListener(jazzyScrollListener);
	}

	public void setTransitionEffect(int transitionEffect) {
		jazzyScrollListener.setTransitionEffect(transitionEffect);
	}

	/**
	 * Both position lookups delegate to mRecyclerView from the superclass, not to this wrapper.
	 */
	public int getChildAdapterPosition(View child) {
		return mRecyclerView.getChildAdapterPosition(child);
	}

	public int getChildLayoutPosition(View child) {
		return mRecyclerView.getChildLayoutPosition(child);
	}
	
	public void setShouldOnlyAnimateNewItems(boolean onlyAnimateNew){
		jazzyScrollListener.setShouldOnlyAnimateNewItems(onlyAnimateNew);
	}
	
	public void setEnableLoadMore(){
		enableLoadmore();
	}
	
	public void setDisableLoadMore(){
		disableLoadmore();
	}

}
