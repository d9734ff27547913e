/*
 * Lets a user type free-form feedback and posts it to the feedback service, adding the user id
 * only when someone is signed in. assignViews looks up the views and wires the click and text
 * listeners, and afterTextChanged keeps the counter and the submit button in step with the text.
 * submitFeedback sends a signed request tagged SUBMIT_USER_FEEDBACK, and the outcome arrives
 * through the event bus registered in initView. A success clears the box but keeps the screen
 * open.
 */
package com.seldevo.nyg.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.ProgressDialogUtils;
import com.seldevo.nyg.utils.SignUtils;

import java.util.Map;

public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener, TextWatcher{
    private EditText etFeedbackContent;
    private Button btnSubmitFeedback;
    private TextView tvFeedbackContentCount;
    
    /**
     * Listeners are attached here as well, which is why initData has nothing to do.
     */
    private void assignViews() {
        etFeedbackContent = (EditText)findViewById(R.id.et_feedback_content);
        tvFeedbackContentCount = (TextView)findViewById(R.id.tv_feedback_content_count);
        btnSubmitFeedback = (Button)findViewById(R.id.btn_submit_feedback);
        btnSubmitFeedback.setOnClickListener(this);
        etFeedbackContent.addTextChangedListener(this);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_feedback);
    }

    @Override
    protected void initView() {
        eventBus.register(this);
        setTitleText(res.getString(R.string.title_activity_user_feedback));
        assignViews();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit_feedback:
            submitFeedback();
            break;

        default:
            break;
        }
    }
    
    private void submitFeedback(){
        // The dialog opened here is closed by the ResponseComplete handler for this action, after
        // either success or failure.
        ProgressDialogUtils.showProgressDialog(this, "正在提交反馈...");
        String feedbackContent = etFeedbackContent.getText().toString().trim();
        Map<String,Object> params = SignUtils.getParameters();
        params.put("feedBack.content", feedbackContent);
        // Without a signed-in user the request goes out with the content and no user id.
        if(MallApplication.user != null)
            params.put("feedBack.userId", MallApplication.user.getUserId());
        // All fields, the text included, travel in the signed query string; no body params are
        // passed.
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shopSite/site/feedback/insertFeedBackInfo.action" + 
                    SignUtils.createEncryptionParam(params), String.class, 
                    RequestAction.SUBMIT_USER_FEEDBACK);
    }
    
    public void onEventMainThread(ResponseSuccess success){
        switch (success.getRequestAction()) {
        case SUBMIT_USER_FEEDBACK:
            showShortToast((String)success.getResultContent());
            // Clearing the text fires afterTextChanged, which resets the counter to 0/500 and
            // disables submit until new text is typed.
            etFeedbackContent.setText("");
            break;

        default:
            break;
        }
    }
    public void onEventMainThread(ResponseFailure failure){
        switch (failure.getRequestAction()) {
        case SUBMIT_USER_FEEDBACK:
            showShortToast(failure.getMessage());
            break;

        default:
            break;
        }
    }
    public void onEventMainThread(ResponseComplete complete){
        switch (complete.getRequestAction()) {
        case SUBMIT_USER_FEEDBACK:
            ProgressDialogUtils.closeProgressDialog(this);
            break;

        default:
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Characters are counted before the trim done in submitFeedback, so spaces count toward
        // the 500.
        int length = etFeedbackContent.length();
        tvFeedbackContentCount.setText(length + "/500");
        btnSubmitFeedback.setEnabled(length > 0);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

}
