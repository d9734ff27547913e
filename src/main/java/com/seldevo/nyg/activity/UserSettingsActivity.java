/*
 * Settings screen that shows the app version and a customer-service phone number loaded from the
 * server. The feedback and about rows open other screens. Tapping the service row opens the dialer
 * with the loaded number, or requests the number again if it has not loaded. phoneSuccess and tel
 * are shared between the success handler and the click handler. Event-bus registration happens in
 * initView and is undone in onDestroy.
 */
package com.seldevo.nyg.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.http.StatusCode;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.SignUtils;

/* 用户设置 */
public class UserSettingsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlSettingsFeedback,// 意见反馈
                           rlSettingsAboutUs,// 关于我们
                           rlSettingsServiceTel,// 客服电话
                           rlSettingsVersionInfo;// 版本名称
    private TextView tvSettingsVersionName;// 当前版本号;
    private TextView tvServicePhone;// 客服电话
/**
 * This flag is true only after a REQUEST_SUCCESS reply for the phone number, and it decides
 * whether a tap dials or reloads.
 */
private Boolean phoneSuccess=false;
    private void assignViews() {
        rlSettingsFeedback = (RelativeLayout) findViewById(R.id.rl_settings_feedback);
        rlSettingsAboutUs = (RelativeLayout) findViewById(R.id.rl_settings_aboutUs);
        rlSettingsServiceTel = (RelativeLayout) findViewById(R.id.rl_settings_service_tel);
        rlSettingsVersionInfo = (RelativeLayout) findViewById(R.id.rl_settings_version_info);
        tvSettingsVersionName = (TextView) findViewById(R.id.tv_settings_version_name);
        tvServicePhone = (TextView) findViewById(R.id.tv_service_phone);

        rlSettingsFeedback.setOnClickListener(this);
        rlSettingsAboutUs.setOnClickListener(this);
        // The version row gets no listener, so tapping it does nothing.
        rlSettingsServiceTel.setOnClickListener(this);

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_settings);
    }

    @Override
    protected void initView() {
        eventBus.register(this);
        assignViews();
        setTitleText(res.getString(R.string.title_activity_user_settings));
    }

    @Override
    protected void initData() {
        try {
            // Flags of 0 ask the package manager for only the basic package info, which is enough
            // for versionName.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;
            tvSettingsVersionName.setText(versionName);// 版本号
           // The phone request sits inside the try block, so it is sent only if the version lookup
           // does not throw.
           loadServicePhone();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    private void loadServicePhone() {
        String url = "http://203.0.113.10/Basics_ShopSite/shop/site/about/selectKefuConfigInfo.action"
                + SignUtils.createEncryptionParam(SignUtils.getParameters());
        requester.sendDefaultRequest(url, String.class, RequestAction.GET_SERVICE_PHONE_DIAL);
    }
    public void onEventMainThread(ResponseSuccess event) {
        switch (event.getRequestAction()) {
            case GET_SERVICE_PHONE_DIAL:
                // Only these two status codes change the label and flag. Any other status leaves
                // the previous state in place.
                if (StatusCode.REQUEST_SUCCESS==event.getStatusCode()){
                    tvServicePhone.setText((String)event.getResultContent());
                    phoneSuccess=true;
                    // The number is kept as a string, so the click handler can build the dial URI
                    // from it.
                    tel=""+event.getResultContent();
                }
                if (StatusCode.NOT_MORE_DATA==event.getStatusCode()){
                    tvServicePhone.setText("服务器繁忙，点击重试");
                    phoneSuccess=false;
                }
                break;
            default:
                break;
        }
    }

    private String tel;
    /**
     * Failures are ignored, so phoneSuccess keeps its earlier value and a later tap on the service
     * row retries the load.
     */
    public void onEventMainThread(ResponseFailure event) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_settings_feedback:
                startActivity(UserFeedbackActivity.class);
                break;
            case R.id.rl_settings_aboutUs:
                startActivity(AboutUsActivity.class);
                break;
            case R.id.rl_settings_service_tel:
                if (phoneSuccess){
                    if (null!=tel&&!"".equals(tel)) {
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }else {
                    // When no number has loaded yet, a tap resends the request instead of dialing.
                    loadServicePhone();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so handlers are not called after the screen is
        // destroyed.
        eventBus.unregister(this);
    }
}
