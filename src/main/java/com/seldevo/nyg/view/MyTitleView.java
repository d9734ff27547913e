/*
 * Provides a title bar inflated from a layout with a back area, a title text, an edit text button
 * and an options image. setTitleMode only stores a TitleMode, and onLayout applies it after every
 * layout pass. Applying a mode sets the visibility of the side controls and, in some modes, pads
 * or stretches the title using the width of a side control. By default the back area finishes the
 * hosting Activity until another listener replaces it. setCustomTitle can swap out the whole
 * content.
 */
package com.seldevo.nyg.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.utils.DensityUtil;

/**
 * 用于替代原生ToolBar的自定义视图
 */
public class MyTitleView extends LinearLayout implements View.OnClickListener {

	private LinearLayout ll_title_back;
	private ImageView iv_title_back;
	private TextView tv_title_text;
	private TextView tv_title_edit;
	private ImageView iv_title_options;
	/* Title的默认内边距 */
	private static final int DEFAULT_TITLE_PADDING = 10;
	/**
	 * DEFAULT_TITLE_PADDING in dp, converted to pixels once in initView through DensityUtil.dip2px
	 * and used as top and bottom title padding.
	 */
	private int default_title_padding_px;
	/* Title的默认模式 */
	private static final TitleMode DEFAULT_MODE = TitleMode.NORMAL;

	/* 模式枚举变量 */
	public enum TitleMode {
		/**
		 * NO_BACK variants hide the back area. EDITABLE variants show the edit text, OPTIONS
		 * variants show the options image, and NORMAL variants show neither.
		 */
		NORMAL, EDITABLE, OPTIONS, NO_BACK_NORMAL, NO_BACK_EDITABLE, NO_BACK_OPTIONS;
	}

	/* 当前Title的模式 */
	private TitleMode mTitleMode = DEFAULT_MODE;

	public MyTitleView(Context context) {
		super(context);
		initView(context);
	}

	public MyTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {

		default_title_padding_px = DensityUtil.dip2px(getContext(), DEFAULT_TITLE_PADDING);
		// 加载视图
		LayoutInflater.from(context).inflate(R.layout.layout_top, this);
		/**
		 * 获取控件
		 */
		ll_title_back = (LinearLayout) findViewById(R.id.ll_title_back);
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_edit = (TextView) findViewById(R.id.tv_title_edit);
		iv_title_options = (ImageView) findViewById(R.id.iv_title_options);
		/**
		 * 给返回按钮设置点击事件监听器
		 */
		ll_title_back.setOnClickListener(this);
	}

	/**
	 * 普通标题栏
	 * <p>
	 * 普通标题栏式，TitleView包含ToolBar的返回按钮和TextView的标题
	 */
	private void initNormalTitle() {
		ll_title_back.setVisibility(View.VISIBLE);
		tv_title_edit.setVisibility(View.GONE);
		iv_title_options.setVisibility(View.GONE);
		// 内容区域居中
		tv_title_text.setPadding(0, default_title_padding_px, ll_title_back.getWidth(), default_title_padding_px);
	}

