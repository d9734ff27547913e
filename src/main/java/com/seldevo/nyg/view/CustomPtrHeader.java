/*
 * Serves as the pull-to-refresh header: it inflates a person image, a goods image and a hint text,
 * and PtrFrameLayout drives them through the PtrUIHandler callbacks. While the user pulls,
 * onUIPositionChange scales both images and picks the hint. When a refresh begins, the goods image
 * is hidden, the person switches to a frame animation and the hint is shifted right. On completion
 * the standing image and the goods return, and reset moves the hint back to offset 0.
 */
package com.seldevo.nyg.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.nyg.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * RecyclerView上下拉刷新的Header
 *
 */
public class CustomPtrHeader extends LinearLayout implements PtrUIHandler {

	private ImageView ivRefreshPeople;
	private ImageView ivRefreshGoods;
	private TextView tvRefreshHint;

	private int hintTranslationX;

	private void assignViews(Context context) {
		View inflate = LayoutInflater.from(context).inflate(R.layout.layout_custom_ptr_header, this);
		ivRefreshPeople = (ImageView) inflate.findViewById(R.id.iv_refresh_people);
		ivRefreshGoods = (ImageView) inflate.findViewById(R.id.iv_refresh_goods);
		tvRefreshHint = (TextView) inflate.findViewById(R.id.tv_refresh_hint);
	}

	public CustomPtrHeader(Context context) {
		this(context, null);
	}

	public CustomPtrHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomPtrHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		assignViews(context);
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		tvRefreshHint.setText("下拉可以刷新");
		// 提示回到原来的位置
		tvRefreshHint.setTranslationX(0);
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		tvRefreshHint.setText("下拉可以刷新");
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		tvRefreshHint.setText("正在刷新");
		// 隐藏商品图标
		ivRefreshGoods.setVisibility(GONE);
		// 显示人走路的动画效果
		ivRefreshPeople.setImageResource(R.drawable.app_refresh_custom_anim);
		// This cast holds only if app_refresh_custom_anim is an animation-list drawable.
		AnimationDrawable animation = (AnimationDrawable) ivRefreshPeople.getDrawable();
		animation.start();
		// 设置提示向右移到到合适位置
		hintTranslationX = tvRefreshHint.getLeft() - ivRefreshPeople.getRight();
		tvRefreshHint.setTranslationX(hintTranslationX);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		tvRefreshHint.setText("刷新成功");
		// 显示商品图标
		ivRefreshGoods.setVisibility(VISIBLE);
		// 显示人站立的图片
		ivRefreshPeople.setImageResource(R.drawable.app_refresh_people_0);
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
		/**
		 * 根据位置设置提示信息与人物的缩放尺寸
		 */
		float currentPercent = ptrIndicator.getCurrentPercent();
		// The percent is capped at 1, so 1.5 draws full size. At 0.5 both images are drawn at half
		// scale and the person is moved 50px.
		float scale = Math.min(1f, currentPercent);
		// While a refresh runs, the hint set by onUIRefreshBegin or onUIRefreshComplete is kept.
		if (!frame.isRefreshing()) {
			if (scale >= 1) {
				tvRefreshHint.setText("松手可以刷新");
			} else {
				tvRefreshHint.setText("下拉可以刷新");
			}
		}
		// The person slides right by up to 100px, in proportion to the scale.
		ivRefreshPeople.setTranslationX(100 * scale);
		ivRefreshPeople.setScaleX(scale);
		ivRefreshPeople.setScaleY(scale);
		ivRefreshGoods.setScaleX(scale);
		ivRefreshGoods.setScaleY(scale);
	}
}
