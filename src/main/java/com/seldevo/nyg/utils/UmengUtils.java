/*
 * Shares plain text through the system chooser. setShareContent must be called first to store the
 * values; doShareNotWeiBo then sends the title as subject and the text plus targetUrl as body.
 */
package com.seldevo.nyg.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享(使用系统分享)
 */
public class UmengUtils {

    private Activity activity;
    private String title;
    private String imageUrl;
    private String text;
    private String targetUrl;

    public UmengUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置分享内容
     */
    public void setShareContent(String title, String imageUrl, String text, String targetUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.text = text;
        this.targetUrl = targetUrl;
    }

    /**
     * 打开分享面板
     */
    public void doShareNotWeiBo() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Joined with a space; a null part prints as null, so before setShareContent the body is
        // null null.
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + targetUrl);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
