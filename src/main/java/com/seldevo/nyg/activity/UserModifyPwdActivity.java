/*
 * Reuses the registration screen's layout, fields and request helpers to change a password. The
 * screen is relabelled, the user agreement is hidden, and the two buttons are pointed at the
 * update-password code and submit endpoints under their own request tags. Because the event
 * handlers are overridden, the parent's registration handling never runs here. Only the two update
 * tags are acted on.
 */
package com.seldevo.nyg.activity;

import android.view.View;

import com.seldevo.nyg.R;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;

/*修改密码*/
public class UserModifyPwdActivity extends UserRegisterActivity {

    @Override
    protected void setContentView() {
        super.setContentView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("修改密码");
        btnUserRegisterConfirm.setText("修改密码");
        // requestUserAction checks the agreement box only for Action.register, so hiding it does
        // not block submission here.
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
                // requestIdCode validates the phone number and starts the 60-second button
                // countdown before sending.
                requestIdCode("http://203.0.113.10/Basics_ShopSite/shop/site/user/sendYzmForUpdatePwd.action", RequestAction.GET_REGISTER_UPDATE_ID_CODE);
                break;
            case R.id.btn_user_register_confirm:// 提交信息
                // With Action.modify_pwd, the userPlat field is left out of the request and the
                // agreement check is skipped.
                requestUserAction("http://203.0.113.10/Basics_ShopSite/shop/site/user/updateUserPwd.action", Action.modify_pwd, RequestAction.REQUEST_USER_UPDATE_REGISTER);
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseSuccess event) {
        switch (event.getRequestAction()) {
            case GET_REGISTER_UPDATE_ID_CODE:
                showShortToast((String) event.getResultContent());
                break;
            case REQUEST_USER_UPDATE_REGISTER:
                // The server's result string is shown, and the screen closes only after a
                // successful update.
                showShortToast((String) event.getResultContent());
                finish();
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseFailure event) {
        switch (event.getRequestAction()) {
            case GET_REGISTER_UPDATE_ID_CODE:
            case REQUEST_USER_UPDATE_REGISTER:
                showShortToast(event.getMessage());
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseComplete event) {
    }

}
