/*
 * Loads an image from a path handed to this screen, shows it, and on confirm cuts the largest
 * centred square out of it. The square is written to a file in the app cache, and that file's path
 * goes back to the caller as the activity result. initData must succeed before the confirm button
 * gets its listener, so onClick can count on a decoded bitmap.
 */
package com.seldevo.nyg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.utils.BitmapUtil;

import java.io.File;

/**
 * 图片裁剪页面,裁剪图片中间的正方形
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivCropImage;
    private Button btnCropConfirm;
    private Bitmap bitmap;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_crop_image);
    }

    @Override
    protected void initView() {
        ivCropImage = (ImageView) findViewById(R.id.iv_crop_image);
        btnCropConfirm = (Button) findViewById(R.id.btn_crop_confirm);
    }

    @Override
    protected void initData() {
        String imagePath = getString("KEY_IMAGE_PATH", null);
        if (imagePath != null) {
            // Both size bounds are the window width, so the image is sampled against a square of
            // that size.
            bitmap = BitmapUtil.decodeSampledBitmapFromFile(imagePath, getWindowWidth(), getWindowWidth());
        }
        if (bitmap == null) {
            showShortToast("图片读取失败");
            finish();
            return;
        }
        ivCropImage.setImageBitmap(bitmap);
        btnCropConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // For an 800x600 bitmap, size is 600 and the crop starts at x=100, y=0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        String savePath = new File(getCacheDir(), "crop_image.jpg").getAbsolutePath();
        BitmapUtil.saveBitmap(cropBitmap, savePath);
        Intent intent = new Intent();
        intent.putExtra("KEY_SAVE_IMAGE_PATH", savePath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
