/*
 * Supplies a base for fragments that inflate a subclass layout, set up shared helpers and a title
 * bar, and load their data lazily. onCreateView inflates the layout from getFragmentLayoutId.
 * onViewCreated then fills the protected fields in initProperties, calls the subclass initView,
 * marks the fragment prepared and tries lazyLoad. lazyLoad calls initData only after both the view
 * is ready and setUserVisibleHint(true) has been seen, whichever comes last. The other helpers
 * forward to the title view, the empty view, the host activity's intent extras, and a shared
 * slide-in transition for activities it launches.
 */
package com.seldevo.nyg.fragment.base;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.UserLoginActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.http.Requester;
import com.seldevo.nyg.http.interfaces.IRequester;
import com.seldevo.nyg.service.PayService;
import com.seldevo.nyg.utils.SharedPreferencesUtils;
import com.seldevo.nyg.utils.ToastUtil;
import com.seldevo.nyg.view.GeneralEmptyView;
import com.seldevo.nyg.view.MyTitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 描述：碎片基类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Host activity, captured in initProperties. It is null until onViewCreated, so helpers that
     * use it, such as the toasts, getBundle and the startActivity overloads, need the view to
     * exist first.
     */
    protected FragmentActivity parentActivity;
    /**
     * Filled with the default display metrics in initProperties. Until then its int fields stay 0,
     * so getWindowWidth and getWindowHeight return 0 before onViewCreated.
     */
    protected DisplayMetrics outMetrics = new DisplayMetrics();
    /**
     * Kept from onCreateView so subclasses can inflate more views, such as list rows, after the
     * layout exists.
     */
    protected LayoutInflater inflater;
    protected Resources res;
    /**
     * The inflated layout root. initProperties casts it, so the layout's top element must be a
     * ViewGroup, and the empty view is appended to it as its last child.
     */
    protected ViewGroup root;
    protected IRequester requester;
    protected ImageLoader imageLoader;
    protected LocalBroadcastManager lbm;
    protected PayService payService;
    protected SharedPreferencesUtils sharedPreferencesUtils;
    protected EventBus eventBus;
    protected GeneralEmptyView emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getFragmentLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Fields must be set before initView, since subclass initView code reads parentActivity,
        // inflater, res and the other helpers.
        initProperties(view);
        initView(view);
        // isPrepared is set only after initView, so lazyLoad never runs initData before the
        // subclass has found its views.
        isPrepared = true;
        lazyLoad();
    }

    /**
     * 初始化属性编辑
     *
     * @param parentView
     */
    private void initProperties(View parentView) {
        parentActivity = getActivity();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        payService = PayService.getInstance();
        lbm = LocalBroadcastManager.getInstance(parentActivity);
        root = (ViewGroup) parentView;
        eventBus = EventBus.getDefault();
        res = getResources();
        requester = Requester.getInstance(parentActivity);
        imageLoader = ImageLoader.getInstance();
        // This is null when the layout has no view with id generalTitle, and every title helper
        // below dereferences it, so those helpers need that view in the layout.
        mGeneralTitle = (MyTitleView) parentView.findViewById(R.id.generalTitle);
        sharedPreferencesUtils = new SharedPreferencesUtils(parentActivity, "MallConfigs");
        emptyView = new GeneralEmptyView(parentActivity);
        root.addView(emptyView);
    }

    /**
     * 获取窗口高
     *
     * @return
     */
    protected int getWindowHeight() {
        return outMetrics.heightPixels;
    }

    /**
     * 获取窗口宽
     *
     * @return
     */
    protected int getWindowWidth() {
        return outMetrics.widthPixels;
    }

    /**
     * 获取自定义头部实例
     */
    protected MyTitleView mGeneralTitle;

    /**
     * 自定义头部设置模式
     *
     * @param titleMode
     */
    protected void setTitleMode(MyTitleView.TitleMode titleMode) {
        mGeneralTitle.setTitleMode(titleMode);
    }

    /**
     * 获取标题模式
     *
     * @return
     */
    protected MyTitleView.TitleMode getTitleMode() {
        return mGeneralTitle.getTitleMode();
    }

    /**
     * 设置编辑按钮点击事件
     *
     * @param l
     */
    protected void setEditButtonClickListener(View.OnClickListener l) {
        mGeneralTitle.setEditButtonOnClick(l);
    }

    /**
     * 设置编辑按钮文字
     *
     * @param text
     */
    protected void setEditButtonText(String text) {
        mGeneralTitle.setEditButtonText(text);
    }

    protected void setEditButtonTextColor(int color) {
        mGeneralTitle.setEditButtonTextColor(color);
    }

    /**
     * 设置标题（字符串）
     *
     * @param titleText
     */
    protected void setTitleText(String titleText) {
        mGeneralTitle.setTitleText(titleText);
    }

    /**
     * 设置标题（文字资源id）
     *
     * @param textRes
     */
    protected void setTitleText(int textRes) {
        mGeneralTitle.setTitleText(textRes);
    }

    protected void setTitleTextColor(int color) {
        mGeneralTitle.setTitleTextColor(color);
    }

    /**
     * 设置选项点击事件
     *
     * @param l
     */
    protected void setOptionsClickListener(View.OnClickListener l) {
        mGeneralTitle.setOptionsButtonOnClick(l);
    }

    /**
     * 设置选项图片
     *
     * @param resId
     */
    protected void setOptionsImageResource(int resId) {
        mGeneralTitle.setOptionsImageResource(resId);
    }

    /**
     * 绑定空界面视图
     *
     * @param bindView
     */
    protected void bindEmptyView(View bindView) {
        emptyView.bindView(bindView);
    }

    /**
     * 加载视图
     */
    protected void emptyLoading() {
        emptyView.loading();
    }

    /**
     * 加载视图
     *
     * @param loadHintText
     */
    protected void emptyLoading(String loadHintText) {
        emptyView.loading(loadHintText);
    }

    /**
     * 加载完成
     */
    protected void emptyLoadSuccess() {
        emptyView.loadSuccess();
    }

    /**
     * 加载失败
     */
    protected void emptyLoadFailure() {
        emptyView.loadFailure();
    }

    /**
     * 加载失败
     *
     * @param loadFailureHintText
     * @param reloadHintText
     */
    protected void emptyLoadFailure(String loadFailureHintText, String reloadHintText) {
        emptyView.loadFailure(loadFailureHintText, reloadHintText);
    }

    /**
     * 点击重新加载按钮
     *
     * @param base
     * @param method
     * @param parameters
     */
    protected void clickReloadButton(Object base, String method, Object... parameters) {
        emptyView.clickButton(base, method, parameters);
    }

    /**
     * 获取携带的键值包
     *
     * @return
     */
    protected Bundle getBundle() {
        // Reads the host activity's intent, not this fragment's arguments, so every fragment in
        // the same activity sees the same extras.
        Intent intent = parentActivity.getIntent();
        // Returns null when the activity has no intent or the intent carries no extras; each typed
        // getter below then falls back to its default.
        return intent == null ? null : intent.getExtras();
    }

    /**
     * 获取int型数据
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return
     */
    protected int getInt(String key, int defaultValue) {
        // With no extras bundle, or a bundle that lacks the key, this returns defaultValue.
        return getBundle() != null ? getBundle().getInt(key, defaultValue) : defaultValue;
    }

    /**
     * 获取字符串数据
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return
     */
    protected String getString(String key, String defaultValue) {
        return getBundle() != null ? getBundle().getString(key, defaultValue) : defaultValue;
    }

    /**
     * 获取布尔型数据
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return
     */
    protected boolean getBoolean(String key, boolean defaultValue) {
        return getBundle() != null ? getBundle().getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * 获取double型数据
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return
     */
    protected double getDouble(String key, double defaultValue) {
        return getBundle() != null ? getBundle().getDouble(key, defaultValue) : defaultValue;
    }

    /**
     * 获取float型数据
     *
     * @param key
     * @param defaultValue
     * @return
     */
    protected float getFloat(String key, float defaultValue) {
        return getBundle() != null ? getBundle().getFloat(key, defaultValue) : defaultValue;
    }

    /**
     * 获取值对象
     *
     * @param key 键
     * @return
     */
    protected Parcelable getParcelable(String key) {
        // Unlike the primitive getters, there is no default here: a missing bundle or a missing
        // key both give null.
        return getBundle() != null ? getBundle().getParcelable(key) : null;
    }

    /**
     * 获取值对象列表
     *
     * @param key 键
     * @return
     */
    protected ArrayList<? extends Parcelable> getParcelableList(String key) {
        return getBundle() != null ? getBundle().getParcelableArrayList(key) : null;
    }

    /**
     * 判断用户是否登录
     *
     * @return
     */
    protected boolean isLogin() {
        // Besides reporting the state, a missing user opens the login screen, so a caller that
        // gets false has already started the login activity.
        if (MallApplication.user == null) {
            startActivity(UserLoginActivity.class);
            return false;
        }
        return true;
    }

    /**
     * 启动一个Activity
     *
     * @param cls
     */
    public void startActivity(Class<?> cls) {
        // Routed through the overridden startActivity(Intent) below, so the shared transition is
        // applied here too.
        Intent intent = new Intent();
        intent.setClass(parentActivity, cls);
        startActivity(intent);
    }

    /**
     * 启动一个携带参数的Activity
     *
     * @param cls
     * @param bundle
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(parentActivity, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 从Fragment中启动一个Activity时,并想要获得返回的信息时,调用该方法启动
     *
     * @param cls
     * @param requestCode
     */
    public void startActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(parentActivity, cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 从Fragment中启动一个携带参数的Activity时,并想要获得返回的信息时,调用该方法启动
     *
     * @param cls
     * @param bundle
     * @param requestCode
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(parentActivity, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Runs right after the launch, so the new activity slides in from the right while this
        // screen stays still. Both Class-based startActivity overloads end up here.
        parentActivity.overridePendingTransition(R.anim.general_right_in, R.anim.general_no_move);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The same transition is applied to launches that expect a result.
        parentActivity.overridePendingTransition(R.anim.general_right_in, R.anim.general_no_move);
    }

    /**
     * 启动短时间的Toast
     *
     * @param text
     */
    public void showShortToast(String text) {
        ToastUtil.showTextToast(parentActivity, text, Toast.LENGTH_SHORT);
    }

    /**
     * 启动长时间的Toast
     *
     * @param text
     */
    public void showLongToast(String text) {
        ToastUtil.showTextToast(parentActivity, text, Toast.LENGTH_LONG);
    }

    /**
     * 1、加载整个布局
     * 2、设置属性
     * 3、初始化视图
     * 4、填充数据
     */
    protected abstract int getFragmentLayoutId();
    /**
     * Called each time the view is created, after initProperties, so all protected helpers are
     * ready when it runs.
     */
    protected abstract void initView(View view);
    /**
     * Called only from lazyLoad, and at most once while isLoaded stays true; nothing in this class
     * sets isLoaded back to false.
     */
    protected abstract void initData();

    /**
     * 对用户进行不可见
     */
    protected void onInvisible() {
    }

    /**
     * 对用户可见
     */
    protected void onVisible() {
        // Re-checks the lazy-load conditions each time the fragment becomes visible; after the
        // first load, isLoaded turns this into a no-op.
        lazyLoad();
    }

    /**
     * Flags for lazyLoad: visibility comes from setUserVisibleHint, readiness from onViewCreated,
     * and isLoaded marks that initData has run. All three start false, so a fragment that never
     * receives setUserVisibleHint(true) never calls initData.
     */
    protected boolean isVisibleToUser;
    protected boolean isLoaded;
    protected boolean isPrepared;

    /**
     * 加载数据
     */
    protected void lazyLoad() {
        // Example: a pager fragment created off-screen reaches onViewCreated with isVisibleToUser
        // false and returns here. When the user swipes to it, setUserVisibleHint(true) arrives,
        // all three checks pass and initData runs. If the hint arrives before the view exists, the
        // later onViewCreated call does the load instead.
        if (!isVisibleToUser || !isPrepared || isLoaded) {
            return;
        }
        initData();
        // Set only after initData returns, so an exception thrown in initData leaves the fragment
        // eligible to load again.
        isLoaded = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before onVisible runs, so lazyLoad sees the new value.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
