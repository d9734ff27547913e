/*
 * Sets up LitePal and the shared ImageLoader when the process starts, and keeps app-wide state in
 * static fields: the logged-in user and the image display options.
 */
package com.seldevo.nyg.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.seldevo.nyg.R;
import com.seldevo.nyg.bean.user.bean.vo.UserInfoVo;

import org.litepal.LitePal;

public class MallApplication extends Application {
    /**
     * 当前登录的用户，未登录时为 null
     */
    public static UserInfoVo user;
    /**
     * Null until onCreate runs; LookImageActivity passes it when it loads each page.
     */
    public static DisplayImageOptions options;
    public static DisplayImageOptions options_user_headimg;

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The launcher icon is the placeholder while loading, for an empty URI and on failure;
        // loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // 头像与其它图片用同一套显示选项
        options_user_headimg = options;
    }
}
