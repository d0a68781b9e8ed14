/*
 * Builds the feedback screen on its own, without logging in. Sending empty text must keep the
 * screen open with a prompt; sending text must close it after a success toast.
 */
package com.zt.proverty.activity;

import android.widget.EditText;

import com.zt.proverty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void emptyTextAsksForContentAndTextIsSent() {
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity activity = controller.get();

        activity.findViewById(R.id.feedback_sure).performClick();
        // The toast is read right after the click with no waiting, so the screen must raise it
        // within the click itself.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.feedback_ed)).setText("道路需要修缮");
        activity.findViewById(R.id.feedback_sure).performClick();
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
