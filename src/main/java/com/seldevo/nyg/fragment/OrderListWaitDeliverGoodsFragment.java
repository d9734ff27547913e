/*
 * Shows the orders that are waiting to be shipped. It reuses the pending-payment list's paging,
 * request building and view holders, and changes only the row binding, the endpoint, the request
 * action tag and the event handlers that react to that tag. The parent's initData and
 * requestOrderList read getRequestOrderUrl and getRequestAction, so overriding them makes the
 * first load, refresh, reload and every later page hit this endpoint. Responses come back through
 * the event bus on the main thread: success fills the list, failure either ends paging or shows a
 * retry state, and completion redraws the adapter.
 */
package com.seldevo.nyg.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.seldevo.nyg.R;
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
 * 订单 ： 待发货
 */
public class OrderListWaitDeliverGoodsFragment extends OrderListWaitPayFragment {

    @Override
    protected void initItemData(BaseViewHolder holder, int position) {
        OrderInfoVo orderInfo = (OrderInfoVo) data.get(position);
        List<OrderDetailVo> orderDetails = orderInfo.getOrderDetailList();
        GeneralOrderViewHolder goViewHolder = (GeneralOrderViewHolder) holder;
        goViewHolder.tvOrderState.setText(res.getString(R.string.tab_order_non_delivery));
        goViewHolder.tvOrderNumber.setText(res.getString(R.string.lab_order_no) + orderInfo.getOrderNo());
        goViewHolder.tvOrderTotal.setText("￥" + orderInfo.getOrderTotal());
        goViewHolder.tvOrderCreatedTime.setText(orderInfo.getCreateTime());
        goViewHolder.btnOrderListGeneral.setText(res.getString(R.string.tab_refund));
        // The button gets the refund label but is then hidden, so rows in this state show no
        // primary action.
        goViewHolder.btnOrderListGeneral.setVisibility(View.GONE);
        // The holder class follows the parent's getItemType: one detail line gives a
        // single-commodity holder and more than one gives a multiple holder. The get(0) below
        // needs a non-empty detail list.
        if (holder instanceof SingleCommodityViewHolder) {
            OrderDetailVo orderDetail = orderDetails.get(0);
            SingleCommodityViewHolder scViewHolder = (SingleCommodityViewHolder) holder;
            scViewHolder.tvCommodityName.setText(orderDetail.getShopName());
            imageLoader.displayImage(orderDetail.getShopImg(), scViewHolder.ivCommodityIcon, MallApplication.options);
        } else if (holder instanceof MultipleCommodityViewHolder) {
            MultipleCommodityViewHolder mcViewHolder = (MultipleCommodityViewHolder) holder;
            // A new horizontal layout manager and adapter are built on every bind, because a
            // recycled holder may last have shown another order's details.
            mcViewHolder.arvOrderCommodityList.setLayoutManager(new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false));
            mcViewHolder.arvOrderCommodityList.setAdapter(new OrderCommodityAdapter(parentActivity, orderInfo.getOrderDetailList()));
        }
    }

    @Override
    protected String getRequestOrderUrl() {
        return "http://203.0.113.10/Basics_ShopSite/shop/site/order/selectOrderInfoWaitSend.action";
    }

    @Override
    protected RequestAction getRequestAction() {
        return RequestAction.GET_ORDER_LIST_WAIT_DELIVERY;
    }

    @Override
    public void onEventMainThread(ResponseSuccess success) {
        // Only the wait-delivery action is handled here. The parent's cancel-order cases are not
        // reached, because super is not called.
        switch (success.getRequestAction()) {
            case GET_ORDER_LIST_WAIT_DELIVERY:
                emptyLoadSuccess();
                // Page 1 means a first load or a refresh, so old rows are cleared before
                // appending. Later pages only append.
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
            case GET_ORDER_LIST_WAIT_DELIVERY:
                // 201: no more orders on this page
                if (failure.getStatusCode() == StatusCode.NOT_MORE_DATA) {
                    // Setting isMaxPage makes the parent's loadMore stop incrementing
                    // currentPageNum.
                    isMaxPage = true;
                    disableLoadMore("没有更多订单了");
                    emptyLoadSuccess();
                } else {
                    // Any other failure resets isMaxPage, binds the empty view's retry to reLoad
                    // by name, and shows the server message.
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
            case GET_ORDER_LIST_WAIT_DELIVERY:
                // This runs after either success or failure, so the adapter is redrawn once per
                // request.
                notifyDataChange();
                break;
        }
    }
}
