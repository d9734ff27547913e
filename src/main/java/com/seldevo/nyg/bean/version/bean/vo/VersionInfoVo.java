/*
 * Read-only holder for the server version number and APK URL that VersionUpdateUtil shows and
 * hands to DownAPKService.
 */
package com.seldevo.nyg.bean.version.bean.vo;

/**
 * 服务器上的最新版本
 */
public class VersionInfoVo {
    private int versionNo;
    private String apkUrl;

    public int getVersionNo() {
        return versionNo;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
