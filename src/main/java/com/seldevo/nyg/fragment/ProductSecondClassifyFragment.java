/*
 * Right-hand grid of second-level categories in three columns. Its contents are replaced each time
 * a List of ShopTypeVo is posted on the event bus by the classify host or the first-level pane.
 * Each cell shows the category's name and icon, and a tap opens the commodity list for that
 * category's type id. It loads nothing itself, so initData is empty and refresh and load-more are
 * off.
 */
package com.seldevo.nyg.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityListActivity;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.shop.bean.vo.ShopTypeVo;
import com.seldevo.nyg.fragment.base.BaseListFragment;

import java.util.List;

public class ProductSecondClassifyFragment extends BaseListFragment {

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.layout_product_second_classify_item;
    }

    @Override
    protected void initItemData(BaseViewHolder baseHolder, int position) {
        ShopTypeVo shopType = (ShopTypeVo)data.get(position);
        ViewHolder viewHolder = (ViewHolder)baseHolder;

        viewHolder.tvSecondClassifyName.setText(shopType.getTypeName());
        imageLoader.displayImage(shopType.getTypeIcon(), viewHolder.ivSecondClassifyImage, MallApplication.options);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_product_second_classify;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);

        // Registered in initView; a plain event bus post made before registration is not
        // delivered, so the host's first list must come after this.
        eventBus.register(this);
        setEnableSwipeRefresh(false);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected boolean isEnableLoadMore() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(parentActivity, 3);
    }

    /**
     * Clearing before adding makes each post replace the grid, so an empty list leaves it empty.
     */
    public void onEventMainThread(List<ShopTypeVo> shopTypeVos){
        data.clear();
        data.addAll(shopTypeVos);
        notifyDataChange();
    }

    @Override
    public void onItemClick(RecyclerView parent, View clickedView, int position) {
        ShopTypeVo shopType = (ShopTypeVo)data.get(position);
        Bundle bundle = new Bundle();
        // The commodity list screen reads the category id under the "shopInfo.typeId" key.
        bundle.putInt("shopInfo.typeId", shopType.getTypeId());
        startActivity(CommodityListActivity.class, bundle);
    }

    @Override
    protected BaseViewHolder getViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered on destroy so later category posts no longer reach this fragment.
        eventBus.unregister(this);
    }

    class ViewHolder extends BaseViewHolder{

        ImageView ivSecondClassifyImage;
        TextView tvSecondClassifyName;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View itemView) {
            ivSecondClassifyImage = (ImageView)itemView.findViewById(R.id.iv_second_classify_image);
            tvSecondClassifyName = (TextView)itemView.findViewById(R.id.tv_second_classify_name);
        }
    }
}
