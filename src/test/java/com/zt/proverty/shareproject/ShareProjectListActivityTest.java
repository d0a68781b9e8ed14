/*
 * Tests the shared project screens: the list of every user's projects, refresh on pull or return,
 * adding a project, the details with share and edit, owner-only delete and edit, and keyword
 * search. Screens are opened with AppTest's start or launch. The logged-in user owns some of the
 * listed projects but not all, which decides what may be changed. The results are checked against
 * the store's shareProjects table and its uploaded files.
 */
package com.zt.proverty.shareproject;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Store.str;

public class ShareProjectListActivityTest extends AppTest {

    /** The home tab's 签约项目 shortcut (HomeFragment), as 赵磊. */
    private ShareProjectListActivity openProjects() {
        login("13800000004");
        return start(ShareProjectListActivity.class, new Intent());
    }

    private static Intent details(String id, String owner) {
        // The owner goes under both ShareName and CreateUserName, as a tap on the list sends them.
        return new Intent().putExtra("id", id).putExtra("ShareName", owner).putExtra("CreateUserName", owner);
    }

    @Test
    public void everyonesProjectsAreListedNewestFirstAndATapOpensTheDetails() {
        ShareProjectListActivity activity = openProjects();
        ListView list = loadedList(activity, R.id.listview_shareproject, 3);
        // Projects are listed newest first, and the first shows its date.
        assertEquals(Arrays.asList("南坡村生猪养殖", "柳林镇光伏扶贫电站", "东山村茶叶种植合作社"), texts(list, R.id.shareproject_item_title));
        assertEquals("2024-04-22", texts(list, R.id.shareproject_item_time).get(0));

        // The second row opens project "2", with its owner in both extras.
        list.performItemClick(null, 1, 1);
        Intent next = nextStarted(activity);
        assertEquals(ShareProjectDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));
        assertEquals("王芳", next.getStringExtra("ShareName"));
        assertEquals("王芳", next.getStringExtra("CreateUserName"));
    }

    /**
     * A pull or a return empties the list until the answer comes (a list still counting the dropped rows throws
     * at its next layout); a failed pull stops the spinner.
     */
    @Test
    public void aPullOrAReturnEmptiesTheListUntilTheAnswerAndAFailedPullStopsTheSpinner() {
        login("13800000004");
        ActivityController<ShareProjectListActivity> controller = launch(ShareProjectListActivity.class, new Intent());
        ListView list = loadedList(controller.get(), R.id.listview_shareproject, 3);
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.reshf_information);
        pullEmpties(swipe, list, 3);

        proxyTo("1"); // no network from here on
        // Pausing and resuming reloads the list, which empties at once even though the answer
        // cannot arrive.
        controller.pause().resume();
        assertEquals(0, list.getCount());
        pull(swipe);
        // The failed pull must still stop the spinner.
        waitUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void aNewProjectNeedsANameAndAPhotoAndIsSavedForTheUser() throws Exception {
        ShareProjectListActivity list = openProjects();
        click(list, R.id.shareproject_details_add);
        AddShareProjectActivity add = start(AddShareProjectActivity.class, nextStarted(list));
        click(add, R.id.add_shareproject_finish);
        // Checks on the form run at once, so the toast is read directly without waiting.
        assertEquals("项目名称不能为空", ShadowToast.getTextOfLatestToast());

        type(add, R.id.add_shareproject_name, "东山村香菇大棚");
        click(add, R.id.add_time);
        pickDate(2024, 5, 20);
        type(add, R.id.add_shareproject_object, "黄土生");
        type(add, R.id.add_shareproject_people, "赵磊");
        type(add, R.id.add_shareproject_earnings, "户均年增收2000元");
        type(add, R.id.add_shareproject_describe, "村集体建棚 贫困户务工分红");
        click(add, R.id.add_shareproject_finish);
        // The photo is checked last, after the text fields pass.
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        pickPhoto(add, R.id.add_shareproject_photo, "project");
        click(add, R.id.add_shareproject_finish);
        waitForToast("保存成功");
        assertTrue(add.isFinishing());

        List<JsonObject> projects = server.store().table("shareProjects");
        // The new project is the last row of the table.
        JsonObject project = projects.get(projects.size() - 1);
        assertEquals("东山村香菇大棚", str(project, "projectName"));
        assertEquals("2024-05-20", str(project, "createDate"));
        assertEquals("赵磊", str(project, "createUserName"));
        String path = str(project.getAsJsonArray("uploadFile").get(0).getAsJsonObject(), "filePath");
        // The stored file must hold exactly the PNG bytes picked.
        assertArrayEquals(PNG, server.store().file(path));
    }

    @Test
    public void theOwnerSharesAndEditsTheProject() {
        login("13800000004");
        ShareProjectDetailsActivity details = start(ShareProjectDetailsActivity.class, details("1", "赵磊"));
        waitUntil(() -> text(details, R.id.add_shareproject_name).equals("东山村茶叶种植合作社"));
        assertEquals("2024-03-20", text(details, R.id.add_shareproject_time));
        // The owner sees the save button.
        assertEquals(View.VISIBLE, details.findViewById(R.id.add_shareproject_finish).getVisibility());

        click(details, R.id.add_shareproject_share);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.fenxiang_popup_weixin).performClick();
        // Tapping the share target in the popup reports success with a toast.
        waitForToast("分享成功");

        type(details, R.id.add_shareproject_earnings, "户均年增收3500元");
        click(details, R.id.add_shareproject_finish);
        waitForToast("保存成功");
        assertTrue(details.isFinishing());
        // The earnings field is saved as the project's effect.
        assertEquals("户均年增收3500元", str(server.store().find("shareProjects", "1"), "effect"));
    }

    @Test
    public void onlyTheOwnerMayEditOrDelete() {
        ShareProjectListActivity activity = openProjects();
        ListView list = loadedList(activity, R.id.listview_shareproject, 3);
        longPress(list, 1);
        // Another user's project only shows a toast, and its store row stays.
        assertEquals("此信息不可删除", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.store().find("shareProjects", "2"));

        // The first row is the user's own project "3", so it can be deleted.
        delete(list, 0);
        assertEquals(Arrays.asList("柳林镇光伏扶贫电站", "东山村茶叶种植合作社"),
                texts(loadedList(activity, R.id.listview_shareproject, 2), R.id.shareproject_item_title));
        assertNull(server.store().find("shareProjects", "3"));

        ShareProjectDetailsActivity other = start(ShareProjectDetailsActivity.class, details("2", "王芳"));
        waitUntil(() -> text(other, R.id.share_describe).equals("村集体屋顶光伏 收益用于贫困户分红"));
        // For another owner, the save button is hidden and the fields cannot take focus.
        assertEquals(View.GONE, other.findViewById(R.id.add_shareproject_finish).getVisibility());
        assertFalse(other.findViewById(R.id.add_shareproject_name).isFocusable());
    }

    @Test
    public void searchFindsProjectsByKeyword() {
        ShareProjectListActivity list = openProjects();
        click(list, R.id.shareproject_two);
        ShareProjectListSearchActivity search = start(ShareProjectListSearchActivity.class, nextStarted(list));
        click(search, R.id.sharelist_search_btn);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        type(search, R.id.sharelist_search, "村");
        click(search, R.id.sharelist_search_btn);
        // The keyword matches two of the three project titles.
        ListView found = loadedList(search, R.id.listview_sharelist, 2);
        assertEquals(Arrays.asList("南坡村生猪养殖", "东山村茶叶种植合作社"), texts(found, R.id.shareproject_item_title));
        click(search, R.id.sharelist_search_btn);
        // Searching again drops the old rows at once, before the answer brings the same two back.
        assertEquals(0, found.getCount());
        waitForItems(found, 2);
        searchNoneThenAgain(search, R.id.sharelist_search, R.id.sharelist_search_btn, R.id.listview_sharelist, "村", 2);
    }
}
