/*
 * Collects a delivery address in a form, validates it, sends it as a signed request, and returns
 * it to the calling screen on success. Input comes from typed fields, from a picked phone contact
 * (request code 200) or from an area-choosing screen (request code 1000), both handled in
 * onActivityResult. The submit button calls requestAddDeliveryAddress with the URL and action from
 * getRequestUrl and getRequestAction, which a subclass can override, together with getDsptId, to
 * turn the insert into an update. The response arrives as event-bus events, and the success
 * handler finishes with the address object built when the request was sent.
 */
package com.seldevo.nyg.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.address.bean.vo.AddressInfoVo;
import com.seldevo.nyg.bean.user.bean.vo.UserInfoVo;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.utils.ValidateUtil;

import java.net.URLEncoder;
import java.util.Map;

public class NewAddDeliveryActivity extends BaseActivity implements View.OnClickListener {

    protected EditText etNewAddUsername;
    protected EditText etNewAddPhone;
    private LinearLayout llNewAddContacts;
    private LinearLayout llLocation;
    protected EditText etNewAddDetailAddress;
    protected TextView tv_new_add_area;
    private Button btn_new_add_address_ok;
    /**
     * Filled only after a request is sent, and read by the success handler to return the address
     * to the caller.
     */
    protected AddressInfoVo addressInfoVo;

    private void assignViews() {
        etNewAddUsername = (EditText) findViewById(R.id.et_new_add_username);
        etNewAddPhone = (EditText) findViewById(R.id.et_new_add_phone);
        llNewAddContacts = (LinearLayout) findViewById(R.id.ll_new_add_contacts);
        llLocation = (LinearLayout) findViewById(R.id.ll_location);
        etNewAddDetailAddress = (EditText) findViewById(R.id.et_new_add_detail_address);
        tv_new_add_area = (TextView) findViewById(R.id.tv_new_add_area);
        btn_new_add_address_ok = (Button) findViewById(R.id.btn_new_add_address_ok);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.layout_new_add_delivery_address);
    }

    @Override
    protected void initView() {
        setTitleText(res.getString(R.string.title_new_add_delivery_address));
        assignViews();
        // Registered here and unregistered in onDestroy, so the response handlers only run while
        // the activity exists.
        eventBus.register(this);
    }

    @Override
    protected void initData() {
        btn_new_add_address_ok.setOnClickListener(this);
        llNewAddContacts.setOnClickListener(this);
        llLocation.setOnClickListener(this);
    }

    public void onEventMainThread(ResponseSuccess event) {
        switch (event.getRequestAction()) {
            case INSERT_USER_DSPT:
                // The result content is cast to String because the request was sent with
                // String.class as the response type.
                showShortToast((String) event.getResultContent());
                Intent intent = new Intent();
                intent.putExtra("user_address", addressInfoVo);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    public void onEventMainThread(ResponseFailure event) {
        switch (event.getRequestAction()) {
            case INSERT_USER_DSPT:
                showShortToast(event.getMessage());
                break;
        }
    }

    public void onEventMainThread(ResponseComplete event) {
    }

    /**
     * The checks run in order and stop at the first failure, which shows its toast and sends
     * nothing; for example, an empty name is reported even if the phone is also invalid.
     */
    protected void requestAddDeliveryAddress(String url, RequestAction requestAction) {

        String userName = etNewAddUsername.getText().toString().trim();
        String phone = etNewAddPhone.getText().toString().trim();
        String detailAddress = etNewAddDetailAddress.getText().toString().trim();
        String area = tv_new_add_area.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            showShortToast("收货人不能为空");
        } else if (!ValidateUtil.isMobileNO(phone)) {
            showShortToast("手机号码不合法");
        } else if (TextUtils.isEmpty(area)) {
            showShortToast("所在地区不能为空");
        } else if (TextUtils.isEmpty(detailAddress)) {
            showShortToast("详细地址不能为空");
        } else {
            UserInfoVo userInfo = MallApplication.user;
            Map<String, Object> parameters = SignUtils.getParameters();
            parameters.put("userDspt.userId", userInfo.getUserId());
            parameters.put("userDspt.dsptName", userName);
            parameters.put("userDspt.dsptPhone", phone);
            parameters.put("userDspt.dsptArea", area);
            // The address id goes into the request only for updates; an insert has no id yet.
            if (requestAction == RequestAction.UPDATE_USER_DSPT){
                parameters.put("userDspt.dsptId", getDsptId());
            }
            parameters.put("userDspt.dsptAddress", detailAddress);
            String query = SignUtils.createEncryptionParam(parameters);
            // Each occurrence of the raw area text in the built query is replaced by its
            // URL-encoded form before the query is added to the URL.
            query = query.replace(area, URLEncoder.encode(area));
            requester.sendDefaultRequest(url + query,
                    String.class, requestAction);
            // The object is built right after the request is sent, from the same trimmed values
            // that were submitted; with the default getDsptId its id is 0.
            addressInfoVo = new AddressInfoVo();
            addressInfoVo.setDsptId(getDsptId());
            addressInfoVo.setUserId(userInfo.getUserId());
            addressInfoVo.setDsptName(userName);
            addressInfoVo.setDsptAddress(detailAddress);
            addressInfoVo.setDsptArea(area);
            addressInfoVo.setDsptPhone(phone);
        }
    }

    /**
     * 0 for a new address; overridden by the subclass that edits an existing one.
     */
    protected int getDsptId() {
        return 0;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000/1000 is the result of the area-choosing screen started from onClick; the chosen
        // area text comes back in the extra named userDspt.dsptArea.
        if (requestCode == 1000 && resultCode == 1000) {
            tv_new_add_area.setText(data.getStringExtra("userDspt.dsptArea"));
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                ContentResolver contentResolver = getContentResolver();
                // The picked contact URI is read only for its _ID, which is needed to look up that
                // contact's phone rows in a second query.
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                cursor.moveToFirst();
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                cursor.close();
                Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                // Only the first phone row is used; a contact with no phone rows leaves both
                // fields unchanged.
                if (phoneCursor.moveToFirst()) {
                    String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                    // Spaces are removed before validation, so a number typed as "138 0013 8000"
                    // is checked as "13800138000".
                    number = number.replace(" ", "");
                    String name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (ValidateUtil.isMobileNO(number)) {
                        etNewAddUsername.setText(name);
                        etNewAddPhone.setText(number);
                    }else {
                        showShortToast(res.getString(R.string.lab_new_add_contacts_phone));
                        etNewAddUsername.setText("");
                        etNewAddPhone.setText("");
                    }
                }
                phoneCursor.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any action so it does not cover the screen that opens next
        // or the toast.
        hideSoftInputFromWindow(v);
        switch (v.getId()) {
            case R.id.ll_new_add_contacts:
                chooseContact();
                break;
            case R.id.ll_location:
                startActivityForResult(ChooseAddressActivity.class, 1000);
                break;
            case R.id.btn_new_add_address_ok:
                saveDeliveryAddress();
                break;

        }
    }

    protected String getRequestUrl(){
        return "http://203.0.113.10/Basics_ShopSite/shop/site/userdspt/insertUserDspt.action";
    }

    protected RequestAction getRequestAction(){
        return RequestAction.INSERT_USER_DSPT;
    }

    private void saveDeliveryAddress() {
        requestAddDeliveryAddress(getRequestUrl(), getRequestAction());
    }

    protected void chooseContact(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/contact");
        // Code 200 ties this pick to the contact branch in onActivityResult.
        startActivityForResult(intent, 200);
    }
}
