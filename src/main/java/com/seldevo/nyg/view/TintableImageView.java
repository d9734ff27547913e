/*
 * An ImageView with no behaviour of its own: every constructor chains to the three-argument super
 * constructor, with null attributes and style 0 as defaults.
 */
package com.seldevo.nyg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片随控件状态(选中、可用)变化, 设置的图片为selector时由ImageView刷新其状态
 *
 */
public class TintableImageView extends ImageView {

	public TintableImageView(Context context) {
		this(context, null);
	}

	public TintableImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
