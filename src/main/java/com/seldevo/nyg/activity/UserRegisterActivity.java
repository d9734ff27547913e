/*
 * Registration screen that also serves as the base for the password reset and modify screens.
 * getUserPhone validates the phone field. requestIdCode asks the server to send a verification
 * code and starts a countdown that locks the code button. requestUserAction checks the code, the
 * password and, for registration only, the agreement box, then sends the hashed password. Replies
 * come back as bus events filtered by RequestAction. Subclasses swap in their own endpoint URLs
 * and tags through onClick and replace the event handlers.
 */
package com.seldevo.nyg.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.MD5Utils;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.utils.ValidateUtil;
import com.seldevo.nyg.view.CustomPwdInputBox;

import java.util.Map;

/*用户注册 用户密码找回*/
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are protected so the reset and modify subclasses can relabel and reuse the same
     * views.
     */
    protected EditText etUserRegisterTel, etUserRegisterIdCode;
    protected CustomPwdInputBox etUserRegisterPwd;
    protected Button btnUserRegisterGetIdCode, btnUserRegisterConfirm;
    protected CheckBox cbUserRegisterProtocol;
    protected TextView tvUserRegisterProtocol;
    /**
     * Set by requestUserAction each time a request is submitted, and read later by the
     * registration success handler.
     */
    private String userPhone;
    protected TimeCount mTimeCount;
    /**
     * Action decides whether the agreement must be checked and whether userPlat is sent. Only
     * register triggers either.
     */
    protected enum Action {register, reset_pwd, modify_pwd}

    private String pwd;

    private void assignViews() {
        // The countdown runs 60000 ms in 1000 ms steps: about sixty label updates, after which
        // onFinish re-enables the button.
        mTimeCount=new TimeCount(60000, 1000);
        etUserRegisterTel = (EditText) findViewById(R.id.et_user_register_tel);
        etUserRegisterIdCode = (EditText) findViewById(R.id.et_user_register_idCode);
        btnUserRegisterGetIdCode = (Button) findViewById(R.id.btn_user_register_getIdCode);
        etUserRegisterPwd = (CustomPwdInputBox) findViewById(R.id.et_user_register_pwd);
        btnUserRegisterConfirm = (Button) findViewById(R.id.btn_user_register_confirm);
        cbUserRegisterProtocol = (CheckBox) findViewById(R.id.cb_user_register_protocol);
        tvUserRegisterProtocol = (TextView) findViewById(R.id.tv_user_register_protocol);

        // Listeners are attached here, during initView, which is why initData has nothing to do.
        btnUserRegisterGetIdCode.setOnClickListener(this);
        btnUserRegisterConfirm.setOnClickListener(this);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_register);
    }

    @Override
    protected void initView() {
        setTitleText(res.getString(R.string.title_register_activity));
        assignViews();
        // Subclasses call super.initView, so they inherit this registration and the matching
        // unregister in onDestroy.
        eventBus.register(this);
    }

    @Override
    protected void initData() {

    }

    /*隐藏协议*/
    protected void hideUserProtocol() {
        cbUserRegisterProtocol.setVisibility(View.GONE);
        tvUserRegisterProtocol.setVisibility(View.GONE);
    }

    public void onEventMainThread(ResponseSuccess event) {
        switch (event.getRequestAction()) {
            case GET_REGISTER_ID_CODE:
                showShortToast((String) event.getResultContent());
                break;
            case REQUEST_USER_REGISTER:// 注册成功
                Bundle bundle = new Bundle();
                bundle.putString("username", userPhone);
                bundle.putString("userpassword", pwd);
                // The toast shows the server's result text, and the screen then closes back to its
                // caller.
                showShortToast((String) event.getResultContent());
                finish();
                break;
        }
    }


    public void onEventMainThread(ResponseFailure event) {
        switch (event.getRequestAction()) {
            // Both request types report failure the same way, by showing the server's message.
            case GET_REGISTER_ID_CODE:
            case REQUEST_USER_REGISTER:
                showShortToast(event.getMessage());
                break;
        }
    }

    public void onEventMainThread(ResponseComplete event) {

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click before the button id is checked.
        hideSoftInputFromWindow(v);
        switch (v.getId()) {
            case R.id.btn_user_register_getIdCode:
                requestIdCode("http://203.0.113.10/Basics_ShopSite/shop/site/user/sendYzmForReg.action", RequestAction.GET_REGISTER_ID_CODE);
                break;
            case R.id.btn_user_register_confirm:
                requestUserAction("http://203.0.113.10/Basics_ShopSite/shop/site/user/userRegist.action", Action.register, RequestAction.REQUEST_USER_REGISTER);
                break;
        }
    }

    /**
     * If getUserPhone returns null it has already shown a toast, so nothing is sent and the
     * countdown does not start.
     */
    protected void requestIdCode(String requestUrl, RequestAction requestAction) {
        String phone = getUserPhone();
        if (null!=phone) {
            // The countdown starts before the request is sent, so the button stays locked for the
            // full minute whether or not the send succeeds.
            mTimeCount.start();
            Map<String, Object> params = SignUtils.getParameters();
            params.put("userInfo.userName", phone);
            String url = requestUrl + SignUtils.createEncryptionParam(params);
            requester.sendDefaultRequest(url, String.class, requestAction);
        }
    }

    protected void requestUserAction(String requestUrl, Action action, RequestAction requestAction) {
        String code = etUserRegisterIdCode.getText().toString().trim();
        pwd = etUserRegisterPwd.getText().toString().trim();
         // The phone is validated before the code and password, so an invalid number shows only
         // the phone toast.
         userPhone = getUserPhone();
        if (userPhone != null) {
            if (TextUtils.isEmpty(code)) {
                showShortToast("验证码不能为空");
            } else if (TextUtils.isEmpty(pwd)) {
                showShortToast("用户密码不能为空");
            } else if (!cbUserRegisterProtocol.isChecked() && action == Action.register) {
                showShortToast("同意用户协议才能注册");
            } else {
                String userPwd = MD5Utils.MD5(pwd);
                Map<String, Object> params = SignUtils.getParameters();
                params.put("userInfo.userName", userPhone);
                params.put("userInfo.userPwd", userPwd);
                if (action == Action.register)
                    params.put("userInfo.userPlat", 0);
                params.put("userInfo.yzm", code);
                String url = requestUrl + SignUtils.createEncryptionParam(params);
                requester.sendDefaultRequest(url, String.class, requestAction);
            }
        }

    }

    /**
     * Returns the trimmed phone number, or null after showing a toast when ValidateUtil rejects
     * it, including when it is empty.
     */
    @Nullable
    protected String getUserPhone() {
        String phone = etUserRegisterTel.getText().toString().trim();
        if (!ValidateUtil.isMobileNO(phone)) {
            showShortToast("请输入合法的手机号");
            phone =null;
        }
        return phone;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so its ticks do not update the button after the screen is gone.
        mTimeCount.cancel();
        eventBus.unregister(this);
    }

    /**
     * This is an inner, non-static class so it can reach the code button of the enclosing
     * activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the button label and re-enables it when the 60 seconds run out.
            btnUserRegisterGetIdCode.setText("发送验证码");
            btnUserRegisterGetIdCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnUserRegisterGetIdCode.setEnabled(false);
            // Integer division truncates the remaining time. For example, 59999 ms gives 59, so
            // the label reads "仅剩59秒".
            btnUserRegisterGetIdCode.setText("仅剩" + millisUntilFinished / 1000 + "秒");
        }
    }
}
