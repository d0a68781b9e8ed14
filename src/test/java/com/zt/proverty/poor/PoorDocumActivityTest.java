/*
 * Tests household 101's records (纪实) and results (成效) screens: listing in grid and list modes,
 * deleting, searching, pull to refresh, adding with photos and a place, and a record's detail and
 * edit. Both screens are reached from the household's details screen. The assertions expect new
 * entries in the store's familyRecords table with flag "1" for records and "2" for results. Search
 * screens go through shared AppTest steps that expect old rows to drop as soon as a search or
 * reload starts. A detail opened with extra biaozhi "3" is checked to be read-only.
 */
package com.zt.proverty.poor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.zt.proverty.R;
import com.zt.proverty.funding.AddFundingDocumActivity;
import com.zt.proverty.funding.AddFundingResultsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubserver.Store.str;

public class PoorDocumActivityTest extends PoorTest {

    /** Household 101's 纪实 or 成效, opened by the button of its details. */
    private <T extends Activity> T ofHousehold(int button, Class<T> type) {
        // Only logging in is done here, so the dictionaries on the main screen are not cached.
        login("13800000004");
        PoorArchivesDetailsActivity d = details();
        click(d, button);
        return follow(d, type);
    }

    /** Fills an add screen (both share the ids); the place comes from the location stand-in. */
    private static void addRecord(Activity add, String text) throws Exception {
        // The first finish has no photo, so it stops at the photo check before any other field is
        // read.
        click(add, R.id.add_fundingdocum_finish);
        waitForToast("请上传照片");
        click(add, R.id.addfunding_update_photo);
        // Two photos are picked, which the add test expects as two uploadFile entries.
        pickPhotos(add, "visit1", "visit2");
        click(add, R.id.add_time);
        pickDate(2024, 8, 20);
        type(add, R.id.add_name, "赵磊");
        type(add, R.id.addfunding_describe, text);
        // The address fills itself in after the screen opens, so the test waits for it before
        // saving and the saved row carries that place.
        waitUntil(() -> text(add, R.id.addfunding_address).equals("金水路"));
        click(add, R.id.add_fundingdocum_finish);
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
    }

    private JsonObject record(String text) {
        // The first store row whose record text matches.
        return rows("familyRecords", "record", text).get(0);
    }

    @Test
    public void recordsAreListedDeletedAndSearched() {
        PoorDocumActivity docs = ofHousehold(R.id.poor_details_documentary, PoorDocumActivity.class);
        AbsListView grid = list(docs, R.id.doc_gridview);
        // Household 101 has three records.
        waitForItems(grid, 3);
        assertEquals("为陈大山家申请茶苗补贴", text(grid, 0, R.id.gridview_describe));
        click(docs, R.id.doc_details_switch);
        AbsListView rows = list(docs, R.id.doc_listview);
        waitForItems(rows, 3);
        delete(rows, 0);
        waitForItems(rows, 2);
        // The first listed record is store row "9".
        assertNull(row("familyRecords", "9"));

        click(docs, R.id.docum_search);
        PoorSearchActivity search = follow(docs, PoorSearchActivity.class);
        click(search, R.id.docum_search_btn);
        // An empty search is refused with a toast and sends no request.
        waitForToast("请输入搜索内容");
        type(search, R.id.document_search, "慢病");
        click(search, R.id.docum_search_btn);
        AbsListView found = list(search, R.id.doc_listview);
        waitForItems(found, 1);
        assertEquals("陪同陈大山到县医院复查 办理慢病卡", text(found, 0, R.id.listview_describe));
        tapItem(found, 0);
        // The one match is record "8".
        assertEquals("8", nextStarted(search).getStringExtra("id"));
        search(search, R.id.document_search, R.id.docum_search_btn, "慢病");
        assertEquals(0, found.getCount()); // the old rows go as the search starts
        countedList(search, R.id.doc_listview, 1);
        found = searchNoneThenAgain(search, R.id.document_search, R.id.docum_search_btn, R.id.doc_listview, "慢病", 1);
        delete(found, 0);
        assertEquals(0, found.getCount()); // the old rows go as the list loads again
        countedList(search, R.id.doc_listview, 0);
        comeBack(docs);
        // Three records, minus one deleted in list mode and one deleted from the search, leave one
        // in the grid.
        waitForItems(grid, 1);
        backInGridMode(docs, R.id.doc_details_switch);
    }

