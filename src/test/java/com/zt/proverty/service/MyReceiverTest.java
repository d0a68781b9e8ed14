/*
 * Checks how MyReceiver handles push intents. An opened notification starts the screen named by
 * its config as a new task, and one without an extra starts nothing. A received message shows as a
 * toast only while the main screen is in front.
 */
package com.zt.proverty.service;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.MasterActivityTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyReceiverTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent push(String action, String extra) {
        // Builds the push action from its suffix and puts the JSON payload under the extra key the
        // receiver reads.
        return new Intent("cn.jpush.android.intent." + action).putExtra("cn.jpush.android.EXTRA", extra);
    }

    @Test
    public void notificationsOpenTheScreenOfTheirConfigAndMessagesReachTheMainScreenInFront() {
        String[][] configs = {{"sign", "sign.SignActivity"}, {"log", "log.AddLogActivity"}, {"task", "todo.ToDoActivity"}};
        for (String[] c : configs) {
            new MyReceiver().onReceive(app, push("NOTIFICATION_OPENED", "{\"config\":\"" + c[0] + "\"}"));
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals("com.zt.proverty." + c[1], next.getComponent().getClassName());
            // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, because the receiver starts the
            // screen from the application context.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        }
        // Without an extra there is no config, so no screen is started.
        new MyReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        assertNull(shadowOf(app).getNextStartedActivity());

        MasterActivity master = MasterActivityTest.open(this, "13800000004");
        Intent message = push("MESSAGE_RECEIVED", "{\"config\":\"task\"}").putExtra("cn.jpush.android.MESSAGE", "您有新的待办事宜");
        new MyReceiver().onReceive(app, message);
        waitForToast("您有新的待办事宜");
        ShadowToast.reset();
        // Pausing the main screen takes it out of front; idling the looper then flushes any late
        // toast, so the null check means none was shown.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(master);
        new MyReceiver().onReceive(app, message);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
