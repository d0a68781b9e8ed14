/*
 * Robolectric tests of the monthly assessment screen against a stub server. Each test seeds job
 * logs and sign-ins for userId 4 into the server store, logs in, opens the screen with the work
 * tab's extras and checks the score rows month by month. The open and step helpers wait for rows
 * or for a new adapter, so every assertion reads a fully loaded month. The first test checks
 * scoring, month stepping and the screens both rows open. The second steps back a year, checks the
 * cap, then walks forward to the end.
 */
package com.zt.proverty.assessment;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zt.proverty.AppTest;
import com.zt.proverty.R;
import com.zt.proverty.log.LogListActivity;
import com.zt.proverty.sign.RecordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.YearMonth;

import stubserver.Reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyAssessmentActivityTest extends AppTest {

    /**
     * Adds one job log row for userId 4, the id the sign-in screen is later opened with; it counts
     * toward the month of its logDate.
     */
    private void log(String date) {
        server.store().insert("jobLogs", Reply.object("userId", "4", "title", "走访", "content", "入户走访", "logDate", date));
    }

    /**
     * Adds one sign-in row for the same user; it counts toward the month of its signTime.
     */
    private void sign(String time) {
        server.store().insert("signs", Reply.object("userId", "4", "signTime", time, "signLoction", "东山村委会"));
    }

    /** My assessment as the work tab opens it; waits for the month's rows. */
    private static MyAssessmentActivity open() {
        // These two extras match what the work tab's cadre button sends. Waiting for two rows
        // means the log and sign-in rows of the opening month have loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAssessmentActivity.class);
        intent.putExtra("type", "2");
        intent.putExtra("renyuanType", "2");
        MyAssessmentActivity activity = start(MyAssessmentActivity.class, intent);
        waitForItems((ListView) activity.findViewById(R.id.listview_myassessment), 2);
        return activity;
    }

    /** Presses the previous or next month button and waits for that month's rows. */
    private static void step(MyAssessmentActivity activity, int button) {
        ListView list = (ListView) activity.findViewById(R.id.listview_myassessment);
        // Keeping the old adapter is how the wait detects the month's reload. The screen must set
        // a fresh adapter for each month; if it reused one, this wait would never see a change.
        ListAdapter before = list.getAdapter();
        click(activity, button);
        waitUntil(() -> list.getAdapter() != before);
    }

    @Test
    public void lastMonthCountsMyLogsAndSignInsAndOpensThem() {
        login("13800000004");
        // The data goes into the previous month because the screen opens on it. Dates are built
        // from YearMonth.now() so the test holds on any day it runs.
        String last = YearMonth.now().minusMonths(1).toString();
        log(last + "-03 17:00:00");
        log(last + "-09 18:00:00");
        sign(last + "-03 08:30:00");
        MyAssessmentActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.listview_myassessment);
        assertEquals("我的考核", trimmed(activity, R.id.title));
        assertEquals(last, trimmed(activity, R.id.tv_month));
        // The screen does not step forward past last month, so next is disabled when it opens.
        assertFalse(activity.findViewById(R.id.btn_next_month).isClickable());
        assertEquals("赵磊", trimmed(activity, R.id.myassessment_name));
        // Worked total: two logs give 10 points, 5 each, and one sign-in gives 2, so the score is
        // 12 of 100.
        assertEquals("12", trimmed(activity, R.id.myassessment_score));
        assertEquals("100", trimmed(activity, R.id.myassessment_zongfen));
        assertEquals("工作日志", text(list, 0, R.id.myassessment_item_title));
        assertEquals("10分", text(list, 0, R.id.myassessment_item_score));
        assertEquals("2分", text(list, 1, R.id.myassessment_item_score));

        // Two months back has no rows, so the score reads 0 and the next button becomes usable
        // again.
        step(activity, R.id.btn_prev_month);
        assertEquals(YearMonth.now().minusMonths(2).toString(), trimmed(activity, R.id.tv_month));
        assertEquals("0", trimmed(activity, R.id.myassessment_score));
        assertTrue(activity.findViewById(R.id.btn_next_month).isClickable());
        step(activity, R.id.btn_next_month);
        assertEquals(last, trimmed(activity, R.id.tv_month));
        assertFalse(activity.findViewById(R.id.btn_next_month).isClickable());

        // Row 1 holds the sign-ins. Its intent carries the month and the user id, and the record
        // screen built from it lists the single sign-in with the date field hidden.
        tapItem(list, 1);
        Intent signs = nextStarted(activity);
        assertEquals(last, signs.getStringExtra("date"));
        assertEquals("4", signs.getStringExtra("id"));
        RecordActivity record = start(RecordActivity.class, signs);
        waitForItems((ListView) record.findViewById(R.id.listview_record), 1);
        assertEquals(View.GONE, record.findViewById(R.id.record_date).getVisibility());

        // Row 0 holds the logs. It asks the log list for kind 1, not the 2 the work tab's log
        // button sends, and both of the month's logs are listed.
        tapItem(list, 0);
        Intent logs = nextStarted(activity);
        assertEquals(LogListActivity.class.getName(), logs.getComponent().getClassName());
        assertEquals("1", logs.getStringExtra("leixing"));
        LogListActivity logList = start(LogListActivity.class, logs);
        waitForItems((ListView) logList.findViewById(R.id.listview_loglist), 2);
    }

    @Test
    public void monthsStepBackAcrossTheYearAndTheirScoresAreSummedAndCapped() {
        login("13800000004");
        // Twelve months back always falls in the previous calendar year, so stepping there crosses
        // a year boundary.
        YearMonth yearAgo = YearMonth.now().minusMonths(12);
        // Twelve logs on days 10 to 21 would score 60 at 5 each, so the expected 50 shows the log
        // score is capped. Two-digit days keep the dates well formed.
        for (int day = 10; day < 22; day++) {
            log(yearAgo + "-" + day + " 17:00:00");
        }
        // Three sign-ins on two days give 4 points. That fits 2 per day rather than 2 per sign-in,
        // which would give 6.
        sign(yearAgo + "-05 08:30:00");
        sign(yearAgo + "-05 14:00:00");
        sign(yearAgo + "-06 08:30:00");
        MyAssessmentActivity activity = open();
        // Starting from last month, this takes eleven presses, each waiting for the new month's
        // rows.
        while (!trimmed(activity, R.id.tv_month).equals(yearAgo.toString())) {
            step(activity, R.id.btn_prev_month);
        }
        ListView list = (ListView) activity.findViewById(R.id.listview_myassessment);
        assertEquals("50分", text(list, 0, R.id.myassessment_item_score));
        assertEquals("4分", text(list, 1, R.id.myassessment_item_score));
        // 50 plus 4 gives 54.
        assertEquals("54", trimmed(activity, R.id.myassessment_score));

        // Stepping forward stops when next turns unclickable, and that must happen at last month.
        while (activity.findViewById(R.id.btn_next_month).isClickable()) {
            step(activity, R.id.btn_next_month);
        }
        assertEquals(YearMonth.now().minusMonths(1).toString(), trimmed(activity, R.id.tv_month));
    }
}
