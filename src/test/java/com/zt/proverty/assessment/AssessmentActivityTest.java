/*
 * Covers the list of assessment records and the flow that creates one. The first test, as user 1,
 * checks list texts, pulling to refresh, a record's details and item scores, and deleting by long
 * press, including a record already gone from the server. The second, as user 3, fills in a new
 * assessment's header and scores it one question per page until it is submitted and appears first
 * in the list.
 */
package com.zt.proverty.assessment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AssessmentActivityTest extends AppTest {

    /**
     * Launches through a controller so a test can pause and resume the list later, and returns
     * only after the four seeded records show.
     */
    private ActivityController<AssessmentActivity> openList() {
        ActivityController<AssessmentActivity> controller = launch(AssessmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AssessmentActivity.class));
        waitForItems((ListView) controller.get().findViewById(R.id.listview_assessment), 4);
        return controller;
    }

    /** Answers the pager's current question (found by its requirement text) and presses next. */
    private static void answer(AssessmentProjectActivity project, String requirement, String score) {
        ViewGroup pager = (ViewGroup) project.findViewById(R.id.view_pager);
        // The pager can hold several pages as children, so the current question is found by its
        // requirement text rather than by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (text(page, R.id.project_yaoqiu).equals(requirement)) {
                ((EditText) page.findViewById(R.id.project_defen)).setText(score);
            }
        }
        click(project, R.id.next_subject);
    }

    @Test
    public void recordsShowTheirScoresAndALongPressDeletesOne() {
        login("13800000001");
        AssessmentActivity activity = openList().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_assessment);
        assertEquals("南坡村五月巡检", text(list, 0, R.id.assessment_item_title));
        assertEquals("巡检", text(list, 0, R.id.assessment_item_head));
        assertEquals("省考", text(list, 2, R.id.assessment_item_head));
        assertEquals("88", text(list, 3, R.id.assessment_item_score));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.reshf_information);
        pullEmpties(swipe, list, 4);

        tapItem(list, 3);
        AssessmentDetailsActivity details = start(AssessmentDetailsActivity.class, nextStarted(activity));
        assertEquals("2024年东山村国家考核", text(details, R.id.assess_details_name));
        assertEquals("国考", text(details, R.id.assess_details_type));
        click(details, R.id.assess_details_date_next);
        AssessmentScoreActivity scores = start(AssessmentScoreActivity.class, nextStarted(details));
        ListView rows = loadedList(scores, R.id.listview_score, 3);
        assertEquals("40分", text(rows, 1, R.id.project_fenzhi));
        assertEquals("35分", text(rows, 1, R.id.project_defen));
        assertEquals("个别户帮扶计划未更新", text(rows, 1, R.id.project_beizhu));

        Dialog dialog = longPress(list, 0);
        click(dialog, R.id.delete_back);
        assertFalse(dialog.isShowing());
        assertEquals(4, server.store().table("checkRecords").size());
        delete(list, 0);
        waitForItems(list, 3);
        // The top row was record 4; after the delete, the row below it moves to the top.
        assertNull(server.store().find("checkRecords", "4"));
        assertEquals("东山村四月巡检", text(list, 0, R.id.assessment_item_title));

        // Record 3 is removed on the server while the list still shows it, so confirming its
        // delete from that stale row is answered with the not-found toast.
        server.store().delete("checkRecords", "3");
        click(longPress(list, 0), R.id.delete_sure);
        waitForToast("考核记录不存在");

        failedPull(swipe);
    }

    @Test
    public void aNewAssessmentIsScoredQuestionByQuestion() {
        nextStarted(login("13800000003"));
        ActivityController<AssessmentActivity> controller = openList();
        click(controller.get(), R.id.assessment_add);
        AddAssessmentActivity add = start(AddAssessmentActivity.class, nextStarted(controller.get()));
        Spinner standards = (Spinner) add.findViewById(R.id.addassessment_biaozhun);
        waitUntil(() -> standards.getAdapter() != null);
        // Three standards are offered; choosing the third fills in the category and shows the
        // logged-in user as creator.
        assertEquals(3, standards.getAdapter().getCount());
        standards.setSelection(2);
        waitUntil(() -> standards.getSelectedItemPosition() == 2);
        assertEquals("巡检", text(add, R.id.addassessment_leibie));
        assertEquals("王芳", text(add, R.id.addassessment_chuangjianren));
        click(add, R.id.add_assessment_next);
        // Pressing next before a name is typed is refused with a toast.
        waitForToast("考核名称不能为空");

        type(add, R.id.addassessment_name, "东山村年终巡检");
        type(add, R.id.addassessment_duixiang, "东山村");
        click(add, R.id.add_assessment_next);
        AssessmentProjectActivity project = start(AssessmentProjectActivity.class, awaitNextStarted(add));
        assertTrue(add.isFinishing());
        answer(project, "工作队员每月驻村不少于20天", "12");
        // The score 12 is refused, so the first question's maximum is below 12 and at least 9,
        // since 9 is then accepted.
        waitForToast("得分不能大于当前题目分值！");
        answer(project, "工作队员每月驻村不少于20天", "9");
        answer(project, "每月走访所帮扶贫困户不少于1次", "10");
        click(project, R.id.addproject_back); // back to the second question: its answer is sent once
        answer(project, "每月走访所帮扶贫困户不少于1次", "10");
        answer(project, "按时填写驻村工作日志", "4");
        waitForToast("提交成功");
        assertTrue(project.isFinishing());

        JsonObject record = server.store().where("checkRecords", "name", "东山村年终巡检").get(0);
        // The total is 9 + 10 + 4 = 23: the second question, answered twice, is counted once, and
        // the record holds three answers.
        assertEquals("23", record.get("countMark").getAsString());
        assertEquals("王芳", record.get("createUser").getAsString());
        assertEquals(3, record.getAsJsonArray("answers").size());

        // Pausing and resuming the list makes it load again, now with five records and the new one
        // on top.
        controller.pause().resume();
        ListView list = loadedList(controller.get(), R.id.listview_assessment, 5);
        assertEquals("东山村年终巡检", text(list, 0, R.id.assessment_item_title));
        assertEquals("23", text(list, 0, R.id.assessment_item_score));
    }
}
