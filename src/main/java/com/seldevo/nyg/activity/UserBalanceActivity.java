/*
 * Shows a paged list of balance or points change records under a header that holds the current
 * total. show_type from the launch extras picks the endpoint: 1 asks for points records, any other
 * value for balance records. Both request actions share every handler: success clears the list on
 * page 1 and appends records, failure tells the end of the data apart from real errors, and
 * completion refreshes the adapter. Refresh resets the page to 1, loadMore moves it forward, and a
 * failed later page moves it back so the next scroll asks for the same page again.
 */
package com.seldevo.nyg.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseListActivity;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.integral.bean.vo.IntegralUpdateRecord;
import com.seldevo.nyg.bean.user.bean.vo.UserIntegralRecordVo;
import com.seldevo.nyg.http.StatusCode;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.SignUtils;

import java.util.List;
import java.util.Map;

/**
 * 个人中心-余额
 * @action show_type==0为余额，show_type==1为积分
 */
public class UserBalanceActivity extends BaseListActivity implements View.OnClickListener {

    /**
     * 1-based page sent as pageNum; onRefresh sets it to 1, loadMore adds one, and a failure on a
     * page above 1 subtracts one.
     */
    private int currentPageNum = 1;

    private View headerView;
    private TextView tv_user_balance;
    private Button btn_balance_recharge;

