/*
 * Shows text through one shared Toast created once from the application context; later calls
 * update its text and duration, so a new message replaces the visible one instead of queueing.
 */
package com.seldevo.nyg.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 吐司,重复使用同一个Toast
 */
public class ToastUtil {

    private static Toast toast;

    public static void showTextToast(final Context context, final String msg, final int duration) {
        // DownAPKService在下载线程中调用,切回主线程显示
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Calls this method again on the main thread, where the code below runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showTextToast(context, msg, duration);
                }
            });
            return;
        }
        if (toast == null) {
            // The application context keeps the static field from holding the calling Activity.
            toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        } else {
            toast.setText(msg);
            toast.setDuration(duration);
        }
        toast.show();
    }
}
