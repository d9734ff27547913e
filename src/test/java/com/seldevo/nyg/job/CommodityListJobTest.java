/*
 * Exercises the product list for category 11 and the request events behind it. Tests start the
 * list with a typeId bundle, move the inner RecyclerView of the AlmightyRecyclerView by jumping
 * its position, which asks for further pages, and read back the names of laid-out rows in list and
 * grid layouts. Sort tabs, the list/grid switch, failures set on the server and an unreachable
 * proxy are checked through row order, toasts, screen text and the order of success, failure and
 * complete events that Events records. The static helpers are also called from the coupon and
 * favourites tests.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityListActivity;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.view.AlmightyRecyclerView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A category's products, sort orders, list/grid switch and paging; the Requester's events on that list. */
public class CommodityListJobTest extends AppTestCase {

    @Test
    public void sortsPagesAndSwitchesToTheGrid() {
        // Each tab click reloads from page 1, so only the leading names are compared: default
        // order, sales volume, price clicked once, price clicked a second time with another order,
        // then comments.
        CommodityListActivity list = start(CommodityListActivity.class, category(11));
        waitForRows(list, "丹东草莓", "攀枝花芒果");
        list.findViewById(R.id.tv_commodity_list_tab_sales_volume).performClick();
        waitForRows(list, "丹东草莓", "海南香蕉");
        View price = list.findViewById(R.id.ll_commodity_list_tab_price);
        price.performClick();
        waitForRows(list, "海南香蕉", "砀山酥梨");
        price.performClick();
        waitForRows(list, "丹东草莓", "无锡水蜜桃");
        list.findViewById(R.id.tv_commodity_list_tab_comment).performClick();
        waitForRows(list, "海南香蕉", "赣南脐橙", "烟台红富士苹果");

        // The first jump to the last item asks for page 2; the second jump, once page 2 is in,
        // reaches the end-of-list text.
        scrollToEnd(list);
        waitFor("page 2", () -> rows(list).contains("攀枝花芒果"));
        scrollToEnd(list);
        waitForText(list, "没有更多商品了");
        // another sort after the end of the list pages through all of its products again
        list.findViewById(R.id.tv_commodity_list_tab_sales_volume).performClick();
        // Back at the top the reloaded first page can be read from position 0.
        scrollToTop(list);
        waitForRows(list, "丹东草莓", "海南香蕉");
        scrollToEnd(list);
        waitFor("page 2 of the new sort", () -> rows(list).contains("哈密瓜"));

        // In the grid, rows carry left and right name fields instead of one name; a second
        // activity started for the same category must open in the grid at once, so the choice
        // outlives the first screen.
        list.findViewById(R.id.cb_commodity_switch_font).performClick();
        waitFor("the grid", () -> list.findViewById(R.id.tv_commodity_name_field_left) != null);
        scrollToTop(list);
        waitForRows(list, "丹东草莓", "海南香蕉", "赣南脐橙", "砀山酥梨");
        CommodityListActivity again = start(CommodityListActivity.class, category(11));
        waitFor("the grid kept", () -> again.findViewById(R.id.tv_commodity_name_field_right) != null);
        waitForRows(again, "丹东草莓", "攀枝花芒果");
    }

    @Test
    public void everyFullRowOfTheGridShowsBothProductsAfterAnOddList() {
        CommodityListActivity list = start(CommodityListActivity.class, category(11));
        waitForRows(list, "丹东草莓", "攀枝花芒果");
        scrollToEnd(list);
        // An item count past 11 is taken as page 2 having arrived.
        waitFor("page 2", () -> rowsView(list).getAdapter().getItemCount() > 11);
        scrollToEnd(list);
        waitForText(list, "没有更多商品了");
        // 11 products: the grid's last row has only a left cell
        list.findViewById(R.id.cb_commodity_switch_font).performClick();
        waitFor("the grid", () -> list.findViewById(R.id.tv_commodity_name_field_left) != null);
        scrollToEnd(list);
        waitForText(list, "没有更多商品了");
        // another sort reloads 10, five full rows
        list.findViewById(R.id.tv_commodity_list_tab_sales_volume).performClick();
        scrollToTop(list);
        waitForRows(list, "丹东草莓", "海南香蕉");
        RecyclerView inner = rowsView(list);
        // Eight half-screen steps; at each, every laid-out row either has no right cell or shows
        // it, so a right cell hidden for the odd eleventh product must not stay hidden on any row
        // of the ten-product reload.
        for (int step = 0; step < 8; step++) {
            for (int i = 0; i < inner.getChildCount(); i++) {
                View right = inner.getChildAt(i).findViewById(R.id.ll_commodity_item_right);
                assertTrue("a hidden right cell, shown: " + rows(list), right == null || right.getVisibility() == View.VISIBLE);
            }
            inner.scrollBy(0, inner.getHeight() / 2);
        }
    }

    @Test
    public void serverErrorsAreReportedAndRetried() {
        // Registered before start so the events of the very first request are recorded.
        Events events = new Events(RequestAction.GET_COMMODITY_LIST);
        server.failNext("selectShopInfoList", 1);
        CommodityListActivity list = start(CommodityListActivity.class, category(11));
        String message = "服务器异常,获取商品列表失败";
        waitForToast(message);
        waitForText(list, "请重试");
        assertTrue(screenText(list).contains(message));
        // The failure event carries status 500 and the same message the toast and the empty view
        // show, then a complete event follows.
        assertEquals(Arrays.asList("failure 500 " + message, "complete"), events.seen);

        list.findViewById(R.id.btn_empty_reload).performClick();
        waitForRows(list, "丹东草莓", "攀枝花芒果");
        // The retry's events are appended after the first two, so they sit at indexes 2 and 3.
        assertEquals(Arrays.asList("success 200", "complete"), events.seen.subList(2, 4));

        // a later page that fails keeps the rows, and the next scroll asks for that page again
        server.failNext("selectShopInfoList", 1);
        // Clears recorded toasts so the wait sees the failed page 2's toast and not the first
        // failure's, which has the same message.
        ShadowToast.reset();
        scrollToEnd(list);
        waitForToast(message);
        // Going up and down again gives the list a new scroll that reaches its end; page 2 must
        // then arrive after the kept first page.
        scrollToTop(list);
        waitForRows(list, "丹东草莓", "攀枝花芒果");
        scrollToEnd(list);
        waitFor("page 2", () -> rows(list).contains("砀山酥梨"));
    }

