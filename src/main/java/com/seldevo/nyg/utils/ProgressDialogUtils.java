/*
 * Keeps one static ProgressDialog: a new show first dismisses the previous dialog, and closing
 * clears the field so a second close does nothing.
 */
package com.seldevo.nyg.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框,同一时间只显示一个
 */
public class ProgressDialogUtils {

    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        closeProgressDialog(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Outside taps do not close it, but the back key still can, since cancelable stays true.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void closeProgressDialog(Context context) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
