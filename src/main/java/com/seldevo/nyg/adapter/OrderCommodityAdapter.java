/*
 * Shows the product image of each order detail in a list, one image per row.
 * onCreateViewHolderItem inflates the row layout using an inflater built once in the constructor,
 * the holder finds the image view, and onBindDataForItem loads the detail's shop image into it
 * through the base adapter's imageLoader.
 */
package com.seldevo.nyg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.adapter.base.BaseAdapter;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.order.bean.vo.OrderDetailVo;

import java.util.List;

public class OrderCommodityAdapter extends BaseAdapter<OrderDetailVo> {
	
	private Context context;
	private LayoutInflater inflater;
	
	public OrderCommodityAdapter(Context context, List<OrderDetailVo> data) {
		super(data);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public void onBindDataForItem(BaseViewHolder holder, int position) {
		// The position is used directly as the data index, with no header offset applied in this
		// method.
		OrderDetailVo orderDetail = data.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		imageLoader.displayImage(orderDetail.getShopImg(), viewHolder.iv_order_commodity, MallApplication.options);
	}
	
	@Override
	public BaseViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.item_order_commodity, parent, false);
		return new ViewHolder(itemView);
	}
	
	@Override
	public BaseViewHolder getViewHolder(View view) {
		// Any view passed in is wrapped in the same row holder, so it needs an iv_order_commodity
		// image view for the lookup to find one.
		return new ViewHolder(view);
	}
	
	class ViewHolder extends BaseViewHolder {
		ImageView iv_order_commodity;
		
		public ViewHolder(View itemView) {
			super(itemView);
		}
		
		@Override
		public void initItemView(View itemView) {
			iv_order_commodity = (ImageView) itemView.findViewById(R.id.iv_order_commodity);
		}
	}
}