	/**
	 * 无返回标题栏
	 * <p>
	 * 无返回按钮，TitleView只包含TextView的标题
	 */
	private void initNoBackNormalTitle() {
		ll_title_back.setVisibility(View.GONE);
		tv_title_edit.setVisibility(View.GONE);
		iv_title_options.setVisibility(View.GONE);
		// 内容区域居中
		tv_title_text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 编辑标题栏
	 * <p>
	 * 编辑按钮式，TitleView包含ToolBar的返回按钮和TextView的标题以及编辑按钮
	 */
	private void initEditableTitle() {
		ll_title_back.setVisibility(View.VISIBLE);
		tv_title_edit.setVisibility(View.VISIBLE);
		iv_title_options.setVisibility(View.GONE);
	}

	/**
	 * 无返回编辑标题栏
	 * <p>
	 * 无返回按钮，TitleView包含TextView的标题以及编辑按钮
	 */
	private void initNoBackEditableTitle() {
		ll_title_back.setVisibility(View.GONE);
		tv_title_edit.setVisibility(View.VISIBLE);
		iv_title_options.setVisibility(View.GONE);
		// 内容区域居中
		tv_title_text.setPadding(tv_title_edit.getWidth(), default_title_padding_px, 0, default_title_padding_px);
	}

	/**
	 * 选项标题栏
	 * <p>
	 * 选项按钮式，TitleView包含ToolBar的返回按钮和TextView的标题以及选项按钮
	 */
	private void initOptionsTitle() {
		ll_title_back.setVisibility(View.VISIBLE);
		iv_title_options.setVisibility(View.VISIBLE);
		tv_title_edit.setVisibility(View.GONE);
	}

	/**
	 * 无返回选项标题栏
	 * <p>
	 * 无返回按钮，TitleView包含TextView的标题以及选项按钮
	 */
	private void initNoBackOptionsTitle() {
		ll_title_back.setVisibility(View.GONE);
		iv_title_options.setVisibility(View.VISIBLE);
		tv_title_edit.setVisibility(View.GONE);
		// 内容区域居中
		tv_title_text.setPadding(iv_title_options.getWidth(), default_title_padding_px, 0, default_title_padding_px);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// This runs after each layout pass, so a mode stored by setTitleMode takes effect on the
		// next pass.
		switch (mTitleMode) {
			case NORMAL:
				initNormalTitle();
				break;
			case EDITABLE:
				initEditableTitle();
				break;
			case OPTIONS:
				initOptionsTitle();
				break;
			case NO_BACK_NORMAL:
				initNoBackNormalTitle();
				break;
			case NO_BACK_EDITABLE:
				initNoBackEditableTitle();
				break;
			case NO_BACK_OPTIONS:
				initNoBackOptionsTitle();
				break;
		}
	}

	/**
	 * 设置返回键点击时的点击事件
	 * @param l
	 */
	public void setBackButtonOnClick(OnClickListener l) {
		ll_title_back.setOnClickListener(l);
	}

	/**
	 * 设置编辑按钮点击时的点击事件
	 * @param l
	 */
	public void setEditButtonOnClick(OnClickListener l) {
		tv_title_edit.setOnClickListener(l);
	}

	/**
	 * 设置选项按钮点击时的点击事件
	 * @param l
	 */
	public void setOptionsButtonOnClick(OnClickListener l) {
		iv_title_options.setOnClickListener(l);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_title_back:
				((Activity) getContext()).finish();
				break;

			default:
				break;
		}
	}

	public void setTitleText(String titleText) {
		tv_title_text.setText(titleText);
	}

	public void setTitleText(int strId) {
		tv_title_text.setText(strId);
	}

	public void setTitleTextSize(float size) {
		tv_title_text.setTextSize(size);
	}

	public void setTitleTextColor(int color) {
		tv_title_text.setTextColor(color);
	}

	public void setEditButtonText(String titleText) {
		tv_title_edit.setText(titleText);
	}

	public void setEditButtonTextSize(float size) {
		tv_title_edit.setTextSize(size);
	}

	public void setEditButtonTextColor(int color) {
		tv_title_edit.setTextColor(color);
	}

	/**
	 * 设置返回按钮
	 * @param resId 设置的图片
	 */
	public void setBackImageResource(int resId) {
		iv_title_back.setImageResource(resId);
	}

	/**
	 * 设置选项按钮
	 * @param resId 设置的图片
	 */
	public void setOptionsImageResource(int resId) {
		iv_title_options.setImageResource(resId);
	}

	/**
	 * 获取返回按钮外部所有区域的LinearLayout
	 * @return
	 */
	public LinearLayout getLl_title_back() {
		return ll_title_back;
	}

	/**
	 * 获取返回按钮的ImageView
	 * @return
	 */
	public ImageView getIv_title_back() {
		return iv_title_back;
	}

	/**
	 * 获取标题
	 * @return
	 */
	public TextView getTv_title_text() {
		return tv_title_text;
	}

	/**
	 * 获取编辑按钮
	 * @return
	 */
	public TextView getTv_title_edit() {
		return tv_title_edit;
	}

	/**
	 * 获取选项按钮
	 * @return
	 */
	public ImageView getIv_title_options() {
		return iv_title_options;
	}

	/**
	 * 自定义标题栏
	 * <p>
	 * 当以上的几个标题栏样式不能满足需求时，外部可调用此方法自定义标题栏；当传入的view为null时无效
	 * @param view
	 */
	public void setCustomTitle(View view) {
		// A null view leaves the bar unchanged. After removal, the fields still refer to the
		// detached views, and onLayout keeps applying the mode to them.
		if (view != null) {
			// 移除所有的控件，重新布局
			removeAllViews();
			addView(view);
		}

	}

	/**
	 * 设置Title的模式
	 * @param titleMode
	 */
	public void setTitleMode(TitleMode titleMode) {
		// The mode is only stored here; it is applied in the next onLayout.
		mTitleMode = titleMode;
	}

	/**
	 * 获取当前Title的模式
	 * @return
	 */
	public TitleMode getTitleMode() {
		return mTitleMode;
	}
}
