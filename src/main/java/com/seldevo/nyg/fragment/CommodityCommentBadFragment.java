/*
 * Lists a product's bad comments, reusing the parent chain's paging, request building and row
 * binding. It changes only the type index sent to the server (2) and the request action its
 * results arrive under. Its three event handlers match only that action, so responses for the
 * other comment tabs are ignored here.
 */
package com.seldevo.nyg.fragment;

import com.seldevo.nyg.bean.shop.bean.vo.ShopCommentVo;
import com.seldevo.nyg.http.StatusCode;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;

import java.util.List;

public class CommodityCommentBadFragment extends CommodityCommentMediumFragment  {

    @Override
    protected int getCommentType() {
        // Sent to the server as shopComment.selectIndex; the good, medium and bad fragments use 0,
        // 1 and 2.
        return 2;
    }

    @Override
    protected RequestAction getRequestAction() {
        return RequestAction.GET_COMMODITY_COMMENT_BAD;
    }

    @Override
    public void onEventMainThread(ResponseSuccess response) {
        switch (response.getRequestAction()) {
            case GET_COMMODITY_COMMENT_BAD:
                if (getCommentType() != 2) return;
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

    @Override
    public void onEventMainThread(ResponseFailure response) {
        switch (response.getRequestAction()) {
            case GET_COMMODITY_COMMENT_BAD:
                if (getCommentType() != 2) return;
                // No more data counts as success: the empty view is cleared and the paging flag is
                // set, so loadMore stops asking for pages.
                if (response.getStatusCode() == StatusCode.NOT_MORE_DATA) {
                    emptyLoadSuccess();
                    isMaxPage = true;
                    disableLoadMore("没有更多评价了");
                } else {
                    emptyLoadFailure();
                    showShortToast(response.getMessage());
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseComplete response) {
        switch (response.getRequestAction()) {
            case GET_COMMODITY_COMMENT_BAD:
                if (getCommentType() != 2) return;
                // Redraws the list once the request ends, whether it succeeded or failed.
                notifyDataChange();
        }
    }



}
