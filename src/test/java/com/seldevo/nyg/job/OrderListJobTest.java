/*
 * Checks the order screens against the fake server's seeded orders: the user centre's badges and
 * tiles, order detail content, cancelling, confirming receipt and the logistics page. Most tests
 * go through openTab, which logs in and opens OrderListActivity on the tab chosen by its
 * currentItem extra. Each test waits for server data to appear as text, then acts through visible
 * buttons and confirm dialogs. It then checks both the server's order status and that the row
 * leaves the list.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.activity.OrderDetailActivity;
import com.seldevo.nyg.activity.OrderListActivity;
import com.seldevo.nyg.activity.OrderLogisticsInfoActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Order lists and badges, order detail, cancel, confirm receipt, logistics. */
public class OrderListJobTest extends AppTestCase {

    @Test
    public void userCentreCountsOrdersByStateAndItsTilesOpenTheirTabs() throws Exception {
        loggedIn();
        // Shipping order 2 moves a second order into the wait-receive state, which is why that
        // badge is expected to read 2.
        server.shipOrder(2);
        MallIndexActivity main = launchToMain();
        // Page 3 of the main pager is the user centre, which holds the order badges and tiles.
        main.viewPager.setCurrentItem(3, false);
        // The counts arrive asynchronously. The other badges are read only after this one shows
        // its expected value.
        waitFor("the order badges", () -> "2".equals(badge(main, R.id.tv_order_wait_receive_count)));
        assertEquals("1", badge(main, R.id.tv_order_wait_pay_count));
        // badge returns null for a hidden badge, so this state is expected to have no count to
        // show.
        assertEquals(null, badge(main, R.id.tv_order_wait_delivery_count));
        assertEquals("1", badge(main, R.id.tv_order_wait_comment_count));

        main.findViewById(R.id.fl_user_center_order_wait_receive).performClick();
        OrderListActivity list = next(OrderListActivity.class);
        waitForText(list, "智利车厘子");
        assertTrue(screenText(list).contains("新疆葡萄"));
        // The unpaid apple order must not appear among the wait-receive rows opened by the tile.
        assertFalse(screenText(list).contains("烟台红富士苹果"));

        // Switching the list's own pager to tab 4 replaces the rows: the bananas appear and the
        // wait-receive cherries are no longer shown.
        list.viewPager.setCurrentItem(4, false);
        waitForText(list, "海南香蕉");
        assertFalse(screenText(list).contains("智利车厘子"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void orderDetailShowsStatusPaymentAddressItemsAndTotals() {
        OrderListActivity list = openTab(3);
        waitForText(list, "订单号：201603120004");
        // Tab 3 lists order 201603120004; clicking its row opens that order's detail.
        clickRow(list, "订单号：201603120004");
        OrderDetailActivity detail = next(OrderDetailActivity.class);

        waitForText(detail, "实付款");
        String shown = screenText(detail);
        assertTrue(shown, shown.contains("待评价"));
        assertTrue(shown, shown.contains("李四 13900000001 北京市北京市朝阳区建国路88号"));
        // In the screen text each item reads name, price, count and its evaluation state,
        // separated by line breaks. An already evaluated item and one still open show different
        // labels.
        assertTrue(shown, shown.contains("赣南脐橙\n￥29.9\nx1\n已评价"));
        assertTrue(shown, shown.contains("陕西猕猴桃\n￥35.0\nx2\n评价"));
        // The goods total is 29.9 × 1 + 35.0 × 2 = 99.9, and the paid amount matches it.
        assertTrue(shown, shown.contains("商品总额\n￥99.9\n实付款\n￥99.9"));
    }

    @Test
    public void unpaidOrderIsCancelledFromTheWaitPayTab() {
        OrderListActivity list = openTab(0);
        waitForText(list, "烟台红富士苹果");
        shownText(list, "取消订单").performClick();
        // The cancel button only opens a confirm dialog; the request is sent from the dialog's
        // positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForToast("订单已取消");
        assertEquals(-1, server.getOrder(1).status);
        // The row disappears only after the list reloads, so the test polls instead of checking
        // right away.
        waitFor("the row to go", () -> !screenText(list).contains("烟台红富士苹果"));
    }

    @Test
    public void receiptIsConfirmedFromTheWaitReceiveTab() {
        OrderListActivity list = openTab(2);
        waitForText(list, "智利车厘子");
        shownText(list, "确认收货").performClick();
        // Receipt confirmation also waits for the dialog's positive button before the server is
        // called.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForToast("确认收货成功");
        assertEquals(3, server.getOrder(3).status);
        waitFor("the row to go", () -> !screenText(list).contains("智利车厘子"));
    }

    @Test
    public void logisticsPageTracksTheOrdersExpressNumber() {
        OrderListActivity list = openTab(2);
        waitForText(list, "智利车厘子");
        shownText(list, "查看物流").performClick();

        OrderLogisticsInfoActivity logistics = next(OrderLogisticsInfoActivity.class);
        WebView page = (WebView) logistics.findViewById(R.id.wv_order_logistics_info);
        // The logistics page loads a tracking URL whose postid is order 3's express number.
        assertEquals("http://m.kuaidi100.com/index_all.html?postid=SF1000000003", shadowOf(page).getLastLoadedUrl());
    }

    private OrderListActivity openTab(int currentItem) {
        loggedIn();
        Bundle extras = new Bundle();
        extras.putInt("currentItem", currentItem);
        return start(OrderListActivity.class, extras);
    }

    /** The badge's count, or null when it is hidden. */
    private static String badge(MallIndexActivity main, int id) {
        TextView badge = (TextView) main.findViewById(id);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }
}
