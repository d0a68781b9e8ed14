/*
 * Robolectric tests of the settings screen opened from the Me tab: cache size and clearing, the
 * update check against the stub server's appVersion row, downloading the offered package, and
 * logging out. offered() and assertLogsOut() are public and static so other tests can reuse them
 * with their own activity and store. serverVersion edits the stored version row in place, so each
 * later update check in a test sees the new value.
 */
package com.zt.proverty.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;
import com.zt.proverty.activity.LoginActivity;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetSetActivityTest extends AppTest {

    private SetSetActivity settings() {
        return MasterActivityTest.fromMe(this, "13800000004", R.id.my_set, SetSetActivity.class);
    }

    private void serverVersion(String v) {
        // Changes the first appVersion row in place; the table must hold a row for this to work.
        server.store().table("appVersion").get(0).addProperty("appVersion", v);
    }

    private static String shown(Object in, int id) {
        // A dialog's views are found through its window, an activity's directly.
        View view = in instanceof Dialog ? ((Dialog) in).getWindow().findViewById(id) : ((Activity) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Clicks 检查更新 and waits for the dialog offering the version. */
    public static Dialog offered(Activity settings, String version) {
        // Resetting first keeps a dialog from an earlier check in the same test from ending the
        // wait.
        ShadowDialog.reset();
        click(settings, R.id.set_gengxin);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("扶贫大数据平台" + version + "版本说明：", shown(dialog, R.id.banben_banbenhao));
        return dialog;
    }

    /**
     * Logs out. Robolectric's killProcess only records the kill, and the System.exit after it
     * would end the test JVM, so exit is refused meanwhile.
     */
    public static void assertLogsOut(Store server, Activity settings) {
        // Drops the first four characters of the stored sid to get the key the stub server keeps
        // sessions under; the user must be logged in, since a sid shorter than four characters
        // throws StringIndexOutOfBoundsException.
        String sid = PreferenceUtils.getPrefString(settings, "sid", "").substring(4);
        // The manager allows every permission but exit, so the exit after the kill throws instead
        // of ending the JVM; it must be in place before the click.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(settings, R.id.set_exit);
            waitUntil(() -> PreferenceUtils.getPrefString(settings, "sid", "").isEmpty());
        } finally {
            // Removed in finally so a failed wait does not leave exit blocked for later tests.
            System.setSecurityManager(null);
        }
        MasterActivityTest.opened(settings, LoginActivity.class);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Each of these six preferences must be empty after logout, and the server must no longer
        // know the session.
        for (String key : new String[]{"levelNum", "orgId", "name", "userId", "VersionName", "dataWhy"}) {
            assertEquals(key, "", PreferenceUtils.getPrefString(settings, key, ""));
        }
        assertNull(server.sessionUser(sid));
    }

    @Test
    public void cacheIsClearedAndANewerVersionIsOfferedAndDownloaded() throws IOException {
        File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // 3 << 20 is 3 × 1048576 = 3145728 bytes, which the screen shows as 3.0MB.
        Files.write(cached.toPath(), new byte[3 << 20]);
        SetSetActivity settings = settings();
        assertEquals("3.0MB", shown(settings, R.id.set_huancun));
        assertEquals("1.0.0", shown(settings, R.id.set_banben));
        click(settings, R.id.set_qingchu);
        // After clearing, the size reads 0.0M, the file is gone and a toast confirms it.
        assertEquals("0.0M", shown(settings, R.id.set_huancun));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        Dialog dialog = offered(settings, "1.0.1");
        assertEquals("修复已知问题 优化使用体验", shown(dialog, R.id.banben_miaoshu));
        File old = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "fpApp.apk");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), PNG); // an earlier update: the new one must take its name, which the install reads
        click(dialog, R.id.choose_queding);
        assertFalse(dialog.isShowing());
        assertFalse(old.exists());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request is made, for the package url.
        assertEquals(1, downloads.getRequestCount());
        assertEquals("https://app.example/fp-web/download/app.apk", shadowOf(downloads.getRequest(0)).getUri().toString());

        // Once the server's version equals the installed 1.0.0, the check reports the app as
        // current.
        serverVersion("1.0.0");
        click(settings, R.id.set_gengxin);
        waitForToast("当前已是最新版本");
    }

    @Test
    public void versionsCompareByTheirNumericPartsAndAFailedAnswerIsSaid() {
        SetSetActivity settings = settings();
        // A server version of 1.0.10 is offered over the installed one.
        serverVersion("1.0.10");
        offered(settings, "1.0.10");
        // Storing 1.10.0 as VersionName, then offering 2.0.0, checks the offer against that stored
        // version.
        PreferenceUtils.setPrefString(settings, "VersionName", "1.10.0");
        serverVersion("2.0.0");
        offered(settings, "2.0.0");
        // With the appVersion table empty, the check reports a failed answer.
        server.store().table("appVersion").clear();
        click(settings, R.id.set_gengxin);
        waitForToast("获取数据失败");
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() {
        assertLogsOut(server.store(), settings());
    }
}
