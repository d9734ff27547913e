/*
 * Lists the signed-in user's unpaid orders page by page and lets each row be paid or cancelled.
 * Subclasses reuse it for other order states by overriding the endpoint, request action and row
 * binding. initData sets the pay callbacks and registers on the event bus, then requestOrderList
 * stores the url and action it was given, so onRefresh, loadMore and reLoad can repeat the same
 * query with a new currentPageNum. Each row's layout and holder class are chosen from how many
 * detail lines the order has. Cancelling records the row's index in delPosition before sending,
 * and the cancel-success event removes that index.
 */
package com.seldevo.nyg.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.OrderDetailActivity;
import com.seldevo.nyg.adapter.OrderCommodityAdapter;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.order.bean.vo.OrderDetailVo;
import com.seldevo.nyg.bean.order.bean.vo.OrderInfoVo;
import com.seldevo.nyg.fragment.base.BaseListFragment;
import com.seldevo.nyg.http.StatusCode;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.service.PayService;
import com.seldevo.nyg.utils.DensityUtil;
import com.seldevo.nyg.utils.DialogUtil;
import com.seldevo.nyg.utils.ProgressDialogUtils;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.view.AlmightyRecyclerView;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.List;
import java.util.Map;

/**
 * 订单的状态： 待付款
 */
public class OrderListWaitPayFragment extends BaseListFragment {

    /**
     * 默认页码
     */
    protected int currentPageNum = 1;
    /**
     * These are the last endpoint and action passed to requestOrderList. They stay null until
     * initData's first request, and refresh, load-more and reload reuse them.
     */
    protected String url;
    protected RequestAction requestAction;
    /**
     * This is the index of the order being cancelled. It is found with indexOf when the user
     * confirms and removed from data when the cancel succeeds.
     */
    private int delPosition;

    /**
     * View types returned by getItemType: 1 for an order with one detail line, 2 for more than
     * one.
     */
    public static final int TYPE_SINGLE_COMMODITY = 1;
    public static final int TYPE_MULTIPLE_COMMODITY = 2;

    @Override
    protected BaseViewHolder getViewHolder(View view, int viewType) {
        GeneralOrderViewHolder viewHolder;
        // Any unknown type falls back to the single-commodity holder, which matches the layout
        // fallback in getItemLayoutResId.
        switch (viewType) {
            case TYPE_MULTIPLE_COMMODITY:
                viewHolder = new MultipleCommodityViewHolder(view);
                break;
            case TYPE_SINGLE_COMMODITY:
            default:
                viewHolder = new SingleCommodityViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return viewType == TYPE_MULTIPLE_COMMODITY ? R.layout.item_order_multiple_commodity : R.layout.item_order_general;
    }

    @Override
    protected void initItemData(BaseViewHolder holder, int position) {
        OrderInfoVo orderInfo = (OrderInfoVo) data.get(position);
        List<OrderDetailVo> orderDetails = orderInfo.getOrderDetailList();
        GeneralOrderViewHolder goViewHolder = (GeneralOrderViewHolder) holder;
        goViewHolder.tvOrderState.setText(res.getString(R.string.tab_order_unpaid));
        goViewHolder.tvOrderNumber.setText(res.getString(R.string.lab_order_no) + orderInfo.getOrderNo());
        goViewHolder.tvOrderTotal.setText("￥" + orderInfo.getOrderTotal());
        goViewHolder.tvOrderCreatedTime.setText(orderInfo.getCreateTime());
        goViewHolder.btnOrderListGeneral.setText(res.getString(R.string.lab_order_to_pay));
        // Re-enabling the button and resetting its label undoes the disabled paying state set by a
        // tap, because holders are recycled across rows.
        goViewHolder.btnOrderListGeneral.setEnabled(true);
        goViewHolder.btnOrderListViewLogistics.setText("取消订单");
        goViewHolder.btnOrderListViewLogistics.setVisibility(View.VISIBLE);
        // Both buttons use one listener class that branches on the clicked view's id. Each bind
        // attaches new listeners that capture this row's order.
        goViewHolder.btnOrderListViewLogistics.setOnClickListener(new OrderClickListener(orderInfo, goViewHolder.btnOrderListViewLogistics));
        goViewHolder.btnOrderListGeneral.setOnClickListener(new OrderClickListener(orderInfo, goViewHolder.btnOrderListGeneral));
        if (holder instanceof SingleCommodityViewHolder) {
            // The detail list must be non-empty here, since an empty list also maps to the single
            // type.
            OrderDetailVo orderDetail = orderDetails.get(0);
            SingleCommodityViewHolder scViewHolder = (SingleCommodityViewHolder) holder;
            scViewHolder.tvCommodityName.setText(orderDetail.getShopName());
            imageLoader.displayImage(orderDetail.getShopImg(), scViewHolder.ivCommodityIcon, MallApplication.options);
        } else if (holder instanceof MultipleCommodityViewHolder) {
            MultipleCommodityViewHolder mcViewHolder = (MultipleCommodityViewHolder) holder;
            mcViewHolder.arvOrderCommodityList.setLayoutManager(new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false));
            mcViewHolder.arvOrderCommodityList.setAdapter(new OrderCommodityAdapter(parentActivity, orderInfo.getOrderDetailList()));
        }
    }

