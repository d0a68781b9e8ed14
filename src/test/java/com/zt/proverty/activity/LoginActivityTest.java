/*
 * Drives the login screen against the test server. A right password stores the session and user
 * fields and starts the main screen; a wrong password or a missing field gives a toast. A
 * remembered password is filled in at the next launch, the eye toggles the password's masking, and
 * the about popup starts view and call intents.
 */
package com.zt.proverty.activity;

import android.Manifest;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.R;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    private LoginActivity open() {
        return start(LoginActivity.class);
    }

    /**
     * Fills both fields through the shared single-field helper.
     */
    private static void type(LoginActivity login, String user, String password) {
        type(login, R.id.login_phone, user);
        type(login, R.id.login_password, password);
    }

    private static String pref(String key) {
        // A key that was never set reads as "", which the wrong-password test relies on to show
        // that no session was stored.
        return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), key, "");
    }

    @Test
    public void rightPasswordOpensMainScreenAndStoresTheUser() {
        LoginActivity login = login("13800000002");
        Intent next = nextStarted(login);
        assertEquals(MasterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Only the session's prefix is fixed, so only the prefix is checked.
        assertTrue(pref("sid").startsWith("sid="));
        // User 2's levelNum is "2", which matches the last-digit rule that MasterActivityTest.open
        // waits on.
        assertEquals("2", pref("levelNum"));
        assertEquals("东山县", pref("orgName"));
        assertEquals("2", pref("orgId"));
        assertEquals("2", pref("userId"));
        assertEquals("李强", pref("name"));
        // The push alias is set to the phone number at login.
        assertEquals("13800000002", JPushInterface.getAlias());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = open();
        type(login, "13800000002", "654321");
        click(login, R.id.login);
        waitForToast("用户名或密码错误");
        assertEquals("", pref("sid"));
    }

    @Test
    public void emptyNameOrPasswordIsAskedFor() {
        LoginActivity login = open();
        type(login, "", "123456");
        click(login, R.id.login);
        waitForToast("请输入用户名");
        // A single space counts as no password, so this second attempt gets past the name check
        // and reaches the password prompt.
        type(login, "13800000002", " ");
        click(login, R.id.login);
        waitForToast("请输入密码");
    }

    @Test
    public void rememberedPasswordIsFilledAtTheNextStart() {
        LoginActivity login = open();
        type(login, "13800000004", PASSWORD);
        ((CheckBox) login.findViewById(R.id.login_keep_pw)).setChecked(true);
        click(login, R.id.login);

        LoginActivity again = open();
        assertEquals("13800000004", ((EditText) again.findViewById(R.id.login_phone)).getText().toString());
        assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.login_password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.login_keep_pw)).isChecked());
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        LoginActivity login = open();
        EditText password = (EditText) login.findViewById(R.id.login_password);
        // The first tap unmasks the password and the second masks it again, so each tap toggles
        // the state.
        click(login, R.id.login_eye);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, R.id.login_eye);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void aboutCallsSupportAndOpensTheWebSite() {
        LoginActivity login = open();
        click(login, R.id.login_about);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.popupwindow_address).performClick();
        Intent web = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://app.example", web.getDataString());

        // The permission is granted before the phone row is tapped, so the confirm button in the
        // dialog can start the call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        popup.getContentView().findViewById(R.id.popupwindow_phone).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.phone_hujiao);
        Intent call = nextStarted(login);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12345678900", call.getDataString());
    }
}
