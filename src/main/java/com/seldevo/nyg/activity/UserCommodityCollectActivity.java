/*
 * Lists the goods the logged-in user has collected, one server page at a time, in a list with pull
 * to refresh and load more. Requests carry the user id and currentPageNum and report back through
 * EventBus: success replaces the rows on page 1 and appends them otherwise, failure tells the end
 * of the data apart from real errors, and completion refreshes the adapter. Tapping an item opens
 * its detail screen for a result, and a RESULT_OK reply reloads the list from page 1.
 */
package com.seldevo.nyg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseListActivity;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.shop.bean.vo.ShopInfoVo;
import com.seldevo.nyg.http.StatusCode;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.SignUtils;

import java.util.List;
import java.util.Map;

/**
 * 商品收藏
 */
public class UserCommodityCollectActivity extends BaseListActivity {
    /**
     * Request code for the detail screen; onActivityResult matches it to reload.
     */
    private final int code_isCollect = 10;

    private int currentPageNum = 1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_commodity_collect);
    }

    @Override
    protected void initView() {
        super.initView();
        eventBus.register(this);
        setTitleText(res.getString(R.string.title_activity_user_commodity_collect));
        bindEmptyView(recyclerView);
    }

    @Override
    protected void initData() {
        reLoad();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        currentPageNum = 1;
        requestData();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        super.loadMore(itemsCount, maxLastVisiblePosition);
        if (isMaxPage) {
            disableLoadMore("没有更多商品了");
        } else {
            currentPageNum++;
            requestData();
        }
    }

    /**
     * Unlike onRefresh, this first shows the loading view; it is also the target of the retry
     * button and of the detail screen's result.
     */
    public void reLoad() {
        emptyLoading();
        currentPageNum = 1;
        requestData();
    }

    private void requestData() {
        Map<String, Object> params = SignUtils.getParameters();
        // Needs MallApplication.user to be set; a null user throws here.
        params.put("shopCollection.userId", MallApplication.user.getUserId());
        params.put("pageNum", currentPageNum);
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ExampleShopSite/exampleShop/site/shopcollection/selectShopCollection.action" + SignUtils.createEncryptionParam(params), ShopInfoVo.class, RequestAction.GET_COMMODITY_COLLECT);
    }

    public void onEventMainThread(ResponseSuccess res) {
        switch (res.getRequestAction()) {
            case GET_COMMODITY_COLLECT:
                emptyLoadSuccess();
                if (currentPageNum == 1) {
                    // Page 1 replaces the whole list; later pages are appended.
                    clearAllData();
                }
                List<ShopInfoVo> shopInfos = (List<ShopInfoVo>) res.getResultContent();
                addAll(shopInfos);
                break;
        }
    }

    public void onEventMainThread(ResponseFailure res) {
        switch (res.getRequestAction()) {
            case GET_COMMODITY_COLLECT:
                // NOT_MORE_DATA ends paging: isMaxPage makes loadMore stop requesting and show the
                // end message.
                if(res.getStatusCode() == StatusCode.NOT_MORE_DATA){
                    isMaxPage = true;
                    disableLoadMore("没有更多商品了");
                    emptyLoadSuccess();
                }else{
                    // Any other failure shows the error view with a retry button bound to the
                    // method named "reLoad", which restarts at page 1.
                    isMaxPage = false;
                    clickReloadButton(this, "reLoad");
                    emptyLoadFailure(res.getMessage(), "请重试");
                    showShortToast(res.getMessage());
                }
                break;
        }
    }

    public void onEventMainThread(ResponseComplete res) {
        switch (res.getRequestAction()) {
            case GET_COMMODITY_COLLECT:
                notifyDataChange();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with the detail request code reloads; other results leave the
        // list as it is.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case code_isCollect:
                    reLoad();
                    break;

            }
        }
    }

    @Override
    protected BaseViewHolder getViewHolder(View itemView, int type) {
        return new ViewHolder(itemView);
    }

    @Override
    protected int getItemLayoutResId(int type) {
        return R.layout.layout_commodity_item_list_mode;
    }

    @Override
    protected void initItemData(BaseViewHolder holder, int position) {
        ShopInfoVo commodity = (ShopInfoVo) data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        //商品图标
        imageLoader.displayImage(commodity.getShopIcon(), viewHolder.ivCommodityIcon, MallApplication.options);
        viewHolder.tvCommodityName.setText(commodity.getShopName());
        // Example: a comment count of 12 is shown as "(12)" and the price with a yuan sign before
        // it.
        viewHolder.ratingCommodityScore.setRating(commodity.getShopZhPj());
        viewHolder.tvCommodityPrice.setText("￥" + commodity.getShowPrice());
        viewHolder.tv_commodity_comment_num.setText("(" + commodity.getShopPjNum() + ")");
    }

    @Override
    protected void onItemClick(RecyclerView parent, View itemView, int position) {
        ShopInfoVo shopInfo = (ShopInfoVo) data.get(position);
        Bundle bundle = new Bundle();
        // The item's shop id is passed to the detail screen under the key "shopInfo.shopId".
        bundle.putInt("shopInfo.shopId", shopInfo.getShopId());
        startActivityForResult(CommodityDetailActivity.class, bundle, code_isCollect);

    }

    /**
     * Views of one list row; the fields are filled in initItemView.
     */
    class ViewHolder extends BaseViewHolder {
        ImageView ivCommodityIcon;
        TextView tvCommodityName;
        TextView tvCommodityPrice;
        RatingBar ratingCommodityScore;

        TextView tv_commodity_comment_num;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View itemView) {
            ivCommodityIcon = (ImageView) itemView.findViewById(R.id.iv_commodity_icon);
            tvCommodityName = (TextView) itemView.findViewById(R.id.tv_commodity_name);
            tvCommodityPrice = (TextView) itemView.findViewById(R.id.tv_commodity_price);
            ratingCommodityScore = (RatingBar) itemView.findViewById(R.id.rating_commodity_score);
            tv_commodity_comment_num = (TextView) itemView.findViewById(R.id.tv_commodity_comment_num);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

}
