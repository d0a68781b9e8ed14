/*
 * Tests of the data theme screen, which shows one pager page per theme and a list of items on each
 * page. They check the tabs, the item rows and the detail screen a row opens. They also check a
 * single no-more-data toast on scrolling past the end, and the screen's behaviour when the system
 * recreates it.
 */
package com.zt.proverty.datatheme;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;

import static org.junit.Assert.assertEquals;

public class DataThemeActivityTest extends AppTest {

    /**
     * Two tab views mean both theme pages have been built, so pagerList can find their lists.
     */
    private static DataThemeActivity open() {
        DataThemeActivity activity = start(DataThemeActivity.class);
        waitUntil(() -> pagerTabs(activity).getChildCount() == 2);
        return activity;
    }

    @Test
    public void itemsByThemeOpenTheirDetails() {
        login("13800000004");
        DataThemeActivity activity = open();
        // Tab 1 carries the statistics theme. Page 0 is read first because it is the page shown on
        // opening.
        assertEquals("统计数据", ((TextView) pagerTabs(activity).getChildAt(1)).getText().toString());
        ListView insurance = pagerList(activity, 0, 2);
        assertEquals("2024年扶贫特惠保参保说明", text(insurance, 0, R.id.information_item_describe));

        pagerTabs(activity).getChildAt(1).performClick();
        ListView statistics = pagerList(activity, 1, 2);
        View row = row(statistics, 0);
        assertEquals("东山县脱贫户数统计", text(row, R.id.information_item_describe));
        assertEquals("2024-05-20", text(row, R.id.information_item_date));
        // The tap goes to the row's inner item view. The detail screen receives the record id 4
        // and loads title, date and content itself, which is why the title is awaited.
        row.findViewById(R.id.information_item).performClick();
        Intent next = nextStarted(activity);
        assertEquals("4", next.getStringExtra("id"));

        DataThemeDetailsActivity details = start(DataThemeDetailsActivity.class, next);
        waitUntil(() -> text(details, R.id.datatheme_details_title).equals("东山县脱贫户数统计"));
        assertEquals("2024-05-20", text(details, R.id.datatheme_details_date));
        assertEquals("截至5月 东山县累计脱贫1260户3980人。",
                text(details, R.id.datatheme_details_content).trim());
    }

    @Test
    public void scrollingPastTheLastItemSaysSoOnce() {
        login("13800000004");
        ListView list = pagerList(open(), 0, 2);
        // The list already holds both items of its theme, so stopping at its end asks for another
        // page and finds nothing.
        stopScroll(list);
        waitForToast("没有更多数据了");
        // A second stop at the end must not toast again. The single shown toast and the unchanged
        // two rows prove it.
        stopScroll(list);
        waitForToast("没有更多数据了");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(2, list.getAdapter().getCount());
    }

    /** The system makes the screen anew: its page keeps its theme; a pull empties it, a failure stops the spinner. */
    @Test
    public void aPageMadeAnewRefreshesAndPagesOnAfterAFailure() {
        // Nine extra rows for theme 1 give the recreated page something to refresh and page
        // through. The date is built as 2023-01-0 plus i, which is well formed only while i stays
        // at 9 or below.
        for (int i = 1; i <= 9; i++) {
            server.store().insert("bankItems", Reply.object("bankThemeId", "1", "BankInfoTitle", "参保须知" + i,
                    "BankInfoDate", "2023-01-0" + i + " 09:00:00"));
        }
        login("13800000004");
        pageMadeAnew(DataThemeActivity.class);
    }
}
