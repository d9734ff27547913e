/*
 * A WebView subclass that only forwards each constructor to the matching WebView constructor,
 * adding nothing else.
 */
package com.seldevo.nyg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 商品图文详情
 *
 */
public class YsnowWebView extends WebView {

	public YsnowWebView(Context context) {
		super(context);
	}

	public YsnowWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YsnowWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
