/*
 * Drives the cadre list screen against the stub server. A sign-in record seeded for last month
 * shows up in the list, tapping a row starts that cadre's assessment, and the search screen
 * filters cadres by name. The second test seeds extra users so the list needs a second page. It
 * then checks that pulling to refresh clears the rows, that a next-page load made while offline is
 * asked for again once back online, and that a failed pull stops the spinner. The two private
 * helpers tap a row and return the intent it started, or type a name and press search.
 */
package com.zt.proverty.log;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;
import com.zt.proverty.assessment.AssessmentListSearchActivity;
import com.zt.proverty.assessment.MyAssessmentActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.YearMonth;

import stubserver.Reply;

import static org.junit.Assert.assertEquals;

public class LogPersonalActivityTest extends AppTest {

    /**
     * The list's context is cast to Activity, so the list must belong to an activity for
     * nextStarted to find the intent that the tap started.
     */
    private static Intent tap(ListView list, int position) {
        tapItem(list, position);
        return nextStarted((Activity) list.getContext());
    }

    /**
     * The name is typed as given, so an empty string reaches the screen's empty-input check.
     */
    private static void search(AssessmentListSearchActivity search, String name) {
        type(search, R.id.log_search, name);
        click(search, R.id.log_list_search_btn);
    }

    @Test
    public void cadresShowLastMonthsPointsAndSearchOpensOnesAssessment() {
        login("13800000001");
        // The date is built from YearMonth.now(), so the record falls on day 2 of the month before
        // the run, whatever day the test runs.
        server.store().insert("signs", Reply.object("userId", "4",
                "signTime", YearMonth.now().minusMonths(1) + "-02 08:30:00", "signLoction", "东山村委会"));
        LogPersonalActivity cadres = start(LogPersonalActivity.class);
        // The fourth row is user 4, the user seeded above, and its id goes into the assessment
        // intent checked below.
        ListView list = loadedList(cadres, R.id.listview_plan_personal, 4);
        assertEquals("张明", text(list, 0, R.id.planlist_item_name));
        assertEquals("赵磊", text(list, 3, R.id.planlist_item_name));
        assertEquals("东山村驻村第一书记", text(list, 3, R.id.planlist_item_address));
        assertEquals("2", text(list, 3, R.id.planlist_item_score));

        Intent assessment = tap(list, 3);
        assertEquals("4", assessment.getStringExtra("id"));
        assertEquals("1", assessment.getStringExtra("type"));
        MyAssessmentActivity his = start(MyAssessmentActivity.class, assessment);
        assertEquals("赵磊的考核", text(his, R.id.title));

        click(cadres, R.id.plan_personal_search);
        AssessmentListSearchActivity search = start(AssessmentListSearchActivity.class, nextStarted(cadres));
        // An empty name only raises the toast asking for a person to search for.
        search(search, "");
        waitForToast("请输入搜索人员");
        search(search, "王");
        ListView found = loadedList(search, R.id.listview_loglist, 1);
        assertEquals("王芳", text(found, 0, R.id.planlist_item_name));
        Intent hers = tap(found, 0);
        assertEquals(MyAssessmentActivity.class.getName(), hers.getComponent().getClassName());
        assertEquals("3", hers.getStringExtra("id"));
        assertEquals("王芳", hers.getStringExtra("name"));

        search(search, "钱");
        assertEquals(0, found.getCount()); // the first search's row is gone from the list before the answer comes
        // The kong view is the empty-list view, which turns visible once the search for a name
        // with no match comes back.
        View empty = search.findViewById(R.id.kong);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    /**
     * A pull empties the list until the answer comes; a failed load stops the spinner, and a failed next page is
     * asked for again at the next scroll to the end.
     */
    @Test
    public void aPullEmptiesTheListAndAFailedLoadStopsTheSpinnerAndKeepsThePage() {
        login("13800000001");
        // The four fixture cadres plus seven more make 11. The first load shows 10, and the next
        // page brings the 11th row.
        for (int i = 1; i <= 7; i++) {
            server.store().insert("users", Reply.object("username", "干部" + i, "orgId", "1"));
        }
        LogPersonalActivity cadres = start(LogPersonalActivity.class);
        ListView list = loadedList(cadres, R.id.listview_plan_personal, 10);
        SwipeRefreshLayout swipe = cadres.findViewById(R.id.reshf_information);
        pullEmpties(swipe, list, 10);

        // Gives the list a 480 by 4000 layout so its rows have real positions when the scroll is
        // stopped at the end.
        list.layout(0, 0, 480, 4000);
        offline(() -> {
            stopScroll(list);
            // The private page field is read by reflection. Waiting for it to read 1 while still
            // offline lets the refused next-page request finish before the network comes back.
            waitUntil(() -> (int) ReflectionHelpers.getField(cadres, "page") == 1);
        });
        // Online again, the same scroll to the end asks for the page once more, and the 11th row
        // arrives.
        stopScroll(list);
        waitForItems(list, 11);

        failedPull(swipe);
    }
}
