package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.application.MallApplication;

import org.junit.Test;

/** Job 1: splash, version check and auto-login of a stored user, to the tabbed main screen. */
public class StartJobTest extends AppTestCase {

    @Test
    public void storedUserIsLoggedInAgainOnTheWayToTheMainScreen() throws Exception {
        loggedIn();
        MallApplication.user = null;

        MallIndexActivity main = launchToMain();

        assertEquals(USER_NAME, MallApplication.user.getUserName());
        assertTrue(screenText(main).contains("搜索商品"));
    }
}
