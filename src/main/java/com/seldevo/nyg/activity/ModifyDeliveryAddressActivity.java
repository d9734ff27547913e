/*
 * Reuses the new-address form to edit an existing delivery address. It reads the address fields
 * from the launch extras, fills the inherited inputs with them, and swaps in its own request URL,
 * request action and address id. The inherited submit path then sends an update request that
 * includes the id, and the success handler returns the address object built by that path to the
 * caller.
 */
package com.seldevo.nyg.activity;

import android.content.Intent;

import com.seldevo.nyg.R;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;

public class ModifyDeliveryAddressActivity extends NewAddDeliveryActivity {

    private String dsptPhone;
    private String dsptArea;
    private String dsptAddress;

    private String dsptName;
    private Integer dsptId;

    @Override
    protected void setContentView() {
        super.setContentView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(res.getString(R.string.title_modify_delivery_address));
        // -1 is used when the launching screen passed no id; the value is sent as the id in the
        // update request and stored in the returned address object.
        dsptId = getInt("userDspt.dsptId",-1);
        dsptName = getString("userDspt.dsptName","");
        dsptPhone = getString("userDspt.dsptPhone","");
        dsptArea = getString("userDspt.dsptArea","");
        dsptAddress = getString("userDspt.dsptAddress","");
    }

    @Override
    protected void initData() {
        super.initData();

        // The inputs are filled from the values read in initView; the superclass initData only
        // sets the click listeners, so it does not overwrite them.
        etNewAddUsername.setText(dsptName);
        etNewAddPhone.setText(dsptPhone);
        tv_new_add_area.setText(dsptArea);
        etNewAddDetailAddress.setText(dsptAddress);
    }

    @Override
    protected String getRequestUrl() {
        return "http://203.0.113.10/Basics_ShopSite/shop/site/userdspt/updateUserDspt.action";
    }

    @Override
    protected RequestAction getRequestAction() {
        return RequestAction.UPDATE_USER_DSPT;
    }

    /**
     * The superclass sends this id only for update requests, which this class always makes.
     */
    @Override
    public int getDsptId() {
        return dsptId;
    }

    /**
     * Overriding these handlers replaces the superclass ones, so here only update events are acted
     * on and insert events are ignored.
     */
    @Override
    public void onEventMainThread(ResponseSuccess event) {
        switch (event.getRequestAction()) {
            case UPDATE_USER_DSPT:
                showShortToast((String) event.getResultContent());
                Intent intent = new Intent();
                // addressInfoVo was built by the superclass when the request was sent, so the
                // caller receives the values as submitted rather than data read back from the
                // server.
                intent.putExtra("user_address", addressInfoVo);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseFailure event) {
        switch (event.getRequestAction()) {
            case UPDATE_USER_DSPT:
                showShortToast(event.getMessage());
                break;
        }
    }

    @Override
    public void onEventMainThread(ResponseComplete event) {
    }
}
