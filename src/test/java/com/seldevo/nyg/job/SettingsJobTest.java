/*
 * Checks the settings screen. It loads the service phone from the server, shows the version name,
 * and dials the phone through ACTION_DIAL when its row is tapped. It also opens the about-us page
 * and reads its HTML content. The second test fails the phone request once and records the
 * request's callbacks through CommodityListJobTest.Events. It then shows that a tap with no number
 * loads the phone again instead of dialling.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.AboutUsActivity;
import com.seldevo.nyg.activity.UserSettingsActivity;
import com.seldevo.nyg.http.entity.RequestAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Settings show the version and the service phone, which dials; about us. */
public class SettingsJobTest extends AppTestCase {

    @Test
    public void showsVersionDialsServiceAndOpensAboutUs() throws Exception {
        UserSettingsActivity settings = start(UserSettingsActivity.class, null);
        waitForText(settings, "400-800-1234");
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_settings_version_name)).getText().toString());

        settings.findViewById(R.id.rl_settings_service_tel).performClick();
        // Dialling starts from the application context, so the intent is read from the
        // application's shadow rather than the activity's.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());

        settings.findViewById(R.id.rl_settings_aboutUs).performClick();
        AboutUsActivity about = next(AboutUsActivity.class);
        assertTrue(screenText(about).contains("关于我们"));
        String page = webPage((WebView) about.findViewById(R.id.wv_about_us));
        assertTrue(page, page.contains("农易购是一家专注新鲜果蔬与粮油的网上商城"));
    }

    @Test
    public void serviceRowLoadsThePhoneAgainAfterAFailure() {
        CommodityListJobTest.Events events = new CommodityListJobTest.Events(RequestAction.GET_SERVICE_PHONE_DIAL);
        server.failNext("selectKefuConfigInfo", 1);
        UserSettingsActivity settings = start(UserSettingsActivity.class, null);
        waitFor("the failed request", () -> events.seen.contains("complete"));
        // The first recorded callback is the failure with code 500 and the server's message, and
        // the phone field is left empty.
        assertEquals("failure 500 服务器异常,获取客服电话失败", events.seen.get(0));
        assertEquals("", ((TextView) settings.findViewById(R.id.tv_service_phone)).getText().toString());

        settings.findViewById(R.id.rl_settings_service_tel).performClick();
        // With no number loaded, a tap starts no activity. The tap asks for the phone again, and
        // the next tap dials it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitForText(settings, "400-800-1234");
        settings.findViewById(R.id.rl_settings_service_tel).performClick();
        assertEquals("tel:400-800-1234", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
