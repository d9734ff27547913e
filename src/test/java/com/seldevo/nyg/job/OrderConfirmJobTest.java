/*
 * Places orders from the confirm screen, with cart lines passed as parcelable extras, and reads
 * the order the in-process server stored. Address, delivery time and coupon are picked through the
 * real screens and pickers. The tests cover cash on delivery, online payment whose outcome
 * PayTask.setPaidForTest decides, and paying an unpaid order from its detail. They also cover how
 * typed counts and rebound rows move the total, a server failure followed by a retry, and the time
 * picker late in the evening. The @After method resets the paid flag and the pay listener so
 * neither carries into the next test.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.OptionsPopupWindow;
import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.DeliveryAddressListActivity;
import com.seldevo.nyg.activity.OrderConfirmActivity;
import com.seldevo.nyg.activity.OrderDetailActivity;
import com.seldevo.nyg.activity.OrderListActivity;
import com.seldevo.nyg.activity.UserCouponsActivity;
import com.seldevo.nyg.bean.cart.bean.vo.ShoppingCartVo;
import com.seldevo.nyg.server.ShopState;
import com.seldevo.nyg.service.PayService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Confirm an order from the cart's lines, and pay for it. */
public class OrderConfirmJobTest extends AppTestCase {

    @After
    public void billingUnpaid() {
        PayTask.setPaidForTest(false);
        PayService.getInstance().setListener(null);
    }

    @Test
    public void orderWithOtherAddressTimeCouponPointsAndMessageIsPlaced() {
        OrderConfirmActivity confirm = confirmTwoApples();

        confirm.findViewById(R.id.ll_order_confirm_choose_address).performClick();
        DeliveryAddressListActivity addresses = next(DeliveryAddressListActivity.class);
        waitForText(addresses, "李四");
        clickRow(addresses, "李四");
        giveBack(confirm, addresses);

        confirm.findViewById(R.id.rl_order_confirm_receive_time).performClick();
        waitFor("the time picker", () -> latestPopup() instanceof OptionsPopupWindow && latestPopup().isShowing());
        LinearLayout columns = (LinearLayout) ((LinearLayout) latestPopup().getContentView()).getChildAt(1);
        NumberPicker days = (NumberPicker) columns.getChildAt(0);
        NumberPicker hours = (NumberPicker) columns.getChildAt(1);
        days.setValue(1);
        // NumberPicker.setValue does not call the change listener, so the listener is called by
        // hand as a user's scroll would call it.
        shadowOf(days).getOnValueChangeListener().onValueChange(days, 0, 1);
        // Day index 1 and hour value 10 are what the label asserted below shows as the 10:00-11:00
        // slot.
        hours.setValue(10);
        latestPopup().getContentView().findViewById(android.R.id.button1).performClick();

        confirm.findViewById(R.id.rl_order_confirm_choose_coupons).performClick();
        UserCouponsActivity coupons = next(UserCouponsActivity.class);
        waitForText(coupons, "满50减5");
        clickRow(coupons, "满50减5");
        giveBack(confirm, coupons);

        ((EditText) confirm.findViewById(R.id.et_order_confirm_score)).setText("200");
        ((EditText) confirm.findViewById(R.id.et_order_confirm_msg)).setText("请放门口");
        waitForText(confirm, "李四");
        waitForText(confirm, "明天10:00-11:00送达");
        // Two lines at 39.9 make 79.8 before deductions, as the unpaid test shows. The coupon and
        // the 200 points together take 7.0 off, leaving 72.8.
        waitForText(confirm, "合计:72.8");

        confirm.findViewById(R.id.btn_order_list_general).performClick();
        // Item 1 of the payment dialog stores payType 4 and status 1 with no payment step. Item 0,
        // used in the next test, goes online.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the order detail", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(OrderDetailActivity.class);

        ShopState.Order order = newestOrder();
        assertEquals(1, order.status);
        assertEquals(4, order.payType);
        assertEquals(2, order.dsptId);
        assertEquals("明天10:00-11:00送达", order.orderPeisongTime);
        assertEquals(1, order.couponRecordId);
        assertEquals(200, order.integralPay);
        assertEquals("请放门口", order.orderDesc);
        assertEquals(72.8, order.orderNeedPay, 0.001);
        assertEquals(1, order.orderDetailList.size());
        assertEquals(101, order.orderDetailList.get(0).shopSpecId);
        assertEquals(2, order.orderDetailList.get(0).shopNum);
    }

