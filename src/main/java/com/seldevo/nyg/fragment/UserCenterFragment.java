/*
 * Shows the user-centre screen. It switches the header between a logged-in block and
 * login/register buttons based on MallApplication.user, fetches order counts on every resume, and
 * sends taps to other activities. initView registers the fragment on the event bus, sets up the
 * title button and fills the view fields that initData then uses for click listeners and the first
 * header state. Results come back as main-thread bus events: an order-count success feeds
 * initOrderCount, and a UserInfoVo event refreshes the header. onActivityResult from the profile
 * editor either switches to the logged-out state or reloads the avatar.
 */
package com.seldevo.nyg.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.DeliveryAddressListActivity;
import com.seldevo.nyg.activity.OrderListActivity;
import com.seldevo.nyg.activity.UserBalanceActivity;
import com.seldevo.nyg.activity.UserCommodityCollectActivity;
import com.seldevo.nyg.activity.UserCouponsActivity;
import com.seldevo.nyg.activity.UserInfoEditActivity;
import com.seldevo.nyg.activity.UserLoginActivity;
import com.seldevo.nyg.activity.UserRegisterActivity;
import com.seldevo.nyg.activity.UserSettingsActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.order.bean.vo.OrderCountVo;
import com.seldevo.nyg.bean.user.bean.vo.UserInfoVo;
import com.seldevo.nyg.fragment.base.BaseFragment;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.view.CircularImageView;
import com.seldevo.nyg.view.MyTitleView;

