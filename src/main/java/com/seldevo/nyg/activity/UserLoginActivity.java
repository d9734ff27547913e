/*
 * Handles the login screen. It reads a phone number and password, sends a login request with the
 * password MD5-hashed through the shared requester, and reacts to the reply events that arrive on
 * the event bus. initView finds the views and registers for events, and initData attaches click
 * listeners to those views, so initData depends on initView having run first. On success the
 * returned UserInfoVo becomes MallApplication.user, is saved, and is reposted on the bus before
 * the screen closes. On failure the server message is shown as a toast.
 */
package com.seldevo.nyg.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.user.bean.vo.UserInfoVo;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.MD5Utils;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.view.CustomPwdInputBox;

import java.util.Map;

public class UserLoginActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText etUserLoginUsername;
    /**
     * The password box's getText already yields a String, so the text is trimmed directly without
     * toString.
     */
    private CustomPwdInputBox etUserLoginPwd;
    private Button btnUserCenterDoLogin;
    private TextView tvUserLoginToRegister, tvUserLoginToResetPwd;

    private void assignViews() {
        etUserLoginUsername = (EditText) findViewById(R.id.et_user_login_username);
        etUserLoginPwd = (CustomPwdInputBox) findViewById(R.id.et_user_login_pwd);
        btnUserCenterDoLogin = (Button) findViewById(R.id.btn_user_center_doLogin);
        tvUserLoginToRegister = (TextView) findViewById(R.id.tv_user_login_toRegister);
        tvUserLoginToResetPwd= (TextView) findViewById(R.id.tv_user_login_toResetPwd);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_login);
    }

    @Override
    protected void initView() {
        setTitleText(res.getString(R.string.title_activity_user_login));
        assignViews();
        // Registration lets the onEventMainThread handlers below receive responses; onDestroy
        // undoes it, and the two calls must stay paired.
        eventBus.register(this);
    }

    @Override
    protected void initData() {
        tvUserLoginToRegister.setOnClickListener(this);
        tvUserLoginToResetPwd.setOnClickListener(this);
        btnUserCenterDoLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_user_center_doLogin://账户登录
                // The keyboard is hidden before the request goes out, so the toasts that follow
                // are not covered by it.
                hideSoftInputFromWindow(v);
                requestUserLogin();
                break;
            case R.id.tv_user_login_toRegister://去注册
                startActivity(UserRegisterActivity.class);
                break;
            case R.id.tv_user_login_toResetPwd://去找回密码
                startActivity(UserResetPwdActivity.class);
                break;
        }
    }

    /**
     * Only REQUEST_USER_LOGIN is handled, so success events posted for other request actions pass
     * through with no effect.
     */
    public void onEventMainThread(ResponseSuccess event) {
        switch (event.getRequestAction()) {
            case REQUEST_USER_LOGIN:
                btnUserCenterDoLogin.setEnabled(false);
                btnUserCenterDoLogin.setText("正在登录中...");
                // 请求成功后设置用户信息
                UserInfoVo userInfo = (UserInfoVo) event.getResultContent();
                // The user is first published app-wide and persisted, and only then posted, so any
                // subscriber reacting to the posted UserInfoVo already sees MallApplication.user
                // set.
                MallApplication.user = userInfo;
                userInfo.save();
                eventBus.post(userInfo);// 抛出用户登录成功后的信息
                finish();
                break;
        }
    }

    public void onEventMainThread(ResponseFailure event) {
        switch (event.getRequestAction()) {
            case REQUEST_USER_LOGIN:
                showShortToast(event.getMessage());
                break;
        }
    }

    /**
     * Completion events are accepted but deliberately do nothing here.
     */
    public void onEventMainThread(ResponseComplete event) {

    }

    /*用户登录*/
    protected void requestUserLogin() {
        // Checks run in order and stop at the first failure, so an empty phone shows only the
        // phone toast even if the password is also empty.
        String userPhone = etUserLoginUsername.getText().toString().trim();
        String userPwd = etUserLoginPwd.getText().trim();
        if (TextUtils.isEmpty(userPhone)) {
            showShortToast("请输入手机号");
        } else if (TextUtils.isEmpty(userPwd)) {
            showShortToast("请输入密码");
        } else {
            // Only the MD5 hash of the trimmed password is placed in the request parameters.
            String pwd = MD5Utils.MD5(userPwd);
            Map<String, Object> params = SignUtils.getParameters();
            params.put("userInfo.userName", userPhone);
            params.put("userInfo.userPwd", pwd);
            // The signed query string built from params is appended directly to the endpoint path.
            String url = "http://203.0.113.10/Basics_ShopSite/shop/site/user/userLogin.action"
                    + SignUtils.createEncryptionParam(params);
            // The reply is parsed as UserInfoVo, and the REQUEST_USER_LOGIN tag is what routes it
            // back to the handlers above.
            requester.sendDefaultRequest(url, UserInfoVo.class,
                    RequestAction.REQUEST_USER_LOGIN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }
}
