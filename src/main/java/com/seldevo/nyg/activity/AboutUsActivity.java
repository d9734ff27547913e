/*
 * Shows the about page in a web view: initView sets the title and finds the view, then initData
 * turns on JavaScript and loads the server page with the signed parameters from SignUtils
 * appended.
 */
package com.seldevo.nyg.activity;

import android.webkit.WebView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.utils.SignUtils;

/**
 * Class for 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    private WebView wv_about_us;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void initView() {
        setTitleText(res.getString(R.string.title_activity_about_us));
        wv_about_us = (WebView) findViewById(R.id.wv_about_us);
    }

    @Override
    protected void initData() {
        wv_about_us.getSettings().setJavaScriptEnabled(true);
        // Nothing is placed between the action path and the signed parameters, so any query
        // separator must come from createEncryptionParam's result.
        wv_about_us.loadUrl(
                "http://203.0.113.10/Basics_ShopSite/shop/site/about/selectAboutConfigInfo.action" +
                SignUtils.createEncryptionParam(SignUtils.getParameters()));
    }
}
