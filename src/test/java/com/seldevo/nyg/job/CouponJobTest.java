/*
 * Covers the user's coupon screen, whose view pager shows the user's coupons at item 0 and the
 * coupon square at item 1, and the coupon step of order confirmation. Tests log in, add coupon
 * definitions and user coupon records straight to the server's ShopState, switch pager items,
 * click row buttons, then check toasts, button text, server state and how rows are drawn. Several
 * tests rely on a claim in the square making the user's list reload, and then page that list to
 * its end again through the shared list helpers.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.OrderConfirmActivity;
import com.seldevo.nyg.activity.UserCouponsActivity;
import com.seldevo.nyg.fragment.CouponsSquareFragment;
import com.seldevo.nyg.fragment.UserCouponsFragment;
import com.seldevo.nyg.server.ShopState;
import com.seldevo.nyg.view.AlmightyRecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** My coupons, claiming one in the coupon square, choosing one for an order. */
public class CouponJobTest extends AppTestCase {

    @Test
    public void claimsACouponInTheSquare() {
        loggedIn();
        // Before any claim, the coupon the user already holds is listed and the square's second
        // coupon is not.
        UserCouponsActivity coupons = start(UserCouponsActivity.class, null);
        waitForText(coupons, "满50减5");
        assertFalse(screenText(coupons).contains("满100减15"));
        coupons.viewPager.setCurrentItem(1, false);
        // The square row's button reads as claimable before the click and as claimed after it.
        TextView claim = (TextView) row(coupons, "满100减15").findViewById(R.id.btn_add_coupons);
        assertEquals("领取", claim.getText().toString());
        claim.performClick();
        waitForToast("领取成功");

        // The server state must now hold a record of coupon 2 for user 1.
        assertTrue(claimed(2));
        waitFor("the square to show it claimed",
                () -> "已领".equals(((TextView) row(coupons, "满100减15").findViewById(R.id.btn_add_coupons)).getText().toString()));
        coupons.viewPager.setCurrentItem(0, false);
        // Back on item 0, the newly claimed coupon is listed too.
        waitForText(coupons, "满100减15");
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void choosesACouponForAnOrder() {
        loggedIn();
        // Two units of product 1; one coupon is counted as usable.
        OrderConfirmActivity confirm = confirmProduct1(2);
        waitForText(confirm, "1张可用");
        confirm.findViewById(R.id.rl_order_confirm_choose_coupons).performClick();
        UserCouponsActivity coupons = next(UserCouponsActivity.class);
        row(coupons, "满50减5").performClick();
        // Hands the coupon screen's result back to the order screen; the total becomes 2 × 39.9 =
        // 79.8 minus 5.0, which is 74.8.
        returnResult(confirm, coupons);
        waitForText(confirm, "满50减5,可抵扣5.0元");
        assertTrue(screenText(confirm).contains("合计:74.8"));

        ShopState.Order order = submitCashOnDelivery(confirm);
        // The submitted order records coupon record 1 and 5.0 off.
        assertEquals(1, order.couponRecordId);
        assertEquals(5.0, order.couponsMoney, 0.001);
    }

    @Test
    public void theSquareRetriesAfterAFailure() {
        loggedIn();
        UserCouponsActivity coupons = start(UserCouponsActivity.class, null);
        waitForText(coupons, "满50减5");
        // Armed after item 0 has loaded, so it hits the square's first request, made when the
        // pager moves to item 1.
        server.failNext("selectCouponsInfoList", 1);
        coupons.viewPager.setCurrentItem(1, false);
        View retry = null;
        // Takes the retry button of the square fragment among the support fragment manager's
        // fragments.
        for (Fragment fragment : coupons.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CouponsSquareFragment) {
                retry = fragment.getView().findViewById(R.id.btn_empty_reload);
            }
        }
        // Copied into an effectively final local so the lambda can read it.
        View button = retry;
        waitFor("the retry button", () -> button.isShown());
        button.performClick();
        waitForText(coupons, "满100减15");
    }

