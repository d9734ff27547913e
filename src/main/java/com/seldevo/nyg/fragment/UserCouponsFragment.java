/*
 * Shows the user's coupons as a paged list. When the host activity passes coupons_action 1, the
 * list also acts as a picker that returns the tapped coupon. reLoad, onRefresh and loadMore all
 * lead to requestMyCoupons, which pages by currentPageNum and picks the endpoint from
 * coupons_action. Replies arrive as bus events tagged GET_MY_COUPONS_LIST: a success clears the
 * list on page 1 and then appends, a no-more-data failure marks the last page, other failures show
 * a toast, and completion notifies the adapter.
 */
package com.seldevo.nyg.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.coupons.bean.vo.CouponsInfoVo;
import com.seldevo.nyg.fragment.base.BaseListFragment;
import com.seldevo.nyg.http.StatusCode;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.DensityUtil;
import com.seldevo.nyg.utils.SignUtils;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.List;
import java.util.Map;

public class UserCouponsFragment extends BaseListFragment
{

	/**
	 * Page to request, starting at 1. onRefresh resets it and loadMore raises it. The success
	 * handler clears old rows only while it is 1.
	 */
	protected int	 currentPageNum	= 1;
	/**
	 * Value 1 turns on picker mode: a different endpoint, the totalPrice parameter, and a tap that
	 * returns the coupon. Any other value just lists coupons.
	 */
	private int		 coupons_action;
	/**
	 * Order total sent to the server as couponsRecordInfo.totalPrice.
	 */
	private double	 total;

	@Override
	protected BaseViewHolder getViewHolder(View itemView, int type)
	{

		return new ViewHolder(itemView);
	}

	@Override
	protected int getItemLayoutResId(int type)
	{

		return R.layout.item_user_coupons;
	}

	@Override
	protected void initItemData(BaseViewHolder holder, int position)
	{
		ViewHolder viewHolder = (ViewHolder) holder;
		// Rows are read from data by adapter position.
		CouponsInfoVo couponsInfo = (CouponsInfoVo) data.get(position);
		viewHolder.tvCouponsName.setText(couponsInfo.getCouponsName());
		// The condition line is built around getUseTerm; for example, useTerm 100 gives "满100元可用".
		viewHolder.tv_coupons_condition_of_use.setText("满" + couponsInfo.getUseTerm() + "元可用");
		viewHolder.tvCouponsMoney.setText("￥" + couponsInfo.getMoney());
		viewHolder.tvCouponsValidTime.setText(couponsInfo.getStartTime()
				+ "——" + couponsInfo.getEndTime());
		// Only status -2 and -3 get the grey style and a mark. Other states get the layout's colours
		// back and no mark, so a recycled holder does not keep the styling of its earlier row.
		int status = couponsInfo.getStatus();
		// -2: overdue, -3: used
		if (status == -2
				|| status == -3)
		{
			viewHolder.tvCouponsName
					.setTextColor(res.getColor(R.color.coupons_overdue_text_color));
			viewHolder.tv_coupons_condition_of_use
					.setTextColor(res.getColor(R.color.coupons_overdue_text_color));
			viewHolder.tvCouponsMoney
					.setTextColor(res.getColor(R.color.coupons_overdue_text_color));
			viewHolder.tvCouponsValidTime
					.setTextColor(res.getColor(R.color.coupons_overdue_text_color));
			viewHolder.ivCouponsMark.setVisibility(View.VISIBLE);
			if (status == -2)
			{
				viewHolder.ivCouponsMark
						.setImageResource(R.drawable.ic_coupons_overdue);
			} else
			{
				viewHolder.ivCouponsMark
						.setImageResource(R.drawable.ic_coupons_used);
			}

		} else
		{
			viewHolder.tvCouponsName.setTextColor(res.getColor(R.color.text_dark));
			viewHolder.tv_coupons_condition_of_use.setTextColor(res.getColor(R.color.text_dark));
			viewHolder.tvCouponsMoney.setTextColor(res.getColor(R.color.main_color));
			viewHolder.tvCouponsValidTime.setTextColor(res.getColor(R.color.text_light));
			viewHolder.ivCouponsMark.setVisibility(View.GONE);
		}

	}

	@Override
	protected int getFragmentLayoutId()
	{

		return R.layout.fragment_user_list_favorable;
	}

	@Override
	protected void initView(View parentView)
	{
		super.initView(parentView);
		// Rows are separated by a light-grey divider 10 dp tall, converted to pixels for this
		// device.
		HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(
				parentActivity);
		addItemDecoration(builder
				.color(Color.parseColor("#E7E7E7"))
				.size(DensityUtil.dip2px(parentActivity,
						10.0F)).build());

		bindEmptyView(recyclerView);
		// The reload button is tied to this fragment by the method name "reLoad", so the string
		// must match that method's name.
		clickReloadButton(this, "reLoad");
	}

	@Override
	protected void initData()
	{
		// Registered before the first request so its reply events reach this fragment.
		eventBus.register(this);
		// Both values come from the host activity's extras; "order_total" is sent to the server only
		// in picker mode.
		coupons_action = getInt("coupons_action", 0);
		total = getDouble("order_total", 0.0);
		// The first load requests page 1, the value currentPageNum starts with.
		reLoad();
	}

