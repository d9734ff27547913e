/*
 * Checks the notice list's order and a notice page's web content. It then checks a failed page
 * load: one failing list request shows a toast, and scrolling to the end again asks for that page
 * a second time.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.NoticeDetailActivity;
import com.seldevo.nyg.activity.NoticeListActivity;
import com.seldevo.nyg.server.ShopState;

import org.junit.Test;

/** The notices list, newest first, and a notice's page. */
public class NoticesJobTest extends AppTestCase {

    @Test
    public void listShowsNoticesAndARowOpensItsPage() throws Exception {
        NoticeListActivity list = start(NoticeListActivity.class, null);
        // The end-of-list text means every page has loaded, so titles can be compared by their
        // positions in the screen text.
        waitForText(list, "没有更多公告了");
        String screen = screenText(list);
        assertTrue(screen, screen.indexOf("春季水果节开幕") < screen.indexOf("配送时间调整通知"));
        assertTrue(screen, screen.indexOf("配送时间调整通知") < screen.indexOf("新用户注册送积分"));

        // Row 1 is the second notice in list order, the one whose page text is checked.
        CommodityListJobTest.rowsView(list).getChildAt(1).performClick();
        NoticeDetailActivity detail = next(NoticeDetailActivity.class);
        assertTrue(screenText(detail).contains("公告详情"));
        String page = webPage((WebView) detail.findViewById(R.id.wv_notice_content));
        assertTrue(page, page.contains("即日起每日配送时间调整为09:00至21:00。"));
    }

    @Test
    public void aPageThatFailsIsAskedForAgain() {
        // Ten extra notices, ids 110 to 119, make the list need more than one request before the
        // seeded notices show.
        for (int i = 10; i < 20; i++) {
            ShopState.Information notice = new ShopState.Information();
            notice.informationId = 100 + i;
            notice.informationName = "通知" + i;
            notice.createTime = "2016-04-" + i + " 09:00:00";
            server.getState().informations.add(notice);
        }
        NoticeListActivity list = start(NoticeListActivity.class, null);
        waitForText(list, "通知19");
        // Only the next list request fails, so the request made after scrolling back to the end
        // succeeds.
        server.failNext("selectInformationList", 1);
        CommodityListJobTest.scrollToEnd(list);
        waitForToast("服务器异常,获取公告列表失败");
        CommodityListJobTest.scrollToTop(list);
        waitForText(list, "通知19");
        CommodityListJobTest.scrollToEnd(list);
        waitForText(list, "春季水果节开幕");
    }
}
