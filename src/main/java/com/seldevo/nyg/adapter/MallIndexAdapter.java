/*
 * Renders the mall index page as a list of image modules, each drawn in one of six fixed layouts
 * chosen by the module's type value: a row of three, a two-by-two grid, or one of four T-shaped
 * arrangements. getItemType reports that type, onCreateViewHolderItem inflates the matching layout
 * and wraps it in the holder class for it, and onBindDataForItem casts the holder back to that
 * same class. Each holder sizes its image cells from the screen width given to the constructor.
 * Each bound image gets a click listener that opens the commodity detail screen for that content's
 * shop id, and images load through the base adapter's imageLoader with the application-wide
 * display options.
 */
package com.seldevo.nyg.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityDetailActivity;
import com.seldevo.nyg.adapter.base.BaseAdapter;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.index.bean.vo.IndexMoudleContentVo;
import com.seldevo.nyg.bean.index.bean.vo.IndexMoudleVo;
import com.seldevo.nyg.utils.DensityUtil;

import java.util.List;

public class MallIndexAdapter extends BaseAdapter<IndexMoudleVo> {
	/**
	 * The six type values below are what getMoudleType returns and what all three switches in this
	 * class dispatch on, so each must stay distinct and keep the same meaning in every switch.
	 */
	public static final int HORIZONTAL_FONT = 0;//横字
	public static final int T_FONT_LEFT = 1;//T字在左边
	public static final int FIELD_FONT = 2;//田字格
	public static final int T_FONT_RIGHT = 3;//T字在右边
	public static final int T_FONT_TOP = 4;//T字在上边
	public static final int T_FONT_BOTTOM = 5;//T字在下边
	/**
	 * Screen metrics read by the inner holders when they size their cells; the constructor sets
	 * them before any holder can be created.
	 */
	private DisplayMetrics displayMetrics;
	/**
	 * Used to turn dp margins into pixels and to start the detail activity when a cell is clicked.
	 */
	private Context context;
	
	public MallIndexAdapter(List<IndexMoudleVo> data, DisplayMetrics displayMetrics, Context context) {
		super(data);
		this.displayMetrics = displayMetrics;
		this.context = context;
	}
	
