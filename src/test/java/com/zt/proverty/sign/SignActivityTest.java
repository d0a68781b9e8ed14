package com.zt.proverty.sign;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.R;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        System.setProperty("stub.location.latitude", "30.5926");
        System.setProperty("stub.location.longitude", "114.3052");
        System.setProperty("stub.location.street", "东山村委会");
    }

    @After
    public void clearTheFix() {
        System.clearProperty("stub.location.latitude");
        System.clearProperty("stub.location.longitude");
        System.clearProperty("stub.location.street");
    }

    /** Opens sign-in as the work tab does and waits until findSign has set the button up. */
    private static SignActivity open() {
        SignActivity activity = start(SignActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignActivity.class));
        TextView button = (TextView) activity.findViewById(R.id.sign_click);
        waitUntil(() -> shadowOf(button).getOnClickListener() != activity || button.getText().toString().equals("已签到"));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static void waitForRows(ListView list, int count) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** Presses the previous or next month button and waits for that month's rows. */
    private static void step(RecordActivity record, int button, int rows) {
        ListView list = (ListView) record.findViewById(R.id.listview_record);
        ListAdapter before = list.getAdapter();
        click(record, button);
        waitUntil(() -> list.getAdapter() != before && list.getAdapter().getCount() == rows);
    }

    @Test
    public void signsInOnceADayWithThePlaceAndListsTheMonths() {
        login("13800000004");
        String lastMonth = YearMonth.now().minusMonths(1).toString();
        server.store().insert("signs", Reply.object("userId", "4", "signTime", lastMonth + "-03 08:31:00", "signLoction", "东山村一组"));
        server.store().insert("signs", Reply.object("userId", "4", "signTime", lastMonth + "-04 08:26:00", "signLoction", "东山村二组"));
        SignActivity activity = open();
        assertEquals("赵磊", text(activity, R.id.sign_name));
        assertEquals("东山村委会", text(activity, R.id.sign_address));
        TextView button = (TextView) activity.findViewById(R.id.sign_click);
        button.performClick();
        waitForToast("签到成功");
        assertEquals("已签到", button.getText().toString());
        assertFalse(button.isClickable());
        TextView time = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.sign_dialog_time);
        assertEquals(text(activity, R.id.sign_time), time.getText().toString());
        List<JsonObject> today = server.store().filter("signs", s -> Store.str(s, "signTime").startsWith(LocalDate.now().toString()));
        assertEquals(1, today.size());
        assertEquals("东山村委会", Store.str(today.get(0), "signLoction"));
        assertEquals("30.5926", Store.str(today.get(0), "latitude"));

        SignActivity again = open();
        waitForToast("今天已签到");
        assertEquals("已签到", text(again, R.id.sign_click));

        click(again, R.id.sign_record);
        RecordActivity record = start(RecordActivity.class, nextStarted(again));
        ListView list = (ListView) record.findViewById(R.id.listview_record);
        waitForRows(list, 1);
        assertEquals(YearMonth.now().toString(), text(record, R.id.tv_month));
        assertFalse(record.findViewById(R.id.btn_next_month).isClickable());
        step(record, R.id.btn_prev_month, 2);
        assertEquals(lastMonth, text(record, R.id.tv_month));
        TextView place = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.sign_item_address);
        assertEquals("东山村一组", place.getText().toString());
        step(record, R.id.btn_next_month, 1);
        assertFalse(record.findViewById(R.id.btn_next_month).isClickable());
    }

    @Test
    public void aSignInOfAnEarlierDayOnThisPhoneIsForgotten() {
        login("13800000004");
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "qiandaoTime", LocalDate.now().minusDays(1).toString());
        SignActivity activity = open();
        assertNull(PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "qiandaoTime", null));
        assertNotSame(activity, shadowOf((View) activity.findViewById(R.id.sign_click)).getOnClickListener());
        SignActivity again = open();
        assertNotSame(again, shadowOf((View) again.findViewById(R.id.sign_click)).getOnClickListener());
    }
}
