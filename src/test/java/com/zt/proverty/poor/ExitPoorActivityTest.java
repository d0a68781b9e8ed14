/*
 * Tests the poverty exit flow. The work tab's exit button opens a household list, and its search
 * screen finds a household by name. The chosen household's exit form is then filled, given a photo
 * and submitted. The stub server must then hold the exit application and a running task for the
 * town review role. Returning to the household list reloads it, clearing the old rows first. Other
 * tests cover a first load that never answers, the photo address built by the search adapter, and
 * resubmitting a returned exit from the to-do path.
 */
package com.zt.proverty.poor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.R;
import com.zt.proverty.poor.adapter.PoorsListSearchAdapter;
import com.zt.proverty.service.HttpUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubserver.Store.str;

public class ExitPoorActivityTest extends PoorTest {

    @Test
    public void exitIsAppliedForFromTheWorkTab() throws Exception {
        MasterActivity main = openMain("13800000004");
        tab(main, R.id.tab_job);
        click(main, R.id.job_tuichu);
        PoorListSearchActivity households = follow(main, PoorListSearchActivity.class);
        AbsListView rows = list(households, R.id.poor_search_listview);
        waitForItems(rows, 2);
        assertEquals("黄土生", text(rows, 0, R.id.poor_search_item_name));
        assertEquals("马兰英", text(rows, 1, R.id.poor_search_item_name));

        click(households, R.id.search);
        PoorsSearchActivity search = follow(households, PoorsSearchActivity.class);
        // Pressing search with nothing typed only toasts for search content.
        click(search, R.id.poors_search_btn);
        waitForToast("请输入搜索内容");
        // The single character matches one household.
        search(search, R.id.poor_search, R.id.poors_search_btn, "马");
        countedList(search, R.id.poor_search_listview, 1);
        // A name that is not among this user's households leaves the list empty and toasts that
        // there is no such user.
        search(search, R.id.poor_search, R.id.poors_search_btn, "陈大山");
        assertEquals(0, list(search, R.id.poor_search_listview).getCount()); // the old rows go as the search starts
        waitForToast("没有此用户");
        countedList(search, R.id.poor_search_listview, 0);
        // Searching again after the miss brings the match back.
        search(search, R.id.poor_search, R.id.poors_search_btn, "马");
        AbsListView found = countedList(search, R.id.poor_search_listview, 1);
        tapItem(found, 0);
        ExitPoorActivity exit = follow(search, ExitPoorActivity.class);
        type(exit, R.id.exit_poor_beizhu, "家庭年人均收入超过标准");
        click(exit, R.id.exit_poor_camea);
        pickPhotos(exit, "income");
        click(exit, R.id.exit_poor_finish);
        waitForToast("提交成功");
        assertTrue(exit.isFinishing());
        // After submit, the form still shows the household's name and village.
        assertEquals("马兰英", text(exit, R.id.exit_poor_name));
        assertEquals("东山村", text(exit, R.id.exit_poor_funding));

        // familyId 108 is the household picked from the search.
        JsonObject app = rows("applications", "familyId", "108").get(0);
        assertEquals("pkhtc", str(app, "type"));
        assertEquals("家庭年人均收入超过标准", str(app, "quitReason"));
        assertEquals(1, app.getAsJsonArray("uploadFile").size());
        JsonObject task = rows("tasks", "processInstanceId", str(app, "processInstanceId")).get(0);
        assertEquals("running", str(task, "state"));
        assertEquals("乡镇审核岗", str(task, "assigneeRole"));
        // The task title is the exit title and household name, followed by "&" and more text.
        assertTrue(str(task, "businessTitle").startsWith("贫困退出申请-马兰英&"));
        comeBack(households);
        assertEquals(0, rows.getCount()); // the old rows go as the list loads again
        // The reload lists one household where there were two before.
        waitForItems(rows, 1);
    }

    @Test
    public void comingBackBeforeTheListCameLeavesNoLoadingShowing() throws IOException {
        login("13800000004");
        try (ServerSocket slow = new ServerSocket(0)) { // takes the first load and never answers
            // The app is pointed at the silent socket's port, so the first load hangs with its
            // loading dialog up.
            proxyTo(String.valueOf(slow.getLocalPort()));
            PoorListSearchActivity households = open(PoorListSearchActivity.class, new Intent());
            Dialog first = ShadowDialog.getLatestDialog();
            // Back to the stub server's port, so the load made on return succeeds.
            proxyTo(String.valueOf(server.port()));
            comeBack(households);
            waitForItems(list(households, R.id.poor_search_listview), 2);
            // The first load's dialog must not stay up once the list has come from the second
            // load.
            assertFalse(first.isShowing());
        }
    }

    @Test
    public void theListSearchAdapterShowsTheHouseholdsPhoto() {
        login("13800000004");
        List<String> shown = new ArrayList<>();
        // The ImageLoader subclass records each requested address instead of loading it.
        ImageLoader loader = new ImageLoader() {
            @Override
            public void displayImage(String uri, ImageView view) {
                shown.add(uri);
            }
        };
        AbsListView rows = list(open(PoorListSearchActivity.class, new Intent()), R.id.poor_search_listview);
        waitForItems(rows, 2);
        // The adapter is built on the first row alone, using the item map the list's adapter
        // holds.
        List<Map<String, Object>> first = Collections.singletonList((Map<String, Object>) rows.getAdapter().getItem(0));
        new PoorsListSearchAdapter(rows.getContext(), first, loader).getView(0, null, rows);
        // The adapter prefixes the row's stored path with HttpUrl.PHOTO_URL.
        assertEquals(HttpUrl.PHOTO_URL + "M00/00/00/h7.png", shown.get(0)); // 黄土生's photo
    }

    @Test
    public void aReturnedExitIsResubmittedFromToDo() {
        login("13800000004");
        // itemId 6 is the fixture application and task. type and leixing of "1" open the form for
        // resubmission with the camera hidden.
        ExitPoorActivity exit = open(ExitPoorActivity.class, new Intent().putExtra("itemId", "6")
                .putExtra("processInstanceId", "1006").putExtra("type", "1").putExtra("leixing", "1")
                .putExtra("businessTitle", "贫困退出申请-何长顺&2024-06-05"));
        waitUntil(() -> text(exit, R.id.exit_poor_name).equals("何长顺"));
        assertEquals("贫困退出申请-何长顺&2024-06-05", text(exit, R.id.exitpoor_title));
        assertEquals(View.GONE, exit.findViewById(R.id.exit_poor_camea).getVisibility());
        type(exit, R.id.exit_poor_beizhu, "务工收入证明已补齐");
        click(exit, R.id.exit_poor_finish);
        waitForToast("提交成功");
        assertTrue(exit.isFinishing());
        // The edited reason is saved to application 6, and task 6 runs again with the town review
        // role.
        assertEquals("务工收入证明已补齐", str(row("applications", "6"), "quitReason"));
        assertEquals("running", str(row("tasks", "6"), "state"));
        assertEquals("乡镇审核岗", str(row("tasks", "6"), "assigneeRole"));
    }
}
