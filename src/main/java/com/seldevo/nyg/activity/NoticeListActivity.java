/*
 * Shows a paged list of notices and opens one on tap. Each page is requested with a signed query
 * carrying currentPageNum, and replies arrive as event-bus events: success clears the list on page
 * 1 and appends otherwise, failure either marks the end of the data or rolls the page back, and
 * completion refreshes the list. Pull-to-refresh restarts from page 1, and scrolling to the end
 * asks for the next page until the end is reached.
 */
package com.seldevo.nyg.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseListActivity;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.bean.index.bean.vo.InformationVo;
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

public class NoticeListActivity extends BaseListActivity {

    /**
     * 1-based page number of the most recently requested page; page 1 means the list is replaced
     * rather than appended to.
     */
    private int currentPageNum = 1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_notice_list);
    }

    @Override
    protected void initView() {
        super.initView();
        eventBus.register(this);
        setTitleText(res.getString(R.string.title_activity_notice_list));
        bindEmptyView(recyclerView);
        // reLoad is referenced by its name as a string here, so a rename must also change this
        // string.
        clickReloadButton(this, "reLoad");
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(this);
        builder.size(DensityUtil.dip2px(this, 1)).build();
        addItemDecoration(builder.build());
    }

    /**
     * Resets the empty view to its non-error state before asking for the current page; used at
     * start and by the retry button.
     */
    public void reLoad(){
        emptyLoadSuccess();
        getNoticeList();
    }

    private void getNoticeList() {
        Map<String, Object> parameters = SignUtils.getParameters();
        parameters.put("pageNum", currentPageNum);
        String param = SignUtils.createEncryptionParam(parameters);
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shop/site/index/selectInformationList.action" + param, InformationVo.class, RequestAction.GET_NOTICE_LIST);
    }

    @Override
    protected void initData() {
        reLoad();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Restarting at page 1 makes the success handler clear the old rows before adding the new
        // ones.
        currentPageNum = 1;
        getNoticeList();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        super.loadMore(itemsCount, maxLastVisiblePosition);
        // isMaxPage is set by the failure handler when the server reports there is no more data;
        // then no further request is sent.
        if (isMaxPage) {
            disableLoadMore("没有更多公告了");
        } else {
            currentPageNum++;
            getNoticeList();
        }
    }

    @Override
    protected void onItemClick(RecyclerView parent, View itemView, int position) {
        super.onItemClick(parent, itemView, position);
        InformationVo informationVo = (InformationVo) data.get(position);
        Bundle bundle = new Bundle();
        // The id is passed under the key NoticeDetailActivity reads in its initView.
        bundle.putInt("information.informationId", informationVo.getInformationId());
        startActivity(NoticeDetailActivity.class, bundle);
    }

    public void onEventMainThread(ResponseSuccess event) {
        switch (event.getRequestAction()) {
            case GET_NOTICE_LIST:
                emptyLoadSuccess();
                // Page 1 replaces the list, as on refresh or the first load; any later page is
                // appended after the current rows.
                if (currentPageNum == 1) {
                    clearAllData();
                }
                List<InformationVo> notices = (List<InformationVo>) event.getResultContent();
                addAll(notices);
                break;

        }
    }

    public void onEventMainThread(ResponseFailure event) {
        switch (event.getRequestAction()) {
            case GET_NOTICE_LIST:
                // 201: no more pages
                if (event.getStatusCode() == StatusCode.NOT_MORE_DATA) {
                    // Reaching the end stops further paging and leaves the rows already loaded
                    // visible.
                    isMaxPage = true;
                    emptyLoadSuccess();
                    disableLoadMore("没有更多公告了");
                } else {
                    isMaxPage = false;
                    showShortToast(event.getMessage());
                    // If the first page fails there is nothing to show, so the empty view shows
                    // the error with a retry button; a later page is rolled back instead, so a
                    // failed page 3 sets the number back to 2 and the next loadMore asks for page
                    // 3 again.
                    if (currentPageNum<=1){
                        emptyLoadFailure(event.getMessage(), "请重试");
                    } else {
                        currentPageNum--;
                    }
                }
                break;
        }
    }

    public void onEventMainThread(ResponseComplete event) {
        switch (event.getRequestAction()) {
            case GET_NOTICE_LIST:
                // Runs after both success and failure replies, so the list is refreshed once for
                // each request whatever the outcome.
                notifyDataChange();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    protected BaseViewHolder getViewHolder(View v, int viewType) {
        return new ViewHolder(v);
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_notice;
    }

    @Override
    protected void initItemData(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        InformationVo informationVo = (InformationVo) data.get(position);
        viewHolder.tvNoticeTitle.setText(informationVo.getInformationName());
        viewHolder.tvNoticeTime.setText(informationVo.getCreateTime());
    }

    class ViewHolder extends BaseViewHolder {
        TextView tvNoticeTitle;
        TextView tvNoticeTime;

        public ViewHolder(View v) {
            super(v);
        }

        @Override
        public void initItemView(View itemView) {
            tvNoticeTitle = (TextView) itemView.findViewById(R.id.tv_notice_title);
            tvNoticeTime = (TextView) itemView.findViewById(R.id.tv_notice_time);
        }
    }
}