    @Override
    protected int getItemType(int position) {
        OrderInfoVo orderInfo = (OrderInfoVo) data.get(position);
        List<OrderDetailVo> orderDetailVos = orderInfo.getOrderDetailList();
        // Example: 3 detail lines give 2 (multiple), 1 line gives 1, and an empty list also gives
        // 1.
        return orderDetailVos.size() > 1 ? TYPE_MULTIPLE_COMMODITY : TYPE_SINGLE_COMMODITY;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_order_list_wait_pay;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        bindEmptyView(recyclerView);
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(parentActivity);
        // Draws a 5dp light-grey gap between order rows.
        addItemDecoration(builder.color(Color.parseColor("#E7E7E7"))
                .size(DensityUtil.dip2px(parentActivity, 5.0F)).build());
        // Registers reLoad by method name as the empty view's retry action.
        clickReloadButton(this, "reLoad");
    }

    @Override
    protected void initData() {
        // Error and success both show the message and reload from page 1, which also rebinds any
        // button left in the paying state. The wait callback does nothing.
        payService.setListener(new PayService.PayListener() {
            @Override
            public void onPayWait(String info) {

            }

            @Override
            public void onPayError(String info) {
                showShortToast(info);
                onRefresh();
            }

            @Override
            public void onPaySuccess(String info) {
                showShortToast(info);
                onRefresh();
            }
        });
        // Registration comes before the first request, so that request's response events have a
        // receiver.
        eventBus.register(this);
        emptyLoading();
        requestOrderList(getRequestOrderUrl(), getRequestAction());
    }

    protected String getRequestOrderUrl() {
        return "http://203.0.113.10/Basics_ShopSite/shop/site/order/selectOrderInfoWaitPay.action";
    }

    protected RequestAction getRequestAction() {
        return RequestAction.GET_ORDER_LIST_WAIT_PAY;
    }

