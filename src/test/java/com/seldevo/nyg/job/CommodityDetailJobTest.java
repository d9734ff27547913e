/*
 * Drives the product detail screen for shop 1 under Robolectric. Each test opens it with the shop
 * id in the extras and waits for the product name before it clicks views and checks screen text,
 * started intents and the WebView's last URL. The first test scrolls the first page to gather its
 * text, then replays an upward drag on the parent view to reach the second page, and uses the
 * to-top button to come back. The other tests follow a gallery tap into the full-screen viewer,
 * read the share chooser, and make the first info request fail so the retry button is exercised.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityCommentActivity;
import com.seldevo.nyg.activity.CommodityDetailActivity;
import com.seldevo.nyg.activity.LookImageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A product's detail, its pictures full screen, and sharing it. */
public class CommodityDetailJobTest extends AppTestCase {

    /**
     * Used by every test but the failure one, which must arm the server failure before starting;
     * it returns only once the product name is drawn, so later lookups see loaded data.
     */
    private static CommodityDetailActivity openDetail(int shopId) {
        Bundle extras = new Bundle();
        extras.putInt("shopInfo.shopId", shopId);
        CommodityDetailActivity detail = start(CommodityDetailActivity.class, extras);
        waitForText(detail, "烟台红富士苹果");
        return detail;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x 100 with down time and event time both now and meta state 0;
        // it is recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void detailShowsPricesFirstReviewAndThePictureAndTextPage() {
        CommodityDetailActivity detail = openDetail(1);

        // what the user sees, then scrolls down to: the first page's end
        ScrollView firstPage = (ScrollView) detail.findViewById(R.id.sv_commodity_detail_one);
        // Starts with what is visible at scroll 0 and appends after each half-screen step, so text
        // laid out only once scrolled into view is still gathered; the loop ends when
        // canScrollVertically(1) reports the bottom.
        String text = screenText(detail);
        while (firstPage.canScrollVertically(1)) {
            firstPage.scrollBy(0, firstPage.getHeight() / 2);
            text += screenText(detail);
        }
        // Each string only has to occur somewhere in the gathered text, so its order, its position
        // and any text repeated between steps don't matter.
        for (String shown : new String[]{"产自山东烟台，脆甜多汁", "￥39.9", "49.9", "120人已购买", "(3人)", "综合评分:3.0", "139****0001", "很甜，包装完好"}) {
            assertTrue(shown + " in\n" + text, text.contains(shown));
        }
        detail.findViewById(R.id.tv_commodity_detail_more_comment).performClick();
        // getNextStartedActivity takes the next intent from the shadow application's queue of
        // started activities; the comment screen must get the same shop id under the key shopId.
        Intent comments = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommodityCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1, comments.getIntExtra("shopId", 0));

        // pull up for the picture-and-text page
        View pages = detail.findViewById(R.id.sv_commodity_detail_parent);
        // A drag from y 400 to 100: moves at 380, 340, 300, 260, 220, 180, 140 and 100, then
        // ACTION_UP at 100, a 300-pixel upward pull in total.
        touch(pages, MotionEvent.ACTION_DOWN, 400);
        for (int y = 380; y >= 100; y -= 40) {
            touch(pages, MotionEvent.ACTION_MOVE, y);
        }
        touch(pages, MotionEvent.ACTION_UP, 100);
        // The second page counts as reached when the parent's scroll offset equals its own height,
        // one full page down.
        waitFor("the second page", () -> pages.getScrollY() == pages.getHeight());

        // Only the prefix is compared, because the sign value follows it.
        String url = shadowOf((WebView) detail.findViewById(R.id.wv_commodity_detail_imgAndTxt)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://203.0.113.10/Basics_ShopSite/shopSite/site/shop/shopinfo/selectShopDesc.action?shopInfo.shopId=1&sign="));
        View toTop = detail.findViewById(R.id.iv_commodity_detail_to_top);
        assertEquals(View.VISIBLE, toTop.getVisibility());

        toTop.performClick();
        // Back on the first page the offset is 0 and the to-top button is gone again.
        waitFor("the first page", () -> pages.getScrollY() == 0);
        assertEquals(View.GONE, toTop.getVisibility());
    }

    @Test
    public void tappingTheSecondPictureShowsItFullScreen() {
        CommodityDetailActivity detail = openDetail(1);
        // The carousel's first child is cast to its ViewPager; a jump without smooth scrolling
        // plus idling the main looper lays out item 1 at once.
        ViewPager gallery = (ViewPager) ((ViewGroup) detail.findViewById(R.id.cb_commodity_picture_carousel)).getChildAt(0);
        gallery.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        // The picture on screen is the child whose left edge equals the pager's scroll offset; if
        // no child matches, picture stays null and the click throws.
        View picture = null;
        for (int i = 0; i < gallery.getChildCount(); i++) {
            if (gallery.getChildAt(i).getLeft() == gallery.getScrollX()) {
                picture = gallery.getChildAt(i);
            }
        }
        picture.performClick();

        // The viewer gets every picture URL as one list; index 1 must be the second picture, and
        // the counter must read position 2 of 3.
        LookImageActivity look = next(LookImageActivity.class);
        assertEquals("http://203.0.113.10/img/shop/1_2.jpg", look.getIntent().getStringArrayListExtra("imgUrls").get(1));
        waitForText(look, "2/3");
    }

    @Test
    public void shareOpensTheShareSheetWithTheProduct() {
        CommodityDetailActivity detail = openDetail(1);

        detail.findViewById(R.id.tv_commodity_detail_share).performClick();

        // Sharing starts a chooser around a plain-text SEND intent: the subject is the product
        // name, and the text starts with the short description plus a space and holds the share
        // address for shop 1.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("烟台红富士苹果", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("产自山东烟台，脆甜多汁 "));
        assertTrue(text, text.contains("http://203.0.113.10/Basics_ShopSite/shopSite/site/shop/shopinfo/shopShare.action?shopInfo.shopId=1&sign="));
    }

    @Test
    public void aFailedLoadIsRetriedFromTheRetryButton() {
        // Armed before start, because starting the activity is what sends the selectShopInfo
        // request that must fail once.
        server.failNext("selectShopInfo", 1);
        Bundle extras = new Bundle();
        extras.putInt("shopInfo.shopId", 1);
        CommodityDetailActivity detail = start(CommodityDetailActivity.class, extras);
        waitForText(detail, "请重试");
        // With no product loaded, share must start nothing, so the queue of started activities
        // stays empty.
        detail.findViewById(R.id.tv_commodity_detail_share).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The reload repeats the request, which now succeeds, and the retry text must be gone
        // afterwards.
        detail.findViewById(R.id.btn_empty_reload).performClick();
        waitForText(detail, "烟台红富士苹果");
        assertFalse(screenText(detail).contains("请重试"));
    }
}