    @Test
    public void myCouponsPageToTheEndAgainAfterAClaimRefreshedThem() {
        loggedIn();
        // Ten more records of coupon 1 make page 1 alone hold more than ten items.
        for (int i = 0; i < 10; i++) {
            record(1, 0);
        }
        UserCouponsActivity coupons = start(UserCouponsActivity.class, null);
        RecyclerView mine = list(coupons, UserCouponsFragment.class);
        waitFor("page 1", () -> mine.getAdapter().getItemCount() > 10);
        // pageToTheEnd compares with >, so 11 waits for more than 11 items; after the claim the
        // list has one more coupon, hence 12.
        pageToTheEnd(coupons, mine, 11);

        coupons.viewPager.setCurrentItem(1, false);
        ((TextView) row(coupons, "满100减15").findViewById(R.id.btn_add_coupons)).performClick();
        waitForToast("领取成功");
        coupons.viewPager.setCurrentItem(0, false);
        // Scrolls to the top on each check, because the list may sit scrolled down; passes once
        // the first row is the newly claimed coupon.
        waitFor("my coupons refreshed with the claimed one first", () -> {
            mine.scrollToPosition(0);
            View first = mine.getChildCount() > 0 ? mine.getChildAt(0).findViewById(R.id.tv_coupons_name) : null;
            return first != null && "满100减15".contentEquals(((TextView) first).getText());
        });
        pageToTheEnd(coupons, mine, 12);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aValidCouponIsNotDrawnAsUsedOrOverdueAfterTheListIsRedrawn() {
        loggedIn();
        // Coupon 3 has a validity range in the past, coupon 4 one reaching far ahead with a use
        // term of 200.
        ShopState.Coupon old = new ShopState.Coupon();
        old.couponsId = 3;
        old.couponsName = "过期券";
        old.money = 3.0;
        old.startTime = "2015-01-01";
        old.endTime = "2015-12-31";
        server.getState().coupons.add(old);
        ShopState.Coupon big = new ShopState.Coupon();
        big.couponsId = 4;
        big.couponsName = "满200减30";
        big.money = 30.0;
        big.useTerm = 200;
        big.startTime = "2016-01-01";
        big.endTime = "2099-12-31";
        server.getState().coupons.add(big);
        // The user holds coupon 3 with status 0 and coupon 2 with status -3.
        record(3, 0);
        record(2, -3);
        UserCouponsActivity coupons = start(UserCouponsActivity.class, null);
        waitForText(coupons, "过期券");
        // claiming a coupon redraws my coupons
        coupons.viewPager.setCurrentItem(1, false);
        ((TextView) row(coupons, "满200减30").findViewById(R.id.btn_add_coupons)).performClick();
        waitForToast("领取成功");
        coupons.viewPager.setCurrentItem(0, false);
        RecyclerView mine = list(coupons, UserCouponsFragment.class);
        // At least four rows must be laid out before they are checked.
        waitFor("the redrawn list", () -> mine.getChildCount() >= 4);
        int dark = coupons.getResources().getColor(R.color.text_dark);
        for (int i = 0; i < mine.getChildCount(); i++) {
            TextView name = (TextView) mine.getChildAt(i).findViewById(R.id.tv_coupons_name);
            // Only the valid coupons are checked: their mark stays gone and their name keeps the
            // dark colour, even on views that drew a used or expired coupon before the redraw.
            if (name != null && (name.getText().toString().equals("满50减5") || name.getText().toString().equals("满200减30"))) {
                assertEquals(View.GONE, mine.getChildAt(i).findViewById(R.id.iv_coupons_mark).getVisibility());
                assertEquals(dark, name.getCurrentTextColor());
            }
        }
    }

    /** Gives the user a coupon, with status 0 (valid) or -3 (used). */
    private static void record(int couponsId, int status) {
        ShopState.CouponRecord record = new ShopState.CouponRecord();
        // Takes its id from the state's nextId; the owner is always user 1.
        record.recordId = server.getState().nextId();
        record.couponsId = couponsId;
        record.userId = 1;
        record.status = status;
        server.getState().couponRecords.add(record);
    }

    /** The list of that fragment of the coupon screen. */
    private static RecyclerView list(UserCouponsActivity coupons, Class<?> fragmentClass) {
        // Matches the exact class, not subclasses; throws when no such fragment has been added.
        for (Fragment fragment : coupons.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == fragmentClass) {
                return ((AlmightyRecyclerView) fragment.getView().findViewById(R.id.generalRecyclerView)).mRecyclerView;
            }
        }
        throw new AssertionError("no " + fragmentClass.getSimpleName());
    }

    /** Scrolls the list from its top down until its last page is in and it shows that it has no more. */
    private static void pageToTheEnd(UserCouponsActivity coupons, RecyclerView list, int rows) {
        // Starts from the top so the jump to the end is a real move, waits for the next page, then
        // jumps again to show the end text.
        CommodityListJobTest.scrollFromTopToEnd(list);
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() > rows);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitForText(coupons, "没有更多数据了");
    }

    private static boolean claimed(int couponsId) {
        // True at the first record of user 1 for that coupon; false when there is none.
        for (ShopState.CouponRecord record : server.getState().couponRecords) {
            if (record.userId == 1 && record.couponsId == couponsId) {
                return true;
            }
        }
        return false;
    }
}
