/*
 * Exercises a village's household archive screens against the stub server: the grid and list of
 * households, adding a household, its details and edit, its helpers and funds, and its family
 * members. Each test logs in, then reaches a screen by following the intents the app starts or by
 * launching it directly with extras through village or details. It checks both the views and the
 * stub store's families, familyFprs and familyPersons tables. Screens opened through open or
 * follow keep their controllers in PoorTest, so comeBack can cycle them and the reload on return
 * can be checked. Some tests change store rows directly or go offline to reach the empty and
 * failed paths.
 */
package com.zt.proverty.poor;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.JsonObject;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.R;
import com.zt.proverty.funding.AddForceActivity;
import com.zt.proverty.funding.DataActivity;
import com.zt.proverty.funding.ForceActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubserver.Store.str;

public class PoorArchivesActivityTest extends PoorTest {

    /** The households of a village, as County5Adapter opens them. */
    private PoorArchivesActivity village(String countryId, String title) {
        // Nothing waits here, so each caller waits for grid items or for the empty view itself.
        return open(PoorArchivesActivity.class, new Intent().putExtra("countryId", countryId).putExtra("title", title));
    }

    @Test
    public void householdsShowAsGridOrListAndANewOneIsAdded() throws Exception {
        // The main screen is opened rather than a household screen launched directly, so this test
        // covers the path through the home button and the village list. The choose dialogs used
        // later also rely on the dictionaries it caches.
        MasterActivity main = openMain("13800000004");
        click(main, R.id.home_poor);
        County5Activity villages = follow(main, County5Activity.class);
        // The user sees two villages, and the first one opened here is the one whose id, "1", the
        // new household is later saved under.
        waitForItems(list(villages, R.id.listview_county), 2);
        row(list(villages, R.id.listview_county), 0).performClick();
        PoorArchivesActivity households = follow(villages, PoorArchivesActivity.class);
        AbsListView grid = list(households, R.id.poor_gridview);
        waitForItems(grid, 5);
        assertEquals("陈大山", text(grid, 0, R.id.gridview_name));
        // Both branches of the coverage marker are checked: it is shown for the first household
        // and hidden for the third.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.gridview_fugai).getVisibility());
        assertEquals("黄土生", text(grid, 2, R.id.gridview_name));
        assertEquals(View.GONE, row(grid, 2).findViewById(R.id.gridview_fugai).getVisibility());
        // The village has only five households, so asking for the next page adds no rows and shows
        // the "no more data" toast instead.
        scrollToEnd(grid);
        waitForToast("没有更多数据了");

        click(households, R.id.poorarchives_add);
        AddPoorArchivesActivity add = follow(households, AddPoorArchivesActivity.class);
        // An empty form stops at the household head's name check before any other field is looked
        // at.
        click(add, R.id.add_poor_finish);
        waitForToast("户主姓名不能为空");
        type(add, R.id.add_poor_name, "林春生");
        click(add, R.id.add_poor_birthday);
        // Picking 1970, 5, 6 is expected to reach the store as "1970-05-06", as asserted below.
        pickDate(1970, 5, 6);
        click(add, R.id.add_poor_attribute);
        choose("五保贫困户");
        click(add, R.id.add_poor_head);
        pickPhotos(add, "head");
        click(add, R.id.add_poor_finish);
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
        JsonObject f = rows("families", "homeName", "林春生").get(0);
        assertEquals("1", str(f, "countryId"));
        assertEquals("1970-05-06", str(f, "birth"));
        assertEquals("五保贫困户", str(f, "property"));
        // The exact path is not fixed; it only matters that the uploaded photo's path was
        // recorded.
        assertFalse(str(f, "photoPath").isEmpty());
        // Returning to the list reloads it, so five households become six.
        comeBack(households);
        waitForItems(grid, 6);

        click(households, R.id.poor_switch);
        AbsListView rows = list(households, R.id.poor_listview);
        waitForItems(rows, 6);
        // In list mode the new household comes last, at index 5 of six.
        assertEquals("林春生", text(rows, 5, R.id.listview_name));
        // Position 2 is bound into the recycled view of row 0, so the type badge's background must
        // not carry over from another row.
        assertNull(rows.getAdapter().getView(2, row(rows, 0), rows).findViewById(R.id.listview_type).getBackground());
        row(rows, 4).performClick();
        // The fifth row opens its household's screen with id "109".
        assertEquals("109", nextStarted(households).getStringExtra("id"));
        comeBack(households);
        waitForItems(grid, 6);
        backInGridMode(households, R.id.poor_switch);
        // Once grid mode is back, the list view holds no rows.
        assertEquals(0, rows.getCount());
    }

