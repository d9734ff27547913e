/*
 * Base for the app's swipe-back screens. onCreate runs a fixed sequence: the subclass's
 * setContentView, then initProperties, then initView and initData. This order means the layout
 * exists before the shared fields look up the content root and the title view. initProperties
 * fills the protected fields that subclasses use during initView and initData. The remaining
 * methods are thin wrappers: title setters pass through to the title view, empty* methods to the
 * empty view, and get* read the launching intent's extras with defaults. The startActivity
 * overloads build explicit intents and play a slide-in animation, and finish plays the reverse.
 */
package com.seldevo.nyg.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.activity.SplashActivity;
import com.seldevo.nyg.activity.UserLoginActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.http.Requester;
import com.seldevo.nyg.http.interfaces.IRequester;
import com.seldevo.nyg.service.PayService;
import com.seldevo.nyg.utils.SharedPreferencesUtils;
import com.seldevo.nyg.utils.ToastUtil;
import com.seldevo.nyg.utils.UmengUtils;
import com.seldevo.nyg.view.GeneralEmptyView;
import com.seldevo.nyg.view.MyTitleView;
import com.seldevo.nyg.view.swipebacklayout.lib.SwipeBackLayout;
import com.seldevo.nyg.view.swipebacklayout.lib.app.SwipeBackActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends SwipeBackActivity {
    /**
     * 屏幕分辨率对象
     */
    protected DisplayMetrics outMetrics = new DisplayMetrics();

    /**
     * 均在这里初始化
     */
    protected EventBus eventBus;
    protected PayService payService;
    protected UmengUtils umengUtils;
    protected InputMethodManager imm;
    protected Resources res;
    protected IRequester requester;
    protected ImageLoader imageLoader;
    protected LayoutInflater inflater;
    protected Gson gson = new Gson();
    protected SharedPreferencesUtils sharedPreferencesUtils;

    /**
     * 通用的头
     */
    protected MyTitleView mGeneralTitle;

    /**
     * 空界面
     */
    protected GeneralEmptyView emptyView;

    /**
     * Top-level view of the subclass layout, taken from the first child of the content frame; null
     * until initProperties runs.
     */
    protected ViewGroup root;
    protected SwipeBackLayout swipeBackLayout;

    /**
     * 在这里设置显示的XML文件
     */
    protected abstract void setContentView();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initProperties, because initProperties calls
        // findViewById for the content root and generalTitle. initView and initData run last, so
        // they can already use the inflater, res, requester and the other fields.
        super.onCreate(savedInstanceState);
        this.setContentView();
        initProperties();
        this.initView();
        this.initData();
    }

    /**
     * 所有变量初始化
     */
    private void initProperties() {
        // Filled once here; getWindowHeight and getWindowWidth read these stored values.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Requires the layout's top-level view to be a ViewGroup, since the empty view is added to
        // it below.
        root = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        eventBus = EventBus.getDefault();
        payService = PayService.getInstance();
        umengUtils = new UmengUtils(this);
        res = this.getResources();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        requester = Requester.getInstance(this);
        imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(this);
        // The title helpers below need a layout containing a view with id generalTitle; otherwise
        // this field is null.
        mGeneralTitle = (MyTitleView) this.findViewById(R.id.generalTitle);
        // Preferences are read and written under the file name "MallConfigs".
        sharedPreferencesUtils = new SharedPreferencesUtils(this, "MallConfigs");

        //空界面
        emptyView = new GeneralEmptyView(this);
        // The empty view is appended as the last child of root, after the views the layout already
        // holds.
        root.addView(emptyView);

        //侧滑返回
        swipeBackLayout = getSwipeBackLayout();
        // A transparent scrim, so the page beneath is not darkened while swiping back.
        swipeBackLayout.setScrimColor(Color.TRANSPARENT);
        swipeBackLayout.setScrollThresHold(0.6f);
        swipeBackLayout.setSensitivity(this, 0.4f);
    }

    /**
     * 隐藏软键盘
     *
     * @param rootView 点击的控件
     */
    protected void hideSoftInputFromWindow(View rootView) {
        // Uses the window token of the given view, so any view attached to this window works; flag
        // 0 hides the keyboard unconditionally.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }


    /**
     * 获取屏幕高度,单位px
     *
     * @return px
     */
    protected int getWindowHeight() {
        // Reads the metrics captured in initProperties; nothing in this class refreshes them
        // later, for example after a rotation.
        return outMetrics.heightPixels;
    }

    /**
     * 获取屏幕宽度,单位px
     *
     * @return px
     */
    protected int getWindowWidth() {
        return outMetrics.widthPixels;
    }

    /**
     * 设置Title模式
     *
     * @param titleMode 模式,具体参考{@link MyTitleView.TitleMode}
     */
    protected void setTitleMode(MyTitleView.TitleMode titleMode) {
        // Title helpers from here on only pass through to mGeneralTitle, so they need a layout
        // that contains generalTitle.
        mGeneralTitle.setTitleMode(titleMode);
    }

    /**
     * get当前头部Title的模式
     */
    protected MyTitleView.TitleMode getTitleMode() {
        return mGeneralTitle.getTitleMode();
    }

    /**
     * 设置EditButton的点击事件
     *
     * @param onClickListener View.OnClickListener
     */
    protected void setEditButtonClickListener(View.OnClickListener onClickListener) {
        mGeneralTitle.setEditButtonOnClick(onClickListener);
    }

    protected void setEditButtonText(String editButtonText) {
        mGeneralTitle.setEditButtonText(editButtonText);
    }

    protected void setEditButtonTextColor(int color) {
        mGeneralTitle.setEditButtonTextColor(color);
    }

    protected void setTitleText(String titleText) {
        mGeneralTitle.setTitleText(titleText);
    }

    protected void setTitleText(int textId) {
        mGeneralTitle.setTitleText(textId);
    }

    protected void setTitleTextColor(int color) {
        mGeneralTitle.setTitleTextColor(color);
    }

    /**
     * 设置OptionsButton的点击事件
     *
     * @param onClickListener View.OnClickListener
     */
    protected void setOptionsClickListener(View.OnClickListener onClickListener) {
        mGeneralTitle.setOptionsButtonOnClick(onClickListener);
    }

    protected void setOptionsImageResource(int resId) {
        mGeneralTitle.setOptionsImageResource(resId);
    }

    /**
     * 给一个View生成空界面, 给ListView\GridView等设置空界面
     *
     * @param listView or else View
     */
    protected void bindEmptyView(View listView) {
        // Hands the given list or grid to the shared empty view, which then stands in for it while
        // loading or after a failure.
        emptyView.bindView(listView);
    }

    /**
     * 加载中
     */
    protected void emptyLoading() {
        emptyView.loading();
    }

    /**
     * 加载中Text
     *
     * @param text 提示文字
     */
    protected void emptyLoading(String text) {
        emptyView.loading(text);
    }

    /**
     * 加载完成,消失
     */
    protected void emptyLoadSuccess() {
        emptyView.loadSuccess();
    }

    /**
     * 加载失败,显示重新加载
     */
    protected void emptyLoadFailure() {
        emptyView.loadFailure();
    }

    /**
     * 加载失败,显示的Text
     *
     * @param loadFailureText 失败提示文字
     * @param buttonText      按钮文字
     */
    protected void emptyLoadFailure(String loadFailureText, String buttonText) {
        emptyView.loadFailure(loadFailureText, buttonText);
    }


    /**
     * 重新加载按钮的点击事件
     */
    protected void clickReloadButton(Object obj, String methodName, Object... objArgs) {
        // Passes the target object, the method name and the arguments to the empty view's reload
        // button.
        emptyView.clickButton(obj, methodName, objArgs);
    }

    /**
     * get数据的方法
     */
    protected Bundle getBundle() {
        // Returns null both when there is no intent and when the intent carries no extras; every
        // getter below checks for that.
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        } else return intent.getExtras();
    }

    protected List<String> getStringArrayList(String key) {
        // Each getter calls getBundle again rather than caching it. With no bundle they return the
        // given default (or null); Bundle also returns the default when the key is absent.
        if (getBundle() != null) {
            return getBundle().getStringArrayList(key);
        } else return null;
    }

    protected int getInt(String key, int defaultValue) {
        if (getBundle() != null) {
            return getBundle().getInt(key, defaultValue);
        } else return defaultValue;
    }

    protected String getString(String key, String defaultValue) {
        if (getBundle() != null) {
            return getBundle().getString(key, defaultValue);
        } else return defaultValue;
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        if (getBundle() != null) {
            return getBundle().getBoolean(key, defaultValue);
        } else return defaultValue;
    }

    protected double getDouble(String key, double defaultValue) {
        if (getBundle() != null) {
            return getBundle().getDouble(key, defaultValue);
        } else return defaultValue;
    }

    protected float getFloat(String key, float defaultValue) {
        if (getBundle() != null) {
            return getBundle().getFloat(key, defaultValue);
        }
        return defaultValue;
    }

    protected Parcelable getParcelable(String key) {
        if (getBundle() != null) {
            return getBundle().getParcelable(key);
        }
        return null;
    }

    protected ArrayList<? extends Parcelable> getParcelableList(String key) {
        if (getBundle() != null) {
            return getBundle().getParcelableArrayList(key);
        }
        return null;
    }

    /**
     * 检查是否登陆
     *
     * @return true or false
     */
    protected boolean isLogin() {
        // Has a side effect: when no user is stored in MallApplication, it opens the login screen
        // before returning false, so callers normally just return.
        if (MallApplication.user == null) {
            startActivity(UserLoginActivity.class);
            return false;
        }
        return true;
    }


    /**
     * 页面跳转,无参数
     *
     * @param cls 下一个类名
     */
    public void startActivity(Class<?> cls) {
        // Builds an explicit intent for the given class and goes through the overridden
        // startActivity(Intent) below, so the slide-in animation applies.
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    /**
     * 页面跳转,带参数
     *
     * @param cls    下一个类名
     * @param bundle 值
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // The bundle's entries are copied into the intent's extras, where the next screen's
        // getBundle and get* helpers find them.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 页面跳转,带请求码
     *
     * @param cls         下一个类名
     * @param requestCode 请求码
     */
    public void startActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // The result comes back through onActivityResult with this requestCode.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 页面跳转,带参数,带请求码
     *
     * @param cls         下一个类名
     * @param bundle      值
     * @param requestCode 请求码
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 跳页面动画
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition must directly follow the start call: the new page slides in
        // from the right while the current one stays still.
        overridePendingTransition(R.anim.general_right_in, R.anim.general_no_move);
    }

    /**
     * 跳页面动画
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Same animation pair as startActivity(Intent), so screens started for a result enter the
        // same way.
        overridePendingTransition(R.anim.general_right_in, R.anim.general_no_move);
    }

    /**
     * 关闭页面
     */
    @Override
    public void finish() {
        super.finish();
        // The index and splash screens are left out, so they close with the default exit; every
        // other screen slides out to the left.
        if (!(this instanceof MallIndexActivity) && !(this instanceof SplashActivity)) {
            overridePendingTransition(R.anim.general_no_move, R.anim.general_left_out);
        }
    }

    /**
     * 短吐司
     */
    public void showShortToast(String msg) {
        // Shows the message through ToastUtil with the short duration; showLongToast differs only
        // in using the long duration.
        ToastUtil.showTextToast(this, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 长吐司
     */
    public void showLongToast(String msg) {
        ToastUtil.showTextToast(this, msg, Toast.LENGTH_LONG);
    }


    @Override
    protected void onDestroy() {
        // Adds nothing beyond the superclass; subclasses that override it still need to call
        // super.
        super.onDestroy();
    }
}
