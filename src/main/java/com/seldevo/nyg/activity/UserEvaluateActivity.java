/*
 * Lets a signed-in buyer rate and review one order item, optionally with up to four photos, and
 * posts the review to the shop-comment service. Photos come from the album or the camera through
 * PickLocalImageUtils and return in onActivityResult. There handleCommentImage adds each path to
 * imagePaths and a thumbnail with a delete control to the flow layout, and DelCommentImage undoes
 * both. Submitting signs the fields with SignUtils, attaches the image files and sends a request
 * tagged SUBMIT_COMMODITY_COMMENT. The three onEventMainThread handlers receive the outcome
 * through the event bus registered in initView and unregistered in onDestroy, and a success sets
 * RESULT_OK and closes the screen.
 */
package com.seldevo.nyg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.Constans;
import com.seldevo.nyg.utils.DateUtils;
import com.seldevo.nyg.utils.DialogUtil;
import com.seldevo.nyg.utils.PickLocalImageUtils;
import com.seldevo.nyg.utils.ProgressDialogUtils;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.utils.ViewCreator;
import com.seldevo.nyg.view.flowlayout.FlowLayout;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserEvaluateActivity extends BaseActivity implements View.OnClickListener, TextWatcher{
    
    private EditText et_comment_content;
    private ImageButton ib_comment_get_picture;
    private RatingBar rtb_comment_score;
    private Button btn_submit_comment;
    private FlowLayout fl_comment_images;
    
    private int shopId;
    private int orderId;
    private int orderDetailId;
    /**
     * Paths of the chosen photos in the order they were added; null until the first photo is
     * accepted, and kept in step with the thumbnails in fl_comment_images by handleCommentImage
     * and DelCommentImage.
     */
    private List<String> imagePaths;
    private TextView tv_comment_image_count, tv_comment_content_count;
    /**
     * Set when the camera option is picked and read back when the camera returns, to rebuild the
     * saved photo's path. Kept in the saved state, so a screen recreated meanwhile still has it.
     */
    private String imageFileName;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_evaluate);
    }
    
    @Override
    protected void initView() {
        eventBus.register(this);
        setTitleText(R.string.title_activity_commodity_comment);
        // The three ids are read with 0 as the fallback value and are sent unchanged with the
        // review.
        orderId = getInt("orderId", 0);//订单ID
        shopId = getInt("shopId", 0);//商家ID
        orderDetailId = getInt("orderDetailId", 0);
        et_comment_content = (EditText)findViewById(R.id.et_comment_content);
        ib_comment_get_picture = (ImageButton)findViewById(R.id.ib_comment_get_picture);
        rtb_comment_score = (RatingBar)findViewById(R.id.rtb_comment_score);
        btn_submit_comment = (Button)findViewById(R.id.btn_submit_comment);
        fl_comment_images = (FlowLayout)findViewById(R.id.fl_comment_images);
        tv_comment_image_count = (TextView)findViewById(R.id.tv_comment_image_count);
        tv_comment_content_count = (TextView)findViewById(R.id.tv_comment_content_count);
    }

    @Override
    protected void initData() {
        ib_comment_get_picture.setOnClickListener(this);
        btn_submit_comment.setOnClickListener(this);
        // The text watcher drives the character counter and the submit button's enabled state
        // through afterTextChanged.
        et_comment_content.addTextChangedListener(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_comment_get_picture://获取图片
            // The item order of pick_image_method gives the meaning of which below: index 0 opens
            // the album and index 1 the camera.
            DialogUtil.showItemDialog(UserEvaluateActivity.this, "选择获取图片方式", 
                    res.getStringArray(R.array.pick_image_method), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0://相册
                    PickLocalImageUtils.toAlbum(UserEvaluateActivity.this);
                        break;
                    case 1://拍照
                        // The quoted 'IMG' is literal text in the date pattern, so the name is
                        // IMG_ plus a year-to-second timestamp plus .jpg; it must be set before
                        // toCamera because the camera return is matched back to it.
                        imageFileName = DateUtils.format(System.currentTimeMillis(), "'IMG'_yyyyMMddHHmmss") + ".jpg";
                        PickLocalImageUtils.toCamera(UserEvaluateActivity.this, imageFileName);
                        break;
                    default:
                        break;
                    }
                }
            });
            
            break;
        case R.id.btn_submit_comment://提交评论
            try {
                submitComment();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ProgressDialogUtils.closeProgressDialog(this);
                showShortToast("图片读取失败");
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * 提交评论
     */
    private void submitComment() throws FileNotFoundException{
        // The dialog stays up until the ResponseComplete handler for this action closes it.
        ProgressDialogUtils.showProgressDialog(this, "正在提交中...");
        Map<String,Object> params = SignUtils.getParameters();
        params.put("shopComment.shopId", shopId);
        params.put("shopComment.userId", MallApplication.user.getUserId());
        params.put("shopComment.orderId", orderId);
        params.put("shopComment.orderDetailId", orderDetailId);
        // The star value is sent as the float returned by getRating.
        params.put("shopComment.commentLv", rtb_comment_score.getRating());
        // Leading and trailing spaces are dropped here, though the length counter includes them.
        params.put("shopComment.commentCon", et_comment_content.getText().toString().trim());
        
        RequestParams requestParams = null;
        // With no photos the multipart params stay null and the request carries only the signed
        // query string; otherwise every path becomes a File under the single key file.
        if(imagePaths !=null && imagePaths.size() > 0){
            requestParams = new RequestParams();
            File[] files = new File[imagePaths.size()];
            for (int i = 0; i < imagePaths.size(); i++) {
                files[i] = new File(imagePaths.get(i));
            }
            requestParams.put("file", files);
        }
        // The signed parameters go into the URL query while the photos travel in requestParams;
        // the success handler casts the result content to String.
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shopSite/site/shopcomment/insertShopComment.action" + 
                SignUtils.createEncryptionParam(params), 
                requestParams, String.class, RequestAction.SUBMIT_COMMODITY_COMMENT);
    }
    
    public void onEventMainThread(ResponseSuccess success){
        // Responses for other actions also reach this handler through the bus and are ignored by
        // the switch.
        switch (success.getRequestAction()) {
        case SUBMIT_COMMODITY_COMMENT:
            showShortToast((String)success.getResultContent());
            // RESULT_OK reports to the caller that the review was stored before this screen
            // closes.
            setResult(RESULT_OK);
            finish();
            break;

        default:
            break;
        }
    }
    public void onEventMainThread(ResponseFailure failure){
        switch (failure.getRequestAction()) {
        case SUBMIT_COMMODITY_COMMENT:
            showShortToast(failure.getMessage());
            break;

        default:
            break;
        }
    }
    public void onEventMainThread(ResponseComplete complete){
        switch (complete.getRequestAction()) {
        case SUBMIT_COMMODITY_COMMENT:
            // Closing the dialog here, rather than in the success and failure handlers, keeps a
            // single place for it.
            ProgressDialogUtils.closeProgressDialog(this);
            break;

        default:
            break;
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageFileName", imageFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageFileName = savedInstanceState.getString("imageFileName");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or shots leave the list unchanged.
        if(resultCode == RESULT_OK){
            String imagePath = null;
            switch (requestCode) {
            //从相册中获取了图片
            case 2000: 
                // The break sits inside the null check, so an album return without data exits
                // before handleCommentImage.
                if(data != null){//返回的数据不为空时，取得图片路径
                    Uri uri = data.getData();//获取图片URI
                    imagePath = PickLocalImageUtils.getPath(uri, getContentResolver());
                    break;
                }
                return;
            //从相机中获取了图片
            case 2001: 
                imagePath = Constans.PHOTO_SAVE_PATH + imageFileName;
                break;
            }
            // Any other request code reaches this point with imagePath still null, which
            // handleCommentImage discards through its empty check.
            handleCommentImage(imagePath);
        }
    }
    /**
     * 处理评论图片，添加到图片列表中显示
     */
    private void handleCommentImage(String imagePath) {
        // Null or empty paths add nothing.
        if(!TextUtils.isEmpty(imagePath)){
            if(imagePaths == null){
                imagePaths = new ArrayList<String>();
            }
            imagePaths.add(imagePath);
            ImageView imageView = ViewCreator.createShopCommentImageView(this, outMetrics);
            FrameLayout frameLayout = ViewCreator.createShopCommentFrameLayout(this);
            ImageView delImageView = ViewCreator.createDelImageView(this, outMetrics);
            delImageView.setOnClickListener(new DelCommentImage(frameLayout, imagePath));
            frameLayout.addView(imageView);
            frameLayout.addView(delImageView);
            // The path is turned into a file URI so the image loader reads it from local storage.
            imageLoader.displayImage("file:///" + imagePath, imageView, MallApplication.options);
            // Inserting at childCount minus one keeps the last child in place, which the counts
            // below treat as the add-picture button; with the button and two photos, the new frame
            // goes to index 2 and the counter reads 3/4.
            int imageIndex = fl_comment_images.getChildCount() - 1;
            fl_comment_images.addView(frameLayout, imageIndex);
            tv_comment_image_count.setText(fl_comment_images.getChildCount() - 1 + "/4");
            // Five children means four photos plus the button, so the button is removed and no
            // further photo can be picked.
            if(fl_comment_images.getChildCount() > 4){
                fl_comment_images.removeView(ib_comment_get_picture);
            }
        }
    }
    
    /**
     * Pairs a thumbnail frame with its path so one tap removes both from the list and the layout.
     */
    class DelCommentImage implements View.OnClickListener{
        private FrameLayout frameLayout;
        private String imagePath;
        public DelCommentImage(FrameLayout frameLayout, String imagePath) {
            this.frameLayout = frameLayout;
            this.imagePath = imagePath;
        }
        
        @Override
        public void onClick(View v) {
            // List.remove(Object) drops only the first matching path, so adding the same file
            // twice still leaves one entry per remaining thumbnail.
            imagePaths.remove(imagePath);
            fl_comment_images.removeView(frameLayout);
            // The button comes back only when it is missing and at most four children remain; with
            // four photos and no button, deleting one leaves three children, the button is
            // appended at the end and the counter reads 3/4.
            if(fl_comment_images.getChildCount() <= 4 && fl_comment_images.indexOfChild(ib_comment_get_picture) < 0){
                fl_comment_images.addView(ib_comment_get_picture);
            }
            // 添加图片按钮已重新加入后再计数
            tv_comment_image_count.setText(fl_comment_images.getChildCount() - 1 + "/4");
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
        // Counts characters as typed, spaces included; the /140 is only displayed, as nothing in
        // this method stops longer text.
        int commentLength = et_comment_content.length();
        tv_comment_content_count.setText(commentLength + "/140");
        // Submit is enabled only while the box holds at least one character.
        btn_submit_comment.setEnabled(commentLength > 0);
    }
}
