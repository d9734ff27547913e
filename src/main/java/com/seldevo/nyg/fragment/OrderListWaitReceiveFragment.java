/*
 * Shows the list of orders waiting for receipt, reusing the parent list fragment's holders and
 * paging, and lets the user confirm receipt or open logistics for each order. Each row's two
 * buttons get an OrderButtonClickListener bound to that row's order, which tells the buttons apart
 * by view id. Confirming first asks in a dialog, then stores the order's index in delPosition and
 * sends the confirm request. Responses come back through the three onEventMainThread overloads,
 * keyed by RequestAction: list pages are appended, with the list cleared first on page 1. A
 * successful confirm removes the row at delPosition and calls notifyOrderList with the
 * wait-comment status.
 */
package com.seldevo.nyg.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.OrderDetailActivity;
import com.seldevo.nyg.activity.OrderLogisticsInfoActivity;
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
import com.seldevo.nyg.utils.DialogUtil;
import com.seldevo.nyg.utils.ProgressDialogUtils;
import com.seldevo.nyg.utils.SignUtils;

import java.util.List;
import java.util.Map;

public class OrderListWaitReceiveFragment extends OrderListWaitDeliverGoodsFragment{

    /**
     * Request code handed out through getRequestCode and matched in onActivityResult to recognise
     * a result coming back from the order detail screen.
     */
    private final int CODE_ORDER_DETAIL_WAIT_RECEIVE = 101;

    /**
     * Index of the order being confirmed, captured when the dialog is accepted and read when the
     * success response arrives; it holds one value, so it reflects the most recently accepted
     * confirm.
     */
    private int delPosition;