	/**
	 * @param itemsCount   items count of adapter
	 * @param maxLastVisiblePosition   last visible item's position in all visible items
	 */
	@Override
	public void loadMore(int itemsCount, int maxLastVisiblePosition)
	{
		super.loadMore(itemsCount, maxLastVisiblePosition);
		// isMaxPage is set only when the server answers with status 201 and is cleared by a
		// refresh, so once the last page is reached, further loads wait for the next refresh.
		if (isMaxPage)
			disableLoadMore("没有更多数据了");
		else
		{
			// Increments before requesting, so after page 1 the next load asks for page 2.
			currentPageNum++;
			requestMyCoupons();
		}
	}

	@Override
	public void onRefresh()
	{
		super.onRefresh();
		// Resetting to page 1 makes the success handler clear the old rows before adding the new
		// ones.
		currentPageNum = 1;
		requestMyCoupons();
	}

	public void reLoad()
	{
		emptyLoading();
		requestMyCoupons();
	}

	private void requestMyCoupons()
	{
		Map<String, Object> params = SignUtils.getParameters();
		params.put("pageNum", currentPageNum);
		// MallApplication.user must be set here; it is used without a null check.
		params.put("couponsRecordInfo.userId", MallApplication.user.getUserId());
		if (coupons_action == 1)
			params.put("couponsRecordInfo.totalPrice", total);
		requester.sendDefaultRequest(
				getRequestUrl() + SignUtils.createEncryptionParam(params),
				CouponsInfoVo.class, getRequestAction());
	}

	protected String getRequestUrl()
	{
		// coupons_action 1 selects the first endpoint, which is the one sent the total; any other
		// value selects the second.
		return coupons_action == 1
				? "http://203.0.113.10/Basics_ShopSite/shop/site/coupons/selectUserUsdCouponsList.action"
				: "http://203.0.113.10/Basics_ShopSite/shop/site/coupons/selectCouponsRecordInfoList.action";
	}

	protected RequestAction getRequestAction()
	{
		return RequestAction.GET_MY_COUPONS_LIST;
	}

	@Override
	protected void onItemClick(RecyclerView parent, View itemView, int position)
	{
		// In picker mode the tapped coupon is put in the result Intent under "coupons" and the
		// host activity finishes; otherwise a tap does nothing.
		if (coupons_action == 1)
		{
			Intent intent = new Intent();
			intent.putExtra("coupons", (CouponsInfoVo) data
					.get(recyclerView.getChildAdapterPosition(itemView)));
			parentActivity.setResult(Activity.RESULT_OK, intent);
			parentActivity.finish();
		}

	}

	/**
	 * Any CouponsInfoVo posted on the bus reloads the list from page 1; the event's content is not
	 * read.
	 */
	public void onEventMainThread(CouponsInfoVo couponsInfo)
	{
		onRefresh();
	}

	public void onEventMainThread(ResponseSuccess success)
	{
		switch (success.getRequestAction())
		{
		case GET_MY_COUPONS_LIST:
			// Clearing only on page 1 lets a refresh replace the list while later pages append to
			// it.
			if (currentPageNum == 1)
				clearAllData();
			emptyLoadSuccess();
			List<CouponsInfoVo> couponsInfos = (List<CouponsInfoVo>) success
					.getResultContent();
			addAll(couponsInfos);
			break;
		}
	}

	public void onEventMainThread(ResponseFailure failure)
	{
		switch (failure.getRequestAction())
		{
		case GET_MY_COUPONS_LIST:
			if (failure.getStatusCode() == StatusCode.NOT_MORE_DATA)
			{// 表示已经是最后一页了
				// The last-page reply still ends the loading state as a success, so rows already
				// shown stay visible.
				emptyLoadSuccess();
				isMaxPage = true;
				disableLoadMore("没有更多数据了");
			} else
			{
				// Other failures put the empty view into its failure state and show the server
				// message.
				emptyLoadFailure();
				showShortToast(failure.getMessage());
			}
			break;
		}
	}

	public void onEventMainThread(ResponseComplete complete)
	{
		switch (complete.getRequestAction())
		{
		case GET_MY_COUPONS_LIST:
			// The adapter is notified once per request, after the success or failure handler has
			// updated data.
			notifyDataChange();
			break;

		}
	}

	/**
	 * Holds the item views found in initItemView so initItemData can fill and restyle them for
	 * each row.
	 */
	protected class ViewHolder extends BaseViewHolder
	{

		RelativeLayout	favorableLayout;
		TextView		tvCouponsName;
		TextView		tvCouponsMoney;
		ImageView		ivCouponsMark;
		Button			btnAddCoupons;
		View			favorableView;
		TextView		tvCouponsValidTime;
		TextView		tv_coupons_condition_of_use;

		public ViewHolder(View itemView)
		{
			super(itemView);
		}

		@Override
		public void initItemView(View itemView)
		{
			favorableLayout = (RelativeLayout) itemView
					.findViewById(R.id.favorableLayout);
			tvCouponsMoney = (TextView) itemView
					.findViewById(R.id.tv_coupons_money);
			tvCouponsName = (TextView) itemView
					.findViewById(R.id.tv_coupons_name);
			ivCouponsMark = (ImageView) itemView
					.findViewById(R.id.iv_coupons_mark);
			btnAddCoupons = (Button) itemView
					.findViewById(R.id.btn_add_coupons);
			favorableView = itemView.findViewById(R.id.favorableView);
			tvCouponsValidTime = (TextView) itemView
					.findViewById(R.id.tv_coupons_valid_time);
			tv_coupons_condition_of_use = (TextView) itemView
					.findViewById(R.id.tv_coupons_condition_of_use);
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in initData.
		eventBus.unregister(this);
	}

}
