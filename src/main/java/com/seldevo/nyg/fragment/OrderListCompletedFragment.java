/*
 * Lists completed orders by reusing the list, paging and event handling inherited through
 * OrderListWaitCommentFragment, while overriding the URL, the request action and the row binding.
 * Its response handlers act only on GET_ORDER_LIST_COMPLETED, so responses for the other order
 * tabs are ignored here. Tapping a row opens the order detail with getRequestCode(). That method
 * is not overridden here and returns the parent's 102, the same code the inherited
 * onActivityResult matches before it refreshes and calls notifyOrderList(-1).
 */
package com.seldevo.nyg.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
 * 已完成订单
 */
public class OrderListCompletedFragment extends OrderListWaitCommentFragment {

    @Override
    protected void initItemData(BaseViewHolder holder, int position) {
        // Every row holder is a GeneralOrderViewHolder; its subtype then decides whether one
        // commodity or a horizontal strip of all commodities is shown.
        OrderInfoVo orderInfo = (OrderInfoVo) data.get(position);
        List<OrderDetailVo> orderDetails = orderInfo.getOrderDetailList();

        OrderListWaitPayFragment.GeneralOrderViewHolder goViewHolder = (OrderListWaitPayFragment.GeneralOrderViewHolder) holder;
        goViewHolder.tvOrderState.setText(res.getString(R.string.tab_order_finished));
        goViewHolder.tvOrderNumber.setText(res.getString(R.string.lab_order_no) + orderInfo.getOrderNo());
        // The total is prefixed with the full-width yen sign.
        goViewHolder.tvOrderTotal.setText("\uffe5" + orderInfo.getOrderTotal());
        goViewHolder.tvOrderCreatedTime.setText(orderInfo.getCreateTime());
        // The action button is hidden, so completed rows offer no in-list action.
        goViewHolder.btnOrderListGeneral.setVisibility(View.GONE);

        if (holder instanceof OrderListWaitPayFragment.SingleCommodityViewHolder) {
            // The single-commodity layout shows only the first order detail.
            OrderDetailVo orderDetail = orderDetails.get(0);
            OrderListWaitPayFragment.SingleCommodityViewHolder scViewHolder = (OrderListWaitPayFragment.SingleCommodityViewHolder) holder;
            scViewHolder.tvCommodityName.setText(orderDetail.getShopName());
            imageLoader.displayImage(orderDetail.getShopImg(), scViewHolder.ivCommodityIcon, MallApplication.options);


        } else if (holder instanceof OrderListWaitPayFragment.MultipleCommodityViewHolder) {
            OrderListWaitPayFragment.MultipleCommodityViewHolder mcViewHolder = (OrderListWaitPayFragment.MultipleCommodityViewHolder) holder;
            mcViewHolder.arvOrderCommodityList.setLayoutManager(new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false));
            mcViewHolder.arvOrderCommodityList.setAdapter(new OrderCommodityAdapter(parentActivity, orderInfo.getOrderDetailList()));
        }
    }

    @Override
    protected String getRequestOrderUrl() {
        return "http://203.0.113.10/ShopSite/shop/site/order/selectOrderInfoOver.action";
    }

    @Override
    protected RequestAction getRequestAction() {
        return RequestAction.GET_ORDER_LIST_COMPLETED;
    }

    @Override
    public void onEventMainThread(OrderInfoVo orderInfo) {
        // -1 is the status the inherited onActivityResult passes to notifyOrderList; this override
        // refreshes on that value instead of the parent's wait-comment status.
        if (orderInfo.getStatus() == -1) {
            onRefresh();
        }
    }

    @Override
    protected void onItemClick(RecyclerView parent, View itemView, int position) {
        // The row index comes from the adapter position of the tapped view, not from the position
        // argument, and is kept in currentPosition.
        currentPosition = recyclerView.getChildAdapterPosition(itemView);
        OrderInfoVo orderInfo = (OrderInfoVo) data.get(currentPosition);
        Bundle bundle = new Bundle();
        bundle.putParcelable("orderInfo", orderInfo);
        bundle.putBoolean("isCompleted", true);
        startActivityForResult(OrderDetailActivity.class, bundle, getRequestCode());
    }

    @Override
    public void onEventMainThread(ResponseSuccess success) {
        switch (success.getRequestAction()) {
            case GET_ORDER_LIST_COMPLETED:
                emptyLoadSuccess();
                // Page 1 clears the list before appending, so a refresh replaces the rows while
                // later pages add to them: ten orders on page 1 and ten on page 2 leave twenty
                // rows.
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
            case GET_ORDER_LIST_COMPLETED:
                // NOT_MORE_DATA marks the end of paging, not an error: load-more is disabled and
                // the empty view goes to its success state.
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
            case GET_ORDER_LIST_COMPLETED:
                notifyDataChange();
                break;
        }
    }
}
