/*
 * Robolectric tests for the work-log list, its details, the add form and the search screen, run
 * against the stub server. ownLogs() gives the extras that open the user's own logs. An assessment
 * instead opens another user's logs for one month, with the add and search buttons hidden. Each
 * test logs in first, since the lists depend on who is logged in. The tests check that the list is
 * ordered newest first and that paging past the end keeps the list. They also check that
 * refreshing and returning to the screen empty the list until the answer comes, and that the
 * details and stored rows reflect each add, edit and delete.
 */
package com.zt.proverty.log;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;
import com.zt.proverty.photolook.viewpager.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubserver.Store.str;

public class LogListActivityTest extends AppTest {

    /** The work tab's 日志 button (JobFragment): own logs. */
    private static Intent ownLogs() {
        // Both type and leixing are "2" here, while the assessment test passes "1" for both
        // together with a user id and a month.
        return new Intent().putExtra("type", "2").putExtra("leixing", "2");
    }

    /**
     * The list is read only after it holds the given number of rows.
     */
    private static ListView shown(Activity activity, int count) {
        return loadedList(activity, R.id.listview_loglist, count);
    }

    private static List<String> titles(ListView list) {
        return texts(list, R.id.log_item_title);
    }

    @Test
    public void ownLogsAreListedNewestFirstAndATapOpensTheDetails() {
        login("13800000004");
        LogListActivity activity = start(LogListActivity.class, ownLogs());
        ListView list = shown(activity, 4);
        assertEquals(Arrays.asList("技能培训报名", "村两委例会", "茶叶合作社座谈", "走访东山村贫困户"), titles(list));

        // The second row opens log "3", so rows are not in id order.
        list.performItemClick(null, 1, 1);
        Intent next = nextStarted(activity);
        assertEquals(LogDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("itemId"));
    }

    @Test
    public void aLogWithoutATimeIsListedAndItsDetailsShowItsPhotos() {
        // Log "1" is listed last, so blanking its date shows an empty time in the fourth row while
        // the details still load its two photos.
        server.store().find("jobLogs", "1").addProperty("logDate", "");
        login("13800000004");
        assertEquals("", texts(shown(start(LogListActivity.class, ownLogs()), 4), R.id.log_item_time).get(3));
        LogDetailsActivity details = start(LogDetailsActivity.class, new Intent().putExtra("itemId", "1"));
        waitUntil(() -> text(details, R.id.log_title).equals("走访东山村贫困户"));
        assertEquals(2, ((GridView) details.findViewById(R.id.log_img_gridview)).getAdapter().getCount());
    }

    @Test
    public void aNewLogNeedsAPhotoAndATitleAndIsSavedForTheUser() throws Exception {
        login("13800000004");
        LogListActivity list = start(LogListActivity.class, ownLogs());
        click(list, R.id.log_details_add);
        AddLogActivity add = start(AddLogActivity.class, nextStarted(list));
        // The form is prefilled with the name of the user who is logged in.
        assertEquals("赵磊", text(add, R.id.log_name));

        // The checks run in a fixed order: without an attachment the form asks for one first, and
        // only then for a title.
        click(add, R.id.add_log_finish);
        assertEquals("附件不能为空", ShadowToast.getTextOfLatestToast());
        pickPhoto(add, R.id.addlog_photo, "photo");
        click(add, R.id.add_log_finish);
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

        type(add, R.id.log_title, "入户核实收入");
        type(add, R.id.addlog_describe, "核实黄土生家务工收入");
        click(add, R.id.add_log_finish);
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
        List<JsonObject> logs = server.store().table("jobLogs");
        // The newest row is the last one in the table; it must belong to user "4" and hold the
        // picked PNG.
        JsonObject log = logs.get(logs.size() - 1);
        assertEquals("入户核实收入", str(log, "title"));
        assertEquals("4", str(log, "userId"));
        String path = str(log.getAsJsonArray("uploadFile").get(0).getAsJsonObject(), "filePath");
        assertArrayEquals(PNG, server.store().file(path));
    }

    @Test
    public void detailsShowTheLogAndItsPhotosAndEditingSavesIt() {
        login("13800000004");
        LogDetailsActivity details = start(LogDetailsActivity.class, new Intent().putExtra("itemId", "1"));
        EditText title = (EditText) details.findViewById(R.id.log_title);
        waitUntil(() -> title.getText().toString().equals("走访东山村贫困户"));
        assertEquals("2024-03-05", text(details, R.id.log_time));
        // The title cannot be edited until edit mode is turned on.
        assertFalse(title.isFocusable());
        GridView photos = (GridView) details.findViewById(R.id.log_img_gridview);
        assertEquals(2, photos.getAdapter().getCount());
        // Tapping the second photo opens the pager at index 1, with the second photo's URL in that
        // place.
        photos.performItemClick(null, 1, 1);
        Intent pager = nextStarted(details);
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("image_index", -1));
        assertTrue(pager.getStringArrayListExtra("image_urls").get(1).endsWith("log2.png"));

