/*
 * Order confirmation screen: it loads the items being checked out and lets the buyer change
 * quantities, pick an address, coupon, delivery slot and points to spend, while keeping a running
 * payable amount; it then places the order and starts payment. reLoad sums the cart into total and
 * requests the confirm info. Results come back through the three onEventMainThread handlers, keyed
 * by RequestAction, which fill the list, open the slot picker or hand the new order to PayService.
 * total, couponsDeductibleAmount, integralDeductibleAmount and maxDeductibleAmount are shared by
 * the quantity watchers, the points field and the coupon result, and each of those changes ends in
 * setTotal.
 */
package com.seldevo.nyg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseListActivity;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.address.bean.vo.AddressInfoVo;
import com.seldevo.nyg.bean.cart.bean.vo.ShoppingCartVo;
import com.seldevo.nyg.bean.coupons.bean.vo.CouponsInfoVo;
import com.seldevo.nyg.bean.order.bean.vo.ConfirmOrderInfo;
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
import com.seldevo.nyg.view.CommodityCountEditText;
import com.seldevo.nyg.view.PhoneNoTextView;
import com.bigkoo.pickerview.OptionsPopupWindow;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Commodity rows and a footer share one recycler view from the list base, with the address block
 * set as a fixed header; the activity is also the text watcher for the points field and the click
 * listener for header, footer and checkout button.
 */
