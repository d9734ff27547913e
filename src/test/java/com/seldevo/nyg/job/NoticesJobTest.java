package com.seldevo.nyg.job;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.NoticeDetailActivity;
import com.seldevo.nyg.activity.NoticeListActivity;

import org.junit.Test;

/** Job 28: the notices list, newest first, and a notice's page. */
public class NoticesJobTest extends AppTestCase {

    @Test
    public void listShowsNoticesAndARowOpensItsPage() throws Exception {
        NoticeListActivity list = start(NoticeListActivity.class, null);
        waitForText(list, "没有更多公告了");
        String screen = screenText(list);
        assertTrue(screen, screen.indexOf("春季水果节开幕") < screen.indexOf("配送时间调整通知"));
        assertTrue(screen, screen.indexOf("配送时间调整通知") < screen.indexOf("新用户注册送积分"));

        CommodityListJobTest.rowsView(list).getChildAt(1).performClick();
        NoticeDetailActivity detail = next(NoticeDetailActivity.class);
        assertTrue(screenText(detail).contains("公告详情"));
        String page = webPage((WebView) detail.findViewById(R.id.wv_notice_content));
        assertTrue(page, page.contains("即日起每日配送时间调整为09:00至21:00。"));
    }
}
