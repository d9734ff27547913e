/*
 * Exercises the account screens against the in-process server: registration and login from the
 * user centre, a password reset followed by a password change, and the validation toasts of the
 * login and register forms in the order they fire. newPassword() fills every screen that takes a
 * phone, a code and a new password, so the reset and change screens must be UserRegisterActivity
 * subtypes. Before typing a code it waits for a fresh one on the server. Stored passwords are
 * compared as the lowercase MD5 hex of the typed password.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.activity.UserInfoEditActivity;
import com.seldevo.nyg.activity.UserLoginActivity;
import com.seldevo.nyg.activity.UserModifyPwdActivity;
import com.seldevo.nyg.activity.UserRegisterActivity;
import com.seldevo.nyg.activity.UserResetPwdActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.user.bean.vo.UserInfoVo;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Log in, register, reset and change the password with verification codes, and the forms' checks. */
public class LoginJobTest extends AppTestCase {
    /**
     * This phone has no account on the server until a test registers it.
     */
    private static final String PHONE = "13600000009";

    @Test
    public void registersWithACodeThenLogsInFromTheUserCentre() throws Exception {
        MallIndexActivity main = launchToMain();
        // Page 3 of the main pager holds the user centre with its register and login buttons.
        main.viewPager.setCurrentItem(3, false);
        main.findViewById(R.id.btn_user_center_toRegister).performClick();
        UserRegisterActivity register = next(UserRegisterActivity.class);
        ((CheckBox) register.findViewById(R.id.cb_user_register_protocol)).setChecked(true);
        newPassword(register, PHONE, "abc123");
        waitForToast("注册成功");
        // The register screen closes itself after success. The stored password is then checked as
        // the MD5 of what was typed.
        waitFor("the register screen to close", register::isFinishing);
        assertEquals(md5("abc123"), server.getUser(PHONE).userPwd.toLowerCase());

        main.findViewById(R.id.btn_user_center_toLogin).performClick();
        logIn(next(UserLoginActivity.class), PHONE, "abc123");
        // Seeing the phone on the main screen shows that the user centre refreshed after login.
        // The local database's last user record must then carry the same name.
        waitForText(main, PHONE);
        assertEquals(PHONE, DataSupport.findLast(UserInfoVo.class).getUserName());
    }

    @Test
    public void resetsThePasswordThenChangesIt() throws Exception {
        UserLoginActivity login = start(UserLoginActivity.class, null);
        login.findViewById(R.id.tv_user_login_toResetPwd).performClick();
        UserResetPwdActivity reset = next(UserResetPwdActivity.class);
        // USER_NAME already has an account, so the reset screen sends a code to it, and the same
        // newPassword steps set 654321.
        newPassword(reset, USER_NAME, "654321");
        waitForToast("密码修改成功");
        waitFor("the reset screen to close", reset::isFinishing);
        logIn(login, USER_NAME, "654321");

        UserInfoEditActivity edit = start(UserInfoEditActivity.class, null);
        edit.findViewById(R.id.rl_user_info_to_modify_pwd).performClick();
        UserModifyPwdActivity modify = next(UserModifyPwdActivity.class);
        // A second code goes to the same phone here. newPassword waits for one that differs from
        // the reset's code, not merely for any code.
        newPassword(modify, USER_NAME, "112233");
        waitFor("the change screen to close", modify::isFinishing);
        assertEquals(md5("112233"), server.getUser(USER_NAME).userPwd.toLowerCase());
    }

    @Test
    public void theFormsRejectBadInput() {
        UserLoginActivity login = start(UserLoginActivity.class, null);
        View doLogin = login.findViewById(R.id.btn_user_center_doLogin);
        doLogin.performClick();
        // Each click fills one more field, so the toasts must come in this order: phone, password,
        // then a refusal of the wrong password with nobody logged in.
        waitForToast("请输入手机号");
        text(login, R.id.et_user_login_username, USER_NAME);
        doLogin.performClick();
        waitForToast("请输入密码");
        password(login, R.id.et_user_login_pwd, "654321");
        doLogin.performClick();
        waitForToast("用户名或密码错误");
        assertNull(MallApplication.user);
        assertFalse(login.isFinishing());

        UserRegisterActivity register = start(UserRegisterActivity.class, null);
        View confirm = register.findViewById(R.id.btn_user_register_confirm);
        // Ten digits are one fewer than PHONE has, so the code button refuses the number and the
        // server records no code for it.
        text(register, R.id.et_user_register_tel, "1360000000");
        register.findViewById(R.id.btn_user_register_getIdCode).performClick();
        waitForToast("请输入合法的手机号");
        assertNull(server.lastCode("1360000000"));
        text(register, R.id.et_user_register_tel, PHONE);
        confirm.performClick();
        waitForToast("验证码不能为空");
        // No code was requested for PHONE, so 000000 fails the code check once every other field
        // passes, and no account is created.
        text(register, R.id.et_user_register_idCode, "000000");
        confirm.performClick();
        waitForToast("用户密码不能为空");
        password(register, R.id.et_user_register_pwd, "abc123");
        confirm.performClick();
        waitForToast("同意用户协议才能注册");
        ((CheckBox) register.findViewById(R.id.cb_user_register_protocol)).setChecked(true);
        confirm.performClick();
        waitForToast("验证码错误");
        assertNull(server.getUser(PHONE));
    }

    /** Asks for a code, types the one the server sent to the phone and the new password, and confirms. */
    private static void newPassword(UserRegisterActivity screen, String phone, String pwd) {
        // This is the code already stored for the phone, or null, so the wait below passes only on
        // a newly sent code.
        String former = server.lastCode(phone);
        text(screen, R.id.et_user_register_tel, phone);
        screen.findViewById(R.id.btn_user_register_getIdCode).performClick();
        waitFor("a code for " + phone, () -> server.lastCode(phone) != null && !server.lastCode(phone).equals(former));
        text(screen, R.id.et_user_register_idCode, server.lastCode(phone));
        password(screen, R.id.et_user_register_pwd, pwd);
        screen.findViewById(R.id.btn_user_register_confirm).performClick();
    }

    private static void logIn(UserLoginActivity login, String phone, String pwd) {
        text(login, R.id.et_user_login_username, phone);
        password(login, R.id.et_user_login_pwd, pwd);
        login.findViewById(R.id.btn_user_center_doLogin).performClick();
        waitFor("the login screen to close", login::isFinishing);
        assertEquals(phone, MallApplication.user.getUserName());
    }

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Password boxes wrap their EditText, which is looked up inside the box under
     * android.R.id.edit.
     */
    private static void password(Activity activity, int boxId, String text) {
        ((EditText) activity.findViewById(boxId).findViewById(android.R.id.edit)).setText(text);
    }

    /**
     * A BigInteger with signum 1 keeps the digest positive, and %032x pads leading zeros, so the
     * result is always 32 hex digits.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
