/*
 * Logs out from the profile editor and checks that the in-memory user, the stored record and the
 * name on screen are gone. It then imitates a new process: it clears the EventBus and Requester
 * singletons and drains pending intents before starting the splash, which must open the main
 * screen with no user.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.activity.SplashActivity;
import com.seldevo.nyg.activity.UserInfoEditActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.user.bean.vo.UserInfoVo;
import com.seldevo.nyg.fragment.UserCenterFragment;
import com.seldevo.nyg.http.Requester;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Log out from the user centre; the next start does not log in again. */
public class LogoutJobTest extends AppTestCase {

    @Test
    public void logsOutAndTheNextStartStaysLoggedOut() throws Exception {
        loggedIn();
        // Clearing the field leaves only the stored record, so the user seen after launching comes
        // from that record.
        MallApplication.user = null;
        MallIndexActivity main = launchToMain();
        assertEquals(USER_NAME, MallApplication.user.getUserName());
        main.viewPager.setCurrentItem(3, false);
        waitForText(main, USER_NAME);

        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserCenterFragment) {
                // The options icon is clicked on every user-centre fragment the manager holds.
                fragment.getView().findViewById(R.id.iv_title_options).performClick();
            }
        }
        UserInfoEditActivity edit = next(UserInfoEditActivity.class);
        edit.findViewById(R.id.rl_user_info_to_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The editor's result goes back to the main screen, which then shows the register entry
        // instead of the name.
        returnResult(main, edit);
        waitForText(main, "注册");
        assertFalse(screenText(main).contains(USER_NAME));
        assertNull(MallApplication.user);
        assertNull(DataSupport.findLast(UserInfoVo.class));

        // the next start, in a new process: no screen of the former run is left listening
        clear(EventBus.class, "defaultInstance");
        clear(Requester.class, "requester");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the activities the former run started
        }
        start(SplashActivity.class, null);
        // Peeking leaves the intent queued so the assertion below can take it.
        waitFor("the splash to open the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MallIndexActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(MallApplication.user);
    }

    /**
     * Sets a static field to null through reflection, whatever its access modifier. A name that
     * does not exist throws NoSuchFieldException.
     */
    private static void clear(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