    /**
     * The signed parameter map gets the page number and the user id, which requires
     * MallApplication.user to be set. The result of createEncryptionParam is appended to the url.
     * The response is parsed as OrderInfoVo and tagged with requestAction, so the matching event
     * handler can tell it apart.
     */
    protected void requestOrderList(String url, RequestAction requestAction) {
        this.url = url;
        this.requestAction = requestAction;
        Map<String, Object> params = SignUtils.getParameters();
        params.put("pageNum", currentPageNum);
        params.put("orderInfo.userId", MallApplication.user.getUserId());
        requester.sendDefaultRequest(url + SignUtils.createEncryptionParam(params), OrderInfoVo.class, requestAction);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled. RESULT_OK from the detail screen removes the row that
        // was tapped, found by currentPosition.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_ORDER_DETAIL_WAIT_PAY:
                    mGeneralAdapter.remove(this.data, currentPosition);
                    break;
            }
        }
    }

    protected int currentPosition;

    @Override
    protected void onItemClick(RecyclerView parent, View view, int position) {
        // The position is saved so onActivityResult can remove the same row when the detail screen
        // returns.
        currentPosition = recyclerView.getChildAdapterPosition(view);
        OrderInfoVo orderInfo = (OrderInfoVo) data.get(currentPosition);
        Bundle bundle = new Bundle();
        bundle.putParcelable("orderInfo", orderInfo);
        startActivityForResult(OrderDetailActivity.class, bundle, getRequestCode());
    }

    private static final int CODE_ORDER_DETAIL_WAIT_PAY = 100;

    /**
     * Subclasses may return their own code, but onActivityResult here only acts on 100.
     */
    protected int getRequestCode() {
        return CODE_ORDER_DETAIL_WAIT_PAY;
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 and repeats the last request. Old rows are cleared in the success
        // handler, not here.
        super.onRefresh();
        currentPageNum = 1;
        requestOrderList(url, requestAction);
    }


    /**
     * Holds the header fields and the two buttons shared by every order row. initItemView looks
     * them up by id, and the subclasses call super first, then add their own views.
     */
    protected class GeneralOrderViewHolder extends BaseViewHolder {
        TextView tvOrderState;
        TextView tvOrderNumber;
        TextView tvOrderCreatedTime;
        TextView tvOrderTotal;
        Button btnOrderListGeneral;
        Button btnOrderListViewLogistics;

        public GeneralOrderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View itemView) {
            tvOrderState = (TextView) itemView.findViewById(R.id.tv_order_state);
            tvOrderNumber = (TextView) itemView.findViewById(R.id.tv_order_number);
            tvOrderCreatedTime = (TextView) itemView.findViewById(R.id.tv_order_created_time);
            tvOrderTotal = (TextView) itemView.findViewById(R.id.tv_order_total);
            btnOrderListGeneral = (Button) itemView.findViewById(R.id.btn_order_list_general);
            btnOrderListViewLogistics = (Button) itemView.findViewById(R.id.btn_order_list_view_logistics);
        }
    }

    protected class SingleCommodityViewHolder extends GeneralOrderViewHolder {
        ImageView ivCommodityIcon;
        TextView tvCommodityName;

        public SingleCommodityViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View itemView) {
            super.initItemView(itemView);
            ivCommodityIcon = (ImageView) itemView.findViewById(R.id.iv_commodity_icon);
            tvCommodityName = (TextView) itemView.findViewById(R.id.tv_commodity_name);
        }
    }

    protected class MultipleCommodityViewHolder extends GeneralOrderViewHolder {
        AlmightyRecyclerView arvOrderCommodityList;

        public MultipleCommodityViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View itemView) {
            super.initItemView(itemView);
            arvOrderCommodityList = (AlmightyRecyclerView) itemView.findViewById(R.id.arv_order_commodity_list);
        }
    }

    /**
     * Posts an OrderInfoVo with only its status set to the event bus, for any subscriber that
     * receives OrderInfoVo events.
     */
    protected void notifyOrderList(int orderType) {
        OrderInfoVo orderInfoVo = new OrderInfoVo();
        orderInfoVo.setStatus(orderType);
        eventBus.post(orderInfoVo);
    }

    @Override
    public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
        super.loadMore(itemsCount, maxLastVisiblePosition);
        if (isMaxPage) {
            disableLoadMore("没有更多订单了");
        } else {
            currentPageNum++;
            requestOrderList(url, requestAction);
        }
    }

    /**
     * Called by name through clickReloadButton. It shows the loading state and repeats the current
     * page without resetting it.
     */
    public void reLoad() {
        emptyLoading();
        requestOrderList(url, requestAction);
    }


    public void onEventMainThread(ResponseSuccess success) {
        switch (success.getRequestAction()) {
            // Page 1 clears the old rows first; any other page appends to them.
            case GET_ORDER_LIST_WAIT_PAY:
                emptyLoadSuccess();
                if (currentPageNum == 1) {
                    clearAllData();
                }
                List<OrderInfoVo> orderInfoVos = (List<OrderInfoVo>) success.getResultContent();
                addAll(orderInfoVos);
                break;
            // A successful cancel shows the server's text and removes the row at delPosition.
            case REQUEST_ORDER_CANCEL_LIST:
                showShortToast((String) success.getResultContent());
                mGeneralAdapter.remove(data, delPosition);
                break;

        }

    }

    public void onEventMainThread(ResponseFailure failure) {
        switch (failure.getRequestAction()) {
            case GET_ORDER_LIST_WAIT_PAY:
                // 201: no more orders on this page
                if (failure.getStatusCode() == StatusCode.NOT_MORE_DATA) {
                    isMaxPage = true;
                    disableLoadMore("没有更多订单了");
                    emptyLoadSuccess();
                } else {
                    // Any other failure keeps paging open, wires retry to reLoad, and shows the
                    // message both in the empty view and as a toast.
                    isMaxPage = false;
                    clickReloadButton(this, "reLoad");
                    emptyLoadFailure(failure.getMessage(), "请重试");
                    showShortToast(failure.getMessage());
                }
                break;
            // A failed cancel only shows the message, and the row stays.
            case REQUEST_ORDER_CANCEL_LIST:
                showShortToast(failure.getMessage());
                break;
        }
    }

    public void onEventMainThread(ResponseComplete complete) {
        switch (complete.getRequestAction()) {
            case GET_ORDER_LIST_WAIT_PAY:
                notifyDataChange();
                break;
            case REQUEST_ORDER_CANCEL_LIST:
                // Closes the progress dialog opened in cancelOrder, whether the cancel succeeded
                // or failed.
                ProgressDialogUtils.closeProgressDialog(parentActivity);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so a destroyed fragment receives no more
        // response events.
        eventBus.unregister(this);
    }

    /**
     * Keeps the row's order and the button it was built for. onClick branches on the clicked id,
     * so one class serves both the pay and cancel buttons.
     */
    class OrderClickListener implements View.OnClickListener {
        private OrderInfoVo orderInfo;
        private Button btnOrderListGeneral;

        public OrderClickListener(OrderInfoVo orderInfo, Button btnOrderListGeneral) {
            this.orderInfo = orderInfo;
            this.btnOrderListGeneral = btnOrderListGeneral;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_order_list_general:
                    // Disabling the button and showing the paying label blocks repeat taps until
                    // the row is rebound. payService reports back through the listener set in
                    // initData.
                    btnOrderListGeneral.setEnabled(false);
                    btnOrderListGeneral.setText("支付中...");
                    payService.pay(parentActivity, orderInfo.getOrderNo(), orderInfo.getOrderNeedPay(), orderInfo.getPay_from());
                    break;
                case R.id.btn_order_list_view_logistics:
                    cancelOrder();
                    break;
            }
        }

        private void cancelOrder() {
            DialogUtil.showDialog(parentActivity, "提示", "您确定要取消订单吗?", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index is looked up when the user confirms, not at bind time, because
                    // earlier removals may have shifted rows. indexOf gives -1 if the order is no
                    // longer in data.
                    delPosition = data.indexOf(orderInfo);
                    ProgressDialogUtils.showProgressDialog(parentActivity, "正在取消订单...");
                    Map<String, Object> params = SignUtils.getParameters();
                    params.put("orderInfo.orderId", orderInfo.getOrderId());
                    // The cancel response is parsed as a String and tagged
                    // REQUEST_ORDER_CANCEL_LIST. The dialog's second button has a null listener
                    // and sends nothing.
                    requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shop/site/order/turnOrderInfo.action"
                            + SignUtils.createEncryptionParam(params), String.class, RequestAction.REQUEST_ORDER_CANCEL_LIST);
                }
            }, "取消", null);
        }

    }
}