public class OrderConfirmActivity extends BaseListActivity implements
		TextWatcher, View.OnClickListener {
	/*
	 * 收货人信息
	 */
	private LinearLayout llUserAddress;

	private TextView tvUserName;
	private PhoneNoTextView tvUserTel;
	private TextView tvUserAddress;
	private TextView tvNotAddressHint;
	private LinearLayout ll_order_confirm_choose_address;
	/*
	 * 优惠券信息
	 */
	private RelativeLayout rlOrderConfirmChooseCoupons;
	private TextView tvLabChooseCoupons;
	private TextView tvCouponsUsableCount;

	/**
	 * 收获时间
	 */
	private TextView tv_order_confirm_receive_time;
	/**
	 * 留言
	 */
	private EditText etOrderConfirmMsg;
	/**
	 * 积分
	 */
	private TextView tvLabMyScore, tvMyScore, tvScoreDeductibleCount, tvLabDeductible, tvLabFavourable, tvLabScoreExplain, tv_deductible_score;
	private EditText etOrderConfirmScore;
	/**
	 * 合计
	 */
	private TextView tv_order_confirm_total;
	/**
	 * 选择到货时间
	 */
	private RelativeLayout rl_order_confirm_receive_time;

	/**
	 * Request codes passed to startActivityForResult in onClick and matched again in
	 * onActivityResult.
	 */
	private final int CODE_GET_ADDRESS = 100;
	private final int CODE_CHOOSE_COUPONS = 101;

	/**
	 * View types returned by getItemType and mapped to a layout and holder by getItemLayoutResId
	 * and getViewHolder.
	 */
	public static final int TYPE_COMMODITY_ITEM = 0;
	public static final int TYPE_FOOTER = 1;

	/**
	 * Null until the confirm info or the address picker supplies one; confirmOrder refuses to go
	 * on while it is null.
	 */
	private AddressInfoVo selectedAddressInfo;

	private View headerView, footerView;

	private double total;// 商品总价
	private double couponsDeductibleAmount;// 优惠券抵扣金额
	private double integralDeductibleAmount;// 积分抵扣金额
	private double maxDeductibleAmount;// 最多可抵扣金额访问积分抵扣

	/**
	 * Stays null until a slot is picked in the time picker; confirmOrder sends it only when
	 * non-empty.
	 */
	private String receiveTime;

	// 选择时间
	private OptionsPopupWindow opw;

	/**
	 * Set by the GET_ORDER_CONFIRM_INFO response; the footer binding and the points watcher read
	 * it, so both assume that response has arrived.
	 */
	private ConfirmOrderInfo confirmOrderInfo;
	/**
	 * The order returned by REQUEST_CONFIRM_ORDER, handed to OrderDetailActivity once payment ends
	 * or is skipped.
	 */
	private OrderInfoVo orderInfoVo;
	private List<ShoppingCartVo> shoppingCarts;
	private Button btn_order_list_general;
	// 积分列表
	private LinearLayout ll_my_score;

	private int record_id;// 优惠券id；

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_order_confirm);
	}

	@Override
	protected void initView() {
		super.initView();

		// Paired with the unregister in onDestroy; the onEventMainThread handlers below are where
		// the requests sent from this class report back.
		eventBus.register(this);

		setTitleText(res.getString(R.string.title_order_confirm_activity));

		// The header is inflated here so its address views exist before the confirm info response
		// calls initAddress.
		initHeader();
		setNormalHeader(headerView);

		tv_order_confirm_total = (TextView) findViewById(R.id.tv_order_confirm_total);
		btn_order_list_general = (Button) findViewById(R.id.btn_order_list_general);

		HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(
				this);
		builder.size(DensityUtil.dip2px( this, 10));
		builder.color(Color.parseColor("#E7E7E7"));
		addItemDecoration(builder.build());
		// 关闭下拉刷新
		setEnableSwipeRefresh(false);
		bindEmptyView(recyclerView);
	}

	@Override
	protected void initData() {

		// Success and error both end by opening the order detail and finishing this screen; a
		// waiting result does nothing, so the button keeps its disabled state.
		payService.setListener(new PayService.PayListener() {
			@Override
			public void onPaySuccess(String info) {
				showShortToast(info);
				btn_order_list_general.setEnabled(true);
				btn_order_list_general.setText("去结算");
				Bundle bundle = new Bundle();
				bundle.putParcelable("orderInfo", orderInfoVo);
				startActivity(OrderDetailActivity.class, bundle);
				finish();
			}

			@Override
			public void onPayError(String errInfo) {
				showShortToast(errInfo);
				toOrderDetail();
			}

			@Override
			public void onPayWait(String waitInfo) {

			}
		});

		opw = new OptionsPopupWindow(this);
		// 获得购物车列表
		shoppingCarts = (List<ShoppingCartVo>) getParcelableList("shoppingCarts");
		if (MallApplication.user != null) {
			for (ShoppingCartVo shoppingCart : shoppingCarts) {
				shoppingCart.setUserId(MallApplication.user.getUserId());
			}
		}

		btn_order_list_general.setOnClickListener(this);

		// Names reLoad as the retry action for the empty view shown by emptyLoadFailure.
		clickReloadButton(this, "reLoad");// 设置重新加载接口

		reLoad();// 进行数据请求

	}

	/**
	 * Shared exit once an order exists: restores the button, opens OrderDetailActivity with
	 * orderInfoVo and finishes; onPaySuccess repeats the same steps inline.
	 */
	private void toOrderDetail() {
		btn_order_list_general.setEnabled(true);
		btn_order_list_general.setText("去结算");
		Bundle bundle = new Bundle();
		bundle.putParcelable("orderInfo", orderInfoVo);
		startActivity(OrderDetailActivity.class, bundle);
		finish();
	}

	@Override
	protected boolean isEnableLoadMore() {
		return false;
	}

	/**
	 * Dispatches results by the action each request was sent with in reLoad, getServerCurrentTime,
	 * confirmOrder and getAvailableCouponsCount.
	 */
	public void onEventMainThread(ResponseSuccess response) {
		switch (response.getRequestAction()) {
		case GET_ORDER_CONFIRM_INFO:
			// 隐藏加载进度
			emptyLoadSuccess();
			confirmOrderInfo = (ConfirmOrderInfo) response.getResultContent();
			selectedAddressInfo = confirmOrderInfo.getUserDspt();
			// 初始化地址信息
			initAddress(selectedAddressInfo);
			// 订单详细信息
			List<OrderDetailVo> orderDetails = confirmOrderInfo
					.getOrderDetailList();
			// 设置订单详细信息
			data.addAll(orderDetails);
			// A placeholder entry after the order lines; confirmOrder drops the last element of
			// data before serializing, which removes it again.
			data.add(new Object());
			// 通知数据改变
			notifyDataChange();
			// 计算最多可抵扣的现金
			for (OrderDetailVo orderDetail : orderDetails) {
				// Cash the points may cover at most: each line adds quantity times its per-unit
				// deductible, e.g. 2 × 1.5 plus 3 × 0.5 gives 4.5; CountTextWatcher later adjusts
				// it by quantity deltas.
				maxDeductibleAmount += orderDetail.getShopNum()
						* orderDetail.getShopDikou();
			}
			break;
		case GET_SERVER_CURRENT_TIME:
			Long ctime = (Long) response.getResultContent();
			openTimePicker(ctime);
			break;
		case REQUEST_CONFIRM_ORDER:// 订单生成成功后发起支付
			this.orderInfoVo = (OrderInfoVo) response.getResultContent();
			eventBus.post(confirmOrderInfo);
			// Pay type 4 goes straight to the detail screen; any other type starts payment with
			// the order number, amount due and pay_from, and the outcome arrives through the
			// listener set in initData.
			if (orderInfoVo.getPayType() == 4) {//货到付款跳转.
				toOrderDetail();
			} else {
				payService.pay(this, orderInfoVo.getOrderNo(),
						orderInfoVo.getOrderNeedPay(), orderInfoVo.getPay_from());
			}
			break;
		case GET_COUPONS_AVAILABLE_COUNT:
			// The count replaces the label only while no coupon is chosen; once onActivityResult
			// stores a coupon amount, the label keeps that coupon's text.
			if (couponsDeductibleAmount <= 0) {
				tvCouponsUsableCount.setText(response.getResultContent() + "张可用");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A failed confirm-info load shows the retry empty view; a failed order creation restores the
	 * checkout button so the buyer can try again.
	 */
	public void onEventMainThread(ResponseFailure response) {
		switch (response.getRequestAction()) {
		case GET_ORDER_CONFIRM_INFO:
			showShortToast(response.getMessage());
			// 显示错误提示
			emptyLoadFailure(response.getMessage(), "点击重试");

			break;
		case REQUEST_CONFIRM_ORDER:
			showShortToast(response.getMessage());
			btn_order_list_general.setEnabled(true);
			btn_order_list_general.setText("去结算");
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(ResponseComplete response) {
		switch (response.getRequestAction()) {
		case REQUEST_CONFIRM_ORDER:
			// Closes the progress dialog opened in confirmOrder when the order request completes.
			ProgressDialogUtils.closeProgressDialog(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a two-level picker from the server time: today, tomorrow and the day after, each with
	 * hourly slots. Example: at 14:xx today lists hours 15 to 23, the first as one-hour delivery
	 * and the rest from 16:00-17:00 up to 23:00-24:00, while the later days list all 24 slots from
	 * 00:00-01:00.
	 */
	private void openTimePicker(Long ctime) {
		final ArrayList<String> day = new ArrayList<>();
		final ArrayList<ArrayList<String>> hour = new ArrayList<>();
		day.add("今天");
		day.add("明天");
		day.add("后天");

		Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
		// The hour is read from the server's timestamp in the device's default time zone.
		ca.setTimeInMillis(ctime);
		int currentHour = ca.get(Calendar.HOUR_OF_DAY);
		Log.i("currentHour", currentHour + "");
		for (int i = 0; i < day.size(); i++) {
			if (i == 0) {
				final ArrayList<String> day_hour = new ArrayList<>();
				for (int j = currentHour + 1; j < 24; j++) {
					String time;
					if (j == (currentHour + 1)) {
						time = "1小时送达";
					} else if (j < 10) {
						// Padding: below 9 both ends get a leading zero (08:00-09:00); at 9 only
						// the start does, because the end is 10 (09:00-10:00).
						if (j == 9) {
							time = "0" + j + ":00-" + (j + 1) + ":00";
						} else {
							time = "0" + j + ":00-0" + (j + 1) + ":00";
						}
					} else {
						time = j + ":00-" + (j + 1) + ":00";
					}
					day_hour.add(time);
				}
				hour.add(day_hour);
			} else {
				final ArrayList<String> day_hour = new ArrayList<>();
				for (int j = 0; j < 24; j++) {
					String time;
					if (j < 10) {
						if (j == 9) {
							time = "0" + j + ":00-" + (j + 1) + ":00";
						} else {
							time = "0" + j + ":00-0" + (j + 1) + ":00";
						}
					} else {
						time = j + ":00-" + (j + 1) + ":00";
					}
					day_hour.add(time);
				}
				hour.add(day_hour);
			}
		}
		// 23点以后今天已没有可选的时段
		if (hour.get(0).isEmpty()) {
			// Day and slot lists lose their first entry together, so the picker's first index
			// still pairs each day with its own slots.
			day.remove(0);
			hour.remove(0);
		}
		opw.setPicker(day, hour, true);
		opw.setCyclic(true);
		opw.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// The one-hour option is stored bare; other slots get the day label in front and
				// 送达 after, e.g. 明天10:00-11:00送达.
				ArrayList<String> strings = hour.get(options1);
				String s = strings.get(option2);
				if ("1小时送达".equals(s)) {
					tv_order_confirm_receive_time.setText(s);
					OrderConfirmActivity.this.receiveTime = s;
				} else {
					OrderConfirmActivity.this.receiveTime = day.get(options1)
							+ s + "送达";
					tv_order_confirm_receive_time
							.setText(OrderConfirmActivity.this.receiveTime);

				}

			}
		});
		opw.showAtLocation(root, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 初始化收货地址信息
	 * 
	 * @param addressInfo
	 */
	private void initAddress(AddressInfoVo addressInfo) {
		// A null address leaves the header views untouched.
		if (addressInfo != null) {
			llUserAddress.setVisibility(View.VISIBLE);
			tvNotAddressHint.setVisibility(View.GONE);

			tvUserName.setText(addressInfo.getDsptName());
			tvUserTel.setText(addressInfo.getDsptPhone());
			tvUserAddress.setText(addressInfo.getDsptArea()
					+ addressInfo.getDsptAddress());
		}
	}

	private void initHeader() {
		headerView = inflater.inflate(R.layout.layout_order_confirm_header,
				recyclerView, false);

		llUserAddress = (LinearLayout) headerView
				.findViewById(R.id.ll_user_address);
		tvUserName = (TextView) headerView.findViewById(R.id.tv_user_name);
		tvUserTel = (PhoneNoTextView) headerView.findViewById(R.id.tv_user_tel);
		tvUserAddress = (TextView) headerView.findViewById(R.id.tv_user_address);
		tvNotAddressHint = (TextView) headerView
				.findViewById(R.id.tv_not_address_hint);
		ll_order_confirm_choose_address = (LinearLayout) headerView
				.findViewById(R.id.ll_order_confirm_choose_address);
		// Tapping the address block reaches onClick, which opens the address list for a result.
		ll_order_confirm_choose_address.setOnClickListener(this);
	}

	/**
	 * Called from FooterViewHolder.initItemView, the only place the footer widgets are assigned,
	 * so they are null until the footer row is created; setTotal guards tv_deductible_score for
	 * that reason.
	 */
	private void initFooter(View itemView) {
		footerView = itemView;

		ll_my_score = (LinearLayout) footerView
				.findViewById(R.id.ll_my_score);
		rlOrderConfirmChooseCoupons = (RelativeLayout) footerView
				.findViewById(R.id.rl_order_confirm_choose_coupons);
		rl_order_confirm_receive_time = (RelativeLayout) footerView
				.findViewById(R.id.rl_order_confirm_receive_time);
		tvLabChooseCoupons = (TextView) footerView
				.findViewById(R.id.tv_lab_choose_coupons);
		tvCouponsUsableCount = (TextView) footerView
				.findViewById(R.id.tv_coupons_usable_count);
		tvLabMyScore = (TextView) footerView.findViewById(R.id.tv_lab_my_score);
		tvMyScore = (TextView) footerView.findViewById(R.id.tv_my_score);// 我的积分
		tvLabScoreExplain = (TextView) footerView.findViewById(R.id.tv_lab_score_explain);
		tvLabDeductible = (TextView) footerView.findViewById(R.id.tv_lab_deductible);
		etOrderConfirmScore = (EditText) footerView.findViewById(R.id.et_order_confirm_score);
		tvLabFavourable = (TextView) footerView.findViewById(R.id.tv_lab_favourable);
		tvScoreDeductibleCount = (TextView) footerView.findViewById(R.id.tv_score_deductible_count);
		etOrderConfirmMsg = (EditText) footerView.findViewById(R.id.et_order_confirm_msg);
		tv_order_confirm_receive_time = (TextView) footerView.findViewById(R.id.tv_order_confirm_receive_time);
		tv_deductible_score = (TextView) footerView.findViewById(R.id.tv_deductible_score);
		// The activity's own onTextChanged caps the points entry and recomputes the points
		// deduction.
		etOrderConfirmScore.addTextChangedListener(this);
		rl_order_confirm_receive_time.setOnClickListener(this);
		rlOrderConfirmChooseCoupons.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open time picker instead of leaving the screen.
		if (opw.isShowing()) {
			opw.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected BaseViewHolder getViewHolder(View itemView, int viewType) {
		if (viewType == TYPE_FOOTER) {
			return new FooterViewHolder(itemView);
		}
		return new ViewHolder(itemView);
	}

	@Override
	protected int getItemLayoutResId(int viewType) {
		return viewType == TYPE_FOOTER ? R.layout.layout_order_confirm_footer
				: R.layout.item_order_confrim_commodity;
	}

	@Override
	protected int getItemType(int position) {
		// The row whose position equals data's size is the footer; every other position is a
		// commodity row.
		return position == data.size() ? TYPE_FOOTER : TYPE_COMMODITY_ITEM;
	}

	@Override
	protected void initItemData(BaseViewHolder holder, int position) {

		// A row whose item is not an OrderDetailVo, or is out of range, is only logged and stays
		// unbound.
		try {
			if (holder instanceof ViewHolder) {
				OrderDetailVo orderDetail = (OrderDetailVo) data.get(position);
				ViewHolder viewHolder = (ViewHolder) holder;
				double price = orderDetail.getShopPrice();
				int commodityCount = orderDetail.getShopNum();

				imageLoader.displayImage(orderDetail
						.getShopImg(), viewHolder.ivCommodityIcon,
						MallApplication.options);
				// 复用的条目先去掉上次绑定的监听,一个条目只有一个监听
				viewHolder.ccetCommodityCount.removeTextChangedListener(viewHolder.countTextWatcher);
				// A fresh watcher per bind starts from this line's stored quantity; the count is
				// written into the control after the watcher is attached, and because both hold
				// the same quantity, any notification from that write moves no amounts.
				viewHolder.countTextWatcher = new CountTextWatcher(orderDetail, viewHolder.ccetCommodityCount);
				viewHolder.ccetCommodityCount
						.addTextChangedListener(viewHolder.countTextWatcher);
				viewHolder.ccetCommodityCount.setCommodityCount(commodityCount);
				// Stock is the control's upper bound, and CountTextWatcher clamps to the same
				// stock.
				viewHolder.ccetCommodityCount.setCommodityMaxCount(orderDetail.getYuStock());
				viewHolder.tvCommodityName.setText(orderDetail.getShopName());
				viewHolder.tvCommodityPrice.setText("￥" + price);
				viewHolder.tv_commodity_spec.setText(orderDetail
						.getShopSpecName());

			} else if (holder instanceof FooterViewHolder) {
				// 设置优惠券张数
				tvCouponsUsableCount.setText(confirmOrderInfo.getCouponsCount() + "张可用");
				// 设置积分
				if (confirmOrderInfo.getIsInteger() == 0) {// 是否享受积分
					ll_my_score.setVisibility(View.VISIBLE);
				} else {
					ll_my_score.setVisibility(View.GONE);
				}
				tvMyScore.setText("" + confirmOrderInfo.getMyInteger());

				// 设置最多可抵扣现金
				tv_deductible_score.setText(maxDeductibleAmount + "元");
			}
		} catch (ClassCastException | IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Per-row quantity watcher: it remembers the last quantity it applied, turns each new quantity
	 * into deltas on total and maxDeductibleAmount, then writes the quantity back into the order
	 * line that confirmOrder serializes.
	 */
	class CountTextWatcher implements TextWatcher {

		private double price;
		private int commodityCount;
		private int stock;
		private double diKou;// 可抵扣金额
		private OrderDetailVo orderDetail;
		private CommodityCountEditText commodityCountEditText;

		public CountTextWatcher(OrderDetailVo orderDetail, CommodityCountEditText commodityCountEditText) {
			this.price = orderDetail.getShopPrice();
			this.commodityCount = orderDetail.getShopNum();
			this.stock = orderDetail.getYuStock();
			this.diKou = orderDetail.getShopDikou();
			this.orderDetail = orderDetail;
			this.commodityCountEditText = commodityCountEditText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// An empty field is ignored, so clearing the count changes nothing until a number is
			// entered.
			if (!TextUtils.isEmpty(s)) {
				// The count control corrects a count below 1 or past its maximum by setting its
				// text again during this notification, so the count is read from the control, not
				// from s.
				int curCommodityCount = commodityCountEditText.getCommodityCount();

				// A count past the stock is applied as the stock amount.
				if (curCommodityCount > stock) {
					curCommodityCount = stock;
				}
				// Example: price 12.5, deductible 1.0; going from 2 to 3 adds 12.5 to total and
				// 1.0 to the maximum, and going from 3 to 1 subtracts 25.0 and 2.0.
				if (commodityCount < curCommodityCount) {// 加
					total = total + price * (curCommodityCount - commodityCount);
					maxDeductibleAmount += diKou * (curCommodityCount - commodityCount);
				} else if (commodityCount > curCommodityCount) {// 减
					total = total - price * (commodityCount - curCommodityCount);
					maxDeductibleAmount -= diKou * (commodityCount - curCommodityCount);
					//处理积分抵扣
					if (!TextUtils.isEmpty(etOrderConfirmScore.getText())) {
						// When the maximum drops, entered points above it (100 points per unit of
						// cash) are cut to it, e.g. a maximum of 2.0 caps the field at 200; the
						// setText re-runs the activity's onTextChanged, which recomputes the
						// points deduction.
						int integration = Integer
								.valueOf(etOrderConfirmScore.getText().toString());
						if (integration > maxDeductibleAmount * 100) {
							etOrderConfirmScore.setText(""
									+ (int) (maxDeductibleAmount * 100));
							etOrderConfirmScore.setSelection(etOrderConfirmScore
									.length());
						}
					}
				}
				// 更新可用优惠券数量
				getAvailableCouponsCount();

				// Saved in the watcher and the line before setTotal, so the next change is
				// measured from this quantity and confirmOrder sends it.
				commodityCount = curCommodityCount;
				orderDetail.setShopNum(commodityCount);
				setTotal();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * The shown amount and integralDeductibleAmount are reset first, so an empty field means no
	 * points used.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		tvScoreDeductibleCount.setText("0.0");
		integralDeductibleAmount = 0;
		if (!TextUtils.isEmpty(s)) {
			// Expects the field to hold an integer; Integer.valueOf throws NumberFormatException
			// otherwise.
			int currentScore = Integer.valueOf(s.toString());
			// Entries above the user's balance become the balance; setText calls this method again
			// with the capped text.
			if (currentScore > confirmOrderInfo.getMyInteger()) {
				currentScore = confirmOrderInfo.getMyInteger();
				etOrderConfirmScore.setText("" + currentScore);
				etOrderConfirmScore.setSelection(etOrderConfirmScore.length());
			}
			// 根据规则计算可抵消现金
			integralDeductibleAmount = currentScore / 100d;
			// When the points would cover more than maxDeductibleAmount, the field is rewritten to
			// that maximum in points, or to the balance if the maximum exceeds it; each rewrite
			// calls back into this method with the new value.
			if (integralDeductibleAmount > maxDeductibleAmount) {
				int totalScore = (int) (maxDeductibleAmount * 100);
				if (totalScore > confirmOrderInfo.getMyInteger()) {
					currentScore = confirmOrderInfo.getMyInteger();
					etOrderConfirmScore.setText("" + currentScore);
					etOrderConfirmScore.setSelection(etOrderConfirmScore
							.length());
				} else {
					etOrderConfirmScore.setText("" + totalScore);
					etOrderConfirmScore.setSelection(etOrderConfirmScore
							.length());
				}
			}
			tvScoreDeductibleCount.setText("" + integralDeductibleAmount);
		}
		// 更新合计
		setTotal();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	class ViewHolder extends BaseViewHolder {

		ImageView ivCommodityIcon;

		TextView tvCommodityName;

		TextView tvCommodityPrice;
		TextView tv_commodity_spec;

		CommodityCountEditText ccetCommodityCount;
		CountTextWatcher countTextWatcher;

		public ViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void initItemView(View itemView) {
			ivCommodityIcon = (ImageView) itemView.findViewById(R.id.iv_commodity_icon);
			tvCommodityName = (TextView) itemView.findViewById(R.id.tv_commodity_name);
			tvCommodityPrice = (TextView) itemView.findViewById(R.id.tv_commodity_price);
			tv_commodity_spec = (TextView) itemView.findViewById(R.id.tv_commodity_spec);
			ccetCommodityCount = (CommodityCountEditText) itemView.findViewById(R.id.ccet_commodity_count);
		}
	}

	class FooterViewHolder extends BaseViewHolder {

		public FooterViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void initItemView(View itemView) {
			initFooter(itemView);
		}

	}

	/**
	 * Full reload: shows the loading view, recomputes total from the cart lines and requests the
	 * confirm info built from them.
	 */
	public void reLoad() {
		emptyLoading();

		// 重新计算商品总价
		total = 0;
		// Example: 2 × 10.0 plus 1 × 15.5 gives 35.5, shown by setTotal before any deduction.
		for (ShoppingCartVo shoppingCart : shoppingCarts) {
			int commodityCount = shoppingCart.getShopNum();
			total = total + commodityCount * shoppingCart.getPrice();
		}
		setTotal();

		Map<String, Object> params = SignUtils.getParameters();
		String confirmShopParmJson = gson.toJson(shoppingCarts);
		params.put("confirmShopParmJson", confirmShopParmJson);
		// The signed query is built around the raw JSON; the replace below swaps in the
		// URL-encoded form wherever that JSON appears unchanged in the query string.
		String encryptionParam = SignUtils.createEncryptionParam(params);
		// 将参数中的 JSON 替换为 URL 编码后的内容
		encryptionParam = encryptionParam.replace(confirmShopParmJson,
				URLEncoder.encode(confirmShopParmJson));

		requester.sendDefaultRequest(
				"http://203.0.113.10/ShopSite/shop/site/order/confirmOrderInfo.action" + encryptionParam,
				ConfirmOrderInfo.class, RequestAction.GET_ORDER_CONFIRM_INFO);

	}

	/**
	 * Asks how many coupons fit the current total; the answer is handled under
	 * GET_COUPONS_AVAILABLE_COUNT. Requires MallApplication.user to be set.
	 */
	private void getAvailableCouponsCount() {
		// 获取优惠券可用数量
		Map<String, Object> params = SignUtils.getParameters();
		params.put("couponsRecordInfo.userId", MallApplication.user.getUserId());
		params.put("couponsRecordInfo.totalPrice", total);
		String param = SignUtils.createEncryptionParam(params);
		requester.sendDefaultRequest("http://203.0.113.10/ShopSite/shop/site/coupons/selectUserUsdCouponsCount.action" + param,
				Integer.class, RequestAction.GET_COUPONS_AVAILABLE_COUNT);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_order_list_general:
			confirmOrder();
			break;
		case R.id.rl_order_confirm_receive_time:
			getServerCurrentTime();
			break;
		case R.id.rl_order_confirm_choose_coupons:
			bundle.putInt("coupons_action", 1);
			// The coupon list gets the goods total before any deduction.
			bundle.putDouble("order_total", total);
			startActivityForResult(UserCouponsActivity.class, bundle,
					CODE_CHOOSE_COUPONS);
			break;
		case R.id.ll_order_confirm_choose_address:
			// 选择收货地址
			bundle.putBoolean("isGetAddress", true);
			startActivityForResult(DeliveryAddressListActivity.class, bundle,
					CODE_GET_ADDRESS);
			break;
		}
	}

	/**
	 * An address is required; then picking a payment method starts order creation, and the
	 * checkout button stays disabled until a failure or toOrderDetail restores it.
	 */
	private void confirmOrder() {
		if (selectedAddressInfo == null) {
			showShortToast("请选择收货地址");
			return;
		}
		DialogUtil
				.showItemDialog(this, "请选择支付方式",
						res
								.getStringArray(R.array.lab_payment_methods),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								OrderConfirmActivity.this.btn_order_list_general
										.setEnabled(false);
								OrderConfirmActivity.this.btn_order_list_general
										.setText("结算中...");
								ProgressDialogUtils.showProgressDialog(
										OrderConfirmActivity.this, "正在生成订单...");
								int score = 0;
								if (TextUtils
										.isEmpty(OrderConfirmActivity.this.etOrderConfirmScore
												.getText())) {
									score = 0;
								} else {
									score = Integer
											.valueOf(OrderConfirmActivity.this.etOrderConfirmScore
													.getText().toString());
								}
								// 生成订单
								Map<String, Object> param = SignUtils.getParameters();
								param.put("orderInsertParm.userId",
										MallApplication.user.getUserId());
								// 支付方式
								if (which == 0) {
									param.put("orderInsertParm.payType", 0);
								} else if (which == 1) {
									param.put("orderInsertParm.payType", 4);// 货到付款
								}

								param.put("orderInsertParm.dsptId",
										selectedAddressInfo.getDsptId());// 收货地址id

								if (!TextUtils
										.isEmpty(etOrderConfirmMsg.getText())) {
									param.put("orderInsertParm.orderDesc",
											etOrderConfirmMsg.getText().toString().trim());
								}// 收货人留言
								if (!TextUtils.isEmpty(receiveTime)) {
									// 设置送达时间
									param.put(
											"orderInsertParm.orderPeisongTime",
											receiveTime);
								}
								// A coupon counts as chosen only after onActivityResult has stored
								// a positive record id.
								if (record_id > 0) {
									param.put("orderInsertParm.isUseCoupons", 1);
									param.put("orderInsertParm.couponsId",
											record_id);
								} else {
									param.put("orderInsertParm.isUseCoupons", 0);
								}
								// 设置积分
								if (score > 0) {
									param.put(
											"orderInsertParm.isOnIntegral", 0);
									param.put("orderInsertParm.integralPay",
											score);
								} else {
									param.put("orderInsertParm.isOnIntegral",
											-1);
								}
								// A copy of data without its last element, the placeholder added
								// with the confirm info, so only the order lines with their edited
								// quantities are serialized.
								List<Object> genOrderDetailList = new ArrayList<>();
								genOrderDetailList.addAll(OrderConfirmActivity.this.data);
								genOrderDetailList
										.remove(genOrderDetailList.size() - 1);
								String orderDetailJson = OrderConfirmActivity.this.gson
										.toJson(genOrderDetailList);

								param.put("orderInsertParm.orderDetailStrJson",
										orderDetailJson);

								String genOrderParam = SignUtils
										.createEncryptionParam(param);
								// Same encoding step as in reLoad: the detail JSON in the signed
								// query is replaced by its URL-encoded form.
								genOrderParam = genOrderParam
										.replace(orderDetailJson,
												URLEncoder
														.encode(orderDetailJson));

								OrderConfirmActivity.this.requester
										.sendDefaultRequest(
												"http://203.0.113.10/ShopSite/shop/site/order/insertShopOrderInfo.action"
														+ genOrderParam,
												OrderInfoVo.class,
												RequestAction.REQUEST_CONFIRM_ORDER);
							}
						});
	}

	/**
	 * The slot picker is built from the server's time rather than the device clock; the reply
	 * opens it under GET_SERVER_CURRENT_TIME.
	 */
	private void getServerCurrentTime() {

		requester.sendDefaultRequest("http://203.0.113.10/ShopSite/shop/site/order/getSystemCurrent.action"
						+ SignUtils.createEncryptionParam(SignUtils.getParameters()), Long.class,
				RequestAction.GET_SERVER_CURRENT_TIME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_GET_ADDRESS: // 获取到了用户选择的收货地址
				// The chosen address replaces the one from the confirm info, and confirmOrder
				// sends it.
				selectedAddressInfo = data
						.getParcelableExtra("user_address");
				// 初始化地址信息
				initAddress(selectedAddressInfo);
				break;
			case CODE_CHOOSE_COUPONS:// 优惠券选择
				CouponsInfoVo userCouponsVo = data.getParcelableExtra("coupons");
				tvCouponsUsableCount.setText(userCouponsVo.getCouponsName()
						+ ",可抵扣" + userCouponsVo.getMoney() + "元");
				// Only one coupon is held; a new choice overwrites the previous id and amount.
				record_id = userCouponsVo.getRecordId();
				// 计算优惠券折扣额
				couponsDeductibleAmount = userCouponsVo.getMoney();
				// 更新合计
				setTotal();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Payable amount is the goods total minus coupon and points deductions, rounded half-up to two
	 * places, e.g. 35.5 - 5.0 - 2.5 shows 合计:28.0; deductions larger than the total show a
	 * negative figure.
	 */
	private void setTotal() {
		// 总金额产出优惠券和积分抵扣金额
		double totalAmount = total - couponsDeductibleAmount - integralDeductibleAmount;
		// new BigDecimal(double) keeps the double's exact binary value, so rounding acts on that
		// value, e.g. 2.675 as a double rounds to 2.67.
		BigDecimal totalPrice = new BigDecimal(totalAmount);
		totalPrice = totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		totalAmount = totalPrice.doubleValue();
		tv_order_confirm_total.setText("合计:" + totalAmount);
		// Null until the footer row has been bound, as when reLoad calls this first.
		if (tv_deductible_score != null) {
			// 设置最多可抵扣现金
			totalPrice = new BigDecimal(maxDeductibleAmount);
			totalPrice = totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
			tv_deductible_score.setText(totalPrice.doubleValue() + "元");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}
}
