/*
 * Shows shipment tracking for the express number passed as "postId" by loading an external
 * tracking web page in a WebView with JavaScript enabled; a missing extra becomes an empty query
 * value.
 */
package com.seldevo.nyg.activity;

import android.webkit.WebView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;

public class OrderLogisticsInfoActivity extends BaseActivity {

    private WebView wv_order_logistics_info;
    private String postId;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_order_logistics_info);
    }

    @Override
    protected void initView() {
        setTitleText(res.getString(R.string.title_activity_order_logistics_info));

        wv_order_logistics_info = (WebView) findViewById(R.id.wv_order_logistics_info);
        postId = getString("postId", "");
    }

    @Override
    protected void initData() {
        wv_order_logistics_info.getSettings().setJavaScriptEnabled(true);
        wv_order_logistics_info.loadUrl("http://m.kuaidi100.com/index_all.html?postid=" + postId);
    }
}
