/*
 * A ScrollView subclass that adds no behaviour; each constructor passes its arguments straight to
 * the matching ScrollView constructor.
 */
package com.seldevo.nyg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 商品详情第二页(图文详情), 放在ScrollViewContainer中
 *
 */
public class YsnowScrollView extends ScrollView {

	public YsnowScrollView(Context context) {
		super(context);
	}

	public YsnowScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YsnowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