    /** A pull empties the grid at once, and one that fails stops its spinner. */
    private void pullOnAndOffline(Activity screen, int id, int count) throws Exception {
        AbsListView grid = list(screen, id);
        waitForItems(grid, count);
        // Both screens share this refresh layout id.
        SwipeRefreshLayout layout = screen.findViewById(R.id.Refresh_gridview);
        pullEmpties(layout, grid, count);
        failedPull(layout);
    }

    @Test
    public void recordsAndResultsArePulledAgainAndAFailedPullEnds() throws Exception {
        login("13800000004");
        PoorArchivesDetailsActivity d = details();
        click(d, R.id.poor_details_documentary);
        // The details screen stays open after following, so its results button can be clicked
        // next. There are three records and two results.
        pullOnAndOffline(follow(d, PoorDocumActivity.class), R.id.doc_gridview, 3);
        click(d, R.id.poor_details_results);
        pullOnAndOffline(follow(d, PoorResultsActivity.class), R.id.results_gridview, 2);
    }

    @Test
    public void aRecordIsAddedWithPhotosAndItsPlace() throws Exception {
        PoorDocumActivity docs = ofHousehold(R.id.poor_details_documentary, PoorDocumActivity.class);
        waitForItems(list(docs, R.id.doc_gridview), 3);
        click(docs, R.id.doc_details_add);
        addRecord(follow(docs, AddFundingDocumActivity.class), "入户宣讲产业扶持政策");
        JsonObject rec = record("入户宣讲产业扶持政策");
        assertEquals("101", str(rec, "familyId"));
        // Records are stored with flag "1", and results use "2", checked in the results test.
        assertEquals("1", str(rec, "flag"));
        assertEquals("金水路", str(rec, "recordLocation"));
        assertEquals(2, rec.getAsJsonArray("uploadFile").size());
        comeBack(docs);
        // The return reloads the grid, so three records become four.
        waitForItems(list(docs, R.id.doc_gridview), 4);
    }

    @Test
    public void resultsAreListedAddedDeletedAndSearched() throws Exception {
        PoorResultsActivity results = ofHousehold(R.id.poor_details_results, PoorResultsActivity.class);
        AbsListView grid = list(results, R.id.results_gridview);
        waitForItems(grid, 2);
        assertEquals("陈大山家茶园增收两千元", text(grid, 0, R.id.gridview_describe));
        scrollToEnd(grid);
        // Two results fit one page, so scrolling on only shows the "no more data" toast.
        waitForToast("没有更多数据了");
        click(results, R.id.results_details_add);
        addRecord(follow(results, AddFundingResultsActivity.class), "陈大山家养蜂增收");
        assertEquals("2", str(record("陈大山家养蜂增收"), "flag"));
        comeBack(results);
        // The added result makes three.
        waitForItems(grid, 3);

        click(results, R.id.results_details_switch);
        AbsListView rows = list(results, R.id.results_listview);
        waitForItems(rows, 3);
        scrollToEnd(rows);
        waitForToast("没有更多数据了");
        delete(rows, 2);
        waitForItems(rows, 2);
        // The third listed result is store row "3".
        assertNull(row("familyRecords", "3"));
        click(results, R.id.results_search);
        PoorSearchResultActivity search = follow(results, PoorSearchResultActivity.class);
        type(search, R.id.document_search, "增收");
        click(search, R.id.docum_search_btn);
        waitForItems(list(search, R.id.doc_listview), 2);
        assertEquals("陈大山家养蜂增收", text(list(search, R.id.doc_listview), 0, R.id.listview_describe));
        // The result search shows only its list and hides its grid.
        assertEquals(View.GONE, search.findViewById(R.id.doc_gridview).getVisibility());
        search(search, R.id.document_search, R.id.docum_search_btn, "增收");
        assertEquals(0, list(search, R.id.doc_listview).getCount()); // the old rows go as the search starts
        countedList(search, R.id.doc_listview, 2);
        AbsListView found = searchNoneThenAgain(search, R.id.document_search, R.id.docum_search_btn, R.id.doc_listview, "增收", 2);
        boolean[] told = told(found);
        delete(found, 0);
        assertTrue(told[0]); // the old rows go as the list loads again
        // Of the two matches, deleting the first leaves the other one.
        assertEquals("陈大山家茶园增收两千元", text(countedList(search, R.id.doc_listview, 1), 0, R.id.listview_describe));
        comeBack(results);
        // Three results minus the two deletions leave one.
        waitForItems(grid, 1);
        backInGridMode(results, R.id.results_details_switch);
        assertEquals(0, rows.getCount());
    }

