/*
 * As user 4, opens the settings screen and checks its update check and logout. It relies on shared
 * helpers for the offered dialog and for the logout checks.
 */
package com.zt.proverty;

import android.app.Dialog;
import android.content.Intent;

import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.wxapi.SetSetActivityTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class SetActivityTest extends AppTest {

    /** Nothing starts this older settings screen; it is started after the main screen has kept the version. */
    private SetActivity settings() {
        MasterActivity master = MasterActivityTest.open(this, "13800000004");
        return start(SetActivity.class, new Intent(master, SetActivity.class));
    }

    @Test
    public void updateCheckOffersTheNewVersionOrSaysThereIsNone() {
        SetActivity settings = settings();
        Dialog dialog = SetSetActivityTest.offered(settings, "1.0.1");
        click(dialog, R.id.choose_queding);
        assertFalse(dialog.isShowing());
        // Setting the server's version equal to the stored "1.0.0" makes the same button answer
        // with a toast.
        server.store().table("appVersion").get(0).addProperty("appVersion", "1.0.0");
        click(settings, R.id.set_gengxin);
        waitForToast("当前已是最新版本");
        // The stored version changes as well, so the next check runs with "1.10.0" stored on the
        // device and "2.0.0" on the server.
        PreferenceUtils.setPrefString(settings, "VersionName", "1.10.0");
        server.store().table("appVersion").get(0).addProperty("appVersion", "2.0.0");
        SetSetActivityTest.offered(settings, "2.0.0");
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() {
        SetSetActivityTest.assertLogsOut(server.store(), settings());
    }
}
