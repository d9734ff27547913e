/*
 * Drives start-up from the splash screen under Robolectric in two cases. In the first, a user is
 * signed in and then cleared from memory, and launching to the main screen must set the stored
 * user name again and show the search text. In the second, pressing back on the splash after the
 * version reply arrives must leave no activity started.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.activity.SplashActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.http.entity.RequestAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Splash, version check and auto-login of a stored user, to the tabbed main screen; back on the splash. */
public class StartJobTest extends AppTestCase {

    @Test
    public void storedUserIsLoggedInAgainOnTheWayToTheMainScreen() throws Exception {
        loggedIn();
        // Clearing the in-memory user leaves it to start-up to fill MallApplication.user again;
        // without this step, the name check below would pass without any login.
        MallApplication.user = null;

        MallIndexActivity main = launchToMain();

        assertEquals(USER_NAME, MallApplication.user.getUserName());
        assertTrue(screenText(main).contains("搜索商品"));
    }

    @Test
    public void backDuringTheSplashLeavesTheAppClosed() throws Exception {
        CommodityListJobTest.Events version = new CommodityListJobTest.Events(RequestAction.GET_VERSION_INFO);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // the clock stands still until the version reply is in, so the splash's delay has not run out
        long end = System.currentTimeMillis() + 20000;
        while (!version.seen.contains("complete")) {
            assertTrue("no version reply", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Running five seconds of looper time after destroy lets any delayed start come due, so
        // the null check below means none was queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
