/*
 * Shows one notice in a WebView with JavaScript enabled. initView reads the notice id from the
 * launch extras (0 if missing), and initData appends it as a signed query to the notice-detail URL
 * and loads that page directly, so the server returns the content and no event-bus response is
 * handled.
 */
package com.seldevo.nyg.activity;

import android.webkit.WebView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.utils.SignUtils;

import java.util.Map;

public class NoticeDetailActivity extends BaseActivity {

    private WebView wv_notice_content;
    private int informationId;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_notice_detail);
    }

    @Override
    protected void initView() {
        setTitleText(res.getString(R.string.title_activity_notice_detail));
        wv_notice_content = (WebView) findViewById(R.id.wv_notice_content);
        // NoticeListActivity puts the id under this same key when it opens this screen.
        informationId = getInt("information.informationId", 0);
    }

    @Override
    protected void initData() {
        wv_notice_content.getSettings().setJavaScriptEnabled(true);

        Map<String, Object> parameters = SignUtils.getParameters();
        parameters.put("information.informationId", informationId);
        String url = "http://203.0.113.10/Basics_ShopSite/shop/site/index/selectInformationInfo.action" + SignUtils.createEncryptionParam(parameters);
        wv_notice_content.loadUrl(url);
    }
}