        click(details, R.id.log_bianji);
        assertEquals(View.VISIBLE, details.findViewById(R.id.log_details_finish).getVisibility());
        title.setText("走访东山村五户贫困户");
        click(details, R.id.log_details_finish);
        waitForToast("保存成功");
        assertTrue(details.isFinishing());
        assertEquals("走访东山村五户贫困户", str(server.store().find("jobLogs", "1"), "title"));

        // A second log's details must also enter edit mode.
        LogDetailsActivity again = start(LogDetailsActivity.class, new Intent().putExtra("itemId", "2"));
        click(again, R.id.log_bianji);
        assertEquals(View.VISIBLE, again.findViewById(R.id.log_details_finish).getVisibility());
    }

    @Test
    public void aLongPressDeletesTheLog() {
        login("13800000004");
        LogListActivity activity = start(LogListActivity.class, ownLogs());
        ListView list = shown(activity, 4);
        // The list is laid out tall enough to show every row, so the stopped scroll reaches the
        // end and asks for the next page.
        list.layout(0, 0, 480, 4000);
        stopScroll(list);
        waitForToast("没有更多数据了");
        // The first row is log "4", the newest, so the delete must remove that row from the store.
        delete(list, 0);
        assertEquals(Arrays.asList("村两委例会", "茶叶合作社座谈", "走访东山村贫困户"),
                titles(countedList(activity, R.id.listview_loglist, 3)));
        assertNull(server.store().find("jobLogs", "4"));
    }

    @Test
    public void searchFindsTheUsersOwnLogsByKeyword() {
        login("13800000004");
        LogListActivity list = start(LogListActivity.class, ownLogs());
        click(list, R.id.log_list_search);
        LogListSearchActivity search = start(LogListSearchActivity.class, nextStarted(list));
        click(search, R.id.log_list_search_btn);
        // Searching with an empty box gives a toast instead of a request.
        assertEquals("请输入搜索标题", ShadowToast.getTextOfLatestToast());

        type(search, R.id.log_search, "贫困");
        click(search, R.id.log_list_search_btn);
        ListView first = shown(search, 2);
        assertEquals(Arrays.asList("技能培训报名", "走访东山村贫困户"), titles(first));
        // Searching again must clear the list at once and then fill it with the same two logs.
        click(search, R.id.log_list_search_btn);
        assertEquals(0, first.getCount());
        waitForItems(first, 2);
        ListView found = searchNoneThenAgain(search, R.id.log_search, R.id.log_list_search_btn, R.id.listview_loglist, "贫困", 2);
        // After the search is run again, deleting its first result leaves only the other match.
        delete(found, 0);
        assertEquals(Arrays.asList("走访东山村贫困户"), titles(countedList(search, R.id.listview_loglist, 1)));
    }

    @Test
    public void pagingPastTheEndKeepsTheListAndComingBackStartsAgainAtPageOne() {
        login("13800000004");
        ActivityController<LogListActivity> controller = launch(LogListActivity.class, ownLogs());
        ListView list = shown(controller.get(), 4);
        list.layout(0, 0, 480, 4000);
        stopScroll(list);
        waitForToast("没有更多数据了");
        assertEquals(4, list.getAdapter().getCount());

        // The toast is reset so the null check below shows that the reload, which starts again at
        // page one, does not show the end-of-data toast.
        ShadowToast.reset();
        controller.pause().resume();
        assertEquals("技能培训报名", titles(shown(controller.get(), 4)).get(0));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A pull or a return empties the list until the answer comes; a failed pull stops the spinner. */
    @Test
    public void aPullOrAReturnEmptiesTheListUntilTheAnswerAndAFailedPullStopsTheSpinner() {
        login("13800000004");
        ActivityController<LogListActivity> controller = launch(LogListActivity.class, ownLogs());
        ListView list = shown(controller.get(), 4);
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.reshf_information);
        // A pull must empty the list until the four rows come back.
        pullEmpties(swipe, list, 4);

        proxyTo("1"); // no network from here on
        // Returning to the screen empties the list, and with no network a pull must still stop the
        // spinner.
        controller.pause().resume();
        assertEquals(0, list.getCount());
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void anAssessmentOpensAnotherUsersLogsOfOneMonthWithoutAddOrSearch() {
        // Another user opens user "4"'s logs for one month; only two logs fall in that month.
        login("13800000003");
        LogListActivity activity = start(LogListActivity.class, new Intent()
                .putExtra("id", "4").putExtra("type", "1").putExtra("leixing", "1").putExtra("date", "2024-04"));
        assertEquals(Arrays.asList("技能培训报名", "村两委例会"), titles(shown(activity, 2)));
        assertEquals(View.GONE, activity.findViewById(R.id.log_details_add).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.log_list_search).getVisibility());
    }
}
