/*
 * Opens the password screen from the me tab as user 3 and submits twice. A wrong old password must
 * leave the password stored on the server unchanged. The right one must store the new value and
 * close the screen.
 */
package com.zt.proverty;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChangePasswordActivityTest extends AppTest {

    private ChangePasswordActivity screen;

    private void submit(String old, String password, String again) {
        type(screen, R.id.password_old, old);
        type(screen, R.id.password_new, password);
        type(screen, R.id.password_confirm, again);
        // Clearing earlier toasts here means the wait that follows sees only the toast this click
        // raises.
        ShadowToast.reset();
        click(screen, R.id.password_sure);
    }

    private String password() {
        return server.store().find("users", "3").get("password").getAsString();
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldOne() {
        screen = MasterActivityTest.fromMe(this, "13800000003", R.id.my_password, ChangePasswordActivity.class);
        submit("111111", "654321", "654321");
        waitForToast("原密码错误");
        assertEquals(PASSWORD, password());

        submit(PASSWORD, "654321", "654321");
        waitForToast("修改成功");
        assertTrue(screen.isFinishing());
        assertEquals("654321", password());
    }
}
