/*
 * Shows the signed-in user's name and avatar and lets them replace the avatar, open password
 * change or log out. A new avatar comes from the album or the camera, passes through the crop
 * screen, and the cropped file is decoded, shown, written back and uploaded by
 * requestModifyHeadImg under REQUEST_MODIFY_USER_HEAD_IMG. The event bus, registered in initView
 * and unregistered in onDestroy, delivers the outcome: a success stores the returned avatar
 * address on MallApplication.user and sets RESULT_OK, and a failure shows a toast. Logging out
 * deletes the stored user, clears the shared reference and finishes with RESULT_OK.
 */
package com.seldevo.nyg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.BitmapUtil;
import com.seldevo.nyg.utils.Constans;
import com.seldevo.nyg.utils.DateUtils;
import com.seldevo.nyg.utils.DialogUtil;
import com.seldevo.nyg.utils.PickLocalImageUtils;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.view.CircularImageView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 用户信息编辑页面
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {
    private CircularImageView civUserInfoHead;
    private TextView tvUserInfoTel;
    private RelativeLayout rlUserInfoToModifyPwd;
    private RelativeLayout rl_user_info_to_logout;
    /**
     * Camera file name set when the camera option is picked and read back when the camera returns;
     * it is kept in the saved state so a recreated screen still has it.
     */
    private String imageFileName;
    /**
     * Path of the latest cropped avatar as reported by the crop screen.
     */
    private String cropImagePath;
    private void assignViews() {
        civUserInfoHead = (CircularImageView) findViewById(R.id.civ_user_info_head);
        tvUserInfoTel = (TextView) findViewById(R.id.tv_user_info_tel);
        rlUserInfoToModifyPwd = (RelativeLayout) findViewById(R.id.rl_user_info_to_modify_pwd);
        rl_user_info_to_logout = (RelativeLayout) findViewById(R.id.rl_user_info_to_logout);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_info_edit);
    }

    @Override
    protected void initView() {
        setTitleText(res.getString(R.string.title_activity_user_info_edit));
        assignViews();
        eventBus.register(this);
    }

    @Override
    protected void initData() {
        rlUserInfoToModifyPwd.setOnClickListener(this);
        civUserInfoHead.setOnClickListener(this);
        rl_user_info_to_logout.setOnClickListener(this);
        // Without a signed-in user, the name and avatar stay as laid out.
        if (MallApplication.user != null) {
            tvUserInfoTel.setText(MallApplication.user.getUserName());
            imageLoader.displayImage(MallApplication.user.getUserAvatar(), civUserInfoHead,
                    MallApplication.options_user_headimg);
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
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // 从相册中获取了图片，启动截图Activity
            case 2000:
                // An album return without data does nothing, leaving the avatar unchanged.
                if (data != null) {// 返回的页面不为空时，启动裁剪Activity
                    Uri uri = data.getData();// 获取图片URI
                    String imagePath = PickLocalImageUtils.getPath(uri, getContentResolver());
                    PickLocalImageUtils.toCrop(this, imagePath);
                }
                break;
            // 从相机中获取了图片，启动截图Activity
            case 2001:
                // Rebuilt from the name stored before the camera started, since this result
                // carries no path.
                String imagePath = Constans.PHOTO_SAVE_PATH + imageFileName;
                PickLocalImageUtils.toCrop(this, imagePath);
                break;
            // 从截图得到了图片
            case 2002:
                // isLogin is checked because the upload reads the user id from
                // MallApplication.user.
                if (data != null && isLogin()) {
                    cropImagePath = data.getStringExtra("KEY_SAVE_IMAGE_PATH");
                    // The bitmap decoded with the 100, 100 arguments is both shown and written
                    // back to cropImagePath by saveBitmap before the upload, so the server
                    // receives that decoded version.
                    Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromFile(cropImagePath, 100, 100);
                    civUserInfoHead.setImageBitmap(bitmap);
                    BitmapUtil.saveBitmap(bitmap, cropImagePath);
                    requestModifyHeadImg(cropImagePath);
                }
                break;
            }
        }
    }

    public void onEventMainThread(ResponseSuccess success) {
        switch (success.getRequestAction()) {
        // 修改用户头像
        case REQUEST_MODIFY_USER_HEAD_IMG:
            // This one-argument URLDecoder.decode uses the platform default charset; RESULT_OK is
            // set without finishing, so the caller receives it whenever the user leaves.
            MallApplication.user.setUserAvatar(URLDecoder.decode((String) success.getResultContent()));
            setResult(RESULT_OK);
            break;

        default:
            break;
        }
    }

    public void onEventMainThread(ResponseFailure failure) {
        switch (failure.getRequestAction()) {
        // 修改用户头像
        case REQUEST_MODIFY_USER_HEAD_IMG:
            showShortToast(failure.getMessage());
            break;

        default:
            break;
        }
    }

    /**
     * No progress dialog is opened for the upload, so there is nothing to close on completion.
     */
    public void onEventMainThread(ResponseComplete complete) {
    }
    
    private void requestModifyHeadImg(String cropImagePath){
        RequestParams params;
        try {
            params = new RequestParams();
            // RequestParams.put with a File throws FileNotFoundException when the file is missing;
            // the request is then not sent and only the stack trace is logged.
            params.put("file", new File(cropImagePath));
            Map<String, Object> p = SignUtils.getParameters();
            // Only the user id goes in the signed query string; the image travels in the multipart
            // params.
            p.put("userInfo.userId", MallApplication.user.getUserId());

            requester.sendDefaultRequest(
                    "http://203.0.113.10/Basics_ShopSite/shopSite/site/user/updateUserAvatar.action"+SignUtils.createEncryptionParam(p), 
                    params, String.class, RequestAction.REQUEST_MODIFY_USER_HEAD_IMG);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.civ_user_info_head:
            DialogUtil.showItemDialog(UserInfoEditActivity.this, "选择获取图片方式", 
                    res.getStringArray(R.array.pick_image_method),
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0://相册
                            PickLocalImageUtils.toAlbum(UserInfoEditActivity.this);
                                break;
                            case 1://拍照
                                // The name is built in two steps, timestamp then .jpg, and must be
                                // set before toCamera because onActivityResult rebuilds the photo
                                // path from it.
                                imageFileName = DateUtils.format(System.currentTimeMillis(), "'IMG'_yyyyMMddHHmmss");
                                imageFileName += ".jpg";
                                PickLocalImageUtils.toCamera(UserInfoEditActivity.this, imageFileName);
                                break;
                            default:
                                break;
                            }
                        }
                    });

            break;
        case R.id.rl_user_info_to_modify_pwd:
            startActivity(UserModifyPwdActivity.class);
            break;
        case R.id.rl_user_info_to_logout: // 退出登录
            DialogUtil.showDialog(UserInfoEditActivity.this, "提示", "您确定要退出登录吗？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The stored user is deleted before the shared reference is cleared, since
                    // delete is called on that object.
                    MallApplication.user.delete();
                    MallApplication.user = null;
                    // Logout reports RESULT_OK with an empty intent, the same result code the
                    // avatar update sets.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }, "取消", null);
            break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }
}
