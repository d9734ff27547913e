/*
 * Shows the user's delivery addresses page by page, and lets the user add, edit, delete or set a
 * default address. When started with isGetAddress true, it instead lets the user pick an address
 * to return to the caller. Requests go through requester, and their results come back as
 * main-thread events handled by RequestAction. Each bound row gets OnClickAndOnChecked objects
 * that tie its edit, delete and default controls to that row's AddressInfoVo. Paging state, the
 * pending-delete record and the radioButtons list are shared between the row handlers and the
 * event handlers.
 */
package com.seldevo.nyg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseListActivity;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.address.bean.vo.AddressInfoVo;
import com.seldevo.nyg.http.StatusCode;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.DialogUtil;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.view.PhoneNoTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收货地址管理
 */
public class DeliveryAddressListActivity extends BaseListActivity implements View.OnClickListener {

    /**
     * Request code for the edit screen. The add screen uses the literal 1000 in onClick, and
     * onActivityResult checks both.
     */
    private final int CODE_MODIFY_ADDRESS = 1001;

    private int currentPageNum = 1;

    /**
     * Picker mode, read from the intent extra "isGetAddress" with false as the default. In this
     * mode delete links are hidden and tapping a row returns that address.
     */
    private boolean isGetAddress;

    private Button btnAddDeliveryAddress;

