/*
 * Tests a product's review screen, where a ViewPager holds one list fragment per rating tab. The
 * helpers open the screen for shop 1, switch tabs by stepping the pager's scroll by hand, and find
 * each tab's fragment by its pager tag. They also read the private load-more footer text through
 * reflection to tell that a list reached its end. The tests cover per-tab contents, retry after a
 * failed load, and opening a review photo full screen.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityCommentActivity;
import com.seldevo.nyg.activity.LookImageActivity;
import com.seldevo.nyg.fragment.base.BaseListFragment;

import org.junit.Test;

import java.lang.reflect.Field;

/** A product's reviews under the good, medium and bad tabs, and a review photo full screen. */
public class CommodityCommentJobTest extends AppTestCase {

    private static CommodityCommentActivity openComments() {
        Bundle extras = new Bundle();
        extras.putInt("shopId", 1);
        CommodityCommentActivity activity = start(CommodityCommentActivity.class, extras);
        waitForText(activity, "很甜，包装完好");
        // The first tab must show its first review and also reach its end footer before a test
        // goes on.
        waitForListEnd(activity, 0);
        return activity;
    }

    /** Clicks a tab and lets the pager scroll there, as the frames of a real screen would. */
    private static void openTab(CommodityCommentActivity activity, int position) {
        ((SmartTabLayout) activity.findViewById(R.id.generalSmartTab)).getTabAt(position).performClick();
        ViewPager pager = activity.viewPager;
        waitFor("tab " + position, () -> {
            // No frames are drawn in the test, so each poll calls computeScroll to advance the
            // pager's scroller; with position 2 and a width of 480 the wait ends at scrollX 960.
            pager.computeScroll();
            return pager.getScrollX() == position * pager.getWidth();
        });
    }

    /** The list asks for its next page at once; its 201 answer must end the list with the "no more" footer. */
    private static void waitForListEnd(CommodityCommentActivity activity, int position) {
        waitFor("the no-more footer", () -> "没有更多评价了".equals(footerHint(activity, position)));
    }

    private static Fragment tab(CommodityCommentActivity activity, int position) {
        // FragmentPagerAdapter tags each fragment with the pager's view id and the page position,
        // which is how the tab's fragment is found here.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.generalViewpager + ":" + position);
    }

    /** The text the tab's load-more footer was left with. */
    private static String footerHint(CommodityCommentActivity activity, int position) throws ReflectiveOperationException {
        // The footer's TextView is a private field of BaseListFragment, so reflection is the only
        // way to read it from outside.
        Field hint = BaseListFragment.class.getDeclaredField("tv_load_more_hint");
        hint.setAccessible(true);
        return ((TextView) hint.get(tab(activity, position))).getText().toString();
    }

    @Test
    public void eachTabListsItsOwnReviewsAndEndsItsList() {
        CommodityCommentActivity activity = openComments();
        // Each tab must show only its own reviews, so a medium-tab text must not yet appear on the
        // good tab.
        assertFalse(screenText(activity).contains("一般般，个头偏小"));

        openTab(activity, 1);
        waitForText(activity, "一般般，个头偏小");
        waitForListEnd(activity, 1);
        assertFalse(screenText(activity).contains("有几个坏的"));

        openTab(activity, 2);
        waitForText(activity, "有几个坏的");
        waitForListEnd(activity, 2);
        assertFalse(screenText(activity).contains("很甜，包装完好"));
    }

    @Test
    public void retryOnTheMediumAndBadTabsLoadsAgainAfterAFailure() {
        CommodityCommentActivity activity = openComments();

        for (int position = 1; position <= 2; position++) {
            // Exactly one review request fails before each tab opens, so that tab's first load
            // shows the retry button and the click on it succeeds.
            server.failNext("selectShopCommentList", 1);
            openTab(activity, position);
            View retry = tab(activity, position).getView().findViewById(R.id.btn_empty_reload);
            // Visibility alone can be set on a hidden parent; isShown also requires every ancestor
            // to be visible.
            waitFor("the retry button", () -> retry.getVisibility() == View.VISIBLE && retry.isShown());
            retry.performClick();
            waitForText(activity, position == 1 ? "一般般，个头偏小" : "有几个坏的");
            waitForListEnd(activity, position);
        }
    }

    @Test
    public void aReviewPhotoOpensFullScreen() {
        CommodityCommentActivity activity = openComments();
        ViewGroup photos = (ViewGroup) tab(activity, 0).getView().findViewById(R.id.fl_comment_images);
        // The first review on the good tab carries two photos.
        assertEquals(2, photos.getChildCount());

        photos.getChildAt(1).performClick();

        LookImageActivity look = next(LookImageActivity.class);
        // Tapping the second photo passes every photo's url, and the viewer's 2/2 counter shows
        // that it opened at index 1.
        assertEquals("http://203.0.113.10/img/comment/1_2.jpg", look.getIntent().getStringArrayListExtra("imgUrls").get(1));
        waitForText(look, "2/2");
    }
}