    @Override
    protected void initItemData(BaseViewHolder baseHolder, int position) {
        // The cast requires data to hold OrderInfoVo objects for this list.
        OrderInfoVo orderInfo = (OrderInfoVo)data.get(position);
        final List<OrderDetailVo> orderDetails = orderInfo.getOrderDetailList();

        GeneralOrderViewHolder viewHolder = (GeneralOrderViewHolder)baseHolder;
        viewHolder.tvOrderState.setText(res.getString(R.string.tab_order_not_receiving));
        viewHolder.tvOrderNumber.setText(res.getString(R.string.lab_order_no)+orderInfo.getOrderNo());
        // The total is shown as its string form after a yuan sign, so a value such as 12.5 appears
        // as "¥12.5".
        viewHolder.tvOrderTotal.setText("¥"+orderInfo.getOrderTotal());
        viewHolder.tvOrderCreatedTime.setText(orderInfo.getCreateTime());

        //底部区域按钮设置
        viewHolder.btnOrderListGeneral.setText(res.getString(R.string.lab_confirm_goods_receipt));
        // Each button gets its own listener over the same order, and onClick picks the action from
        // the clicked view's id.
        viewHolder.btnOrderListGeneral.setOnClickListener(new OrderButtonClickListener(orderInfo));

        // Visibility is set on every bind so a recycled holder always shows the logistics button
        // in this list.
        viewHolder.btnOrderListViewLogistics.setVisibility(View.VISIBLE);
        viewHolder.btnOrderListViewLogistics.setOnClickListener(new OrderButtonClickListener(orderInfo));

        // The single-commodity holder shows only the first detail, so orderDetails must hold at
        // least one entry. The multi-commodity holder instead gets a horizontal list of all
        // details.
        if(baseHolder instanceof SingleCommodityViewHolder){
            //商品单个列表填充
            OrderDetailVo orderDetail = orderDetails.get(0);
            SingleCommodityViewHolder singleCommodityViewHolder = (SingleCommodityViewHolder)baseHolder;
            singleCommodityViewHolder.tvCommodityName.setText(orderDetail.getShopName());
            imageLoader.displayImage(orderDetail.getShopImg(), singleCommodityViewHolder.ivCommodityIcon, MallApplication.options);
        }else if(baseHolder instanceof MultipleCommodityViewHolder){
            //商品列表填充
            MultipleCommodityViewHolder multipleCommodityViewHolder = (MultipleCommodityViewHolder)baseHolder;
            // A new layout manager and adapter are created on each bind, so a recycled holder
            // never keeps another order's items.
            multipleCommodityViewHolder.arvOrderCommodityList.setLayoutManager(new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false));
            multipleCommodityViewHolder.arvOrderCommodityList.setAdapter(new OrderCommodityAdapter(parentActivity, orderInfo.getOrderDetailList()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from the detail screen leave the list unchanged.
        if(resultCode != Activity.RESULT_OK) return;

        switch (requestCode){
            case CODE_ORDER_DETAIL_WAIT_RECEIVE:
                // Removes the row at the inherited currentPosition and passes the wait-comment
                // status on, the same steps a confirm made from this list performs.
                mGeneralAdapter.remove(this.data, currentPosition);
                notifyOrderList(OrderDetailActivity.ORDER_STATUS_WAIT_COMMENT);
                break;
        }
    }

    class OrderButtonClickListener implements View.OnClickListener {

        private OrderInfoVo orderInfo;

        public OrderButtonClickListener(OrderInfoVo orderInfo){
            this.orderInfo = orderInfo;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_order_list_general: //确认收货
                    confirmReceive();
                    break;
                case R.id.btn_order_list_view_logistics: //查看物流
                    Bundle bundle = new Bundle();
                    // The logistics screen receives the order's express number under the "postId"
                    // key.
                    bundle.putString("postId", orderInfo.getOrderExpressNo());
                    startActivity(OrderLogisticsInfoActivity.class, bundle);
                    break;
            }
        }

        /**
         * 确认收货
         */
        private void confirmReceive(){
            DialogUtil.showDialog(parentActivity, "提示", "您确定要确认收货吗?", "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // indexOf uses equals and runs at accept time, so it reflects the list
                            // as it is now; it gives -1 if the order is no longer in data.
                            delPosition  = data.indexOf(orderInfo);

                            //显示进度框
                            ProgressDialogUtils.showProgressDialog(parentActivity, "正在确认收货...");

                            Map<String, Object> params = SignUtils.getParameters();
                            // The order id joins the signed base parameters, and
                            // createEncryptionParam turns them into the query appended to the URL.
                            params.put("orderInfo.orderId", orderInfo.getOrderId());

                            // The reply is parsed as a String, which the success handler shows as
                            // a toast.
                            requester.sendDefaultRequest("http://203.0.113.10/shopsite/site/order/takeOrderInfo.action" + SignUtils.createEncryptionParam(params),
                                    String.class, RequestAction.REQUEST_CONFIRM_RECEIVE_LIST);
                        }
                    }, "取消", null);
        }
    }

    @Override
    protected int getRequestCode() {
        return CODE_ORDER_DETAIL_WAIT_RECEIVE;
    }

    @Override
    protected String getRequestOrderUrl() {
        return "http://203.0.113.10/shopsite/site/order/selectOrderInfoWaitTake.action";
    }

    @Override
    protected RequestAction getRequestAction() {
        return RequestAction.GET_ORDER_LIST_WAIT_RECEIVE;
    }

    @Override
    public void onEventMainThread(ResponseSuccess result) {
        switch(result.getRequestAction()){
            case GET_ORDER_LIST_WAIT_RECEIVE: //获取待收货数据
                emptyLoadSuccess();

                // Page 1 means a fresh load or refresh, so old rows are dropped before the new
                // page is added; later pages only append.
                if(currentPageNum == 1){
                    //清除数据
                    clearAllData();
                }

                List<OrderInfoVo> orderInfoVos = (List<OrderInfoVo>)result.getResultContent();
                addAll(orderInfoVos);
                break;
            case REQUEST_CONFIRM_RECEIVE_LIST: //确认收货
                showShortToast((String)result.getResultContent());
                // Removes the row recorded when the dialog was accepted, not currentPosition.
                mGeneralAdapter.remove(data, delPosition);
                notifyOrderList(OrderDetailActivity.ORDER_STATUS_WAIT_COMMENT);
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseFailure result) {
        switch(result.getRequestAction()){
            case GET_ORDER_LIST_WAIT_RECEIVE: //获取待收货数据
                // NOT_MORE_DATA marks the end of paging rather than an error, so load-more is
                // disabled and the empty view is set to success.
                if(result.getStatusCode() == StatusCode.NOT_MORE_DATA){
                    isMaxPage = true;
                    disableLoadMore("没有更多订单了");

                    emptyLoadSuccess();
                }else{
                    isMaxPage = false;
                    // The retry button is wired to the method named "reLoad" on this fragment, and
                    // the failure message is shown both in the empty view and as a toast.
                    clickReloadButton(this, "reLoad");
                    emptyLoadFailure(result.getMessage(), "请重试");

                    showShortToast(result.getMessage());
                }
                break;
            case REQUEST_CONFIRM_RECEIVE_LIST: //确认收货
                showShortToast(result.getMessage());
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseComplete result) {
        switch(result.getRequestAction()){
            case GET_ORDER_LIST_WAIT_RECEIVE: //获取待收货数据
                // Runs after both success and failure, so the list is redrawn once the request has
                // finished either way.
                notifyDataChange();
                break;
            case REQUEST_CONFIRM_RECEIVE_LIST: //确认收货
                // The progress dialog opened before the confirm request is closed here whatever
                // the outcome.
                ProgressDialogUtils.closeProgressDialog(parentActivity);
                break;
        }
    }
}