    private void assignViews() {
        btnAddDeliveryAddress = (Button) findViewById(R.id.btn_add_delivery_address);

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.layout_delivery_address);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(res.getString(R.string.title_activity_address));
        assignViews();
        isGetAddress = getBoolean("isGetAddress", false);
        eventBus.register(this);
        setEnableSwipeRefresh(false);
        bindEmptyView(recyclerView);
        // The first page is requested only after isGetAddress and event registration are set.
        reLoad();
    }

    /**
     * The failure handler passes this method's name as the string "reLoad" to clickReloadButton,
     * so a rename must change both.
     */
    public void reLoad() {
        emptyLoading();
        requestData();
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // Resets paging so the response is treated as page 1 and replaces the list.
        currentPageNum = 1;
        isMaxPage = false;
        getAddressList();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        super.loadMore(itemsCount, maxLastVisiblePosition);
        // Once a NOT_MORE_DATA failure has set isMaxPage, no request is sent. Otherwise the next
        // page is fetched, for example page 2 after page 1.
        if (isMaxPage) {
            disableLoadMore("没有更多地址了");
        } else {
            currentPageNum++;
            getAddressList();
        }
    }

    /**
     * Swipe refresh is turned off in initView, but this override still reloads from page 1 if it
     * is called.
     */
    @Override
    public void onRefresh() {
        requestData();
    }

    @Override
    protected void onItemClick(RecyclerView parent, View itemView, int position) {
        // Taps do nothing outside picker mode. In picker mode the tapped AddressInfoVo goes back
        // under the key "user_address".
        if (isGetAddress) {
            Intent intent = new Intent();
            intent.putExtra("user_address", (AddressInfoVo) data.get(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new address reloads the list from page 1. After an edit in picker mode, the edit
        // screen's own result intent is passed straight to this screen's caller, and this screen
        // closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {   // 新增地址
                requestData();
            } else if (requestCode == CODE_MODIFY_ADDRESS) {      // 修改地址

                if (isGetAddress) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    requestData();
                }
            }
        }
    }

    /**
     * Address whose deletion the user confirmed. It is set in the dialog callback and read by the
     * DELETE_USER_DSPT success branch to drop its row.
     */
    private AddressInfoVo delAddressInfoVo;

    @SuppressWarnings("unchecked")
    public void onEventMainThread(ResponseSuccess success) {
        switch (success.getRequestAction()) {
            case SELECT_USER_DSPT_LIST: // 地址列表
                emptyLoadSuccess();
                // Page 1 replaces the list, later pages are appended, and the adapter is refreshed
                // right here.
                if (currentPageNum == 1) clearAllData();
                List<AddressInfoVo> addressInfoVos = (List<AddressInfoVo>) success.getResultContent();
                addAll(addressInfoVos);
                notifyDataChange();
                break;
            case SET_USERDSPT_DEFAULT:   // 设置默认
                showShortToast((String) success.getResultContent());
                break;
            case DELETE_USER_DSPT:    //删除收货地址
                // Removes the confirmed row locally instead of reloading the list.
                if (delAddressInfoVo != null) mGeneralAdapter.remove(data, data.indexOf(delAddressInfoVo));
                showShortToast((String) success.getResultContent());
                break;
        }
    }

    public void onEventMainThread(ResponseFailure failure) {
        switch (failure.getRequestAction()) {
            case SELECT_USER_DSPT_LIST: // 地址列表
                // NOT_MORE_DATA also resolves the empty view as loaded, so an account with no
                // addresses ends in the loaded state. Any other failure shows a retry button wired
                // to reLoad.
                if (failure.getStatusCode() == StatusCode.NOT_MORE_DATA) {
                    isMaxPage = true;
                    disableLoadMore("没有更多数据");
                    emptyLoadSuccess();
                } else {
                    isMaxPage = false;
                    clickReloadButton(this, "reLoad");
                    emptyLoadFailure(failure.getMessage(), "请重试");
                    showShortToast(failure.getMessage());
                }
                break;
            case SET_USERDSPT_DEFAULT:   // 设置默认
                showShortToast(failure.getMessage());
                break;
            case DELETE_USER_DSPT:    // 删除收货地址
                showShortToast(failure.getMessage());
                break;
        }
    }

    public void onEventMainThread(ResponseComplete complete) {

    }

    /**
     * Requires MallApplication.user to be set, since its user id is sent with every page request.
     */
    private void getAddressList() {
        Map<String, Object> params = SignUtils.getParameters();
        params.put("userDspt.userId", MallApplication.user.getUserId());
        params.put("pageNum", currentPageNum);
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shop/site/userdspt/selectUserDsptList.action" + SignUtils.createEncryptionParam(params), AddressInfoVo.class, RequestAction.SELECT_USER_DSPT_LIST);
    }

    @Override
    protected boolean isEnableLoadMore() {
        return true;
    }

    @Override
    protected BaseViewHolder getViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_delivery_address;
    }

    /**
     * Every radio button bound by initItemData is kept here so that checking one row can clear the
     * others.
     */
    private List<RadioButton> radioButtons = new ArrayList<RadioButton>();

    @Override
    protected void initItemData(BaseViewHolder holder, int position) {
        AddressInfoVo addressInfoVo = (AddressInfoVo) data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        radioButtons.add(viewHolder.rbAddressSetDefault);
        viewHolder.tvUserAddressUsername.setText(addressInfoVo.getDsptName());
        viewHolder.tvUserAddressPhone.setText(addressInfoVo.getDsptPhone());
        viewHolder.tvUserAddressDetail.setText(addressInfoVo.getDsptArea() + addressInfoVo.getDsptAddress());
        // The listener is removed before setChecked restores the saved state, so binding a row
        // does not send a set-default request. The listener is attached again at the end of the
        // method.
        viewHolder.rbAddressSetDefault.setOnCheckedChangeListener(null);
        // An isDefault value of 1 marks the default address, and any other value leaves the radio
        // button unchecked.
        if (addressInfoVo.getIsDefault().intValue() == 1) {
            viewHolder.rbAddressSetDefault.setChecked(true);
        } else {
            viewHolder.rbAddressSetDefault.setChecked(false);
        }
        // Delete is offered only outside picker mode; edit and set-default are wired in both
        // modes.
        if (isGetAddress) {
            viewHolder.tvUserAddressDel.setVisibility(View.GONE);
        } else {
            viewHolder.tvUserAddressDel.setVisibility(View.VISIBLE);
            viewHolder.tvUserAddressDel.setOnClickListener(new OnClickAndOnChecked(addressInfoVo));
        }
        viewHolder.tvUserAddressEdit.setOnClickListener(new OnClickAndOnChecked(addressInfoVo));
        viewHolder.rbAddressSetDefault.setOnCheckedChangeListener(new OnClickAndOnChecked(addressInfoVo));
    }

    /**
     * Created per row on each bind and holding that row's address. It serves the edit and delete
     * clicks and the default radio button's changes.
     */
    class OnClickAndOnChecked implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private AddressInfoVo addressInfoVo;

        public OnClickAndOnChecked(AddressInfoVo addressInfoVo) {
            this.addressInfoVo = addressInfoVo;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_user_address_edit:// 编辑
                    Bundle bundle = new Bundle();
                    // These extras prefill the edit screen, and its result returns to
                    // onActivityResult under CODE_MODIFY_ADDRESS.
                    bundle.putInt("userDspt.dsptId", addressInfoVo.getDsptId());
                    bundle.putString("userDspt.dsptName", addressInfoVo.getDsptName());
                    bundle.putString("userDspt.dsptPhone", addressInfoVo.getDsptPhone());
                    bundle.putString("userDspt.dsptArea", addressInfoVo.getDsptArea());
                    bundle.putString("userDspt.dsptAddress", addressInfoVo.getDsptAddress());
                    startActivityForResult(ModifyDeliveryAddressActivity.class, bundle, CODE_MODIFY_ADDRESS);
                    break;
                case R.id.tv_user_address_del:  // 删除
                    DialogUtil.showDialog(DeliveryAddressListActivity.this, "提示", "您确定要删除吗?", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The address is recorded only on confirmation, so a cancelled dialog
                            // leaves delAddressInfoVo unchanged.
                            delAddressInfoVo = addressInfoVo;
                            setDefaultAddressOrDelAddressRequest("http://203.0.113.10/Basics_ShopSite/shop/site/userdspt/deleteUserDspt.action", RequestAction.DELETE_USER_DSPT);
                        }
                    }, "取消", null);
                    break;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking is ignored, including the calls fired when this loop clears the other
            // buttons. On a check, the local isDefault values are updated before the request is
            // sent. With three rows and the second one checked, they become 0, 1, 0.
            if (isChecked) {
                for (RadioButton radioButton : radioButtons) {
                    if (!buttonView.equals(radioButton)) radioButton.setChecked(false);
                }
                for (Object object : data) {
                    ((AddressInfoVo) object).setIsDefault(object == addressInfoVo ? 1 : 0);
                }
                setDefaultAddressOrDelAddressRequest("http://203.0.113.10/Basics_ShopSite/shop/site/userdspt/updateUserDsptDefault.action", RequestAction.SET_USERDSPT_DEFAULT);
            }
        }

        /**
         * Set-default and delete send the same two parameters, the user id and this row's dsptId,
         * and differ only in URL and action. The String result is shown as a toast by the success
         * handler.
         */
        private void setDefaultAddressOrDelAddressRequest(String requestUrl, RequestAction action) {
            Map<String, Object> params = SignUtils.getParameters();
            params.put("userDspt.userId", MallApplication.user.getUserId());
            params.put("userDspt.dsptId", addressInfoVo.getDsptId());
            requester.sendDefaultRequest(requestUrl + SignUtils.createEncryptionParam(params), String.class, action);
        }
    }

    /**
     * Row holder for the address list. initItemView fills its fields, and initItemData reads them.
     */
    class ViewHolder extends BaseViewHolder {

        TextView tvUserAddressUsername;
        PhoneNoTextView tvUserAddressPhone;
        TextView tvUserAddressDetail;
        RadioButton rbAddressSetDefault;
        TextView tvUserAddressEdit;
        TextView tvUserAddressDel;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View view) {
            tvUserAddressUsername = (TextView) view.findViewById(R.id.tv_user_address_username);
            tvUserAddressPhone = (PhoneNoTextView) view.findViewById(R.id.tv_user_address_phone);
            tvUserAddressDetail = (TextView) view.findViewById(R.id.tv_user_address_detail);
            rbAddressSetDefault = (RadioButton) view.findViewById(R.id.rb_address_set_default);
            tvUserAddressEdit = (TextView) view.findViewById(R.id.tv_user_address_edit);
            tvUserAddressDel = (TextView) view.findViewById(R.id.tv_user_address_del);
        }
    }

    @Override
    protected void initData() {
        // Only the add button is wired here; row controls are wired per bind in initItemData.
        btnAddDeliveryAddress.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_delivery_address:
                // Request code 1000 brings the result back to onActivityResult, where a successful
                // add reloads page 1.
                startActivityForResult(NewAddDeliveryActivity.class, 1000);
                break;
        }
    }
}