import java.util.Map;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Request code used when opening UserInfoEditActivity; onActivityResult matches it to tell the
     * editor's result apart.
     */
    public static final int     CODE_MODIFY_USER_INFO = 0;

    private ScrollView          svUserCenterParent;
    private LinearLayout        llUserLogged;
    private CircularImageView   civUserHeadImg;
    private TextView            tvUserName;
    /**
     * Shown in place of llUserLogged when no user is known; enableUserInfo and disableUserInfo
     * always set the two layouts to opposite visibilities.
     */
    private LinearLayout        llUserNotLogged;
    private Button              btnUserCenterToLogin;
    private Button              btnUserCenterToRegister;
    private FrameLayout         flUserCenterOrderWaitPay;
    /**
     * The four count badges are driven only by initOrderCount, which hides a badge when its count
     * is zero.
     */
    private TextView            tvOrderWaitPayCount;
    private FrameLayout         flUserCenterOrderWaitDelivery;
    private TextView            tvOrderWaitDeliveryCount;
    private FrameLayout         flUserCenterOrderWaitReceive;
    private TextView            tvOrderWaitReceiveCount;
    private FrameLayout         flUserCenterOrderWaitComment;
    private TextView            tvOrderWaitCommentCount;
    /**
     * The completed-orders shortcut has no count badge; tapping it opens order tab 4.
     */
    private FrameLayout         flUserCenterOrderCompleted;
    private RelativeLayout      rlUserCenterAllOrder;
    private RelativeLayout      rlUserCenterMyPoints;
    private RelativeLayout      rlUserCenterMyCoupons;
    private RelativeLayout      rlUserCenterDeliveryAddress;
    private RelativeLayout      rlUserCenterMyCollection;
    private RelativeLayout      rl_user_center_settings;

    /**
     * Looks up every view by id in the inflated layout. initData and the event handlers use these
     * fields, so they must be filled before any listener or visibility call.
     */
    private void assignViews(View parentView)
    {
        svUserCenterParent = (ScrollView) parentView.findViewById(R.id.sv_user_center_parent);
        llUserLogged = (LinearLayout) parentView.findViewById(R.id.ll_user_logged);
        civUserHeadImg = (CircularImageView) parentView.findViewById(R.id.civ_user_head_img);
        tvUserName = (TextView) parentView.findViewById(R.id.tv_user_name);
        llUserNotLogged = (LinearLayout) parentView.findViewById(R.id.ll_user_not_logged);
        btnUserCenterToLogin = (Button) parentView.findViewById(R.id.btn_user_center_toLogin);
        btnUserCenterToRegister = (Button) parentView.findViewById(R.id.btn_user_center_toRegister);
        flUserCenterOrderWaitPay = (FrameLayout) parentView.findViewById(R.id.fl_user_center_order_wait_pay);
        tvOrderWaitPayCount = (TextView) parentView.findViewById(R.id.tv_order_wait_pay_count);
        flUserCenterOrderWaitDelivery = (FrameLayout) parentView.findViewById(R.id.fl_user_center_order_wait_delivery);
        tvOrderWaitDeliveryCount = (TextView) parentView.findViewById(R.id.tv_order_wait_delivery_count);
        flUserCenterOrderWaitReceive = (FrameLayout) parentView.findViewById(R.id.fl_user_center_order_wait_receive);
        tvOrderWaitReceiveCount = (TextView) parentView.findViewById(R.id.tv_order_wait_receive_count);
        flUserCenterOrderWaitComment = (FrameLayout) parentView.findViewById(R.id.fl_user_center_order_wait_comment);
        tvOrderWaitCommentCount = (TextView) parentView.findViewById(R.id.tv_order_wait_comment_count);
        flUserCenterOrderCompleted = (FrameLayout) parentView.findViewById(R.id.fl_user_center_order_completed);
        rlUserCenterAllOrder = (RelativeLayout) parentView.findViewById(R.id.rl_user_center_all_order);
        rlUserCenterMyPoints = (RelativeLayout) parentView.findViewById(R.id.rl_user_center_my_points);
        rl_user_center_settings = (RelativeLayout) parentView.findViewById(R.id.rl_user_center_settings);
        rlUserCenterMyCoupons = (RelativeLayout) parentView.findViewById(R.id.rl_user_center_my_coupons);
        rlUserCenterDeliveryAddress = (RelativeLayout) parentView.findViewById(R.id.rl_user_center_delivery_address);
        rlUserCenterMyCollection = (RelativeLayout) parentView.findViewById(R.id.rl_user_center_my_collection);
    }

    /**
     * Layout that must contain every id looked up in assignViews.
     */
    @Override
    protected int getFragmentLayoutId()
    {

        return R.layout.fragment_user_center;
    }

    @Override
    protected void initView(View parentView)
    {
        // Registering makes the onEventMainThread methods receive UserInfoVo and response events;
        // onDestroy undoes it.
        eventBus.register(this);

        setTitleMode(MyTitleView.TitleMode.NO_BACK_OPTIONS);
        setTitleText(res.getString(R.string.title_user_center));
        setOptionsImageResource(R.drawable.ic_user_center_edit);
        // The title's options button opens the profile editor only for a logged-in user, and asks
        // for a result under CODE_MODIFY_USER_INFO.
        setOptionsClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (isLogin())
                {
                    startActivityForResult(UserInfoEditActivity.class, CODE_MODIFY_USER_INFO);
                }

            }
        });

        assignViews(parentView);

    }

    @Override
    protected void initData()
    {
        // One listener serves every clickable view; onClick branches on the view id.
        btnUserCenterToLogin.setOnClickListener(this);
        btnUserCenterToRegister.setOnClickListener(this);
        flUserCenterOrderWaitPay.setOnClickListener(this);
        flUserCenterOrderWaitDelivery.setOnClickListener(this);
        flUserCenterOrderWaitReceive.setOnClickListener(this);
        flUserCenterOrderWaitComment.setOnClickListener(this);
        flUserCenterOrderCompleted.setOnClickListener(this);
        rlUserCenterAllOrder.setOnClickListener(this);
        rlUserCenterDeliveryAddress.setOnClickListener(this);
        rlUserCenterMyCollection.setOnClickListener(this);
        rlUserCenterMyCoupons.setOnClickListener(this);
        rlUserCenterMyPoints.setOnClickListener(this);
        rl_user_center_settings.setOnClickListener(this);

        // Sets the starting header from the stored user; later changes arrive through the
        // UserInfoVo event or onActivityResult.
        if (MallApplication.user != null)
        {
            enableUserInfo(MallApplication.user);
        } else
        {
            disableUserInfo();
        }

    }

    /**
     * A null argument leaves the header as it was, so a null UserInfoVo event does not switch to
     * the logged-out state. The avatar URL is loaded through imageLoader with the app's shared
     * head-image options.
     */
    private void enableUserInfo(UserInfoVo userInfo)
    {
        if (userInfo != null)
        {
            llUserLogged.setVisibility(View.VISIBLE);
            llUserNotLogged.setVisibility(View.GONE);
            tvUserName.setText(userInfo.getUserName());
            imageLoader.displayImage(userInfo.getUserAvatar(), civUserHeadImg, MallApplication.options_user_headimg);
        }

    }

    /**
     * Only swaps visibility; the name text and avatar stay set in the hidden logged-in block.
     */
    private void disableUserInfo()
    {
        llUserLogged.setVisibility(View.GONE);
        llUserNotLogged.setVisibility(View.VISIBLE);
    }

    /**
     * Sends nothing when no user is stored, so the badges keep their current state. The signed
     * parameters plus the user id are encoded into the query. The reply is parsed as OrderCountVo
     * and tagged GET_USER_ORDER_COUNT so the success handler can route it.
     */
    private void getUserOrderCount()
    {
        if (MallApplication.user != null)
        {
            Map<String, Object> params = SignUtils.getParameters();
            params.put("orderInfo.userId", MallApplication.user.getUserId());
            requester.sendDefaultRequest(
                    "http://203.0.113.10/Basics_ShopSite/shop/site/order/selectOrderMarketNum.action"
                            + SignUtils.createEncryptionParam(params),
                    OrderCountVo.class, RequestAction.GET_USER_ORDER_COUNT);
        }

    }

    /**
     * Counts are fetched again on every resume, so they change after the user returns from the
     * order list or from logging in.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        getUserOrderCount();
    }

    /**
     * Receives a UserInfoVo posted on the bus and shows it in the header.
     */
    public void onEventMainThread(UserInfoVo userInfo)
    {
        enableUserInfo(userInfo);

    }

    public void onEventMainThread(ResponseSuccess success)
    {
        switch (success.getRequestAction())
        {
            case GET_USER_ORDER_COUNT:
                // The cast depends on the request having been sent with OrderCountVo.class.
                OrderCountVo orderCount = (OrderCountVo) success.getResultContent();
                initOrderCount(orderCount);
                break;
            default:
                break;
        }
    }

    /**
     * On failure nothing is changed, so the badges keep their last values.
     */
    public void onEventMainThread(ResponseFailure failure)
    {
        switch (failure.getRequestAction())
        {
            case GET_USER_ORDER_COUNT:

                break;
            default:
                break;
        }
    }

    /**
     * A completed request needs no UI work on this screen.
     */
    public void onEventMainThread(ResponseComplete complete)
    {
    }

    /**
     * Each of the four counts either shows its badge with the number or hides it when the count is
     * zero. For example, waitPayNum 3 shows "3" on the pay badge, and waitSendNum 0 hides the
     * delivery badge. A null value hides all four, which is how the logout path clears them.
     */
    private void initOrderCount(OrderCountVo orderCount)
    {
        if (orderCount != null)
        {
            int waitPayNum = orderCount.getWaitPayNum();
            int waitSendNum = orderCount.getWaitSendNum();
            int waitTakeNum = orderCount.getWaitTakeNum();
            int waitCommentNum = orderCount.getWaitCommentNum();
            if (waitPayNum == 0)
            {
                tvOrderWaitPayCount.setVisibility(View.GONE);
            } else
            {
                tvOrderWaitPayCount.setVisibility(View.VISIBLE);
                tvOrderWaitPayCount.setText(waitPayNum + "");
            }

            if (waitSendNum == 0)
            {
                tvOrderWaitDeliveryCount.setVisibility(View.GONE);
            } else
            {
                tvOrderWaitDeliveryCount.setVisibility(View.VISIBLE);
                tvOrderWaitDeliveryCount.setText(waitSendNum + "");
            }

            if (waitTakeNum == 0)
            {
                tvOrderWaitReceiveCount.setVisibility(View.GONE);
            } else
            {
                tvOrderWaitReceiveCount.setVisibility(View.VISIBLE);
                tvOrderWaitReceiveCount.setText(waitTakeNum + "");
            }

            if (waitCommentNum == 0)
            {
                tvOrderWaitCommentCount.setVisibility(View.GONE);
            } else
            {
                tvOrderWaitCommentCount.setVisibility(View.VISIBLE);
                tvOrderWaitCommentCount.setText(waitCommentNum + "");
            }
        } else
        {
            tvOrderWaitPayCount.setVisibility(View.GONE);
            tvOrderWaitDeliveryCount.setVisibility(View.GONE);
            tvOrderWaitReceiveCount.setVisibility(View.GONE);
            tvOrderWaitCommentCount.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled editor leaves the header unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case CODE_MODIFY_USER_INFO:
                    // The editor reports its two outcomes only by whether it returns an Intent.
                    if (data != null)
                    {// 退出登陆
                        disableUserInfo();
                        // Passing null hides every count badge along with the user block.
                        initOrderCount(null);
                    } else
                    {// 修改用户资料
                        // Only the avatar is reloaded; the name text is not updated in this
                        // branch, and MallApplication.user must still be set.
                        imageLoader.displayImage(MallApplication.user.getUserAvatar(), civUserHeadImg,
                                MallApplication.options_user_headimg);
                    }

                    break;

            }
        }

    }

    @Override
    public void onClick(View v)
    {
        // A fresh bundle per click; only the order-tab and points cases put extras into it.
        Bundle bundle = new Bundle();
        switch (v.getId())
        {
            // Login, register and settings open without an isLogin() check; every other target
            // requires it.
            case R.id.btn_user_center_toLogin:
                startActivity(UserLoginActivity.class);
                break;
            case R.id.btn_user_center_toRegister:
                startActivity(UserRegisterActivity.class);
                break;
            case R.id.fl_user_center_order_wait_pay:
            case R.id.fl_user_center_order_wait_delivery:
            case R.id.fl_user_center_order_wait_receive:
            case R.id.fl_user_center_order_wait_comment:
            case R.id.fl_user_center_order_completed:
                if (isLogin())
                {
                    // The inner switch maps the tapped shortcut to an order-list tab index sent as
                    // "currentItem": wait_pay 0, wait_delivery 1, wait_receive 2, wait_comment 3,
                    // completed 4.
                    int currentItem = 0;
                    switch (v.getId())
                    {
                        case R.id.fl_user_center_order_wait_pay:
                            currentItem = 0;
                            break;
                        case R.id.fl_user_center_order_wait_delivery:
                            currentItem = 1;
                            break;
                        case R.id.fl_user_center_order_wait_receive:
                            currentItem = 2;
                            break;
                        case R.id.fl_user_center_order_wait_comment:
                            currentItem = 3;
                            break;
                        case R.id.fl_user_center_order_completed:
                            currentItem = 4;
                            break;
                    }
                    bundle.putInt("currentItem", currentItem);
                    startActivity(OrderListActivity.class, bundle);
                }
                break;
            // The all-orders row opens the order list with no "currentItem" extra.
            case R.id.rl_user_center_all_order:
                if (isLogin())
                    startActivity(OrderListActivity.class);
                break;
            case R.id.rl_user_center_my_points:
                if (isLogin())
                {
                    // Inside this case the id always equals rl_user_center_my_points, so
                    // "order_total" is always 1.
                    bundle.putInt("order_total", v.getId() == R.id.rl_user_center_my_points ? 1 : 0);
                    startActivity(UserBalanceActivity.class, bundle);
                }

                break;
            case R.id.rl_user_center_my_coupons:
                if (isLogin())
                    startActivity(UserCouponsActivity.class);
                break;
            case R.id.rl_user_center_delivery_address:
                if (isLogin())
                    startActivity(DeliveryAddressListActivity.class);
                break;
            case R.id.rl_user_center_my_collection:
                if (isLogin())
                    startActivity(UserCommodityCollectActivity.class);
                break;
            case R.id.rl_user_center_settings:
                startActivity(UserSettingsActivity.class);
                break;

        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in initView.
        eventBus.unregister(this);

    }

}
