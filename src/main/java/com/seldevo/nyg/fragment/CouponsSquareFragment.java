/*
 * Shows a paged list of coupons the user can claim. It reuses UserCouponsFragment's list, paging
 * and row binding but swaps in its own request URL and action. Each row gets a claim button that
 * shows a progress dialog and sends a claim request. The claim's success, failure and completion
 * events come back through the same handlers as the list results, told apart by request action.
 */
package com.seldevo.nyg.fragment;

import android.view.View;

import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.coupons.bean.vo.CouponsInfoVo;
import com.seldevo.nyg.http.StatusCode;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.ProgressDialogUtils;
import com.seldevo.nyg.utils.SignUtils;

import java.util.List;
import java.util.Map;

public class CouponsSquareFragment extends UserCouponsFragment  {


    @Override
    protected void initItemData(BaseViewHolder baseHolder, int position) {
        // The parent binds the shared coupon fields first; this method only adds the claim button.
        super.initItemData(baseHolder, position);
        CouponsInfoVo couponsInfo = (CouponsInfoVo) data.get(position);
        ViewHolder viewHolder = (ViewHolder) baseHolder;
        viewHolder.btnAddCoupons.setVisibility(View.VISIBLE);
        // An isTask of 0 gets an enabled button with a claim listener; any other value gets a
        // disabled button labelled as already claimed.
        if (couponsInfo.getIsTask() == 0) {
            viewHolder.btnAddCoupons.setOnClickListener(new AddCouponsClickListener(couponsInfo));
            viewHolder.btnAddCoupons.setEnabled(true);
            viewHolder.btnAddCoupons.setText("领取");
        } else {
            viewHolder.btnAddCoupons.setEnabled(false);
            viewHolder.btnAddCoupons.setText("已领");
        }
    }

    @Override
    protected String getRequestUrl() {
        // Replaces the parent's endpoint, so paging requests fetch the coupons offered for
        // claiming.
        return "http://203.0.113.10/Basics_SeldeVoShopSite/seldevoShop/site/coupons/selectCouponsInfoList.action";
    }

    @Override
    protected RequestAction getRequestAction() {
        return RequestAction.GET_COUPONS_SQUARE;
    }

    @Override
    public void onEventMainThread(ResponseSuccess response) {
        switch (response.getRequestAction()) {
            case GET_COUPONS_SQUARE:
                //如果是第一页就先清除数据，后面的是加载更多，所以不清除原来的数据
                if (currentPageNum == 1) {
                    clearAllData();
                }
                emptyLoadSuccess();
                //成功之后得到优惠券列表的数据，把返回的类型转换成相对应的集合
                List<CouponsInfoVo> couponsInfoList = (List<CouponsInfoVo>) response.getResultContent();
                addAll(couponsInfoList);
                break;
            case REQUEST_ADD_COUPONS:
                // The claim reply is a String message shown as a toast, then an empty
                // CouponsInfoVo is posted on the event bus for subscribers of that type.
                showShortToast((String) response.getResultContent());
                eventBus.post(new CouponsInfoVo());
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseFailure response) {
        switch (response.getRequestAction()) {
            case GET_COUPONS_SQUARE:
                if (response.getStatusCode() == StatusCode.NOT_MORE_DATA) {
                    emptyLoadSuccess();
                    // No more data stops paging and keeps the rows already shown.
                    isMaxPage = true;
                    disableLoadMore("没有更多数据了");
                } else {
                    emptyLoadFailure();
                    showShortToast(response.getMessage());
                }
                break;
            case REQUEST_ADD_COUPONS:
                showShortToast(response.getMessage());
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseComplete response) {
        switch (response.getRequestAction()) {
            case GET_COUPONS_SQUARE:
                notifyDataChange();
                break;
            case REQUEST_ADD_COUPONS:
                // Runs whether the claim succeeded or failed, closing the dialog opened in onClick
                // once the request completes.
                ProgressDialogUtils.closeProgressDialog(parentActivity);
                break;

        }
    }


    /**
     * Holds the coupon bound to its row, so a click claims exactly that coupon.
     */
    class AddCouponsClickListener implements View.OnClickListener {

        private CouponsInfoVo couponsInfo;

        public AddCouponsClickListener(CouponsInfoVo couponsInfo) {
            this.couponsInfo = couponsInfo;
        }

        @Override
        public void onClick(View v) {
            ProgressDialogUtils.showProgressDialog(parentActivity, "正在领取中...");
            Map<String, Object> parameters = SignUtils.getParameters();
            // Sends the logged-in user's id with the coupon id, so MallApplication.user must be
            // set before a click.
            parameters.put("couponsRecordInfo.userId", MallApplication.user.getUserId());
            parameters.put("couponsRecordInfo.couponsId", couponsInfo.getCouponsId());
            requester.sendDefaultRequest("http://203.0.113.10/Basics_SeldeVoShopSite/seldevoShop/site/coupons/insertCouponsRecordInfo.action"
                            + SignUtils.createEncryptionParam(parameters),
                    String.class, RequestAction.REQUEST_ADD_COUPONS);
        }
    }
}
