/*
 * Robolectric tests of the sign-in screen and its monthly record screen, run as a logged-in user
 * against the stub server that AppTest provides. Each test gets a fixed location fix through
 * system properties, which the stub LocationClient reads when it delivers a fix, and the
 * properties are removed afterwards. open() starts SignActivity and blocks until its button is
 * ready; step() pages the record list one month and waits for the new rows. The tests cover
 * signing once a day with the place stored, a press before the first fix, and a stored sign date
 * from an earlier day.
 */
package com.zt.proverty.sign;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.R;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

import stubserver.Reply;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignActivityTest extends AppTest {

    @Before
    public void placeTheFix() {
        // Set before every test so each delivered fix carries these coordinates and this street;
        // without them the stub client falls back to its own default coordinates and street.
        System.setProperty("stub.location.latitude", "30.5926");
        System.setProperty("stub.location.longitude", "114.3052");
        System.setProperty("stub.location.street", "东山村委会");
    }

    @After
    public void clearTheFix() {
        // Cleared after every test so the fix does not carry over into other test classes that
        // rely on the stub's defaults.
        System.clearProperty("stub.location.latitude");
        System.clearProperty("stub.location.longitude");
        System.clearProperty("stub.location.street");
    }

    /** Opens sign-in as the work tab does and waits until findSign has set the button up. */
    private static SignActivity open() {
        SignActivity activity = start(SignActivity.class);
        TextView button = (TextView) activity.findViewById(R.id.sign_click);
        // Either condition ends the wait: a click listener other than the activity itself counts
        // as set up, and a button already reading 已签到 covers a user who signed earlier today, so
        // open() also works for a second opening on the same day.
        waitUntil(() -> shadowOf(button).getOnClickListener() != activity || button.getText().toString().equals("已签到"));
        return activity;
    }

    /** Presses the previous or next month button and waits for that month's rows. */
    private static void step(RecordActivity record, int button, int rows) {
        ListView list = (ListView) record.findViewById(R.id.listview_record);
        // The adapter is captured before the click so the wait can tell a freshly loaded month
        // from the one already shown; a row count alone would pass at once whenever both months
        // have the same number of rows.
        ListAdapter before = list.getAdapter();
        click(record, button);
        waitUntil(() -> list.getAdapter() != before && list.getAdapter().getCount() == rows);
    }

    @Test
    public void signsInOnceADayWithThePlaceAndListsTheMonths() {
        login("13800000004");
        // YearMonth.toString gives the year and month joined by a dash, so appending "-03
        // 08:31:00" gives a full signTime on the 3rd of last month.
        String lastMonth = YearMonth.now().minusMonths(1).toString();
        // Two signs of userId 4 in last month give the record screen a month with two rows;
        // signLoction is the field name as the store spells it.
        server.store().insert("signs", Reply.object("userId", "4", "signTime", lastMonth + "-03 08:31:00", "signLoction", "东山村一组"));
        server.store().insert("signs", Reply.object("userId", "4", "signTime", lastMonth + "-04 08:26:00", "signLoction", "东山村二组"));
        SignActivity activity = open();
        assertEquals("赵磊", trimmed(activity, R.id.sign_name));
        assertEquals("东山村委会", trimmed(activity, R.id.sign_address));
        TextView button = (TextView) activity.findViewById(R.id.sign_click);
        button.performClick();
        // A single press signs in; the wait lasts until the success toast, after which the button
        // must read 已签到 and no longer take clicks.
        waitForToast("签到成功");
        assertEquals("已签到", button.getText().toString());
        assertFalse(button.isClickable());
        TextView time = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.sign_dialog_time);
        // The confirmation dialog's time must match the time shown on the screen.
        assertEquals(trimmed(activity, R.id.sign_time), time.getText().toString());
        // Filtering on today's date prefix and expecting exactly one row proves one press stored
        // one sign, carrying the street and latitude of the placed fix.
        List<JsonObject> today = server.store().filter("signs", s -> Store.str(s, "signTime").startsWith(LocalDate.now().toString()));
        assertEquals(1, today.size());
        assertEquals("东山村委会", Store.str(today.get(0), "signLoction"));
        assertEquals("30.5926", Store.str(today.get(0), "latitude"));

        SignActivity again = open();
        // A second opening on the same day is told it has already signed, and its button shows 已签到
        // from the start.
        waitForToast("今天已签到");
        assertEquals("已签到", trimmed(again, R.id.sign_click));

        click(again, R.id.sign_record);
        // nextStarted gives the intent the sign screen started, and the record screen is built
        // from it.
        RecordActivity record = start(RecordActivity.class, nextStarted(again));
        // The current month holds only today's sign, so one row, and its next-month button stays
        // unclickable because no later month exists.
        ListView list = loadedList(record, R.id.listview_record, 1);
        assertEquals(YearMonth.now().toString(), trimmed(record, R.id.tv_month));
        assertFalse(record.findViewById(R.id.btn_next_month).isClickable());
        // Going back one month loads the two inserted signs.
        step(record, R.id.btn_prev_month, 2);
        assertEquals(lastMonth, trimmed(record, R.id.tv_month));
        // Row 1 holding the sign of the 3rd means the later sign of the 4th is listed first.
        assertEquals("东山村一组", text(list, 1, R.id.sign_item_address));
        step(record, R.id.btn_next_month, 1);
        assertFalse(record.findViewById(R.id.btn_next_month).isClickable());
    }

    @Test
    public void signInWaitsForTheFirstFixAndLeavingStopsTheLocation() {
        login("13800000004");
        ActivityController<SignActivity> left = Robolectric.buildActivity(SignActivity.class).create().start().resume();
        left.pause().stop().destroy(); // left before the first fix: it no longer comes to the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", trimmed(left.get(), R.id.sign_address));

        ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class).create();
        ((LocationClient) ReflectionHelpers.getField(controller.get(), "mClient")).stop(); // its first fix has not come
        // The stub's start only posts one delivery to the main looper and its stop removes it, so
        // stopping the client right after create drops that first fix before the activity is
        // shown.
        SignActivity activity = controller.start().resume().visible().get();
        TextView button = (TextView) activity.findViewById(R.id.sign_click);
        waitUntil(() -> shadowOf(button).getOnClickListener() != activity);
        button.performClick();
        // Pressing without a fix gives the wait-for-location toast and stores no sign for today.
        waitForToast("正在定位，请稍后签到");
        assertEquals(0, server.store().filter("signs", s -> Store.str(s, "signTime").startsWith(LocalDate.now().toString())).size());
    }

    @Test
    public void aSignInOfAnEarlierDayOnThisPhoneIsForgotten() {
        login("13800000004");
        // A sign date of yesterday is stored on the device before the screen opens.
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "qiandaoTime", LocalDate.now().minusDays(1).toString());
        SignActivity activity = open();
        // Opening the screen removes the stale date instead of treating it as today's sign.
        assertNull(PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "qiandaoTime", null));
        // As in open(), a listener other than the activity means the button is ready to sign, so
        // yesterday's date does not count as signed today; a second opening sees the same.
        assertNotSame(activity, shadowOf((View) activity.findViewById(R.id.sign_click)).getOnClickListener());
        SignActivity again = open();
        assertNotSame(again, shadowOf((View) again.findViewById(R.id.sign_click)).getOnClickListener());
    }
}
