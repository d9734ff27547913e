/*
 * Checks the favourite check box on product details and the favourites list, for user 1 against
 * the server's favourites. User 1 starts with shops 2 and 5, as the logged-out test shows
 * unchanged; collecting shop 1 adds it. The list opens a detail for a result, the uncollect made
 * there is handed back with receiveResult, and the list must reload without that product. A paging
 * test adds ten favourites to make twelve, pages to the end, refreshes, and uses the shared Events
 * recorder to see page 1 and page 2 load again.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityDetailActivity;
import com.seldevo.nyg.activity.UserCommodityCollectActivity;
import com.seldevo.nyg.activity.UserLoginActivity;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.server.ShopState;
import com.seldevo.nyg.view.AlmightyRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

/** Collect and uncollect a product on its detail page, and list the favourites. */
public class FavouritesJobTest extends AppTestCase {

    /**
     * Returns once the given product name is on screen.
     */
    private static CommodityDetailActivity openDetail(int shopId, String name) {
        Bundle extras = new Bundle();
        extras.putInt("shopInfo.shopId", shopId);
        CommodityDetailActivity detail = start(CommodityDetailActivity.class, extras);
        waitForText(detail, name);
        return detail;
    }

    /** Taps the favourites row that shows this product. */
    private static void tapProduct(Activity list, String name) {
        // Only rows laid out now are searched; a product scrolled off screen is reported as
        // missing, along with the screen text.
        RecyclerView rows = ((AlmightyRecyclerView) list.findViewById(R.id.generalRecyclerView)).mRecyclerView;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.tv_commodity_name);
            if (title != null && name.contentEquals(title.getText())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in\n" + screenText(list));
    }

    @Test
    public void collectOnTheDetailListItAndUncollectFromTheList() {
        loggedIn();
        CommodityDetailActivity apples = openDetail(1, "烟台红富士苹果");
        CheckBox collect = (CheckBox) apples.findViewById(R.id.cb_commodity_detail_collect);
        assertFalse(collect.isChecked());
        // The click checks the box; the server then holds shop 1 alongside the earlier 2 and 5.
        collect.performClick();
        waitForToast("收藏成功");
        assertTrue(collect.isChecked());
        assertTrue(server.getFavourites(1).containsAll(Arrays.asList(1, 2, 5)));

        UserCommodityCollectActivity list = start(UserCommodityCollectActivity.class, null);
        waitForText(list, "烟台红富士苹果");
        assertTrue(screenText(list).contains("海南香蕉"));

        tapProduct(list, "海南香蕉");
        // The list started the detail for a result; Robolectric only records that intent, so the
        // test builds the detail from it.
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        CommodityDetailActivity bananas = Robolectric.buildActivity(CommodityDetailActivity.class, opened.intent).setup().get();
        waitForText(bananas, "海南香蕉");
        CheckBox uncollect = (CheckBox) bananas.findViewById(R.id.cb_commodity_detail_collect);
        assertTrue(uncollect.isChecked());
        uncollect.performClick();
        waitForToast("已取消收藏");
        assertFalse(server.getFavourites(1).contains(2));

        bananas.finish();
        // Hands the detail's result code and intent back to the list, which must then reload
        // without shop 2.
        shadowOf(list).receiveResult(opened.intent, shadowOf(bananas).getResultCode(), shadowOf(bananas).getResultIntent());
        waitForText(list, "烟台红富士苹果");
        assertFalse(screenText(list).contains("海南香蕉"));
    }

    @Test
    public void aRefreshAfterTheLastPageCanPageAgain() {
        loggedIn();
        // Shops 6 to 15 add ten favourites to the earlier two, giving the twelve rows pageToTheEnd
        // expects.
        for (int shopId = 6; shopId <= 15; shopId++) {
            ShopState.Favourite favourite = new ShopState.Favourite();
            favourite.userId = 1;
            favourite.shopId = shopId;
            server.getState().favourites.add(favourite);
        }
        UserCommodityCollectActivity list = start(UserCommodityCollectActivity.class, null);
        RecyclerView rows = CommodityListJobTest.rowsView(list);
        pageToTheEnd(rows);
        // A second jump shows the end text once page 2 is in.
        CommodityListJobTest.scrollToEnd(list);
        waitForText(list, "没有更多商品了");
        // Registered only now, so it records just the refresh's events.
        CommodityListJobTest.Events events = new CommodityListJobTest.Events(RequestAction.GET_COMMODITY_COLLECT);
        // onRefresh is called directly, and paging must start over so page 2 can be asked for
        // again.
        list.onRefresh();
        pagesAgain(rows, events);
    }

    /** Scrolls a list of 12 rows from its top down until its second page is in. */
    static void pageToTheEnd(RecyclerView rows) {
        CommodityListJobTest.scrollFromTopToEnd(rows);
        // An item count of exactly 13 is taken as page 2 having arrived.
        waitFor("page 2", () -> rows.getAdapter().getItemCount() == 13);
    }

    /** After a reload of page 1 has been asked for, scrolls from the top down until page 2 has come again. */
    static void pagesAgain(RecyclerView rows, CommodityListJobTest.Events events) {
        // The first success is the refresh's page 1; a second success means page 2 followed.
        waitFor("page 1 again", () -> events.seen.contains("success 200"));
        CommodityListJobTest.scrollFromTopToEnd(rows);
        waitFor("page 2 again", () -> Collections.frequency(events.seen, "success 200") == 2);
    }

    @Test
    public void collectingWithoutALoginAsksToLogInAndKeepsTheBoxUnchecked() {
        CommodityDetailActivity apples = openDetail(1, "烟台红富士苹果");
        CheckBox collect = (CheckBox) apples.findViewById(R.id.cb_commodity_detail_collect);

        collect.performClick();

        // Without a login the box stays unchecked, the login screen opens, and user 1's favourites
        // stay 2 and 5.
        assertFalse(collect.isChecked());
        next(UserLoginActivity.class);
        assertEquals(Arrays.asList(2, 5), server.getFavourites(1));
    }
}
