/*
 * Runs the launch screen. It first shows the start image cached in the local LitePal store, then
 * asks the server for a new start image and the version info, with results arriving as EventBus
 * events on the main thread. The version response picks the path: a newer server version goes to
 * the update helper, otherwise a delayed task either logs in again with the stored user or opens
 * the index screen. The end of the login request, not its success, opens the index screen. A
 * failed version check ends the process after three seconds, and onDestroy clears the handler and
 * the subscription.
 */
package com.seldevo.nyg.activity;

import android.os.Handler;
import android.widget.ImageView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.start.bean.vo.StartInfoVo;
import com.seldevo.nyg.bean.user.bean.vo.UserInfoVo;
import com.seldevo.nyg.bean.version.bean.vo.VersionInfoVo;
import com.seldevo.nyg.http.Requester;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.utils.VersionUpdateUtil;

import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 启动页面
 */
public class SplashActivity extends BaseActivity {

    /**
     * Runs the delayed navigation and exit tasks; onDestroy empties its queue so none of them
     * fires after this screen is gone.
     */
    private Handler handler = new Handler();
    private VersionInfoVo versionInfo;
    private StartInfoVo startInfo;
    private VersionUpdateUtil versionUpdateUtil;
    /**
     * Last user saved locally; when non-null the wait is shorter and the delayed task calls
     * toLogin instead of opening the index screen.
     */
    private UserInfoVo userInfo;

    private ImageView iv_splash_loading;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initView() {
        versionUpdateUtil = new VersionUpdateUtil(this);
        setSwipeBackEnable(false);
        iv_splash_loading = (ImageView) findViewById(R.id.iv_splash_loading);
        // Subscribes this screen to the response events handled by the onEventMainThread methods;
        // it is paired with unregister in onDestroy.
        eventBus.register(this);
    }

    @Override
    protected void initData() {
        // findLast gives the most recently saved row, or null when none has been stored yet, so
        // nothing is loaded into the image view on a first launch.
        startInfo = DataSupport.findLast(StartInfoVo.class);
        if (startInfo != null) {
            imageLoader.displayImage("http://203.0.113.10/" + startInfo.getImgUrl(), iv_splash_loading, MallApplication.options);
        }
        // The image fetched here is only saved in the success handler, so it is shown from the
        // store on a later launch.
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ExampleShopSite/exampleShop/site/start/selectStartInfo.action" + SignUtils.createEncryptionParam(SignUtils.getParameters()), StartInfoVo.class, RequestAction.GET_LOADING_IMAGE);
        // Read before the version check is sent, because the version callback uses it to choose
        // between login and the index screen.
        userInfo = DataSupport.findLast(UserInfoVo.class);
        checkVersionInfo();
    }

    /**
     * Only called when userInfo is non-null, and resends the stored name and password. The timeout
     * is cut to 3000 ms here and restored to the default in the ResponseComplete handler.
     */
    private void toLogin() {
        Map<String, Object> params = SignUtils.getParameters();
        params.put("userInfo.userName", userInfo.getUserName());
        params.put("userInfo.userPwd", userInfo.getUserPwd());
        requester.setTimeOut(3000);
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ExampleShopSite/exampleShop/site/user/userLogin.action" + SignUtils.createEncryptionParam(params), UserInfoVo.class, RequestAction.REQUEST_USER_LOGIN);
    }

    /**
     * 检查新版本
     */
    private void checkVersionInfo() {
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ExampleShopSite/exampleShop/site/version/selectVersionInfo.action" + SignUtils.createEncryptionParam(SignUtils.getParameters()), VersionInfoVo.class, RequestAction.GET_VERSION_INFO);
    }

    public void onEventMainThread(ResponseSuccess res) {
        switch (res.getRequestAction()) {
            case REQUEST_USER_LOGIN: {
                // This local shadows the userInfo field; the field keeps the stored copy.
                UserInfoVo userInfo = (UserInfoVo) res.getResultContent();
                MallApplication.user = userInfo;
                // Saving makes findLast return this user on the next launch.
                userInfo.save();
                break;
            }
            case GET_LOADING_IMAGE: {
                StartInfoVo startInfo = (StartInfoVo) res.getResultContent();
                startInfo.save();
                break;
            }
            case GET_VERSION_INFO:
                versionInfo = (VersionInfoVo) res.getResultContent();
                //检查是否需要更新
                if (versionUpdateUtil.getVerCode() < versionInfo.getVersionNo()) {
                    versionUpdateUtil.doNewVersionUpdate(versionInfo);
                } else {
                    // Example: with a stored user the task runs after 2000 ms and logs in; without
                    // one it waits 3000 ms and opens the index screen.
                    int time = 3000;
                    if(userInfo!=null){
                        time = 2000;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(userInfo!=null){
                                toLogin();
                            }else{
                                startActivity(MallIndexActivity.class);
                                finish();
                            }
                        }
                    }, time);
                }
                break;
        }
    }

    /**
     * A login failure only shows the message; leaving the screen is left to the ResponseComplete
     * handler. Failures of the start image request are ignored.
     */
    public void onEventMainThread(ResponseFailure res) {
        switch (res.getRequestAction()) {
            case REQUEST_USER_LOGIN:
                    showShortToast(res.getMessage());
                break;
            case GET_VERSION_INFO:
                //版本信息获取失败，3秒后退出程序
                showShortToast(res.getMessage() + ",3秒后自动退出程序");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        // After finish, System.exit ends the whole process, not just this screen.
                        System.exit(0);
                    }
                }, 3000);
                break;
        }
    }

    /**
     * Navigation after login hangs on this completion event, so the index screen opens the same
     * way whether the login succeeded or failed.
     */
    public void onEventMainThread(ResponseComplete res) {
        switch (res.getRequestAction()) {
            case REQUEST_USER_LOGIN:
                requester.setTimeOut(Requester.VALUE_DEFAULT_TIME_OUT);
                startActivity(MallIndexActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
        eventBus.unregister(this);
    }



}
