/*
 * Opens the main screen and works through its first page: the navigation grid, the banner, the
 * module rows and a pull to refresh, asserting on the intent each click starts. started() takes
 * intents off the application's queue one at a time, so each check must follow exactly one click
 * that starts a screen. row() scrolls a position into view and waits until its holder is bound
 * before any view in it is read.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityDetailActivity;
import com.seldevo.nyg.activity.CommodityListActivity;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.activity.NoticeDetailActivity;
import com.seldevo.nyg.activity.NoticeListActivity;
import com.seldevo.nyg.view.AlmightyRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The home page's banners, navigation grid, modules, notices entry and pull to refresh. */
public class HomePageJobTest extends AppTestCase {

    @Test
    public void homeShowsBannersGridAndModulesAndRefreshes() throws Exception {
        MallIndexActivity main = launchToMain();
        View home = ((FragmentPagerItemAdapter) main.viewPager.getAdapter()).getPage(0).getView();
        GridView grid = (GridView) home.findViewById(R.id.mgv_index_options);
        assertEquals(Arrays.asList("公告", "购物车", "我的订单", "我的收藏", "水果", "蔬菜", "粮油", "禽蛋"), gridNames(grid));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(NoticeListActivity.class.getName(), started().getComponent().getClassName());
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        Intent list = started();
        assertEquals(CommodityListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("shopInfo.typeId", 0));

        ViewPager banner = (ViewPager) ((ConvenientBanner<?>) home.findViewById(R.id.cb_index_picture_carousel)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        // Smooth scrolling is off so the second page is laid out at once. shownPage then finds it
        // by its left edge, and its click must open notice 1.
        banner.setCurrentItem(1, false);
        shownPage(banner).performClick();
        Intent notice = started();
        assertEquals(NoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(1, notice.getIntExtra("information.informationId", 0));

        RecyclerView modules = ((AlmightyRecyclerView) home.findViewById(R.id.generalRecyclerView)).mRecyclerView;
        List<String> titles = new ArrayList<>();
        // Positions 1 to 6 are read and position 0 is skipped. A row whose tag bar is hidden
        // records an empty title, which is what the sixth row expects.
        for (int i = 1; i <= 6; i++) {
            View row = row(modules, i);
            titles.add(row.findViewById(R.id.ll_index_product_tag).getVisibility() == View.VISIBLE
                    ? ((TextView) row.findViewById(R.id.tv_index_product_tag)).getText().toString() : "");
        }
        assertEquals(Arrays.asList("新鲜水果", "今日特价", "热销推荐", "蔬菜专区", "进口好货", ""), titles);
        row(modules, 1).findViewById(R.id.iv_horizontal_font_mid).performClick();
        Intent detail = started();
        assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("shopInfo.shopId", 0));

        // pull to refresh at the top shows what the server holds now, the built-in entries once
        server.getState().index.indexNavList.get(3).navName = "鲜蛋";
        // Scrolls back to position 0 first, so the list is at its top and the pull-to-refresh
        // header can take the refresh.
        row(modules, 0);
        ((AlmightyRecyclerView) home.findViewById(R.id.generalRecyclerView)).mPtrFrameLayout.autoRefresh();
        waitFrames("the refreshed grid", () -> gridNames(grid).contains("鲜蛋"));
        assertEquals(Arrays.asList("公告", "购物车", "我的订单", "我的收藏", "水果", "蔬菜", "粮油", "鲜蛋"), gridNames(grid));
    }

    /**
     * Runs the main looper a frame at a time: the pull-to-refresh animation posts itself again at
     * the same instant, which idling the looper alone never gets past.
     */
    private static void waitFrames(String what, Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each pass moves the shadow clock 16 ms, about one frame, so delayed animation steps
            // become due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // With nothing queued, the loop sleeps 5 ms instead of spinning, so results posted
            // from other threads can arrive.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                // Running a single task rather than idling lets the clock advance between the
                // steps of a task that reposts itself.
                looper.runOneTask();
            }
        }
    }

    /**
     * Reads the label of each child the grid currently has laid out, in child order, so entries
     * not laid out yet are missing from the result.
     */
    private static List<String> gridNames(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_index_options_text)).getText().toString());
        }
        return names;
    }

    /**
     * The page on screen is the child whose left edge equals the pager's horizontal scroll offset,
     * for example 0 when the first page is shown. If no child matches, the assertion fails.
     */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page shown");
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("home row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Pops the next intent the application was asked to start, and fails if there is none.
     */
    private static Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started");
        }
        return intent;
    }
}
