/*
 * Covers order cases where the server moved on, a request failed, or two screens act on one order.
 * The cases are a payment that fails, an order whose state changed after the list loaded, receipt
 * confirmed from a detail screen opened over the list, and retrying a failed tab load. Tests open
 * a tab through openTab and accept dialogs through confirmDialog. The @After hook clears the
 * PayService singleton's listener so none set during one test outlives it.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.activity.OrderDetailActivity;
import com.seldevo.nyg.activity.OrderListActivity;
import com.seldevo.nyg.service.PayService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Order rules: server state, unpaid billing, retries, screens that share a request. */
public class OrderRulesTest extends AppTestCase {

    @After
    public void noPayListener() {
        PayService.getInstance().setListener(null);
    }

    @Test
    public void unpaidBillingShowsTheFailureAndTheRowCanBePaidAgain() {
        OrderListActivity list = openTab(0);
        waitForText(list, "烟台红富士苹果");
        Button pay = (Button) shownText(list, "去付款");
        pay.performClick();
        // The pay button is disabled as soon as it is tapped, before any payment result arrives.
        assertFalse(pay.isEnabled());

        waitForToast("支付失败");
        // After the failure the list reloads, and the new row's pay button is enabled again while
        // the server still holds the order unpaid.
        waitFor("the row to be reloaded", () -> screenText(list).contains("去付款"));
        assertTrue(shownText(list, "去付款").isEnabled());
        assertEquals(0, server.getOrder(1).status);
    }

    @Test
    public void orderThatTheServerMovedOnIsNotCancelledAndItsDetailFollowsTheServer() {
        OrderListActivity list = openTab(0);
        waitForText(list, "烟台红富士苹果");
        // The server pays the order after the list has loaded. The row therefore still offers
        // cancelling an order that the server will refuse to cancel.
        server.payOrder(1);
        shownText(list, "取消订单").performClick();
        confirmDialog();
        waitForToast("该订单不能取消");
        // After the refusal the server's status stays as payOrder left it, and the row is kept.
        assertEquals(1, server.getOrder(1).status);
        assertTrue(screenText(list).contains("烟台红富士苹果"));

        // The order moves on again. Its detail, opened from the now stale row, must show the
        // server's wait-receive state and its buttons.
        server.shipOrder(1);
        clickRow(list, "烟台红富士苹果");
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        waitForText(detail, "待收货");
        Button receive = (Button) shownText(detail, "确认收货");
        assertTrue(screenText(detail).contains("查看物流"));
        receive.performClick();
        // Dismissing the confirm dialog with its negative button must leave the confirm button
        // usable for the next tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue("确认收货 still works after the dialog is cancelled", receive.isEnabled());
        receive.performClick();
        confirmDialog();
        waitForToast("确认收货成功");
        // A successful confirmation finishes the detail screen.
        assertTrue(detail.isFinishing());
        assertEquals(3, server.getOrder(1).status);
    }

    @Test
    public void receiptConfirmedOnADetailRemovesOnlyThatOrderFromTheWaitReceiveTab() {
        // Shipping order 2 puts a second order on the wait-receive tab, so the test can show that
        // only the confirmed order leaves.
        server.shipOrder(2);
        OrderListActivity list = openTab(2);
        waitForText(list, "新疆葡萄");
        clickRow(list, "智利车厘子");
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        waitForText(detail, "确认收货");
        shownText(detail, "确认收货").performClick();
        confirmDialog();
        waitForToast("确认收货成功");
        giveBack(list, detail);

        waitFor("the confirmed order to go", () -> !screenText(list).contains("智利车厘子"));
        assertTrue(screenText(list).contains("新疆葡萄"));
        // The order that was not touched keeps the status that shipOrder gave it.
        assertEquals(2, server.getOrder(2).status);
    }

    @Test
    public void retryOnTheWaitReceiveTabReloadsAfterAFailure() {
        // The wait-receive endpoint fails once, so the first load shows the retry button; tapping
        // it loads again and succeeds.
        server.failNext("selectOrderInfoWaitTake", 1);
        OrderListActivity list = openTab(2);
        waitForText(list, "请重试");
        shownText(list, "请重试").performClick();
        waitForText(list, "智利车厘子");
    }

    private OrderListActivity openTab(int currentItem) {
        loggedIn();
        Bundle extras = new Bundle();
        extras.putInt("currentItem", currentItem);
        return start(OrderListActivity.class, extras);
    }

    private static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
