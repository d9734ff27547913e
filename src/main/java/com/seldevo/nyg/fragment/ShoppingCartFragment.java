/*
 * Shows the cart lines stored in the local database as a list, and lets the user tick lines,
 * change counts, delete lines and send the ticked lines to order confirmation. Each change
 * recomputes the ticked total and unit count in countCommodityTotal. setTotalAndCount then writes
 * them to the bottom bar, and isEnableButton shows or hides that bar and turns checkout on or off.
 * Row listeners write checked state and counts back to the ShoppingCartVo items in data, and a
 * count change is saved to the database at once. The list is reloaded on refresh, on a posted cart
 * item, and on a posted order confirmation, which first deletes the ordered lines.
 */
package com.seldevo.nyg.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityDetailActivity;
import com.seldevo.nyg.activity.OrderConfirmActivity;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.cart.bean.vo.ShoppingCartVo;
import com.seldevo.nyg.bean.order.bean.vo.ConfirmOrderInfo;
import com.seldevo.nyg.bean.order.bean.vo.OrderDetailVo;
import com.seldevo.nyg.db.ShoppingCartDBUtils;
import com.seldevo.nyg.fragment.base.BaseListFragment;
import com.seldevo.nyg.utils.DialogUtil;
import com.seldevo.nyg.view.CommodityCountEditText;
import com.seldevo.nyg.view.MyTitleView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class ShoppingCartFragment extends BaseListFragment implements View.OnClickListener {
	/**
	 * Last state of the select-all box, read when it is clicked and applied to every line by
	 * chooseAll.
	 */
	private boolean isAllChoose = true;
	/**
	 * Both values are recomputed from data by countCommodityTotal; checkedCount sums units, not
	 * lines.
	 */
	private double total;
	private int checkedCount;

	public static final String KEY_SHOPPING_CART_TITLE_MODE = "shopping_cart_title_mode";
	/**
	 * 购物车Title 不带返回按钮
	 */
	public static final int TITLE_MODE_SHOPPING_CART_NOT_BACK = 0;
	/**
	 * 购物车Title 带返回按钮
	 */
	public static final int TITLE_MODE_SHOPPING_CART_HAVE_BACK = 1;

	private RelativeLayout rlShoppingCartBottom;
	//是否全选
	private CheckBox cbShoppingCartChooseAll;
	//合计
	private TextView tvShoppingCartTotal;
	//结算
	private Button btnShoppingCartSettlement;
	/**
	 * Grows by one checkbox for each view holder created, so it covers rows that have been built,
	 * not every line in data.
	 */
	private List<CheckBox> checkCommodities = new ArrayList<>();

	/**
	 * 分配布局控件
	 *
	 * @param parentView 需要分配控件的父布局
	 */
	private void assignViews(View parentView) {
		rlShoppingCartBottom = (RelativeLayout) parentView.findViewById(R.id.rl_shopping_cart_bottom);
		cbShoppingCartChooseAll = (CheckBox) parentView.findViewById(R.id.cb_shopping_cart_choose_all);
		tvShoppingCartTotal = (TextView) parentView.findViewById(R.id.tv_shopping_cart_total);
		btnShoppingCartSettlement = (Button) parentView.findViewById(R.id.btn_shopping_cart_settlement);
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_shopping_cart;
	}

	@Override
	protected void initView(View parentView) {
		super.initView(parentView);
		setTitleText(res.getString(R.string.title_shopping_cart));
		assignViews(parentView);
		// When the argument is absent the default applies, so the title has no back button.
		if (getInt(KEY_SHOPPING_CART_TITLE_MODE, TITLE_MODE_SHOPPING_CART_NOT_BACK) == TITLE_MODE_SHOPPING_CART_NOT_BACK) {
			setTitleMode(MyTitleView.TitleMode.NO_BACK_NORMAL);
		} else {
			setTitleMode(MyTitleView.TitleMode.NORMAL);
			// In the back-button mode, initData is called directly here.
			initData();
		}
	}

	@Override
	protected BaseViewHolder getViewHolder(View itemView, int itemType) {
		return new ViewHolder(itemView);
	}

	@Override
	protected int getItemLayoutResId(int itemType) {
		return R.layout.item_shopping_cart_goods;
	}

	@Override
	protected void initItemData(BaseViewHolder holder, int position) {
		ShoppingCartVo shoppingCart = (ShoppingCartVo) data.get(position);
		ViewHolder mHolder = (ViewHolder) holder;
		mHolder.tvCommodityName.setText(shoppingCart.getShopName());
		mHolder.tvCommoditySpec.setText(shoppingCart.getSpecName());
		mHolder.tvCommodityPrice.setText("￥" + shoppingCart.getPrice());

		imageLoader.displayImage(shoppingCart.getShopIcon(), mHolder.ivCommodityImage, MallApplication.options);
		//删除一个商品
		mHolder.ivCommodityDelete.setOnClickListener(new CommodityDelClick(position, mHolder.cbShoppingCartChoose));
		//更改商品数量
		// Each holder has one count watcher. It is cleared while the stored count is filled in, so
		// a recycled row neither saves that number to the item it showed before nor recounts.
		mHolder.countChangeListener.shoppingCart = null;
		// This call changes the field's text, which the watcher would otherwise report.
		mHolder.ccetCommodityCount.setCommodityCount(shoppingCart.getShopNum());
		mHolder.countChangeListener.shoppingCart = shoppingCart;
		//选中一个
		mHolder.cbShoppingCartChoose.setOnCheckedChangeListener(new CommodityCheckedListener(shoppingCart));
		// The new listener is attached before the stored state is applied, so if the recycled
		// checkbox differed, the change is reported for this row's item with its own value.
		mHolder.cbShoppingCartChoose.setChecked(shoppingCart.getIsChecked());
	}

	@Override
	protected void initData() {
		eventBus.register(this);
		cbShoppingCartChooseAll.setOnClickListener(this);
		btnShoppingCartSettlement.setOnClickListener(this);

		// Fills data from the database, then computes the bottom bar in the same order used after
		// every reload.
		addAll(ShoppingCartDBUtils.findAll());
		notifyDataChange();
		countCommodityTotal();
		setTotalAndCount();
		isEnableButton();
	}

	@Override
	protected boolean isEnableLoadMore() {
		return false;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh discards the list and reloads it from the database, so unsaved row state
		// such as ticks is rebuilt from what is stored.
		clearAllData();
		addAll(ShoppingCartDBUtils.findAll());
		notifyDataChange();
		countCommodityTotal();
		setTotalAndCount();
		isEnableButton();
	}

	@Override
	protected void onItemClick(RecyclerView parent, View itemView, int position) {
		//查看商品详情
		int childLayoutPosition = recyclerView.getChildLayoutPosition(itemView);
		// The line is found from the clicked view's layout position in the RecyclerView, and only
		// its shop id goes to the detail screen.
		ShoppingCartVo shoppingCart = (ShoppingCartVo) data.get(childLayoutPosition);
		Bundle bundle = new Bundle();
		bundle.putInt("shopInfo.shopId", shoppingCart.getShopId());
		startActivity(CommodityDetailActivity.class, bundle);
	}

	/**
	 * Receives the item that delOneCommodity posts. It reloads the whole list from the database,
	 * which no longer holds the deleted line.
	 */
	public void onEventMainThread(ShoppingCartVo shoppingCart) {
		data.clear();
		data.addAll(ShoppingCartDBUtils.findAll());
		notifyDataChange();
		countCommodityTotal();
		setTotalAndCount();
		isEnableButton();
	}

	public void onEventMainThread(ConfirmOrderInfo confirmOrderInfo) {
		for (OrderDetailVo orderDetail : confirmOrderInfo.getOrderDetailList()) {
			// A ShoppingCartVo carrying only the shop id, spec id and spec flag of each ordered
			// line is handed to the delete.
			ShoppingCartVo shoppingCart = new ShoppingCartVo();
			shoppingCart.setShopId(orderDetail.getShopId());
			shoppingCart.setSpecId(orderDetail.getShopSpecId());
			shoppingCart.setIsSpec(orderDetail.getIsGuge());
			ShoppingCartDBUtils.deleteOne(shoppingCart);
		}
		clearAllData();
		addAll(ShoppingCartDBUtils.findAll());
		notifyDataChange();
		// The remaining items are reloaded from the database and recounted.
		countCommodityTotal();
		setTotalAndCount();
		isEnableButton();
	}

	private boolean isAllChoose() {
		// Returns true on an empty list, because no box is found unticked.
		for (CheckBox checkBox : checkCommodities) {
			if (!checkBox.isChecked()) {
				return false;
			}
		}
		return true;
	}

	private void chooseAll() {
		// Lines without a row on screen have no checkbox yet, so their state is set on the data.
		for (Object object : data) {
			((ShoppingCartVo) object).setIsChecked(isAllChoose);
		}
		for (int i = 0; i < checkCommodities.size(); i++) {
			CheckBox checkBox = checkCommodities.get(i);
			checkBox.setChecked(isAllChoose);
		}
		countCommodityTotal();
		setTotalAndCount();
		isEnableButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cb_shopping_cart_choose_all:
				// The box has already toggled when the click arrives, so its new state becomes the
				// target for all lines.
				isAllChoose = cbShoppingCartChooseAll.isChecked();
				chooseAll();
				break;
			case R.id.btn_shopping_cart_settlement:
				if (isLogin()) {
					// Only an empty cart gets the toast. With lines present but none ticked, the
					// button is disabled by isEnableButton.
					if (data.size() < 1) {
						showShortToast("请选择要结算的商品");
					} else {
						ArrayList<ShoppingCartVo> shoppingCarts = new ArrayList<>();
						for (int i = 0; i < data.size(); i++) {
							ShoppingCartVo shoppingCart = (ShoppingCartVo) data.get(i);
							if (shoppingCart.getIsChecked()) {
								shoppingCarts.add(shoppingCart);
							}
						}
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("shoppingCarts", shoppingCarts);
						// When isLogin() is false, nothing is started from here.
						startActivity(OrderConfirmActivity.class, bundle);
					}
				}
				break;
		}
	}

	/**
	 * Hides the bottom bar when the cart is empty, and enables checkout as soon as one ticked line
	 * is found.
	 */
	private void isEnableButton() {
		int dataSize = data.size();
		if (dataSize < 1) {
			rlShoppingCartBottom.setVisibility(View.GONE);
		} else {
			rlShoppingCartBottom.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < dataSize; i++) {
			ShoppingCartVo shoppingCart = (ShoppingCartVo) data.get(i);
			if (shoppingCart.getIsChecked()) {
				btnShoppingCartSettlement.setEnabled(true);
				return;
			}
		}
		btnShoppingCartSettlement.setEnabled(false);
	}

	private void setTotalAndCount() {
		// Example: ticked lines of 2 and 1 units show the label followed by "(3)".
		btnShoppingCartSettlement.setText(res.getString(R.string.lab_account) + "(" + checkedCount + ")");
		// Trims binary error to two places, half up: three units at 0.1 add to
		// 0.30000000000000004, which becomes 0.3 and shows as "合计:￥0.3".
		total = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		tvShoppingCartTotal.setText("合计:￥" + total);
	}

	/**
	 * 计算已选中商品的总价和数量
	 */
	private void countCommodityTotal() {
		// Example: ticked lines of 12.5×2 and 3.0×1 give total 28.0 and checkedCount 3; unticked
		// lines add nothing.
		total = 0;
		checkedCount = 0;
		for (Object object : data) {
			ShoppingCartVo shoppingCart = (ShoppingCartVo) object;
			if (shoppingCart.getIsChecked()) {
				total += shoppingCart.getPrice() * shoppingCart.getShopNum();
				checkedCount += shoppingCart.getShopNum();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initData, so posted events stop reaching this fragment
		// once it is destroyed.
		eventBus.unregister(this);
	}

	/**
	 * 商品的ViewHolder
	 */
	class ViewHolder extends BaseViewHolder {
		CheckBox cbShoppingCartChoose;
		ImageView ivCommodityImage;
		TextView tvCommodityName;
		TextView tvCommodityPrice;
		TextView tvCommoditySpec;
		ImageView ivCommodityDelete;
		CommodityCountEditText ccetCommodityCount;
		CommodityCountChangeListener countChangeListener;

		public ViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void initItemView(View itemView) {
			cbShoppingCartChoose = (CheckBox) itemView.findViewById(R.id.cb_shopping_cart_choose);
			ivCommodityImage = (ImageView) itemView.findViewById(R.id.iv_commodity_image);
			tvCommodityName = (TextView) itemView.findViewById(R.id.tv_commodity_name);
			tvCommodityPrice = (TextView) itemView.findViewById(R.id.tv_commodity_price);
			tvCommoditySpec = (TextView) itemView.findViewById(R.id.tv_commodity_spec);
			ivCommodityDelete = (ImageView) itemView.findViewById(R.id.iv_commodity_delete);
			ccetCommodityCount = (CommodityCountEditText) itemView.findViewById(R.id.ccet_commodity_count);
			// One watcher is made per holder and kept for its life. initItemData only swaps the
			// item it writes to.
			countChangeListener = new CommodityCountChangeListener(ccetCommodityCount);
			ccetCommodityCount.addTextChangedListener(countChangeListener);
			// Every holder's checkbox is collected here. isAllChoose() works over this list, not
			// over data; select-all sets both.
			checkCommodities.add(cbShoppingCartChoose);
		}
	}

	/**
	 * 逐个商品删除
	 */
	class CommodityDelClick implements View.OnClickListener {
		private ShoppingCartVo shoppingCart;
		private CheckBox checkBox;

		public CommodityDelClick(int position, CheckBox checkBox) {
			// The item is captured when the row is bound. At click time it is found again with
			// indexOf, so positions that shifted after earlier deletions do not matter.
			this.shoppingCart = (ShoppingCartVo) data.get(position);
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			DialogUtil.showDialog(parentActivity, null, "确定要删除选择商品?", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delOneCommodity();
				}
			}, "取消", null);
		}

		private void delOneCommodity() {
			if (shoppingCart.getIsChecked()) {
				if (data.size() < 1) {
					total = 0;
					checkedCount = 0;
				} else {
					// Only a ticked line changes the shown total, by its price times its count.
					total -= shoppingCart.getPrice() * shoppingCart.getShopNum();
					checkedCount -= shoppingCart.getShopNum();
				}
				setTotalAndCount();
			}
			// Detached so the recycled checkbox stops reporting changes to the removed item.
			checkBox.setOnCheckedChangeListener(null);
			mGeneralAdapter.remove(data, data.indexOf(shoppingCart));
			isEnableButton();
			// The database delete comes before the post, so the reload in onEventMainThread no
			// longer finds the line.
			ShoppingCartDBUtils.deleteOne(shoppingCart);
			eventBus.post(shoppingCart);
		}
	}

	class CommodityCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private ShoppingCartVo shoppingCart;

		public CommodityCheckedListener(ShoppingCartVo shoppingCart) {
			this.shoppingCart = shoppingCart;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			//判断是否全选
			cbShoppingCartChooseAll.setChecked(isAllChoose());
			shoppingCart.setIsChecked(isChecked);
			countCommodityTotal();
			setTotalAndCount();
			isEnableButton();
		}
	}

	class CommodityCountChangeListener implements TextWatcher {
		private ShoppingCartVo shoppingCart;
		private CommodityCountEditText commodityCountEditText;

		public CommodityCountChangeListener(CommodityCountEditText commodityCountEditText) {
			this.commodityCountEditText = commodityCountEditText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// An empty field is skipped, so clearing the text keeps the last stored count. The count
			// control corrects 0 to 1 by setting its text again during this notification, so the
			// count is read from the control, not from s.
			if (shoppingCart != null && !TextUtils.isEmpty(s)) {
				int currentCount = commodityCountEditText.getCommodityCount();
				// The new count is always saved to the database. The total is only recomputed when
				// the line is ticked, since unticked lines do not count.
				shoppingCart.setShopNum(currentCount);
				if (shoppingCart.getIsChecked()) {
					countCommodityTotal();
					setTotalAndCount();
				}
				ShoppingCartDBUtils.saveShopNum(shoppingCart);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
