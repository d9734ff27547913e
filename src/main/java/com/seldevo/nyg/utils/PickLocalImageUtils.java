/*
 * Launches the gallery picker, the camera or CropImageActivity for a result from the given
 * Activity, and turns a returned image Uri into a file path. Each launch uses its own request
 * code, which the caller's onActivityResult must check to know which step finished. The camera
 * writes to a file under Constans.PHOTO_SAVE_PATH, so the caller must keep the same fileName to
 * find the photo afterwards.
 */
package com.seldevo.nyg.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.seldevo.nyg.activity.CropImageActivity;

import java.io.File;

/**
 * 获取本地图片:相册(2000)、拍照(2001)、裁剪(2002)
 */
public class PickLocalImageUtils {

    /**
     * 从相册选择图片
     */
    public static void toAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 2000);
    }

    /**
     * 拍照,图片保存到 Constans.PHOTO_SAVE_PATH + fileName
     */
    public static void toCamera(Activity activity, String fileName) {
        File dir = new File(Constans.PHOTO_SAVE_PATH);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full image to this file and the result
        // Intent may carry no data, so the path has to be rebuilt from fileName.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constans.PHOTO_SAVE_PATH + fileName)));
        activity.startActivityForResult(intent, 2001);
    }

    /**
     * 裁剪图片,结果路径在 "KEY_SAVE_IMAGE_PATH" 中返回
     */
    public static void toCrop(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        // CropImageActivity receives the source path under KEY_IMAGE_PATH.
        intent.putExtra("KEY_IMAGE_PATH", imagePath);
        activity.startActivityForResult(intent, 2002);
    }

    /**
     * 根据Uri获取图片路径
     */
    public static String getPath(Uri uri, ContentResolver resolver) {
        // A file Uri already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // For other Uris the path comes from the DATA column of the first row; null is returned
        // when there is no cursor or no row, and a missing column throws IllegalArgumentException.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
