/*
 * Builds and shows an AlertDialog in one call, either a two-button confirmation or a tappable item
 * list; neither method returns the dialog, so callers cannot dismiss it themselves.
 */
package com.seldevo.nyg.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具类
 */
public class DialogUtil {

    /**
     * 确认对话框
     */
    public static void showDialog(Context context, String title, String message,
                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                  String negativeText, DialogInterface.OnClickListener negativeListener) {
        // A null listener still lets its button close the dialog, and the dialog stays cancelable
        // with the back key.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    /**
     * 列表对话框,which为选中项的下标
     */
    public static void showItemDialog(Context context, String title, String[] items,
                                      DialogInterface.OnClickListener listener) {
        // Tapping an item passes that item's index in items as which and then closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, listener)
                .show();
    }
}