    @Test
    public void aVillageWithoutHouseholdsSaysSo() {
        login("13800000002");
        // Village "4" has no households in the store.
        PoorArchivesActivity households = village("4", "杏花村");
        waitUntil(() -> households.findViewById(R.id.kong).getVisibility() == View.VISIBLE);
        // With nothing loaded, the grid never gets an adapter.
        assertNull(list(households, R.id.poor_gridview).getAdapter());
    }

    @Test
    public void aPullEmptiesTheGridAtOnceAndAFailedLoadIsAskedForAgain() throws Exception {
        login("13800000004");
        // Six copies of household 101 without ids are inserted, so the store gives them new ids.
        // Village 1 then has 5 + 6 = 11 households, one more than the first page of 10.
        for (int i = 0; i < 6; i++) {
            JsonObject f = row("families", "101").deepCopy();
            f.remove("id");
            server.store().insert("families", f);
        }
        PoorArchivesActivity households = village("1", "东山村");
        AbsListView grid = list(households, R.id.poor_gridview);
        waitForItems(grid, 10);
        SwipeRefreshLayout layout = households.findViewById(R.id.Refresh_gridview);
        pullEmpties(layout, grid, 10);
        // While offline, the request for page two fails and the page counter is expected to fall
        // back to 1, so the next scroll asks for page two again.
        offline(() -> {
            scrollToEnd(grid);
            waitUntil(() -> ReflectionHelpers.<Integer>getField(households, "page") == 1);
        });
        scrollToEnd(grid);
        // Back online, the retried page brings the eleventh household.
        waitForItems(grid, 11);
        failedPull(layout);
    }

    @Test
    public void detailsShowTheHouseholdAndItsEditIsSaved() {
        login("13800000004");
        PoorArchivesActivity households = village("1", "东山村");
        waitForItems(list(households, R.id.poor_gridview), 5);
        // The first grid item is the household whose details load below.
        tapItem(list(households, R.id.poor_gridview), 0);
        PoorArchivesDetailsActivity d = follow(households, PoorArchivesDetailsActivity.class);
        waitUntil(() -> text(d, R.id.poor_details_name).equals("陈大山"));
        assertEquals("男", text(d, R.id.poor_details_sex));
        assertEquals("1965-03-12", text(d, R.id.poor_details_birthday));

        click(d, R.id.poor_details_change);
        ChangePoorArchivesActivity change = follow(d, ChangePoorArchivesActivity.class);
        // The edit form opens filled with the household's saved values.
        waitUntil(() -> text(change, R.id.add_poor_name).equals("陈大山"));
        assertEquals("国家标准", text(change, R.id.add_poor_mark));
        type(change, R.id.add_poor_phone, "13911112222");
        click(change, R.id.add_poor_finish);
        waitForToast("保存成功");
        assertTrue(change.isFinishing());
        JsonObject f = row("families", "101");
        assertEquals("13911112222", str(f, "phone"));
        // The edit did not pick a photo, so the stored photo path must stay as it was.
        assertEquals("M00/00/00/h1.png", str(f, "photoPath"));
        // Returning to the details reloads them and shows the new phone number.
        comeBack(d);
        waitUntil(() -> text(d, R.id.poor_details_phone).equals("13911112222"));
    }

