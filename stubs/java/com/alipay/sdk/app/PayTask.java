// Stands in for the Alipay payment SDK's PayTask: a billing stand-in that answers "not paid" unless a test sets it paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid = false;

    public PayTask(Activity activity) {
    }

    /**
     * Only a test's own call may set this; nothing in the app calls it.
     */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * resultStatus: 9000 paid, 8000 waiting, anything else not paid.
     */
    public String pay(String orderInfo, boolean showLoading) {
        // showLoading is ignored and no payment screen opens.
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={未支付};result={}";
    }
}
