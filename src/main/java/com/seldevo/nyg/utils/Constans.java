package com.seldevo.nyg.utils;

import android.os.Environment;

/**
 * 常量
 */
public class Constans {
    /**
     * 拍照图片保存路径
     */
    public static final String PHOTO_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Seldevo_Mall/photo/";
}
