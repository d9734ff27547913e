/*
 * Shows one order: the header carries status, order number, pay method, avatar and address; a list
 * holds one row per purchased item, then a totals footer; a bottom bar holds two buttons. The
 * order passed in by the caller is only used for its id, then replaced by the server copy when the
 * GET_ORDER_DETAIL reply arrives on the event bus. The same bus delivers the cancel and
 * confirm-receipt replies, each of which ends the screen with RESULT_OK on success. The buttons
 * act according to the current status: paying or cancelling while unpaid, and tracking or
 * confirming receipt while awaiting receipt.
 */
package com.seldevo.nyg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseListActivity;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.order.bean.vo.OrderDetailVo;
import com.seldevo.nyg.bean.order.bean.vo.OrderInfoVo;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.service.PayService;
import com.seldevo.nyg.utils.DensityUtil;
import com.seldevo.nyg.utils.DialogUtil;
import com.seldevo.nyg.utils.ProgressDialogUtils;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.view.CircularImageView;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.Map;

/**
 * 订单详情Activity
 */
public class OrderDetailActivity extends BaseListActivity {

    /**
     * Status codes compared with orderInfo.getStatus(); initHeaderData treats any value without
     * its own case, including 0 and 4, as awaiting payment.
     */
    public static final int ORDER_STATUS_OVERDUE = -1; //已过期
    public static final int ORDER_STATUS_WAIT_PAY = 0; //待支付
    public static final int ORDER_STATUS_WAIT_DELIVERY = 1; //待发货
    public static final int ORDER_STATUS_WAIT_RECEIVE = 2; //待收货
    public static final int ORDER_STATUS_WAIT_COMMENT = 3; //待评价
    public static final int ORDER_STATUS_CUSTOMER_SERVICE = 4;

    /**
     * View types returned by getItemType and checked in getViewHolder and getItemLayoutResId; any
     * value other than TYPE_FOOTER gets the item row.
     */
    public static final int TYPE_COMMODITY_ITEM = 2;
    public static final int TYPE_FOOTER = 3;

    private LinearLayout llOrderDetailBottom;
    private Button btnOrderDetailCancel;
    private Button btnOrderDetailGeneral;

    private View headerView;
    private TextView tvOrderStatus;
    private TextView tvOrderNumber;
    private RelativeLayout rlOrderDetailPayMethod;
    private TextView tvOrderPayMethod;
    private CircularImageView civOrderDetailUserHead;
    private TextView tvOrderDetailAddress;

    /**
     * Footer widgets are kept on the activity, not on a holder; FooterViewHolder fills them
     * through initFooterView, and initItemData writes to them.
     */
    private View footerView;
    private TextView tv_order_detail_create_time;
    private TextView tvOrderDetailIntegralDeduction;
    private TextView tvOrderDetailCoupons;
    private TextView tvOrderDetailTotal;
    private TextView tvOrderDetailActualAmount;

    /**
     * Starts as the Parcelable from the caller and is replaced by the server reply; every status
     * check and button action reads the current value.
     */
    private OrderInfoVo orderInfo;
    private int orderId;

    /**
     * Caller-supplied flag that splits the awaiting-review status into a finished label and hides
     * the per-item review buttons.
     */
    private boolean isCompleted;

    /**
     * Both bottom buttons share one listener class, which tells them apart by view id.
     */
    private void assignViews() {
        llOrderDetailBottom = (LinearLayout) findViewById(R.id.ll_order_detail_bottom);
        btnOrderDetailCancel = (Button) findViewById(R.id.btn_order_detail_cancel);
        btnOrderDetailGeneral = (Button) findViewById(R.id.btn_order_detail_general);

        btnOrderDetailCancel.setOnClickListener(new OnClickListener());
        btnOrderDetailGeneral.setOnClickListener(new OnClickListener());
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("订单详情");
        // Subscribes to the response events; onDestroy unsubscribes.
        eventBus.register(this);

        assignViews();

        initHeaderView();
        setNormalHeader(headerView);

        setEnableSwipeRefresh(false);

        // orderInfo must be in the extras, because its id is read at once; the bottom bar stays
        // hidden until the detail reply arrives.
        isCompleted = getBoolean("isCompleted", false);
        orderInfo = (OrderInfoVo) getParcelable("orderInfo");

        orderId = orderInfo.getOrderId();

        bindEmptyView(recyclerView);
        llOrderDetailBottom.setVisibility(View.GONE);
    }