    @Test
    public void helpersAreAddedAndDeletedAndFundsListed() {
        login("13800000004");
        PoorArchivesDetailsActivity d = details();
        click(d, R.id.poor_details_responsible);
        ForceActivity helpers = follow(d, ForceActivity.class);
        AbsListView rows = list(helpers, R.id.listview_force);
        waitForItems(rows, 2);
        // Helper names are shown with the "姓名：" label in front.
        assertEquals("姓名：钱敏", text(rows, 1, R.id.force_item_name));
        click(helpers, R.id.force_details_add);
        AddForceActivity add = follow(helpers, AddForceActivity.class);
        type(add, R.id.add_force_name, "孙丽");
        click(add, R.id.add_force_finish);
        // A name alone is not enough; the unit is checked next.
        waitForToast("所属单位不能为空");
        type(add, R.id.add_force_ssdw, "东山镇农技站");
        type(add, R.id.add_force_phone, "13700000031");
        click(add, R.id.add_force_finish);
        waitForToast("保存成功");
        // The new helper is saved against household 101.
        assertEquals("101", str(rows("familyFprs", "fprName", "孙丽").get(0), "familyId"));
        comeBack(helpers);
        waitForItems(rows, 3);
        assertEquals("姓名：孙丽", text(rows, 2, R.id.force_item_name));
        // The second helper in the list is store row "2", so deleting it must remove that row.
        delete(rows, 1);
        waitForItems(rows, 2);
        assertNull(row("familyFprs", "2"));

        click(d, R.id.poor_details_data);
        AbsListView funds = list(follow(d, DataActivity.class), R.id.listview_data);
        waitForItems(funds, 2);
        assertEquals("陈大山产业帮扶资金到户明细.xlsx", text(funds, 0, R.id.data_item_title));
    }

    @Test
    public void membersAreListedEditedAddedAndDeleted() throws Exception {
        // The main screen is opened first so the education and relation dictionaries are cached
        // before their dialogs are used below.
        openMain("13800000004");
        PoorArchivesDetailsActivity d = details();
        click(d, R.id.poor_details_family);
        ThePopulationActivity members = follow(d, ThePopulationActivity.class);
        AbsListView rows = list(members, R.id.listview_population);
        waitForItems(rows, 4);
        assertEquals("姓名：王秀芝", text(rows, 1, R.id.population_item_name));
        assertEquals("女", text(rows, 1, R.id.population_item_sex));

        tapItem(rows, 1);
        ChangePopulationActivity change = follow(members, ChangePopulationActivity.class);
        waitUntil(() -> text(change, R.id.add_population_name).equals("王秀芝"));
        click(change, R.id.add_population_education);
        choose("初中");
        click(change, R.id.add_population_finish);
        waitForToast("保存成功");
        // The second listed member is store row "2".
        assertEquals("初中", str(row("familyPersons", "2"), "education"));

        click(members, R.id.population_add);
        AddPopulationActivity add = follow(members, AddPopulationActivity.class);
        click(add, R.id.add_population_finish);
        waitForToast("姓名不能为空");
        type(add, R.id.add_population_name, "陈小宝");
        click(add, R.id.add_population_relation);
        choose("子女");
        click(add, R.id.add_population_head);
        pickPhotos(add, "child");
        click(add, R.id.add_population_finish);
        waitForToast("保存成功");
        JsonObject child = rows("familyPersons", "personName", "陈小宝").get(0);
        assertEquals("101", str(child, "familyId"));
        assertEquals("子女", str(child, "relation"));
        assertFalse(str(child, "photoPath").isEmpty());
        comeBack(members);
        waitForItems(rows, 5);
        // The new member is last, at index 4 of five.
        delete(rows, 4);
        waitForItems(rows, 4);
        assertTrue(rows("familyPersons", "personName", "陈小宝").isEmpty());
    }

    @Test
    public void aFailedDeleteKeepsTheMembersAndAnEmptyReloadEmptiesTheList() {
        login("13800000004");
        PoorArchivesDetailsActivity d = details();
        click(d, R.id.poor_details_family);
        ThePopulationActivity members = follow(d, ThePopulationActivity.class);
        AbsListView rows = list(members, R.id.listview_population);
        waitForItems(rows, 4);
        // The row is removed behind the screen's back, so the server answers the delete with
        // "记录不存在".
        server.store().delete("familyPersons", "2");
        click(longPress(rows, 1), R.id.delete_sure);
        waitForToast("记录不存在");
        // The failed delete leaves the list as it was, and row 1 still opens id "2".
        tapItem(rows, 1);
        assertEquals("2", nextStarted(members).getStringExtra("id"));
        // With the table cleared, the reload on return gets nothing, so the empty view shows and
        // the old rows are dropped instead of kept.
        server.store().table("familyPersons").clear();
        comeBack(members);
        waitUntil(() -> members.findViewById(R.id.kong).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getCount());
    }
}
