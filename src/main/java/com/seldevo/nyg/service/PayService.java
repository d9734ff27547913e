/*
 * Singleton that runs an Alipay PayTask on a new background thread and hands the raw result string
 * to the calling Activity's UI thread. There the resultStatus value is pulled out and one of three
 * listener methods is called. The listener is one shared field, so setListener must come before
 * pay, and a later call replaces it for every payment still waiting.
 */
package com.seldevo.nyg.service;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * 支付，结果在主线程回调给 PayListener
 */
public class PayService {
    private static PayService payService;
    private PayListener listener;

    private PayService() {
    }

    /**
     * synchronized stops two threads from both seeing null and building separate instances.
     */
    public static synchronized PayService getInstance() {
        if (payService == null) {
            payService = new PayService();
        }
        return payService;
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    public void pay(final Activity activity, String orderNo, double amount, int payFrom) {
        // E.g. orderNo A1, amount 10 and payFrom 1 give
        // out_trade_no="A1"&total_fee="10.0"&pay_from="1"; the double is printed with its decimal
        // part.
        final String orderInfo = "out_trade_no=\"" + orderNo + "\"&total_fee=\"" + amount + "\"&pay_from=\"" + payFrom + "\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // PayTask.pay blocks until the payment flow returns, which is why it runs on this
                // thread rather than the main one.
                final String result = payTask.pay(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(result);
                    }
                });
            }
        }).start();
    }

    private void onPayResult(String result) {
        // With no listener set, the result is dropped.
        if (listener == null) return;
        String resultStatus = getValue(result, "resultStatus");
        // Only 9000 counts as success and 8000 as pending; any other value, including null when
        // resultStatus is absent, goes to onPayError.
        if ("9000".equals(resultStatus)) {
            listener.onPaySuccess("支付成功");
        } else if ("8000".equals(resultStatus)) {
            listener.onPayWait("支付结果确认中");
        } else {
            listener.onPayError("支付失败");
        }
    }

    /**
     * 从 key={value};key={value} 格式的结果中取出 value
     */
    private String getValue(String result, String key) {
        // E.g. for resultStatus={9000};memo={} and key resultStatus, the first item matches and
        // substring skips the key plus ={ and drops the closing }, giving 9000; an empty {} gives
        // an empty string, and no match gives null.
        for (String item : result.split(";")) {
            if (item.startsWith(key + "={") && item.endsWith("}")) {
                return item.substring(key.length() + 2, item.length() - 1);
            }
        }
        return null;
    }

    public interface PayListener {
        void onPaySuccess(String info);

        void onPayError(String errInfo);

        void onPayWait(String waitInfo);
    }
}
