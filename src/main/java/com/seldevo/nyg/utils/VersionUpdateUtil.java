/*
 * Tied to one Activity, it reads the installed versionCode and shows a non-cancelable prompt for a
 * newer server version. Both buttons end in MallIndexActivity replacing the current activity; the
 * update button first starts DownAPKService with the APK URL, so the download goes on in the
 * service after the activity finishes.
 */
package com.seldevo.nyg.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.bean.version.bean.vo.VersionInfoVo;
import com.seldevo.nyg.service.DownAPKService;

/**
 * 版本更新
 */
public class VersionUpdateUtil {

    private Activity activity;

    public VersionUpdateUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取当前安装的版本号
     */
    public int getVerCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 marks a missing package and is below any real versionCode, which must be
            // positive.
            return -1;
        }
    }

    /**
     * 提示更新,更新时启动DownAPKService下载,之后都进入首页
     */
    public void doNewVersionUpdate(final VersionInfoVo versionInfo) {
        new AlertDialog.Builder(activity)
                .setTitle("软件更新")
                .setMessage("发现新版本:" + versionInfo.getVersionNo() + ",是否更新?")
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, DownAPKService.class);
                        // apk_url is the extra key under which the download URL is passed to the
                        // service.
                        intent.putExtra("apk_url", versionInfo.getApkUrl());
                        // Started before toMallIndex finishes the activity, so the service
                        // outlives this screen.
                        activity.startService(intent);
                        toMallIndex();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toMallIndex();
                    }
                })
                .show();
    }

    private void toMallIndex() {
        activity.startActivity(new Intent(activity, MallIndexActivity.class));
        // Finishing removes this activity, so Back from the index does not return to it.
        activity.finish();
    }
}
