package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.OrderConfirmActivity;
import com.seldevo.nyg.activity.UserCouponsActivity;
import com.seldevo.nyg.fragment.CouponsSquareFragment;
import com.seldevo.nyg.server.ShopState;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 26: my coupons, claiming one in the coupon square, choosing one for an order. */
public class CouponJobTest extends AppTestCase {

    @Test
    public void claimsACouponInTheSquare() {
        loggedIn();
        UserCouponsActivity coupons = start(UserCouponsActivity.class, null);
        waitForText(coupons, "满50减5");
        assertFalse(screenText(coupons).contains("满100减15"));
        coupons.viewPager.setCurrentItem(1, false);
        TextView claim = (TextView) row(coupons, "满100减15").findViewById(R.id.btn_add_coupons);
        assertEquals("领取", claim.getText().toString());
        claim.performClick();
        waitForToast("领取成功");

        assertTrue(claimed(2));
        waitFor("the square to show it claimed",
                () -> "已领".equals(((TextView) row(coupons, "满100减15").findViewById(R.id.btn_add_coupons)).getText().toString()));
        coupons.viewPager.setCurrentItem(0, false);
        waitForText(coupons, "满100减15");
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void choosesACouponForAnOrder() {
        loggedIn();
        OrderConfirmActivity confirm = confirmProduct1(2);
        waitForText(confirm, "1张可用");
        confirm.findViewById(R.id.rl_order_confirm_choose_coupons).performClick();
        UserCouponsActivity coupons = next(UserCouponsActivity.class);
        row(coupons, "满50减5").performClick();
        returnResult(confirm, coupons);
        waitForText(confirm, "满50减5,可抵扣5.0元");
        assertTrue(screenText(confirm).contains("合计:74.8"));

        ShopState.Order order = submitCashOnDelivery(confirm);
        assertEquals(1, order.couponRecordId);
        assertEquals(5.0, order.couponsMoney, 0.001);
    }

    @Test
    public void theSquareRetriesAfterAFailure() {
        loggedIn();
        UserCouponsActivity coupons = start(UserCouponsActivity.class, null);
        waitForText(coupons, "满50减5");
        server.failNext("selectCouponsInfoList", 1);
        coupons.viewPager.setCurrentItem(1, false);
        View retry = null;
        for (Fragment fragment : coupons.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CouponsSquareFragment) {
                retry = fragment.getView().findViewById(R.id.btn_empty_reload);
            }
        }
        View button = retry;
        waitFor("the retry button", () -> button.isShown());
        button.performClick();
        waitForText(coupons, "满100减15");
    }

    private static boolean claimed(int couponsId) {
        for (ShopState.CouponRecord record : server.getState().couponRecords) {
            if (record.userId == 1 && record.couponsId == couponsId) {
                return true;
            }
        }
        return false;
    }
}