	@Override
	public void onBindDataForItem(BaseViewHolder holder, int position) {
		// The base adapter has already taken the header off the position, so it indexes data as
		// given.
		IndexMoudleVo indexMoudle = data.get(position);
		// A null entry binds nothing, so the row keeps whatever images and tag it showed before.
		if (indexMoudle != null) {
			LinearLayout ll_index_product_tag = (LinearLayout) holder.itemView.findViewById(R.id.ll_index_product_tag);
			TextView tv_index_product_tag = (TextView) holder.itemView.findViewById(R.id.tv_index_product_tag);
			// The tag row is shown only when getIsShowName is 0 and the name is non-empty;
			// isShowName 1 hides it even when a name is present. The text is set in every case, so
			// a hidden tag still holds the current name.
			if (indexMoudle.getIsShowName() == 0 && !TextUtils.isEmpty(indexMoudle.getMoudleName())) {
				ll_index_product_tag.setVisibility(View.VISIBLE);
			} else {
				ll_index_product_tag.setVisibility(View.GONE);
			}
			tv_index_product_tag.setText(indexMoudle.getMoudleName());
			List<IndexMoudleContentVo> moduleContents = indexMoudle.getIndexMoudleContentList();
			// With no content entries the method stops here, after the tag has been set but before
			// any image slot is touched.
			if (moduleContents == null || moduleContents.size() < 1) {
				return;
			}
			IndexMoudleContentVo moduleContent;
			// Dispatching on the module type again relies on getItemType having reported the same
			// value, so the cast in each case matches the holder that onCreateViewHolderItem built
			// for that type.
			switch (indexMoudle.getMoudleType()) {
				case HORIZONTAL_FONT:
					HorizontalFontViewHolder horizontalFontViewHolder = (HorizontalFontViewHolder) holder;
					// Entries fill slots by list index, so entry 0 goes to the first slot, entry 1
					// to the second, and so on. Entries beyond the layout's slot count fall
					// through the inner switch unused, and slots without an entry are left as they
					// were.
					for (int i = 0; i < moduleContents.size(); i++) {
						moduleContent = moduleContents.get(i);
						switch (i) {
							case 0:
								imageLoader.displayImage(moduleContent.getShowImg(), horizontalFontViewHolder.ivHorizontalFontLeft, MallApplication.options);
								// Each bind attaches a new listener that holds this entry's shop
								// id, replacing the listener from any earlier bind of the recycled
								// view.
								horizontalFontViewHolder.ivHorizontalFontLeft.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 1:
								imageLoader.displayImage(moduleContent.getShowImg(), horizontalFontViewHolder.ivHorizontalFontMid, MallApplication.options);
								horizontalFontViewHolder.ivHorizontalFontMid.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 2:
								imageLoader.displayImage(moduleContent.getShowImg(), horizontalFontViewHolder.ivHorizontalFontRight, MallApplication.options);
								horizontalFontViewHolder.ivHorizontalFontRight.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
						}
					}
					break;
				// Left T: entry 0 is the tall left cell, and entries 1 and 2 are the stacked right
				// cells.
				case T_FONT_LEFT:
					LeftTFontViewHolder leftTFontViewHolder = (LeftTFontViewHolder) holder;
					for (int i = 0; i < moduleContents.size(); i++) {
						moduleContent = moduleContents.get(i);
						switch (i) {
							case 0:
								imageLoader.displayImage(moduleContent.getShowImg(), leftTFontViewHolder.ivTfontLeft, MallApplication.options);
								leftTFontViewHolder.ivTfontLeft.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 1:
								imageLoader.displayImage(moduleContent.getShowImg(), leftTFontViewHolder.ivTfontRightTop, MallApplication.options);
								leftTFontViewHolder.ivTfontRightTop.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 2:
								imageLoader.displayImage(moduleContent.getShowImg(), leftTFontViewHolder.ivTfontRightBottom, MallApplication.options);
								leftTFontViewHolder.ivTfontRightBottom.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
						}
					}
					break;
				// Grid: entries 0 to 3 fill top-left, top-right, bottom-left and bottom-right.
				// This is the only layout with a fourth slot.
				case FIELD_FONT:
					FieldFontViewHolder fieldFontViewHolder = (FieldFontViewHolder) holder;
					for (int i = 0; i < moduleContents.size(); i++) {
						moduleContent = moduleContents.get(i);
						switch (i) {
							case 0:
								imageLoader.displayImage(moduleContent.getShowImg(), fieldFontViewHolder.ivFieldFontTopLeft, MallApplication.options);
								fieldFontViewHolder.ivFieldFontTopLeft.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 1:
								imageLoader.displayImage(moduleContent.getShowImg(), fieldFontViewHolder.ivFieldFontTopRight, MallApplication.options);
								fieldFontViewHolder.ivFieldFontTopRight.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 2:
								imageLoader.displayImage(moduleContent.getShowImg(), fieldFontViewHolder.ivFieldFontBottomLeft, MallApplication.options);
								fieldFontViewHolder.ivFieldFontBottomLeft.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 3:
								imageLoader.displayImage(moduleContent.getShowImg(), fieldFontViewHolder.ivFieldFontBottomRight, MallApplication.options);
								fieldFontViewHolder.ivFieldFontBottomRight.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
						}
					}
					break;
				// Right T: entries 0 and 1 are the stacked left cells, and entry 2 is the tall
				// right cell.
				case T_FONT_RIGHT:
					RightTFontViewHolder rightTFontViewHolder = (RightTFontViewHolder) holder;
					for (int i = 0; i < moduleContents.size(); i++) {
						moduleContent = moduleContents.get(i);
						switch (i) {
							case 0:
								imageLoader.displayImage(moduleContent.getShowImg(), rightTFontViewHolder.ivTfontLeftTop, MallApplication.options);
								rightTFontViewHolder.ivTfontLeftTop.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 1:
								imageLoader.displayImage(moduleContent.getShowImg(), rightTFontViewHolder.ivTfontLeftBottom, MallApplication.options);
								rightTFontViewHolder.ivTfontLeftBottom.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 2:
								imageLoader.displayImage(moduleContent.getShowImg(), rightTFontViewHolder.ivTfontRight, MallApplication.options);
								rightTFontViewHolder.ivTfontRight.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
						}
					}
					break;
				// Top T: entry 0 is the full-width top cell, and entries 1 and 2 are the bottom
				// pair.
				case T_FONT_TOP:
					TopTFontViewHolder topTFontViewHolder = (TopTFontViewHolder) holder;
					for (int i = 0; i < moduleContents.size(); i++) {
						moduleContent = moduleContents.get(i);
						switch (i) {
							case 0:
								imageLoader.displayImage(moduleContent.getShowImg(), topTFontViewHolder.ivTfontTop, MallApplication.options);
								topTFontViewHolder.ivTfontTop.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 1:
								imageLoader.displayImage(moduleContent.getShowImg(), topTFontViewHolder.ivTfontBottomLeft, MallApplication.options);
								topTFontViewHolder.ivTfontBottomLeft.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 2:
								imageLoader.displayImage(moduleContent.getShowImg(), topTFontViewHolder.ivTfontBottomRight, MallApplication.options);
								topTFontViewHolder.ivTfontBottomRight.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
						}
					}
					break;
				// Bottom T: entries 0 and 1 are the top pair, and entry 2 is the full-width bottom
				// cell.
				case T_FONT_BOTTOM:
					BottomTFontViewHolder bottomTFontViewHolder = (BottomTFontViewHolder) holder;
					for (int i = 0; i < moduleContents.size(); i++) {
						moduleContent = moduleContents.get(i);
						switch (i) {
							case 0:
								imageLoader.displayImage(moduleContent.getShowImg(), bottomTFontViewHolder.ivTfontTopLeft, MallApplication.options);
								bottomTFontViewHolder.ivTfontTopLeft.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 1:
								imageLoader.displayImage(moduleContent.getShowImg(), bottomTFontViewHolder.ivTfontTopRight, MallApplication.options);
								bottomTFontViewHolder.ivTfontTopRight.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
							case 2:
								imageLoader.displayImage(moduleContent.getShowImg(), bottomTFontViewHolder.ivTfontBottom, MallApplication.options);
								bottomTFontViewHolder.ivTfontBottom.setOnClickListener(new ItemClickListener(moduleContent.getShopId()));
								break;
						}
					}
					break;
			}
		}
	}
	
