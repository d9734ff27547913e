/*
 * Shows one product's comments as a paged list with pull-to-refresh and load-more, and serves as
 * the base of the medium and bad comment tabs. Those tabs override getCommentType and
 * getRequestAction. getCommentList sends the shop id, page number and type index. Results come
 * back as EventBus events, matched by request action, that replace or extend the list and then
 * trigger a redraw. currentPageNum is the shared paging state: refresh resets it to 1, load-more
 * raises it, and the success handler reads it to choose between replacing and appending.
 */
package com.seldevo.nyg.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.LookImageActivity;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.shop.bean.vo.ShopCommentImgVo;
import com.seldevo.nyg.bean.shop.bean.vo.ShopCommentVo;
import com.seldevo.nyg.fragment.base.BaseListFragment;
import com.seldevo.nyg.http.StatusCode;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.utils.ViewCreator;
import com.seldevo.nyg.view.CircularImageView;
import com.seldevo.nyg.view.PhoneNoTextView;
import com.seldevo.nyg.view.flowlayout.FlowLayout;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommodityCommentGoodFragment extends BaseListFragment  {


    /**
     * Read from the arguments in initView, 0 when absent, and sent as shopComment.shopId.
     */
    protected int shopId;

    /**
     * 当前是第几页，每次加载更多就自增
     */
    protected int currentPageNum = 1;

    @Override
    protected BaseViewHolder getViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_commodity_comment;
    }

    @Override
    protected void initItemData(BaseViewHolder baseHolder, int position) {
        ShopCommentVo shopComment = (ShopCommentVo) data.get(position);
        List<ShopCommentImgVo> shopCommentImgList = shopComment.getShopCommentImgList();
        ViewHolder holder = (ViewHolder) baseHolder;
        holder.rbCommentRating.setRating(shopComment.getCommentLv());
        imageLoader.displayImage(shopComment.getUserAvatar(), holder.civCommentUserHead, MallApplication.options);
        holder.pntvCommentUserPhoneNo.setText(shopComment.getUserName());
        holder.tvCommentContent.setText(shopComment.getCommentCon());
        holder.tvCommentTime.setText(shopComment.getCreateTime());
        holder.tvCommentSpec.setText(shopComment.getShopSpecName());
        // Row views are recycled, so thumbnails left from an earlier comment are removed before
        // this comment's images are added.
        holder.flCommentImages.removeAllViews();
        if (shopCommentImgList != null) {
            // Every listener holds this same growing list, so by click time each one sees all of
            // the comment's URLs, while i marks the tapped image; e.g. with three images, tapping
            // the second opens the viewer at index 1 with all three URLs.
            List<String> imgUrls = new ArrayList<>();
            for (int i = 0 ; i < shopCommentImgList.size(); i++) {
                ShopCommentImgVo shopCommentImg = shopCommentImgList.get(i);
                imgUrls.add(shopCommentImg.getImgUrl());
                ImageView commentImageView = ViewCreator.createShopCommentImageView(parentActivity, outMetrics);
                commentImageView.setOnClickListener(new OnClickImage(imgUrls, i));
                holder.flCommentImages.addView(commentImageView);
                imageLoader.displayImage(shopCommentImg.getImgUrl(), commentImageView, MallApplication.options);
            }
        }

    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_commodity_comment_all;
    }


    @Override
    protected void initView(View view) {
        super.initView(view);
        // Registered before the first request so response events reach this fragment; onDestroy
        // unregisters it.
        eventBus.register(this);
        shopId = getInt("shopId", 0);
        bindEmptyView(recyclerView);
        addItemDecoration(new HorizontalDividerItemDecoration.Builder(parentActivity)
                .size(2).color(res.getColor(R.color.gray)).build());
        // The reload button invokes reLoad by its name, so that method must stay public and keep
        // this name.
        clickReloadButton(this,"reLoad");
    }

    @Override
    protected void initData() {
        // The first load shows the loading state and requests the current page, which is still 1
        // here.
        reLoad();
    }

    /**
     * 重新加载评价数据，重新加载按钮按名称调用
     */
    public void reLoad() {
        emptyLoading();
        getCommentList();
    }

    protected void getCommentList() {
        // The parameters are signed into a query string appended to the action URL; the reply is
        // parsed as ShopCommentVo and posted under getRequestAction().
        Map<String, Object> parameters = SignUtils.getParameters();
        parameters.put("shopComment.shopId", shopId);
        parameters.put("pageNum", currentPageNum);
        parameters.put("shopComment.selectIndex", getCommentType());
        requester.sendDefaultRequest("http://203.0.113.10/Basics_SeldeVoShopSite/seldevoShop/site/shopcomment/selectShopCommentList.action"
                        + SignUtils.createEncryptionParam(parameters),
                ShopCommentVo.class, getRequestAction());
    }

    /**
     * Type index sent to the server; the medium and bad subclasses return 1 and 2.
     */
    protected int getCommentType() {
        return 0;
    }

    protected RequestAction getRequestAction() {
        return RequestAction.GET_COMMODITY_COMMENT_GOOD;
    }


    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        super.loadMore(itemsCount, maxLastVisiblePosition);
        // Once the server has reported no more data, no further page is requested.
        if (isMaxPage) {
            disableLoadMore("已无更多评价");
        } else {
            //加载更多就页数加一去请求网络数据
            currentPageNum++;
            getCommentList();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Resetting to 1 makes the success handler clear the list before adding the fresh first
        // page.
        currentPageNum = 1;
        getCommentList();
    }

    /**
     * Handles only this class's action; subclasses override all three handlers for their own
     * actions.
     */
    public void onEventMainThread(ResponseSuccess response) {
        switch (response.getRequestAction()) {
            case GET_COMMODITY_COMMENT_GOOD:
                //如果是第一页就先清除数据，后面的是加载更多，所以不清除原来的数据
                if (currentPageNum == 1) {
                    clearAllData();
                }
                emptyLoadSuccess();
                //成功之后得到评价列表的数据，把返回的类型转换成相对应的集合
                List<ShopCommentVo> shopCommentList = (List<ShopCommentVo>) response.getResultContent();
                addAll(shopCommentList);
                break;
        }
    }

    public void onEventMainThread(ResponseFailure response) {
        switch (response.getRequestAction()) {
            case GET_COMMODITY_COMMENT_GOOD:
                // No more data ends paging instead of showing an error; any other failure shows
                // the failure view and the server's message.
                if (response.getStatusCode() == StatusCode.NOT_MORE_DATA) {
                    isMaxPage = true;
                    emptyLoadSuccess();
                    disableLoadMore("没有更多评价了");
                } else {
                    emptyLoadFailure();
                    showShortToast(response.getMessage());
                }
                break;
        }
    }

    public void onEventMainThread(ResponseComplete response) {
        switch (response.getRequestAction()) {
            case GET_COMMODITY_COMMENT_GOOD:
                // Runs on completion whatever the outcome, so the adapter redraws after both
                // success and failure.
                notifyDataChange();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * Child views are looked up once per holder in initItemView and reused for every row bound to
     * it.
     */
    protected class ViewHolder extends BaseViewHolder {

        protected CircularImageView civCommentUserHead;
        protected PhoneNoTextView pntvCommentUserPhoneNo;
        protected RatingBar rbCommentRating;
        protected TextView tvCommentContent;
        protected TextView tvCommentTime;
        protected TextView tvCommentSpec;
        protected FlowLayout flCommentImages;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View view) {
            civCommentUserHead = (CircularImageView) view.findViewById(R.id.civ_comment_user_head);
            pntvCommentUserPhoneNo = (PhoneNoTextView) view.findViewById(R.id.pntv_comment_user_phone_no);
            rbCommentRating = (RatingBar) view.findViewById(R.id.rb_comment_rating);
            tvCommentContent = (TextView) view.findViewById(R.id.tv_comment_content);
            tvCommentTime = (TextView) view.findViewById(R.id.tv_comment_time);
            tvCommentSpec = (TextView) view.findViewById(R.id.tv_comment_spec);
            flCommentImages = (FlowLayout) view.findViewById(R.id.fl_comment_images);
        }
    }

    /**
     * Opens the image viewer with all of a comment's image URLs and the index of the tapped one.
     */
    class OnClickImage implements View.OnClickListener {
        private List<String> imageUrls;
        private int position;

        public OnClickImage(List<String> imageUrls, int position) {
            this.imageUrls = imageUrls;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Bundle lookImageBundle = new Bundle();
            lookImageBundle.putInt("imgPosition", position);
            // This cast holds because initItemData creates the list as an ArrayList.
            lookImageBundle.putStringArrayList("imgUrls", (ArrayList<String>) imageUrls);
            startActivity(LookImageActivity.class, lookImageBundle);
        }
    }
}
