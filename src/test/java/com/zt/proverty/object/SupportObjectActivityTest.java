/*
 * Checks the list of households that the logged-in helper supports. The list shows two fixture
 * rows with name, village and poverty type. Scrolling past them only toasts that there is no more
 * data, and a tap opens the household's archive details. Further tests pull to refresh, including
 * a failed pull, and log the session out on the stub server so the list comes back empty and shows
 * its empty view.
 */
package com.zt.proverty.object;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;
import com.zt.proverty.poor.PoorArchivesDetailsActivity;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class SupportObjectActivityTest extends AppTest {

    @Test
    public void theHouseholdsIHelpOpenTheirDetails() {
        login("13800000004");
        SupportObjectActivity activity = start(SupportObjectActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listview_supportlist);
        // The test waits for the adapter instead of a row count, because the count is read from
        // that adapter straight after.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("陈大山", text(list, 0, R.id.support_item_name));
        assertEquals("东山村", text(list, 0, R.id.support_item_address));
        assertEquals("一般贫困户", text(list, 0, R.id.support_item_type));
        assertEquals("刘桂兰", text(list, 1, R.id.support_item_name));
        // Stopping the scroll at the end asks for a next page. Only two households exist, so the
        // toast comes and the count stays at 2.
        stopScroll(list);
        waitForToast("没有更多数据了");
        assertEquals(2, list.getAdapter().getCount());

        tapItem(list, 0);
        Intent next = nextStarted(activity);
        // The intent carries the household's id and uses its village as the details title.
        assertEquals("101", next.getStringExtra("id"));
        assertEquals("东山村", next.getStringExtra("title"));
        PoorArchivesDetailsActivity details = start(PoorArchivesDetailsActivity.class, next);
        waitUntil(() -> text(details, R.id.poor_details_name).equals("陈大山"));
    }

    /** A pull empties the list until the answer comes; a failed pull stops the spinner. */
    @Test
    public void aPullEmptiesTheListUntilTheAnswerAndAFailedPullStopsTheSpinner() {
        login("13800000004");
        SupportObjectActivity activity = start(SupportObjectActivity.class);
        ListView list = loadedList(activity, R.id.listview_supportlist, 2);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.reshf_information);
        pullEmpties(swipe, list, 2);

        failedPull(swipe);
    }

    @Test
    public void anExpiredSessionShowsAnEmptyList() {
        login("13800000004");
        // The stored sid keeps its "sid=" prefix, so the prefix is cut off before the store logs
        // that session out, leaving the app holding an expired session.
        String sid = PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "sid", "");
        server.store().logout(sid.substring("sid=".length()));
        View empty = start(SupportObjectActivity.class).findViewById(R.id.kong);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }
}