	@Override
	public BaseViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
		// Each case pairs a layout with the holder class whose initItemView looks up views by id,
		// so the layout must contain the ids that holder reads.
		BaseViewHolder viewHolder = null;
		View convertView;
		switch (viewType) {
			case HORIZONTAL_FONT:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_index_product_item_horizontal_font, parent, false);
				viewHolder = new HorizontalFontViewHolder(convertView);
				break;
			case T_FONT_LEFT:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_index_product_item_tfont_left, parent, false);
				viewHolder = new LeftTFontViewHolder(convertView);
				break;
			case FIELD_FONT:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_index_product_item_field_font, parent, false);
				viewHolder = new FieldFontViewHolder(convertView);
				break;
			case T_FONT_RIGHT:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_index_product_item_tfont_right, parent, false);
				viewHolder = new RightTFontViewHolder(convertView);
				break;
			case T_FONT_TOP:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_index_product_item_tfont_top, parent, false);
				viewHolder = new TopTFontViewHolder(convertView);
				break;
			case T_FONT_BOTTOM:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_index_product_item_tfont_bottom, parent, false);
				viewHolder = new BottomTFontViewHolder(convertView);
				break;
		}
		return viewHolder;
	}
	
	@Override
	public int getItemType(int position) {
		// One is subtracted for the header, which comes before the data; the load-more view comes
		// after it and is typed by the base adapter before this is called.
		if (customHeaderView != null) {
			position = position - 1;
		}
		// The value returned must be one of the six type constants, because both
		// onCreateViewHolderItem and onBindDataForItem switch on it.
		return data.get(position).getMoudleType();
	}
	
	@Override
	public BaseViewHolder getViewHolder(View view) {
		// The header view is wrapped in a holder that looks up no child views, so it is displayed
		// as supplied and is never bound by this adapter.
		return new HeaderViewHolder(view);
	}
	
	/**
	 * Holds the three cells of the row layout. Unlike the other holders it sets no sizes in code,
	 * so its cell sizes come from the layout file alone.
	 */
	class HorizontalFontViewHolder extends BaseViewHolder {
		ImageView ivHorizontalFontLeft;//左边
		ImageView ivHorizontalFontMid;//中间
		ImageView ivHorizontalFontRight;//右边
		
		public HorizontalFontViewHolder(View itemView) {
			super(itemView);
		}
		
		@Override
		public void initItemView(View itemView) {
			ivHorizontalFontLeft = (ImageView) itemView.findViewById(R.id.iv_horizontal_font_left);
			ivHorizontalFontMid = (ImageView) itemView.findViewById(R.id.iv_horizontal_font_mid);
			ivHorizontalFontRight = (ImageView) itemView.findViewById(R.id.iv_horizontal_font_right);
		}
	}
	
	class LeftTFontViewHolder extends BaseViewHolder {
		ImageView ivTfontLeft;//左边
		ImageView ivTfontRightTop;//右上方
		ImageView ivTfontRightBottom;//右下方
		
		public LeftTFontViewHolder(View itemView) {
			super(itemView);
		}
		
		@Override
		public void initItemView(View itemView) {
			ivTfontLeft = (ImageView) itemView.findViewById(R.id.iv_tfont_left);
			ivTfontRightTop = (ImageView) itemView.findViewById(R.id.iv_tfont_right_top);
			ivTfontRightBottom = (ImageView) itemView.findViewById(R.id.iv_tfont_right_bottom);
			
			// Sizes come from the screen width by integer division, so a width of 1081 px gives
			// 540 and 270. At 1080 px the left cell is 540 by 540, the top-right cell is full
			// width by 270, and the bottom-right cell is 540 by 270 below a 5 dp gap.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 4);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 2);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 4);
			params3.topMargin = DensityUtil.dip2px(context, 5);
			
			ivTfontRightTop.setLayoutParams(params1);
			ivTfontRightBottom.setLayoutParams(params3);
			ivTfontLeft.setLayoutParams(params2);
		}
	}
	
	class RightTFontViewHolder extends BaseViewHolder {
		ImageView ivTfontLeftTop;//左上方
		ImageView ivTfontLeftBottom;//左下方
		ImageView ivTfontRight;//右边
		
		public RightTFontViewHolder(View itemView) {
			super(itemView);
		}
		
		@Override
		public void initItemView(View itemView) {
			ivTfontLeftTop = (ImageView) itemView.findViewById(R.id.iv_tfont_left_top);
			ivTfontLeftBottom = (ImageView) itemView.findViewById(R.id.iv_tfont_left_bottom);
			ivTfontRight = (ImageView) itemView.findViewById(R.id.iv_tfont_right);
			
			// This mirrors the left T. At 1080 px the two left cells are 540 by 270 each, with the
			// lower one 5 dp below the upper, and the right cell is 540 by 540.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 4);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 2);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 4);
			params3.topMargin = DensityUtil.dip2px(context, 5);
			
			ivTfontLeftTop.setLayoutParams(params1);
			ivTfontLeftBottom.setLayoutParams(params3);
			ivTfontRight.setLayoutParams(params2);
		}
	}
	
	class TopTFontViewHolder extends BaseViewHolder {
		ImageView ivTfontTop;//上边
		ImageView ivTfontBottomLeft;//左下方
		ImageView ivTfontBottomRight;//右下方
		
		public TopTFontViewHolder(View itemView) {
			super(itemView);
		}
		
		@Override
		public void initItemView(View itemView) {
			ivTfontTop = (ImageView) itemView.findViewById(R.id.iv_tfont_top);
			ivTfontBottomLeft = (ImageView) itemView.findViewById(R.id.iv_tfont_bottom_left);
			ivTfontBottomRight = (ImageView) itemView.findViewById(R.id.iv_tfont_bottom_right);
			
			// At 1080 px both bottom cells are 540 by 540, with the right one set 5 dp from the
			// left one, and the top cell is full width by 540.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 2);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 2);
			params2.leftMargin = DensityUtil.dip2px(context, 5);
			
			ivTfontBottomLeft.setLayoutParams(params1);
			ivTfontBottomRight.setLayoutParams(params2);
			
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 2);
			ivTfontTop.setLayoutParams(params3);
			
		}
	}
	
	class BottomTFontViewHolder extends BaseViewHolder {
		ImageView ivTfontTopLeft;//左上方
		ImageView ivTfontTopRight;//右上方
		ImageView ivTfontBottom;//下边
		
		public BottomTFontViewHolder(View itemView) {
			super(itemView);
		}
		
		@Override
		public void initItemView(View itemView) {
			ivTfontTopLeft = (ImageView) itemView.findViewById(R.id.iv_tfont_top_left);
			ivTfontTopRight = (ImageView) itemView.findViewById(R.id.iv_tfont_top_right);
			ivTfontBottom = (ImageView) itemView.findViewById(R.id.iv_tfont_bottom);
			
			// One LayoutParams object is shared by both top cells, so changing it resizes both. At
			// 1080 px each top cell is 540 by 540, and the bottom cell is full width by 540 with a
			// 5 dp gap above it.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 2);
			
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 2);
			params2.topMargin = DensityUtil.dip2px(context, 5);
			
			ivTfontTopLeft.setLayoutParams(params1);
			ivTfontTopRight.setLayoutParams(params1);
			ivTfontBottom.setLayoutParams(params2);
		}
	}
	
	class FieldFontViewHolder extends BaseViewHolder {
		ImageView ivFieldFontTopLeft;//左上方
		ImageView ivFieldFontTopRight;//右上方
		ImageView ivFieldFontBottomLeft;//左下方
		ImageView ivFieldFontBottomRight;//右下方
		
		public FieldFontViewHolder(View itemView) {
			super(itemView);
		}
		
		@Override
		public void initItemView(View itemView) {
			ivFieldFontTopLeft = (ImageView) itemView.findViewById(R.id.iv_field_font_top_left);
			ivFieldFontTopRight = (ImageView) itemView.findViewById(R.id.iv_field_font_top_right);
			ivFieldFontBottomLeft = (ImageView) itemView.findViewById(R.id.iv_field_font_bottom_left);
			ivFieldFontBottomRight = (ImageView) itemView.findViewById(R.id.iv_field_font_bottom_right);
			
			// The left column shares params1, and the right column shares params2, which adds a 5
			// dp left margin. At 1080 px every cell is 540 by 540.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 2);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 2);
			params2.leftMargin = DensityUtil.dip2px(context, 5);
			
			ivFieldFontTopLeft.setLayoutParams(params1);
			ivFieldFontTopRight.setLayoutParams(params2);
			ivFieldFontBottomLeft.setLayoutParams(params1);
			ivFieldFontBottomRight.setLayoutParams(params2);
		}
	}
	
	class HeaderViewHolder extends BaseViewHolder {
		
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
		
		@Override
		public void initItemView(View itemView) {
			
		}
	}
	
	/**
	 * Holds the shop id of one content entry, captured at bind time, so each cell opens its own
	 * detail page.
	 */
	class ItemClickListener implements View.OnClickListener {
		private int commodityId;
		
		public ItemClickListener(int commodityId) {
			this.commodityId = commodityId;
		}
		
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// The id travels in the extras under this exact key, and a receiver must read it back
			// with the same string.
			bundle.putInt("shopInfo.shopId", commodityId);
			Intent intent = new Intent(context, CommodityDetailActivity.class);
			intent.putExtras(bundle);
			// The activity is started from the adapter's stored context, not from the clicked
			// view's context.
			context.startActivity(intent);
		}
	}
	
}
