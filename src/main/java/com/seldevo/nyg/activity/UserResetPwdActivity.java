/*
 * Password-recovery version of the registration screen. It reuses the layout, fields, validation
 * and countdown, and relabels the screen and hides the agreement. The buttons send the
 * find-password code and submit requests under their own tags. The overridden handlers react only
 * to those two tags.
 */
package com.seldevo.nyg.activity;

import android.view.View;

import com.seldevo.nyg.R;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;

/*找回密码*/
public class UserResetPwdActivity extends UserRegisterActivity {

    @Override
    protected void setContentView() {
        super.setContentView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(res.getString(R.string.title_reset_pwd_activity));
        // Only the button text changes. The field layout and validation come unchanged from the
        // parent.
        btnUserRegisterConfirm.setText("找回密码");
        hideUserProtocol();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        hideSoftInputFromWindow(v);
        switch (v.getId()) {
            case R.id.btn_user_register_getIdCode:
                requestIdCode("http://203.0.113.10/Basics_ShopSite/shop/site/user/sendYzmForFindPwd.action", RequestAction.GET_REGISTER_FINDPWD_ID_CODE);
                break;
            case R.id.btn_user_register_confirm:
                // Action.reset_pwd means no agreement check and no userPlat field, but the code,
                // phone and hashed password are still required.
                requestUserAction("http://203.0.113.10/Basics_ShopSite/shop/site/user/findUserPwd.action", Action.reset_pwd, RequestAction.REQUEST_USER_FINDPWD_REGISTER);
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseSuccess event) {
        switch (event.getRequestAction()) {
            case GET_REGISTER_FINDPWD_ID_CODE:
                // The countdown is also started here, once the server confirms that the code was
                // sent.
                mTimeCount.start();
                showShortToast((String) event.getResultContent());
                break;
            case REQUEST_USER_FINDPWD_REGISTER:
                showShortToast((String) event.getResultContent());
                // The screen closes only after the server accepts the password reset.
                finish();
                break;
        }

    }

    @Override
    public void onEventMainThread(ResponseFailure event) {
        switch (event.getRequestAction()) {
            case GET_REGISTER_FINDPWD_ID_CODE:
            case REQUEST_USER_FINDPWD_REGISTER:
                // Both failures show the server message and leave the screen open, so the user can
                // retry.
                showShortToast(event.getMessage());
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseComplete event) {
    }
}
