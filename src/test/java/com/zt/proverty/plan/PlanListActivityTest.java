/*
 * Covers one user's work plans. The tests check the list order and date ranges, opening details,
 * and a pull to refresh while the network is down. They also cover retrying a next page that
 * failed, a plan with no start time, adding a plan that needs its dates, editing in the details
 * screen, deleting by long press, and searching by keyword. The stub server's jobPlans table is
 * read to confirm what the screens saved or removed. Most tests start from openPlans, which logs
 * in and starts the list with an empty intent.
 */
package com.zt.proverty.plan;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.Reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubserver.Store.str;

public class PlanListActivityTest extends AppTest {

    /** The work tab's 扶贫计划 button (JobFragment), as 赵磊. */
    private PlanListActivity openPlans() {
        // This account is user 4, the userId that the seeded and saved plans carry.
        login("13800000004");
        return start(PlanListActivity.class, new Intent());
    }

    @Test
    public void ownPlansAreListedLatestFirstAndATapOpensTheDetails() {
        PlanListActivity activity = openPlans();
        ListView list = loadedList(activity, R.id.listview_planlist, 3);
        // The three fixture plans come newest first, and the time column joins the start and end
        // dates with "——".
        assertEquals(Arrays.asList("危房改造验收", "春茶产业帮扶", "三月走访计划"), texts(list, R.id.planlist_item_name));
        assertEquals("2024-05-10——2024-06-30", texts(list, R.id.planlist_item_time).get(0));

        // Position 1 is the second row, whose plan id is 2, and the details screen receives that
        // id as itemId.
        list.performItemClick(null, 1, 1);
        Intent next = nextStarted(activity);
        assertEquals(PlanDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("itemId"));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.reshf_information);
        proxyTo("1"); // the network is down
        pull(swipe);
        assertEquals(0, list.getCount()); // told its rows are gone before the answer comes
        waitUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() {
        // Eight more plans plus the three fixtures make 11, so the first page holds 10 and the
        // next page the 11th. Start times on days 1 to 8 put 走访1 last in the newest-first order,
        // at index 10.
        for (int i = 1; i <= 8; i++) {
            server.store().insert("jobPlans", Reply.object("userId", "4", "title", "走访" + i,
                    "startTime", "2024-02-0" + i + " 00:00:00", "endTime", "2024-02-28 00:00:00"));
        }
        PlanListActivity activity = openPlans();
        ListView list = loadedList(activity, R.id.listview_planlist, 10);
        offline(() -> {
            scrollToEnd(list);
            long end = System.currentTimeMillis() + 1000; // the refused request's error has come by then
            waitUntil(() -> System.currentTimeMillis() > end);
        });
        // Online again, the same scroll to the end asks for the failed page once more, and the
        // 11th row arrives.
        scrollToEnd(list);
        assertEquals("走访1", texts(loadedList(activity, R.id.listview_planlist, 11), R.id.planlist_item_name).get(10));
    }

    @Test
    public void aPlanWithoutAStartTimeStillShowsItsEndTime() {
        // The start time is stored as an empty string, so the list shows only the separator and
        // the end date.
        server.store().insert("jobPlans", Reply.object("userId", "4", "title", "年终总结", "content", "整理台账",
                "startTime", "", "endTime", "2024-12-31 00:00:00"));
        PlanListActivity activity = openPlans();
        ListView list = loadedList(activity, R.id.listview_planlist, 4);
        assertEquals("——2024-12-31", texts(list, R.id.planlist_item_time).get(3));
        tapItem(list, 3);
        PlanDetailsActivity details = start(PlanDetailsActivity.class, nextStarted(activity));
        waitUntil(() -> text(details, R.id.plan_title).equals("年终总结"));
        // The details screen shows the end date without its time part.
        assertEquals("2024-12-31", text(details, R.id.plan_endttime));
    }

    @Test
    public void aNewPlanNeedsItsDatesAndIsSavedForTheUser() {
        PlanListActivity list = openPlans();
        click(list, R.id.plan_add);
        AddPlanActivity add = start(AddPlanActivity.class, nextStarted(list));
        assertEquals("赵磊", text(add, R.id.addplan_name));
        // Saving the blank form toasts for the start time first.
        click(add, R.id.add_plan_finish);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());