    @Override
    protected boolean isEnableLoadMore() {
        return false;
    }

    @Override
    protected void initData() {
        // Puts a 10dp light grey gap between list rows.
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(this);
        addItemDecoration(builder.size(DensityUtil.dip2px(this, 10))
                .color(Color.parseColor("#E7E7E7")).build());

        requestOrderDetails();
        // reLoad is named here as a string, so it must keep that name and stay public.
        clickReloadButton(this, "reLoad");

        // Both callbacks re-enable the pay button that OnClickListener disables before starting
        // payment; a successful payment also ends the screen with RESULT_OK.
        payService.setListener(new PayService.PayListener() {
            @Override
            public void onPaySuccess(String info) {
                btnOrderDetailGeneral.setEnabled(true);
                showShortToast(info);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onPayWait(String waitInfo) {

            }

            @Override
            public void onPayError(String errInfo) {
                btnOrderDetailGeneral.setEnabled(true);
                showShortToast(errInfo);
            }
        });
    }

    /**
     * Refetches the detail. It is also called after a review is submitted.
     */
    public void reLoad() {
        requestOrderDetails();
    }

    /**
     * Sets the empty view to loading, then requests the detail signed with the order id; the reply
     * comes back as a ResponseSuccess or ResponseFailure tagged GET_ORDER_DETAIL.
     */
    private void requestOrderDetails() {
        emptyLoading();

        Map<String, Object> params = SignUtils.getParameters();
        params.put("orderInfo.orderId", orderId);

        requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shop/site/order/selectOrderInfo.action"
                        + SignUtils.createEncryptionParam(params),
                OrderInfoVo.class, RequestAction.GET_ORDER_DETAIL);
    }

    private void initHeaderView() {
        headerView = inflater.inflate(R.layout.layout_order_detail_header, recyclerView, false);
        tvOrderStatus = (TextView) headerView.findViewById(R.id.tv_order_status);
        tvOrderNumber = (TextView) headerView.findViewById(R.id.tv_order_number);
        rlOrderDetailPayMethod = (RelativeLayout) headerView.findViewById(R.id.rl_order_detail_pay_method);
        tvOrderPayMethod = (TextView) headerView.findViewById(R.id.tv_order_pay_method);
        civOrderDetailUserHead = (CircularImageView) headerView.findViewById(R.id.civ_order_detail_user_head);
        tvOrderDetailAddress = (TextView) headerView.findViewById(R.id.tv_order_detail_address);
    }

