/*
 * Checks the points screen against the fake server's integral records. The screen is reached as
 * UserBalanceActivity through open(), with the extra the user centre passes. The tests cover the
 * total and each record's reason and signed amount, a retry after a failed first load, and a
 * failed later page being requested again. The third test adds ten records so that the seeded
 * deduction record is reached only by scrolling further.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.UserBalanceActivity;
import com.seldevo.nyg.server.ShopState;

import org.junit.Test;

/** Points records, as the user centre's 我的积分 opens them. */
public class PointsJobTest extends AppTestCase {

    @Test
    public void showsThePointsAndTheirRecords() {
        loggedIn();
        UserBalanceActivity points = open();
        waitForText(points, "订单抵扣");
        String shown = screenText(points);
        assertTrue(shown, shown.contains("我的积分"));
        // The total matches the three records: 300 + 250 − 50 = 500.
        assertTrue(shown, shown.contains("500"));
        assertTrue(shown, shown.contains("注册赠送\n+300"));
        assertTrue(shown, shown.contains("购物赠送\n+250"));
        assertTrue(shown, shown.contains("订单抵扣\n-50"));
    }

    @Test
    public void retryReloadsAfterAFailure() {
        loggedIn();
        server.failNext("selectUserIntegralRecord", 1);
        UserBalanceActivity points = open();
        View retry = points.findViewById(R.id.btn_empty_reload);
        // The retry button becomes shown only after the failed load; isShown also requires its
        // ancestors to be visible.
        waitFor("the retry button", () -> retry.isShown());
        retry.performClick();
        waitForText(points, "注册赠送");
    }

    @Test
    public void aPageThatFailsIsAskedForAgain() {
        loggedIn();
        for (int i = 1; i <= 10; i++) {
            ShopState.IntegralRecord record = new ShopState.IntegralRecord();
            record.recordId = 100 + i;
            record.userId = 1;
            record.recordWhy = "签到" + i;
            record.recordIntegral = 1;
            record.createTime = "2016-04-01 10:00:00";
            // The records are added to the server state directly, before the screen loads, so they
            // come back in the first response.
            server.getState().integralRecords.add(record);
        }
        UserBalanceActivity points = open();
        waitForText(points, "签到10");
        // Only the next records request fails, which is the one triggered by scrolling to the end
        // of the first page.
        server.failNext("selectUserIntegralRecord", 1);
        CommodityListJobTest.scrollToEnd(points);
        waitForToast("服务器异常,获取积分记录失败");
        // After the failure toast, scrolling up and back down must ask for the same page again,
        // and this time it reaches the seeded deduction record.
        CommodityListJobTest.scrollToTop(points);
        waitForText(points, "签到10");
        CommodityListJobTest.scrollToEnd(points);
        waitForText(points, "订单抵扣");
    }

    private static UserBalanceActivity open() {
        Bundle extras = new Bundle();
        extras.putInt("order_total", 1);
        return start(UserBalanceActivity.class, extras);
    }
}
