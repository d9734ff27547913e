/*
 * Lists orders awaiting a comment, building on the list and paging of OrderListWaitReceiveFragment
 * and overriding the URL, request action, row binding, request code and response handlers. Each
 * response handler reacts only to GET_ORDER_LIST_WAIT_COMMENT. The list refreshes in two cases: a
 * result with request code 102 and RESULT_OK comes back, or an order event carries the
 * wait-comment status.
 */
package com.seldevo.nyg.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.OrderDetailActivity;
import com.seldevo.nyg.adapter.OrderCommodityAdapter;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.order.bean.vo.OrderDetailVo;
import com.seldevo.nyg.bean.order.bean.vo.OrderInfoVo;
import com.seldevo.nyg.http.StatusCode;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;

import java.util.List;

/**
 * 待评价
 */
public class OrderListWaitCommentFragment extends OrderListWaitReceiveFragment {
    /**
     * Returned by getRequestCode and matched in onActivityResult; a subclass that does not
     * override getRequestCode shares this code and therefore this result handling.
     */
    private final int CODE_ORDER_DETAIL_WAIT_COMMENT = 102;

    @Override
    protected void initItemData(BaseViewHolder holder, int position) {
        OrderInfoVo orderInfo = (OrderInfoVo) data.get(position);
        List<OrderDetailVo> orderDetails = orderInfo.getOrderDetailList();

        // The state label uses the not-evaluated string, the total gets the full-width yen sign,
        // and the per-row action button is hidden.
        OrderListWaitPayFragment.GeneralOrderViewHolder goViewHolder = (OrderListWaitPayFragment.GeneralOrderViewHolder) holder;
        goViewHolder.tvOrderState.setText(res.getString(R.string.tab_order_not_evaluated));
        goViewHolder.tvOrderNumber.setText(res.getString(R.string.lab_order_no) + orderInfo.getOrderNo());
        goViewHolder.tvOrderTotal.setText("\uffe5" + orderInfo.getOrderTotal());
        goViewHolder.tvOrderCreatedTime.setText(orderInfo.getCreateTime());
        goViewHolder.btnOrderListGeneral.setVisibility(View.GONE);

        if (holder instanceof OrderListWaitPayFragment.SingleCommodityViewHolder) {
            // A single-commodity row shows only the first order detail, so getOrderDetailList must
            // hold at least one entry for this layout.
            OrderDetailVo orderDetail = orderDetails.get(0);
            OrderListWaitPayFragment.SingleCommodityViewHolder scViewHolder = (OrderListWaitPayFragment.SingleCommodityViewHolder) holder;
            scViewHolder.tvCommodityName.setText(orderDetail.getShopName());
            imageLoader.displayImage(orderDetail.getShopImg(), scViewHolder.ivCommodityIcon, MallApplication.options);

        } else if (holder instanceof OrderListWaitPayFragment.MultipleCommodityViewHolder) {
            OrderListWaitPayFragment.MultipleCommodityViewHolder mcViewHolder = (OrderListWaitPayFragment.MultipleCommodityViewHolder) holder;
            // Multi-commodity rows get a fresh horizontal layout manager and adapter over all
            // order details on every bind.
            mcViewHolder.arvOrderCommodityList.setLayoutManager(new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false));
            mcViewHolder.arvOrderCommodityList.setAdapter(new OrderCommodityAdapter(parentActivity, orderInfo.getOrderDetailList()));
        }
    }

    /**
     * Results other than RESULT_OK are ignored, and so are request codes other than 102.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {//更新一下数据
            switch (requestCode) {
                case CODE_ORDER_DETAIL_WAIT_COMMENT:
                    // This tab reloads first, then -1 goes out through notifyOrderList; the
                    // completed-orders list refreshes when it gets an order event with status -1.
                    onRefresh();
                    notifyOrderList(-1);//更新所有订单
                    break;
            }
        }
    }

    @Override
    protected int getRequestCode() {
        return CODE_ORDER_DETAIL_WAIT_COMMENT;
    }

    public void onEventMainThread(OrderInfoVo orderInfo) {
        // Refreshes only when an order event reports a status waiting for comments. Other
        // statuses belong to other tabs.
        if (orderInfo.getStatus() == OrderDetailActivity.ORDER_STATUS_WAIT_COMMENT) {
            onRefresh();
        }
    }

    @Override
    protected String getRequestOrderUrl() {
        return "http://203.0.113.10/ShopSite/shop/site/order/selectOrderInfoWaitComment.action";
    }

    @Override
    protected RequestAction getRequestAction() {
        return RequestAction.GET_ORDER_LIST_WAIT_COMMENT;
    }

    @Override
    public void onEventMainThread(ResponseSuccess success) {
        switch (success.getRequestAction()) {
            case GET_ORDER_LIST_WAIT_COMMENT:
                emptyLoadSuccess();
                // On page 1 existing rows are cleared, so a pull-to-refresh replaces the list
                // instead of duplicating it.
                if (currentPageNum == 1) {
                    clearAllData();
                }
                List<OrderInfoVo> orderInfoVos = (List<OrderInfoVo>) success.getResultContent();
                addAll(orderInfoVos);
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseFailure failure) {
        switch (failure.getRequestAction()) {
            case GET_ORDER_LIST_WAIT_COMMENT:
                // An exhausted next page comes back as NOT_MORE_DATA: paging stops and the view
                // shows success. Any other failure shows a retry wired to reLoad by name, plus a
                // toast with the message.
                if (failure.getStatusCode() == StatusCode.NOT_MORE_DATA) {
                    isMaxPage = true;
                    disableLoadMore("没有更多订单了");
                    emptyLoadSuccess();
                } else {
                    isMaxPage = false;
                    clickReloadButton(this, "reLoad");
                    emptyLoadFailure(failure.getMessage(), "请重试");
                    showShortToast(failure.getMessage());
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseComplete complete) {
        switch (complete.getRequestAction()) {
            case GET_ORDER_LIST_WAIT_COMMENT:
                // Runs after success or failure, so the list is redrawn in both cases.
                notifyDataChange();
                break;
        }
    }
}