        type(add, R.id.plan_title, "七月技能培训");
        click(add, R.id.addplan_starttime);
        // pickDate takes the month as written, so 7 is saved as 07 in the date checked below.
        pickDate(2024, 7, 1);
        click(add, R.id.addplan_endtime);
        pickDate(2024, 7, 31);
        type(add, R.id.addplan_describe, "组织贫困劳动力参加电工培训");
        click(add, R.id.add_plan_finish);
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
        List<JsonObject> plans = server.store().table("jobPlans");
        // The new plan is the last row of the table.
        JsonObject plan = plans.get(plans.size() - 1);
        assertEquals("七月技能培训", str(plan, "title"));
        assertEquals("4", str(plan, "userId"));
        assertEquals("2024-07-01", str(plan, "startTime"));
        assertEquals("2024-07-31", str(plan, "endTime"));
    }

    @Test
    public void detailsShowThePlanAndEditingSavesIt() {
        login("13800000004");
        // The details screen only needs itemId; 2 is the fixture plan checked below.
        PlanDetailsActivity details = start(PlanDetailsActivity.class, new Intent().putExtra("itemId", "2"));
        waitUntil(() -> text(details, R.id.plan_title).equals("春茶产业帮扶"));
        assertEquals("2024-05-15", text(details, R.id.plan_endttime));
        // The finish button stays hidden until plan_bianji is clicked.
        assertEquals(View.GONE, details.findViewById(R.id.plan_details_finish).getVisibility());

        click(details, R.id.plan_bianji);
        click(details, R.id.plan_details_end);
        pickDate(2024, 5, 31);
        type(details, R.id.plan_describe, "联系收购商 完成采摘培训");
        click(details, R.id.plan_details_finish);
        waitForToast("保存成功");
        assertTrue(details.isFinishing());
        JsonObject plan = server.store().find("jobPlans", "2");
        assertEquals("2024-05-31", str(plan, "endTime"));
        assertEquals("联系收购商 完成采摘培训", str(plan, "content"));
    }

    @Test
    public void aLongPressDeletesThePlan() {
        PlanListActivity activity = openPlans();
        ListView list = loadedList(activity, R.id.listview_planlist, 3);
        // The first row is the newest plan, id 3, which the check below expects to be gone from
        // the store.
        delete(list, 0);
        assertEquals(Arrays.asList("春茶产业帮扶", "三月走访计划"), texts(loadedList(activity, R.id.listview_planlist, 2), R.id.planlist_item_name));
        assertNull(server.store().find("jobPlans", "3"));
    }

    @Test
    public void searchFindsTheUsersPlansByKeyword() {
        PlanListActivity list = openPlans();
        click(list, R.id.plan_list_search);
        PlanListSearchActivity search = start(PlanListSearchActivity.class, nextStarted(list));
        // A search with no title typed only toasts for a title.
        click(search, R.id.log_list_search_btn);
        assertEquals("请输入搜索标题", ShadowToast.getTextOfLatestToast());

        type(search, R.id.log_search, "完成");
        click(search, R.id.log_list_search_btn);
        // The keyword matches two of the three fixture plans, and they are listed newest first.
        assertEquals(Arrays.asList("危房改造验收", "三月走访计划"), texts(loadedList(search, R.id.listview_loglist, 2), R.id.planlist_item_name));
        // Repeating the same search empties the list first, then the same two matches come back.
        search(search, R.id.log_search, R.id.log_list_search_btn, "完成");
        assertEquals(0, ((ListView) search.findViewById(R.id.listview_loglist)).getCount()); // told before the answer
        countedList(search, R.id.listview_loglist, 2);
        ListView found = searchNoneThenAgain(search, R.id.log_search, R.id.log_list_search_btn, R.id.listview_loglist, "完成", 2);
        // Deleting from the search results also leaves the results with the one remaining match.
        delete(found, 0);
        assertEquals(Arrays.asList("三月走访计划"), texts(countedList(search, R.id.listview_loglist, 1), R.id.planlist_item_name));
    }
}