    @Test
    public void onlinePaymentThatStaysUnpaidShowsTheFailureAndTheOrderWaitsForPayment() {
        OrderConfirmActivity confirm = confirmTwoApples();

        confirm.findViewById(R.id.btn_order_list_general).performClick();
        // With the paid flag false, the online payment fails, yet the order exists. The confirm
        // screen finishes and opens the detail, which shows the order unpaid with payType 0 and
        // the full 79.8.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("支付失败");
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        assertTrue(confirm.isFinishing());

        waitForText(detail, "待支付");
        assertEquals(0, newestOrder().status);
        assertEquals(0, newestOrder().payType);
        assertEquals(79.8, newestOrder().orderNeedPay, 0.001);
    }

    @Test
    public void unpaidOrderIsPaidFromItsDetailAndLeavesTheWaitPayList() {
        loggedIn();
        OrderListActivity list = start(OrderListActivity.class, null);
        waitForText(list, "烟台红富士苹果");
        clickRow(list, "烟台红富士苹果");
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        waitForText(detail, "待支付");

        // The flag is set only now, so only this payment from the detail screen succeeds, and
        // @After clears it again.
        PayTask.setPaidForTest(true);
        detail.findViewById(R.id.btn_order_detail_general).performClick();
        waitForToast("支付成功");
        giveBack(list, detail);

        waitFor("the paid order to leave the list", () -> !screenText(list).contains("烟台红富士苹果"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void countsTypedInALineMoveTheTotalsByTheirDifference() {
        loggedIn();
        OrderConfirmActivity confirm = confirmProduct1(2);
        waitForText(confirm, "合计:79.8");
        EditText count = (EditText) row(confirm, "烟台红富士苹果").findViewById(R.id.et_commodity_count);
        count.setText("4");
        // Four lines at 39.9 give 159.6, and the deductible amount reads 20.0, which is 5.0 for
        // each of the four.
        waitForText(confirm, "合计:159.6");
        assertEquals("20.0元", ((TextView) confirm.findViewById(R.id.tv_deductible_score)).getText().toString());
        count.setText("0");
        // A count of 0 is raised to 1 at once, so the box reads 1 and the total is a single 39.9.
        assertEquals("1", count.getText().toString());
        waitForText(confirm, "合计:39.9");
        count.setText("99999999999");
        // A value past the int range is cut to 60, giving 60 × 39.9 = 2394.0, and 60 is also what
        // the order stores.
        assertEquals("60", count.getText().toString());
        waitForText(confirm, "合计:2394.0");

        assertEquals(60, submitCashOnDelivery(confirm).orderDetailList.get(0).shopNum);
    }

    @Test
    public void aLineShownAgainAfterScrollingCountsItsChangesOnce() {
        loggedIn();
        // The twelve prices add up to 499.0. Only the first line has a spec, 101, and the rest use
        // -1.
        double[] prices = {39.9, 19.9, 29.9, 35.0, 25.5, 58.0, 32.0, 27.8, 45.0, 22.0, 36.0, 128.0};
        ArrayList<ShoppingCartVo> lines = new ArrayList<>();
        for (int shopId = 1; shopId <= prices.length; shopId++) {
            ShoppingCartVo line = new ShoppingCartVo();
            line.setShopId(shopId);
            line.setPrice(prices[shopId - 1]);
            line.setIsSpec(shopId == 1 ? 1 : -1);
            line.setSpecId(shopId == 1 ? 101 : -1);
            line.setShopNum(1);
            line.setIsChecked(true);
            lines.add(line);
        }
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("shoppingCarts", lines);
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, extras);
        waitForText(confirm, "合计:499.0");
        // Scrolling down and back rebinds the first row. One plus click must then add a single
        // 39.9, giving 538.9, rather than counting the change twice.
        CommodityListJobTest.scrollDownAndUp(CommodityListJobTest.rowsView(confirm));
        row(confirm, "烟台红富士苹果").findViewById(R.id.tiv_count_plus).performClick();
        waitForText(confirm, "合计:538.9");
        assertEquals(2, submitCashOnDelivery(confirm).orderDetailList.get(0).shopNum);
    }

    @Test
    public void anOrderTheServerDidNotMakeCanBeSubmittedAgain() {
        OrderConfirmActivity confirm = confirmTwoApples();
        server.failNext("insertShopOrderInfo", 1);
        Button submit = (Button) confirm.findViewById(R.id.btn_order_list_general);
        submit.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForToast("服务器异常,生成订单失败");
        // After the failed insert the button is enabled again with its first label, and a
        // cash-on-delivery submit then succeeds with the same count.
        assertTrue(submit.isEnabled());
        assertEquals("去结算", submit.getText().toString());

        assertEquals(2, submitCashOnDelivery(confirm).orderDetailList.get(0).shopNum);
    }

    @Test
    public void lateInTheEveningTheTimePickerStartsTomorrow() {
        TimeZone zone = TimeZone.getDefault();
        // a zone in which it is half past eleven in the evening now
        long minuteOfDay = System.currentTimeMillis() / 60000 % (24 * 60);
        // The offset moves the current UTC minute to 23:30. At 10:00 UTC, minute 600, the offset
        // is (1410 − 600 + 1440) mod 1440 = 810 minutes, and 600 + 810 = 1410, which is 23:30.
        TimeZone.setDefault(new SimpleTimeZone((int) ((23 * 60 + 30 - minuteOfDay + 24 * 60) % (24 * 60)) * 60000, "evening"));
        try {
            OrderConfirmActivity confirm = confirmTwoApples();
            confirm.findViewById(R.id.rl_order_confirm_receive_time).performClick();
            waitFor("the time picker", () -> latestPopup() instanceof OptionsPopupWindow && latestPopup().isShowing());
            // Confirming the picker's default choice at 23:30 must give the first slot of the next
            // day.
            latestPopup().getContentView().findViewById(android.R.id.button1).performClick();
            waitForText(confirm, "明天00:00-01:00送达");
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Logs in and opens the confirm screen with one checked line: shop 1 with spec 101, two at
     * 39.9 each and a stock of 60. It then waits for the first address's name to show.
     */
    private OrderConfirmActivity confirmTwoApples() {
        loggedIn();
        ShoppingCartVo cart = new ShoppingCartVo();
        cart.setShopId(1);
        cart.setShopName("烟台红富士苹果");
        cart.setDiKouPrice(5.0);
        cart.setShopNum(2);
        cart.setShopStock(60);
        cart.setIsChecked(true);
        cart.setIsSpec(1);
        cart.setSpecId(101);
        cart.setSpecName("5斤装");
        cart.setPrice(39.9);
        ArrayList<ShoppingCartVo> carts = new ArrayList<>();
        carts.add(cart);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("shoppingCarts", carts);
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, extras);
        waitForText(confirm, "张三");
        return confirm;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Takes the order with the largest orderId among user 1's orders on the server. An empty list
     * makes get(0) throw.
     */
    private static ShopState.Order newestOrder() {
        List<ShopState.Order> orders = server.getOrders(1);
        ShopState.Order newest = orders.get(0);
        for (ShopState.Order order : orders) {
            if (order.orderId > newest.orderId) {
                newest = order;
            }
        }
        return newest;
    }
}