    /**
     * Picks the status label and the bottom bar's state. Expired, awaiting-delivery and
     * awaiting-review orders hide the bar. Awaiting-receipt relabels the two buttons as track and
     * confirm. Any other status shows the payment-method row. For example, status 3 with
     * isCompleted true hides the bar and shows the finished label.
     */
    private void initHeaderData() {
        if (orderInfo != null) {
            String orderStatusStr;
            switch (orderInfo.getStatus()) {
                case ORDER_STATUS_OVERDUE:
                    llOrderDetailBottom.setVisibility(View.GONE);
                    orderStatusStr = "已过期";
                    break;
                case ORDER_STATUS_WAIT_DELIVERY:
                    llOrderDetailBottom.setVisibility(View.GONE);
                    orderStatusStr = "待发货";
                    break;
                case ORDER_STATUS_WAIT_RECEIVE:
                    btnOrderDetailGeneral.setText(res.getString(R.string.lab_confirm_goods_receipt));
                    btnOrderDetailCancel.setText(res.getString(R.string.lab_see_logistics));
                    orderStatusStr = "待收货";
                    break;
                case ORDER_STATUS_WAIT_COMMENT:
                    llOrderDetailBottom.setVisibility(View.GONE);
                    if (isCompleted) {
                        orderStatusStr = "已完成";
                    } else {
                        orderStatusStr = "待评价";
                    }
                    break;
                default:
                    orderStatusStr = "待支付";
                    rlOrderDetailPayMethod.setVisibility(View.VISIBLE);
                    break;
            }
            tvOrderStatus.setText(orderStatusStr);
            tvOrderNumber.setText(res.getString(R.string.lab_order_no) + orderInfo.getOrderNo());
            String payMethod = null;
            // Pay types 1 to 4 have their own labels; any other value, 0 included, falls to the
            // default label.
            switch (orderInfo.getPayType()) {
                case 1:
                    payMethod = "微信支付";
                    break;
                case 2:
                    payMethod = "银联支付";
                    break;
                case 3:
                    payMethod = "余额支付";
                    break;
                case 4:
                    payMethod = "货到付款";
                    break;
                default:
                    payMethod = "支付宝";
            }

            tvOrderPayMethod.setText(payMethod);
            imageLoader.displayImage(orderInfo.getUserAvatar(), civOrderDetailUserHead, MallApplication.options);
            tvOrderDetailAddress.setText(orderInfo.getDsptAddress());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the review screen counts: the detail is refetched so the
        // item's review state updates, and this screen's own result is set to RESULT_OK.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case CODE_TO_COMMENT:
                    reLoad();
                    setResult(RESULT_OK);
                    break;
            }
        }
    }

    private final int CODE_TO_COMMENT = 200;

    /**
     * Nothing is sent until the user confirms the dialog; the progress dialog opened here is
     * closed by the ResponseComplete handler for REQUEST_CONFIRM_RECEIVE.
     */
    private void confirmReceive() {
        DialogUtil.showDialog(this, "提示", "您确定要确认收货吗?", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, Object> params = SignUtils.getParameters();

                ProgressDialogUtils.showProgressDialog(OrderDetailActivity.this, "正在确认收货...");

                params.put("orderInfo.orderId", orderInfo.getOrderId());

                requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shop/site/order/takeOrderInfo.action"
                                + SignUtils.createEncryptionParam(params),
                        String.class, RequestAction.REQUEST_CONFIRM_RECEIVE);
            }
        }, "取消", null);
    }

    /**
     * Hands the express number to OrderLogisticsInfoActivity under the key it reads, "postId".
     */
    private void seeLogistics() {
        Bundle bundle = new Bundle();
        bundle.putString("postId", orderInfo.getOrderExpressNo());
        startActivity(OrderLogisticsInfoActivity.class, bundle);
    }

    /**
     * Called from FooterViewHolder.initItemView; the stored references are then used by
     * initItemData when binding the footer.
     */
    private void initFooterView(View itemView) {
        footerView = itemView;
        tv_order_detail_create_time = (TextView) itemView.findViewById(R.id.tv_order_detail_create_time);
        tvOrderDetailIntegralDeduction = (TextView) itemView.findViewById(R.id.tv_order_detail_integral_deduction);
        tvOrderDetailCoupons = (TextView) itemView.findViewById(R.id.tv_order_detail_coupons);
        tvOrderDetailTotal = (TextView) itemView.findViewById(R.id.tv_order_detail_total);


        tvOrderDetailActualAmount = (TextView) itemView.findViewById(R.id.tv_order_detail_actual_amount);
    }

    /**
     * Handles the detail reply in this order: clear the old rows, make the bar visible, then let
     * initHeaderData hide it again for statuses without actions. The item list is copied in, and a
     * bare Object is added last as the footer's placeholder row, so data holds n items plus 1.
     */
    public void onEventMainThread(ResponseSuccess success) {
        switch (success.getRequestAction()) {
            case GET_ORDER_DETAIL:
                data.clear();
                emptyLoadSuccess();
                llOrderDetailBottom.setVisibility(View.VISIBLE);
                orderInfo = (OrderInfoVo) success.getResultContent();
                initHeaderData();
                data.addAll(orderInfo.getOrderDetailList());
                data.add(new Object()); //加入footer
                notifyDataChange();
                break;
            // A successful cancel or receipt confirmation shows the server message and finishes
            // with RESULT_OK.
            case REQUEST_ORDER_CANCEL_DETAIL: //取消订单
            case REQUEST_CONFIRM_RECEIVE: //确认收货
                showShortToast(success.getMessage());
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * A failed detail load switches the empty view to its failure state; failed actions only show
     * the message and leave the screen open.
     */
    public void onEventMainThread(ResponseFailure failure) {
        switch (failure.getRequestAction()) {
            case GET_ORDER_DETAIL:
                emptyLoadFailure();
                break;
            case REQUEST_ORDER_CANCEL_DETAIL: //取消订单
            case REQUEST_CONFIRM_RECEIVE: //确认收货
                showShortToast(failure.getMessage());
                break;
        }
    }

    /**
     * Closes the progress dialog for both actions whether they succeed or fail.
     */
    public void onEventMainThread(ResponseComplete complete) {
        switch (complete.getRequestAction()) {
            case REQUEST_ORDER_CANCEL_DETAIL: //取消订单
            case REQUEST_CONFIRM_RECEIVE: //确认收货
                ProgressDialogUtils.closeProgressDialog(this);
                break;
        }
    }

    @Override
    protected BaseViewHolder getViewHolder(View itemView, int type) {
        // Only TYPE_FOOTER gets FooterViewHolder; every other type is bound as a product row.
        return type == TYPE_FOOTER ? new FooterViewHolder(itemView) : new ViewHolder(itemView);
    }

    @Override
    protected int getItemLayoutResId(int type) {
        return type == TYPE_FOOTER ? R.layout.layout_order_detail_footer : R.layout.item_order_detail_commodity;
    }

    @Override
    protected void initItemData(BaseViewHolder holder, int position) {
        // Rows whose data element is not an OrderDetailVo, such as the footer placeholder, are
        // skipped.
        if (holder instanceof ViewHolder) {
            Object obj = data.get(position);
            if (obj instanceof OrderDetailVo) {
                OrderDetailVo orderDetail = (OrderDetailVo) obj;
                ViewHolder viewHolder = (ViewHolder) holder;
                // Tapping the row opens the product's detail page, keyed by its shop id.
                viewHolder.itemView.setOnClickListener(new ClickToCommodityDetail(orderDetail.getShopId()));
                imageLoader.displayImage(orderDetail.getShopImg(), viewHolder.ivCommodityIcon, MallApplication.options);
                viewHolder.tvCommodityName.setText(orderDetail.getShopName());
                viewHolder.tvCommodityPrice.setText("￥" + orderDetail.getShopPrice());
                viewHolder.tvCommodityNum.setText("x" + orderDetail.getShopNum());
                viewHolder.tvCommoditySpec.setText(orderDetail.getShopSpecName());
                //对待评价的订单详情对其中商品的具体评价
                if (orderInfo.getStatus() == ORDER_STATUS_WAIT_COMMENT && !isCompleted) {
                    viewHolder.btn_commodity_to_comment.setVisibility(View.VISIBLE);
                    // An isComment value of 1 marks the item as reviewed and disables its button.
                    // Any other value enables it and opens the review screen for this order,
                    // product and detail id.
                    if (orderDetail.getIsComment() == 1) {
                        viewHolder.btn_commodity_to_comment.setEnabled(false);
                        viewHolder.btn_commodity_to_comment.setText("已评价");
                    } else {
                        viewHolder.btn_commodity_to_comment.setEnabled(true);
                        viewHolder.btn_commodity_to_comment.setText("评价");
                        viewHolder.btn_commodity_to_comment.setOnClickListener(new ClickCommentListener(orderId, orderDetail.getShopId(), orderDetail.getDetailId()));
                    }
                }

            }
        } else if (holder instanceof FooterViewHolder) {
            // The footer reads totals from the order, not from its placeholder row. Deductions get
            // a minus prefix; an integral money value of 5.0, for example, displays as ￥-5.0.
            Double integralMoney = orderInfo.getIntegralMoney();
            Double couponsMoney = orderInfo.getCouponsMoney();

            tv_order_detail_create_time.setText(orderInfo.getCreateTime());
            tvOrderDetailIntegralDeduction.setText("￥-" + integralMoney);
            tvOrderDetailCoupons.setText("￥-" + couponsMoney);
            tvOrderDetailTotal.setText("￥" + orderInfo.getOrderTotal());
            tvOrderDetailActualAmount.setText("￥" + orderInfo.getOrderNeedPay());
        }
    }

    @Override
    protected int getItemType(int position) {
        // A position equal to data.size() is the footer; every other position is a product row.
        return position == data.size() ? TYPE_FOOTER : TYPE_COMMODITY_ITEM;
    }

    /**
     * Works the same way as confirmReceive, but calls the cancel endpoint with
     * REQUEST_ORDER_CANCEL_DETAIL.
     */
    private void cancelOrder() {
        DialogUtil.showDialog(this, "提示", "您确定要取消订单吗?", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                ProgressDialogUtils.showProgressDialog(OrderDetailActivity.this, "正在取消订单...");

                Map<String, Object> params = SignUtils.getParameters();
                params.put("orderInfo.orderId", orderInfo.getOrderId());

                requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shop/site/order/turnOrderInfo.action"
                                + SignUtils.createEncryptionParam(params),
                        String.class, RequestAction.REQUEST_ORDER_CANCEL_DETAIL);
            }
        }, "取消", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * Routes view lookup into the activity's footer fields instead of keeping its own.
     */
    class FooterViewHolder extends BaseViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View itemView) {
            initFooterView(itemView);
        }
    }

    class ViewHolder extends BaseViewHolder {
        ImageView ivCommodityIcon;
        TextView tvCommodityName;
        TextView tvCommodityPrice;
        TextView tvCommodityNum;
        TextView tvCommoditySpec;
        Button btn_commodity_to_comment;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View itemView) {
            ivCommodityIcon = (ImageView) itemView.findViewById(R.id.iv_commodity_icon);
            tvCommodityName = (TextView) itemView.findViewById(R.id.tv_commodity_name);
            tvCommodityPrice = (TextView) itemView.findViewById(R.id.tv_commodity_price);
            tvCommodityNum = (TextView) itemView.findViewById(R.id.tv_commodity_num);
            tvCommoditySpec = (TextView) itemView.findViewById(R.id.tv_commodity_spec);
            btn_commodity_to_comment = (Button) itemView.findViewById(R.id.btn_commodity_to_comment);
        }
    }

    /**
     * Each row gets its own instance holding that row's shop id.
     */
    class ClickToCommodityDetail implements View.OnClickListener {
        private int shopId;
        public ClickToCommodityDetail(int shopId) {
            this.shopId = shopId;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("shopInfo.shopId", shopId);
            startActivity(CommodityDetailActivity.class, bundle);
        }
    }

    //进入评价页面的点击监听
    class ClickCommentListener implements View.OnClickListener {

        private int orderId;
        private int shopId;
        private int orderDetailId;

        public ClickCommentListener(int orderId, int shopId, int orderDetailId) {
            this.orderId = orderId;
            this.shopId = shopId;
            this.orderDetailId = orderDetailId;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("shopId", shopId);
            bundle.putInt("orderId", orderId);
            bundle.putInt("orderDetailId", orderDetailId);
            startActivityForResult(UserEvaluateActivity.class, bundle, CODE_TO_COMMENT);
        }
    }

    class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The status is read on every click, so actions follow the latest server copy of the
            // order. Statuses other than awaiting payment and awaiting receipt do nothing, because
            // their bar is hidden.
            int status = orderInfo.getStatus();
            switch (v.getId()) {
                case R.id.btn_order_detail_cancel:
                    if (status == ORDER_STATUS_WAIT_PAY) {
                        cancelOrder();
                    } else if (status == ORDER_STATUS_WAIT_RECEIVE) {
                        //查看物流
                        seeLogistics();
                    }
                    break;
                case R.id.btn_order_detail_general:
                    // Disabled only while a payment runs; the pay callbacks enable it again.
                    if (status == ORDER_STATUS_WAIT_PAY) {
                        btnOrderDetailGeneral.setEnabled(false);
                        payService.pay(OrderDetailActivity.this, orderInfo.getOrderNo(), orderInfo.getOrderNeedPay(), orderInfo.getPay_from());
                    } else if (status == ORDER_STATUS_WAIT_RECEIVE) {
                        //确认收货
                        confirmReceive();
                    }
                    break;
            }
        }
    }
}
