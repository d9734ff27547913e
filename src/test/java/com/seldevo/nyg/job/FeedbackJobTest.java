/*
 * Drives the feedback screen from the settings entry and checks what reaches the in-process
 * server. A logged-in user's text is stored with user id 1 and the form resets. Text of spaces
 * only is refused with a toast and stores nothing.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.UserFeedbackActivity;
import com.seldevo.nyg.activity.UserSettingsActivity;
import com.seldevo.nyg.server.ShopState;

import org.junit.Test;

/** Feedback, opened from the settings. */
public class FeedbackJobTest extends AppTestCase {

    @Test
    public void sendsFeedbackFromTheSettings() {
        loggedIn();
        UserSettingsActivity settings = start(UserSettingsActivity.class, null);
        settings.findViewById(R.id.rl_settings_feedback).performClick();
        UserFeedbackActivity feedback = next(UserFeedbackActivity.class);
        EditText content = (EditText) feedback.findViewById(R.id.et_feedback_content);
        View submit = feedback.findViewById(R.id.btn_submit_feedback);
        // The submit button stays disabled while the box is empty, and it is disabled again once a
        // send succeeds.
        assertFalse(submit.isEnabled());

        content.setText("希望增加更多进口水果");
        // The typed text is ten characters long, so the counter must read 10/500 before the click.
        waitForText(feedback, "10/500");
        submit.performClick();
        waitForToast("感谢您的反馈");

        ShopState.Feedback sent = server.getFeedbacks().get(0);
        assertEquals("希望增加更多进口水果", sent.content);
        assertEquals(1, sent.userId);
        assertEquals("", content.getText().toString());
        assertFalse(submit.isEnabled());
    }

    @Test
    public void blankFeedbackIsRefused() {
        UserFeedbackActivity feedback = start(UserFeedbackActivity.class, null);
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("   ");
        feedback.findViewById(R.id.btn_submit_feedback).performClick();
        waitForToast("反馈内容不能为空");
        assertTrue(server.getFeedbacks().isEmpty());
    }
}