    @Test
    public void recordDetailShowsAndItsEditIsSaved() throws Exception {
        PoorDocumActivity docs = ofHousehold(R.id.poor_details_documentary, PoorDocumActivity.class);
        waitForItems(list(docs, R.id.doc_gridview), 3);
        tapItem(list(docs, R.id.doc_gridview), 1);
        PoorDocumDetailsActivity detail = follow(docs, PoorDocumDetailsActivity.class);
        // The second grid item is record "8".
        waitUntil(() -> text(detail, R.id.fundingdocum_describe).equals("陪同陈大山到县医院复查 办理慢病卡"));
        assertEquals("2024-05-10", text(detail, R.id.fundingdocum_time));
        assertEquals("东山县人民医院", text(detail, R.id.fundingdocum_address));
        assertEquals(2, list(detail, R.id.fundingdocum_img_gridview).getAdapter().getCount());
        MapView map = (MapView) detail.findViewById(R.id.fundingdocum_mapview);
        // The record's place is marked on the map by a single overlay.
        assertEquals(1, map.getMap().getOverlays().size());

        click(detail, R.id.fundingdocum_bianji);
        type(detail, R.id.fundingdocum_describe, "");
        click(detail, R.id.funding_sure);
        // An emptied description is refused before anything is sent.
        waitForToast("扶贫纪实不能为空");
        type(detail, R.id.fundingdocum_describe, "陪同陈大山到县医院复查 慢病卡已办好");
        type(detail, R.id.fundingdocum_address, "东山县人民医院慢病科");
        click(detail, R.id.addfunding_update_photo);
        pickPhotos(detail, "card");
        click(detail, R.id.funding_sure);
        waitForToast("保存成功");
        assertTrue(detail.isFinishing());
        JsonObject rec = row("familyRecords", "8");
        assertEquals("陪同陈大山到县医院复查 慢病卡已办好", str(rec, "record"));
        // One photo was picked for a record that showed two, so the edit replaces the photos
        // rather than adding to them.
        assertEquals(1, rec.getAsJsonArray("uploadFile").size());
        assertEquals("东山县人民医院慢病科", str(rec, "recordLocation"));

        // The stored record loses its latitude before it is opened again.
        rec.remove("latitude");
        tapItem(list(docs, R.id.doc_gridview), 1);
        PoorDocumDetailsActivity next = follow(docs, PoorDocumDetailsActivity.class);
        waitForItems(list(next, R.id.fundingdocum_img_gridview), 1); // a record without a place opens whole
        click(next, R.id.fundingdocum_bianji);
        assertEquals(View.VISIBLE, next.findViewById(R.id.funding_sure).getVisibility());
    }

    @Test
    public void aRecordOpenedFromTheHomeTabCannotBeEdited() {
        login("13800000004");
        PoorDocumDetailsActivity detail = open(PoorDocumDetailsActivity.class, new Intent()
                .putExtra("id", "3").putExtra("flag", "2").putExtra("title", "扶贫成效详情").putExtra("biaozhi", "3"));
        waitUntil(() -> text(detail, R.id.fundingdocum_describe).equals("陈大山家医疗报销比例提高 年支出减少"));
        // Both the edit and the save button are hidden, so the record cannot be changed.
        assertEquals(View.GONE, detail.findViewById(R.id.fundingdocum_bianji).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.funding_sure).getVisibility());
    }
}