    /**
     * Read from the extra "order_total" with default 0; 0 also shows the recharge button and the
     * balance title.
     */
    private int show_type;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_balance);
    }

    @Override
    protected void initData() {
        reLoad();
    }

    @Override
    protected void initView() {
        super.initView();
        // The points title is the default; it is replaced by the balance title below when
        // show_type is 0.
        setTitleText(R.string.lab_my_points);
        eventBus.register(this);

        show_type = getInt("order_total", 0);

        // The parent is passed only for layout params (attach is false); the view becomes the
        // list's normal header.
        headerView = inflater.inflate(R.layout.layout_user_balance_header, recyclerView, false);
        tv_user_balance = (TextView) headerView.findViewById(R.id.tv_user_balance);
        btn_balance_recharge = (Button) headerView.findViewById(R.id.btn_balance_recharge);
        if (show_type == 0) {
            btn_balance_recharge.setVisibility(View.VISIBLE);
            btn_balance_recharge.setOnClickListener(this);
            setTitleText(R.string.lab_my_balance);
        }
        setNormalHeader(headerView);
        bindEmptyView(recyclerView);
    }

    public void onEventMainThread(ResponseSuccess res) {
        switch (res.getRequestAction()) {
            case GET_USER_BALANCE_RECORD:
            case GET_USER_INTEGRAL_RECORD:
                // Page 1 means a first load or a refresh, so old rows are dropped before the new
                // ones are added.
                if(currentPageNum==1){
                    data.clear();
                }
                IntegralUpdateRecord integralUpdateRecord = (IntegralUpdateRecord) res.getResultContent();
                // Concatenating with "" turns the number into text, so setText does not treat an
                // int as a resource id.
                tv_user_balance.setText("" + integralUpdateRecord.getUserIntegral());
                List<UserIntegralRecordVo> userIntegralRecordList = integralUpdateRecord.getUserIntegralRecordList();
                // A null or empty list leaves the rows unchanged, but loading is still marked
                // done.
                if (userIntegralRecordList != null && userIntegralRecordList.size() > 0) {
                    data.addAll(userIntegralRecordList);
                }
                emptyLoadSuccess();
                break;

        }
    }

    public void onEventMainThread(ResponseFailure res) {
        switch (res.getRequestAction()) {
            case GET_USER_BALANCE_RECORD:
            case GET_USER_INTEGRAL_RECORD:
                // NOT_MORE_DATA ends paging instead of counting as an error: isMaxPage makes later
                // loadMore calls stop requesting.
                if (res.getStatusCode() == StatusCode.NOT_MORE_DATA) {
                    isMaxPage = true;
                    emptyLoadSuccess();
                    disableLoadMore("没有更多记录了");
                }else{
                    isMaxPage = false;
                    showShortToast(res.getMessage());
                    // Example: if page 1 fails, the error view appears with a reload button bound
                    // to the method named "reLoad", so that name must stay. If page 3 fails,
                    // currentPageNum goes back to 2 and the next loadMore asks for page 3 again.
                    if (currentPageNum <= 1) {
                        emptyLoadFailure();
                        clickReloadButton(this, "reLoad");
                    } else {
                        currentPageNum--;
                    }
                }

                break;
        }
    }

    public void onEventMainThread(ResponseComplete res) {
        switch (res.getRequestAction()) {
            case GET_USER_BALANCE_RECORD:
            case GET_USER_INTEGRAL_RECORD:
                // Notifying on completion refreshes the list after either a success or a failure.
                notifyDataChange();
                break;
        }
    }

    private void getUserIntegralRecord() {
        Map<String, Object> params = SignUtils.getParameters();
        // Needs MallApplication.user to be set; a null user throws here.
        params.put("userId", MallApplication.user.getUserId());
        params.put("pageNum", currentPageNum);
        // The signed parameter string is built once and appended to whichever endpoint show_type
        // picks.
        String encryptionParam = SignUtils.createEncryptionParam(params);

        if (show_type == 1) {
            requester.sendDefaultRequest("http://203.0.113.10/Basics_ExampleShopSite/exampleShop/site/integral/selectUserIntegralRecord.action" + encryptionParam, IntegralUpdateRecord.class, RequestAction.GET_USER_INTEGRAL_RECORD);
        } else {
            requester.sendDefaultRequest("http://203.0.113.10/Basics_ExampleShopSite/exampleShop/site/integral/selectUserMoneyRecord.action" + encryptionParam, IntegralUpdateRecord.class, RequestAction.GET_USER_BALANCE_RECORD);
        }
    }

    public void reLoad() {
        emptyLoading();
        getUserIntegralRecord();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_balance_recharge:
                break;
        }
    }

    @Override
    protected BaseViewHolder getViewHolder(View itemView, int type) {
        return new UserBalanceViewHolder(itemView);
    }

    @Override
    protected int getItemLayoutResId(int type) {
        return R.layout.layout_in_out_record;
    }

    @Override
    protected void initItemData(BaseViewHolder holder, int position) {
        UserBalanceViewHolder viewHolder = (UserBalanceViewHolder) holder;
        UserIntegralRecordVo userIntegralRecord = (UserIntegralRecordVo) data.get(position);
        String pre = "";
        // recordType 0 is income, shown with "+" in the income color; any other type gets "-" and
        // the balance color.
        if (userIntegralRecord.getRecordType() == 0) {
            pre = "+";
            viewHolder.tv_balance_change_count.setTextColor(res.getColor(R.color.text_general_income_color));
        } else {
            pre = "-";
            viewHolder.tv_balance_change_count.setTextColor(res.getColor(R.color.text_general_balance_color));
        }
        viewHolder.tv_balance_change_reason.setText(userIntegralRecord.getRecordWhy());
        // Example: recordType 1 with recordIntegral 50 is shown as "-50".
        viewHolder.tv_balance_change_count.setText(pre + userIntegralRecord.getRecordIntegral());
        viewHolder.tv_balance_change_time.setText(userIntegralRecord.getCreateTime());
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        currentPageNum = 1;
        getUserIntegralRecord();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        super.loadMore(itemsCount, maxLastVisiblePosition);
        // isMaxPage is set by the failure handler on NOT_MORE_DATA and cleared on any other
        // failure.
        if (isMaxPage) {
            disableLoadMore("没有更多记录了");
        } else {
            currentPageNum++;
            getUserIntegralRecord();
        }
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderViewHolder(ViewGroup parent) {
        View header = inflater.inflate(R.layout.header_balance_record, parent, false);
        return new UserBalanceHeaderViewHolder(header);
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindHeaderViewHolder(holder, position);
    }

    @Override
    protected boolean isEnableLoadMore() {
        // Returning true turns on the loadMore callbacks that request further pages.
        return true;
    }

    class UserBalanceViewHolder extends BaseViewHolder {
        TextView tv_balance_change_reason;
        TextView tv_balance_change_count;
        TextView tv_balance_change_time;

        public UserBalanceViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View itemView) {
            tv_balance_change_reason = (TextView) itemView.findViewById(R.id.tv_balance_change_reason);
            tv_balance_change_count = (TextView) itemView.findViewById(R.id.tv_balance_change_count);
            tv_balance_change_time = (TextView) itemView.findViewById(R.id.tv_balance_change_time);
        }
    }

    /**
     * Holder for the record header layout; it binds no views.
     */
    class UserBalanceHeaderViewHolder extends BaseViewHolder {
        public UserBalanceHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View itemView) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }
}