    @Test
    public void unreachableServerIsToldApartFromNoNetwork() throws Exception {
        // Saves the proxy port, then points http.proxyPort at a loopback port that was bound and
        // closed again, so nothing listens there any more.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        try {
            CommodityListActivity list = start(CommodityListActivity.class, category(11));
            // While a network is reported, the message names the server connection; once the
            // active network info is null, the reload must report the network instead.
            waitForToast("连接服务器失败,获取商品列表失败");
            ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            list.findViewById(R.id.btn_empty_reload).performClick();
            waitForToast("网络连接异常,获取商品列表失败");
        } finally {
            // Restores the saved port even when an assertion failed, so later tests use the proxy
            // as before.
            System.setProperty("http.proxyPort", port);
        }
    }

    static Bundle category(int typeId) {
        Bundle extras = new Bundle();
        extras.putInt("shopInfo.typeId", typeId);
        return extras;
    }

    /** Product names of the rows laid out, in order (both cells of a grid row). */
    static List<String> rows(Activity activity) {
        RecyclerView inner = rowsView(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < inner.getChildCount(); i++) {
            // Every row is searched for all three name ids: list rows have the single name, grid
            // rows the left and right fields; only shown fields count, so a hidden right cell adds
            // nothing.
            for (int id : new int[]{R.id.tv_commodity_name, R.id.tv_commodity_name_field_left, R.id.tv_commodity_name_field_right}) {
                TextView name = (TextView) inner.getChildAt(i).findViewById(id);
                if (name != null && name.isShown()) {
                    names.add(name.getText().toString());
                }
            }
        }
        return names;
    }

    static void waitForRows(Activity activity, String... first) {
        List<String> expected = Arrays.asList(first);
        try {
            waitFor("rows " + expected, () -> {
                List<String> rows = rows(activity);
                // Passes once the leading names match in order; later rows are ignored, and fewer
                // rows than expected keeps it waiting.
                return rows.size() >= first.length && rows.subList(0, first.length).equals(expected);
            });
        } catch (AssertionError e) {
            // Rethrows with the rows shown at the moment of failure appended, read again then.
            throw new AssertionError(e.getMessage() + ", shown: " + rows(activity));
        }
    }

    static RecyclerView rowsView(Activity activity) {
        // Reads the mRecyclerView field directly, so these helpers depend on its name and
        // visibility.
        return ((AlmightyRecyclerView) activity.findViewById(R.id.generalRecyclerView)).mRecyclerView;
    }

    static void scrollToEnd(Activity activity) {
        RecyclerView inner = rowsView(activity);
        // A jump, not a scroll, so the rows in between are never laid out.
        inner.scrollToPosition(inner.getAdapter().getItemCount() - 1);
    }

    static void scrollToTop(Activity activity) {
        rowsView(activity).scrollToPosition(0);
    }

    /** Jumps to the top, waits until it is laid out, then jumps to the end: the list sees a scroll that reaches its end. */
    static void scrollFromTopToEnd(RecyclerView rows) {
        rows.scrollToPosition(0);
        // Waits until the first laid-out child is adapter position 0, so the following jump is a
        // real move from the top even if the list already sat at its end.
        waitFor("the top", () -> rows.getChildCount() > 0 && rows.getChildAdapterPosition(rows.getChildAt(0)) == 0);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
    }

    /** Down to the end and up again, as a finger scrolls: the rows come back on other views. */
    static void scrollDownAndUp(RecyclerView rows) {
        // Twenty half-screen steps must reach the end, or the assertion fails; twenty steps back
        // up return the list to its start.
        for (int i = 0; i < 20; i++) {
            rows.scrollBy(0, rows.getHeight() / 2);
        }
        assertFalse("the end not reached", rows.canScrollVertically(1));
        for (int i = 0; i < 20; i++) {
            rows.scrollBy(0, -rows.getHeight() / 2);
        }
    }

    /** Records what the Requester posts for one request action, in order. */
    public static class Events {
        /**
         * Only events of this action are kept; each handler compares the action by identity and
         * ignores the rest.
         */
        final RequestAction action;
        final List<String> seen = new ArrayList<>();

        Events(RequestAction action) {
            this.action = action;
            // Registers on the default bus as soon as it is built, so it sees only events posted
            // after that.
            EventBus.getDefault().register(this);
        }

        /**
         * EventBus delivers onEventMainThread handlers on the main thread; each entry is the kind
         * followed by the status code.
         */
        public void onEventMainThread(ResponseSuccess event) {
            if (event.getRequestAction() == action) {
                seen.add("success " + event.getStatusCode());
            }
        }

        public void onEventMainThread(ResponseFailure event) {
            if (event.getRequestAction() == action) {
                // Failure entries also carry the message, as in "failure 500 " followed by the
                // message.
                seen.add("failure " + event.getStatusCode() + " " + event.getMessage());
            }
        }

        public void onEventMainThread(ResponseComplete event) {
            if (event.getRequestAction() == action) {
                seen.add("complete");
            }
        }
    }
}
