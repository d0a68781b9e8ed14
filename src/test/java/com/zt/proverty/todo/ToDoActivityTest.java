package com.zt.proverty.todo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;
import com.zt.proverty.poor.ApplyPoorActivity;
import com.zt.proverty.poor.ExitPoorActivity;
import com.zt.proverty.poor.LowResidentsActivity;
import com.zt.proverty.poor.PoorArchivesActivityTest;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.Store.str;

public class ToDoActivityTest extends AppTest {

    /** Logs in (again) and opens the to-do screen as the home tab's 待办事宜 shortcut does. */
    private ToDoActivity openToDo(String user, String name) {
        login(user);
        // Login may finish after it returns; waiting until the saved name matches keeps the new
        // screen from reading the previous user's data, which matters when a test logs in a second
        // user midway.
        waitUntil(() -> name.equals(PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "name", "")));
        return start(ToDoActivity.class, new Intent());
    }

    /** Taps a to-do row; returns the intent of the screen it opens. */
    private static Intent tap(ToDoActivity todo, ListView list, int position) {
        row(list, position).findViewById(R.id.todo_item_next).performClick();
        // Only the intent is returned; the screen it names is not created here.
        return nextStarted(todo);
    }

    private JsonObject task(String id) {
        return server.store().find("tasks", id);
    }

    private static JsonObject lastStep(JsonObject task) {
        JsonArray history = task.getAsJsonArray("history");
        // The last entry of the history array is the most recent step; an empty history gives
        // index -1, which Gson's JsonArray rejects with an exception.
        return history.get(history.size() - 1).getAsJsonObject();
    }

    private static <T extends Activity> T details(Class<T> type, Intent intent) {
        T details = start(type, intent);
        // Details load after the screen starts, so a non-empty name is taken as the sign that
        // loading is done.
        waitUntil(() -> !text(details, R.id.todo_details_name).isEmpty());
        return details;
    }

    @Test
    public void theApproversWaitingTasksOpenTheDetailsScreenOfTheirKind() {
        ToDoActivity todo = openToDo("13800000003", "王芳");
        // The approver's waiting list holds four tasks, ordered here with the latest date first.
        ListView list = loadedList(todo, R.id.todo_listview, 4);
        assertEquals(Arrays.asList("临时性救助-赵二妹&2024-06-23", "五保户申请-张老汉&2024-06-22",
                "低保户申请-李翠英&2024-06-21", "贫困户申请-王小明&2024-06-20"), texts(list, R.id.todo_item_title));

        // Row 3, a 贫困户申请, opens the general details screen with definition pkhrd and type "1",
        // while row 0, a temporary relief, opens its own screen.
        Intent details = tap(todo, list, 3);
        assertEquals(ToDoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("pkhrd", details.getStringExtra("processDefinitionId"));
        assertEquals("1", details.getStringExtra("type"));
        assertEquals(TemporaryDetailsActivity.class.getName(), tap(todo, list, 0).getComponent().getClassName());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) todo.findViewById(R.id.Refresh_listview);
        failedPull(refresh);
    }

    @Test
    public void runningAndEndedTabsShowTheUsersProcessesWithoutForceEndedOnes() {
        ToDoActivity todo = openToDo("13800000004", "赵磊");
        loadedList(todo, R.id.todo_listview, 2);
        click(todo, R.id.yishenpi);
        assertEquals("临时性救助-赵二妹&2024-06-23", texts(loadedList(todo, R.id.todo_listview, 8), R.id.todo_item_title).get(0));

        click(todo, R.id.daiban);
        // The list is emptied as soon as the tab is switched, before the new answer arrives, so
        // the previous tab's rows never show under the new one.
        assertEquals(0, ((ListView) todo.findViewById(R.id.todo_listview)).getCount()); // told before the answer
        ListView list = loadedList(todo, R.id.todo_listview, 3);
        // Only three ended rows appear, so the force-ended process in the store is left out.
        assertEquals(Arrays.asList("临时性救助-钱阿婆", "贫困户申请-黄大勇", "五保户申请-郑老伯"), texts(list, R.id.todo_item_title));
        assertEquals(TemporaryDetailsActivity.class.getName(), tap(todo, list, 0).getComponent().getClassName());
        Intent ended = tap(todo, list, 1);
        assertEquals("1008", ended.getStringExtra("processInstanceId"));
        ToDoDetailsActivity details = details(ToDoDetailsActivity.class, ended);
        assertEquals("黄大勇", text(details, R.id.todo_details_name));
        // An ended process opens with its approve and reject buttons hidden.
        assertEquals(View.GONE, details.findViewById(R.id.shenpi_anniu).getVisibility());
    }

    @Test
    public void laterPagesOfTheEndedTabLeaveOutForceEndedOnesToo() {
        // Adds eight ended tasks for userId 4 with ids 3001 to 3008; the day is built as "0" + i,
        // so the loop bound must stay at 9 or below.
        for (int i = 1; i <= 8; i++) {
            server.store().insert("tasks", Reply.object("processInstanceId", "300" + i, "processDefinitionId", "pkhrd:1:1",
                    "businessTitle", "贫困户申请-户" + i, "userId", "4", "state", "ended", "deleteReason", "",
                    "endTime", "2024-07-0" + i + " 10:00:00"));
        }
        ToDoActivity todo = openToDo("13800000004", "赵磊");
        loadedList(todo, R.id.todo_listview, 2);
        click(todo, R.id.daiban);
        // Eight new plus the three seeded visible rows make 11, plus the force-ended one gives 12
        // from the server; the first page shows 10, and scrolling loads page 2, whose two records
        // lose the force-ended one, giving 11.
        scrollToEnd(loadedList(todo, R.id.todo_listview, 10)); // the force-ended one and 郑老伯's are on page 2
        assertEquals("五保户申请-郑老伯", texts(loadedList(todo, R.id.todo_listview, 11), R.id.todo_item_title).get(10));
    }

    @Test
    public void agreeMovesTheApplicationOnToTheCountyStep() {
        ToDoActivity todo = openToDo("13800000003", "王芳");
        ToDoDetailsActivity details = details(ToDoDetailsActivity.class, tap(todo, loadedList(todo, R.id.todo_listview, 4), 3));
        assertEquals("王小明", text(details, R.id.todo_details_name));
        assertEquals("男", text(details, R.id.todo_details_sex));
        assertEquals("2300元", text(details, R.id.todo_details_income));
        assertEquals("东山村", text(details, R.id.todo_details_funding));
        // The application carries two items in its grid.
        assertEquals(2, ((GridView) details.findViewById(R.id.todo_details_gridview)).getAdapter().getCount());

        type(details, R.id.todo_details_yijian, "情况属实");
        // Agreeing with an opinion finishes the screen, moves task 1 to the county review role and
        // stores the opinion in the task's last history step.
        click(details, R.id.todo_details_tongyi);
        waitForToast("审批成功");
        assertTrue(details.isFinishing());
        assertEquals("区县审核岗", str(task("1"), "assigneeRole"));
        assertEquals("情况属实", str(lastStep(task("1")), "comment"));
    }

    @Test
    public void aRejectNeedsAReasonAndSendsTheApplicationBackToItsApplicant() {
        ToDoActivity todo = openToDo("13800000003", "王芳");
        ToDoDetailsActivity details = details(ToDoDetailsActivity.class, tap(todo, loadedList(todo, R.id.todo_listview, 4), 2));
        click(details, R.id.todo_details_bohui);
        // Rejecting without an opinion is refused at once, checked without waiting, and the task
        // stays running.
        assertEquals("请输入审批意见", ShadowToast.getTextOfLatestToast());
        assertEquals("running", str(task("2"), "state"));

        type(details, R.id.todo_details_yijian, "家庭收入超标");
        click(details, R.id.todo_details_bohui);
        waitForToast("审批成功");
        // A reject with a reason sets the task's state to update, which sends it back to the
        // applicant.
        assertEquals("update", str(task("2"), "state"));
        assertEquals("家庭收入超标", str(lastStep(task("2")), "comment"));

        ToDoActivity applicant = openToDo("13800000004", "赵磊");
        // The applicant's waiting list grows from two to three rows, with the returned application
        // first, and it opens the low-income application form.
        ListView list = loadedList(applicant, R.id.todo_listview, 3);
        assertEquals("低保户申请-李翠英&2024-06-21", texts(list, R.id.todo_item_title).get(0));
        assertEquals(LowResidentsActivity.class.getName(), tap(applicant, list, 0).getComponent().getClassName());
    }

    @Test
    public void updateRowsReopenTheApplicationFormsToResubmit() {
        ToDoActivity todo = openToDo("13800000004", "赵磊");
        ListView list = loadedList(todo, R.id.todo_listview, 2);
        assertEquals(Arrays.asList("贫困户申请-陈小花&2024-06-08", "贫困退出申请-何长顺&2024-06-05"), texts(list, R.id.todo_item_title));
        Intent exit = tap(todo, list, 1);
        assertEquals(ExitPoorActivity.class.getName(), exit.getComponent().getClassName());
        // The exit row carries its item id and process instance id to the exit form.
        assertEquals("6", exit.getStringExtra("itemId"));
        assertEquals("1006", exit.getStringExtra("processInstanceId"));

        Intent apply = tap(todo, list, 0);
        assertEquals(ApplyPoorActivity.class.getName(), apply.getComponent().getClassName());
        ApplyPoorActivity form = start(ApplyPoorActivity.class, apply);
        Spinner country = (Spinner) form.findViewById(R.id.apply_country);
        // The form is prefilled from the stored application; the wait covers both the name and the
        // village spinner, which load separately.
        waitUntil(() -> text(form, R.id.apply_name).equals("陈小花") && "东山村".equals(country.getSelectedItem()));
        type(form, R.id.apply_id, "420100198812120188");
        click(form, R.id.apply_finish);
        waitForToast("提交成功");
        // Resubmitting returns task 7 to running at the township review role and stores the new ID
        // card number on application 7.
        assertEquals("running", str(task("7"), "state"));
        assertEquals("乡镇审核岗", str(task("7"), "assigneeRole"));
        assertEquals("420100198812120188", str(server.store().find("applications", "7"), "cardId"));
    }

    @Test
    public void temporaryReliefDetailsAreApprovedOnTheirOwnScreen() {
        ToDoActivity todo = openToDo("13800000003", "王芳");
        TemporaryDetailsActivity details = details(TemporaryDetailsActivity.class, tap(todo, loadedList(todo, R.id.todo_listview, 4), 0));
        assertEquals("赵二妹", text(details, R.id.todo_details_name));
        assertEquals("女", text(details, R.id.todo_details_sex));
        assertEquals(View.GONE, details.findViewById(R.id.todo_why).getVisibility());

        // Agreeing here needs no typed opinion, unlike a reject, and moves task 4 to the county
        // review role.
        click(details, R.id.todo_details_tongyi);
        waitForToast("审批成功");
        assertEquals("区县审核岗", str(task("4"), "assigneeRole"));
    }

    @Test
    public void theFlowScreenShowsTheStepsDoneAndTheOpenOne() {
        ToDoActivity todo = openToDo("13800000002", "李强");
        ListView list = loadedList(todo, R.id.todo_listview, 2);
        assertEquals(Arrays.asList("低保户申请-杨春生&2024-06-15", "贫困户申请-孙德福&2024-06-10"), texts(list, R.id.todo_item_title));
        ToDoDetailsActivity details = details(ToDoDetailsActivity.class, tap(todo, list, 1));
        click(details, R.id.todo_details_liucheng);
        Intent flow = nextStarted(details);
        // The flow button passes a url naming the process definition and instance; the steps
        // screen is then started from that intent.
        assertTrue(flow.getStringExtra("url").endsWith("flow.do?processDefinitionId=pkhrd&processInstanceId=1005"));

        ToDoLiuChengActivity steps = start(ToDoLiuChengActivity.class, flow);
        ListView stepList = loadedList(steps, R.id.todo_liucheng_listview, 3);
        assertEquals(Arrays.asList("提交申请", "乡镇审核", "区县审核"), texts(stepList, R.id.liucheng_item_name));
        // A finished step shows its decision and opinion joined by a colon, and the open step
        // shows 待审核.
        assertEquals("同意：情况属实", texts(stepList, R.id.liucheng_item_comment).get(1));
        assertEquals("待审核", texts(stepList, R.id.liucheng_item_comment).get(2));
    }

    @Test
    public void theCountyStepEndsTheProcessAndASecondDecisionOnItFails() {
        ToDoActivity todo = openToDo("13800000002", "李强");
        Intent intent = tap(todo, loadedList(todo, R.id.todo_listview, 2), 1);
        ToDoDetailsActivity first = details(ToDoDetailsActivity.class, intent);
        // Both screens are opened from the same intent, so both show the same county step before
        // either decides.
        ToDoDetailsActivity second = details(ToDoDetailsActivity.class, intent);
        click(first, R.id.todo_details_tongyi);
        waitForToast("审批成功");
        // An agree at the county step ends the process rather than moving it on.
        assertEquals("ended", str(task("5"), "state"));

        click(second, R.id.todo_details_tongyi);
        // The second screen's agree comes after the process ended and is answered with a failure
        // toast.
        waitForToast("审批失败");
        click(todo, R.id.daiban);
        // The other tab of this user now lists the just-ended process first, among four rows.
        assertEquals("贫困户申请-孙德福", texts(loadedList(todo, R.id.todo_listview, 4), R.id.todo_item_title).get(0));
    }
}
