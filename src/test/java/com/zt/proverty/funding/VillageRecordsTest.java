/*
 * Robolectric tests for a village's record screens, which are the documentary and results lists.
 * They cover switching between grid and list, deleting, adding with a photo, a date and a map
 * place, the record detail with its photo pager and edit mode, the two search screens, the end of
 * paging and failed refreshes. village() logs in and launches a screen with village id "1". Both
 * kinds of record share the countryRecords table and are told apart by flag: "1" for documentary
 * records and "2" for results. failedPullEmpties is public and static so the village-list test can
 * reuse it; failedSearch serves the search screens here.
 */
package com.zt.proverty.funding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;
import com.zt.proverty.map.MapPickerActivity;
import com.zt.proverty.photolook.viewpager.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Store.str;

public class VillageRecordsTest extends AppTest {

    /** A record list of 东山村 as the village details start it, after the level-4 user logs in. */
    private <T extends Activity> ActivityController<T> village(Class<T> screen) {
        // Login must come first, so the screen's first request is made as this user.
        login("13800000004");
        return launch(screen, new Intent().putExtra("id", "1"));
    }

    /** A pull that the server cannot answer: the rows go when the list is cleared, and the spinner stops. */
    public static void failedPullEmpties(Activity screen, int layout, AdapterView<?> list) {
        // layout is the id of the SwipeRefreshLayout, not of the list.
        SwipeRefreshLayout refresh = screen.findViewById(layout);
        // Inside offline the pull cannot be answered. The list must be empty right after the pull,
        // before any answer, and the wait then checks that the failure stops the spinner.
        offline(() -> {
            pull(refresh);
            assertEquals(0, list.getCount());
            waitUntil(() -> !refresh.isRefreshing());
        });
    }

    /** Searches again with the server out of reach: none of the earlier search's rows stay shown. */
    private static void failedSearch(Activity screen, AdapterView<?> found) {
        // The count is checked right after the click, so the old rows must be cleared before the
        // request ends; the wait then checks that the progress dialog closes after the failure.
        offline(() -> {
            click(screen, R.id.docum_search_btn);
            assertEquals(0, found.getCount());
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
    }

    private JsonObject record(String text) {
        // This returns the first record whose text matches and fails the test if none does.
        return server.store().where("countryRecords", "record", text).get(0);
    }

    private void assertPhotoKept(JsonObject record) {
        // A saved record must hold exactly one file, and the stored bytes under its filePath must
        // equal the PNG the test picked.
        JsonArray photos = record.getAsJsonArray("uploadFile");
        assertEquals(1, photos.size());
        assertArrayEquals(PNG, server.store().file(str(photos.get(0).getAsJsonObject(), "filePath")));
    }

    @Test
    public void documentaryListsDeletesAndAddsWithAPhotoAndTheFix() throws Exception {
        ActivityController<DocumentaryActivity> controller = village(DocumentaryActivity.class);
        DocumentaryActivity docs = controller.get();
        AdapterView<?> grid = countedList(docs, R.id.doc_gridview, 2);
        assertEquals("东山村召开脱贫攻坚推进会", text(grid, 0, R.id.gridview_describe));
        assertEquals("2024-07-02", text(grid, 0, R.id.gridview_time));
        assertEquals("走访东山村茶叶合作社 了解销售情况", text(grid, 1, R.id.gridview_describe));

        // The switch changes the grid to the list view, which loads the same two records.
        docs.findViewById(R.id.doc_details_switch).performClick();
        AdapterView<?> list = countedList(docs, R.id.doc_listview, 2);
        assertEquals("东山村召开脱贫攻坚推进会", text(list, 0, R.id.listview_describe));
        // The first row is record "8", so deleting it must remove that row from the store.
        delete(list, 0);
        countedList(docs, R.id.doc_listview, 1);
        assertNull(server.store().find("countryRecords", "8"));

        docs.findViewById(R.id.doc_details_add).performClick();
        AddFundingDocumActivity add = start(AddFundingDocumActivity.class, nextStarted(docs));
        // Finishing without a photo is the first check, so it gives the photo toast before any
        // other field is read.
        add.findViewById(R.id.add_fundingdocum_finish).performClick();
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
        pickPhoto(add, R.id.addfunding_update_photo, "docum");
        add.findViewById(R.id.add_time).performClick();
        pickDate(2024, 9, 1);
        type(add, R.id.add_name, "赵磊");
        type(add, R.id.addfunding_describe, "东山村茶园新增滴灌设施");
        // The address is filled in from the location stub and is read through the decor view.
        assertEquals("金水路", text(add.getWindow().getDecorView(), R.id.addfunding_address));
        add.findViewById(R.id.add_fundingdocum_finish).performClick();
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
        // A record added from the documentary screen is tied to village "1" with flag "1", and
        // takes the picked date and the located latitude.
        JsonObject added = record("东山村茶园新增滴灌设施");
        assertEquals("1", str(added, "countryId"));
        assertEquals("1", str(added, "flag"));
        assertEquals("2024-09-01", str(added, "recordDate"));
        assertEquals("34.7466", str(added, "latitude"));
        assertPhotoKept(added);

        // After a reload the new record comes first in the grid, ahead of the two older ones.
        controller.pause().resume();
        assertEquals("东山村茶园新增滴灌设施", text(loadedList(docs, R.id.doc_gridview, 2), 0, R.id.gridview_describe));
        backInGridMode(docs, R.id.doc_details_switch);
        assertEquals(0, ((AdapterView<?>) docs.findViewById(R.id.doc_listview)).getCount()); // until the answer comes
    }

    @Test
    public void resultsListDeletesAndAddsWithAPlacePickedOnTheMap() throws Exception {
        ActivityController<ResultsActivity> controller = village(ResultsActivity.class);
        ResultsActivity results = controller.get();
        AdapterView<?> grid = countedList(results, R.id.results_gridview, 2);
        assertEquals("东山村茶叶销售额同比增长两成", text(grid, 0, R.id.gridview_describe));
        assertEquals("东山村新修产业路三公里通车", text(grid, 1, R.id.gridview_describe));
        // Deleting the second grid item removes results record "2" from the store.
        delete(grid, 1);
        countedList(results, R.id.results_gridview, 1);
        assertNull(server.store().find("countryRecords", "2"));
        results.findViewById(R.id.results_details_switch).performClick();
        assertEquals("东山村茶叶销售额同比增长两成", text(countedList(results, R.id.results_listview, 1), 0, R.id.listview_describe));

        results.findViewById(R.id.results_details_add).performClick();
        AddFundingResultsActivity add = start(AddFundingResultsActivity.class, nextStarted(results));
        pickPhoto(add, R.id.addfunding_update_photo, "result");
        // With a photo but no time, the save stops at the time toast.
        add.findViewById(R.id.add_fundingdocum_finish).performClick();
        assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_time, "2024-09-15");
        type(add, R.id.add_name, "赵磊");
        type(add, R.id.addfunding_describe, "东山村茶叶合作社分红到户");
        // The property sets the street the map picker reports. It is cleared in finally, so later
        // tests get the default street even if this block fails.
        System.setProperty("stub.location.street", "茶园路");
        try {
            add.findViewById(R.id.addfundingresult_location).performClick();
            Intent pick = nextStarted(add);
            MapPickerActivity picker = start(MapPickerActivity.class, pick);
            picker.findViewById(R.id.map_picker_ok).performClick();
            // The picker's result is handed back to the form by hand, because activities started
            // this way do not return results to each other.
            shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        } finally {
            System.clearProperty("stub.location.street");
        }
        add.findViewById(R.id.add_fundingdocum_finish).performClick();
        waitForToast("保存成功");
        // A result is saved with flag "2" and takes the picked street as its recordLocation.
        JsonObject added = record("东山村茶叶合作社分红到户");
        assertEquals("1", str(added, "countryId"));
        assertEquals("2", str(added, "flag"));
        assertEquals("茶园路", str(added, "recordLocation"));
        assertPhotoKept(added);

        controller.pause().resume();
        assertEquals("东山村茶叶合作社分红到户", text(loadedList(results, R.id.results_gridview, 2), 0, R.id.gridview_describe));
        backInGridMode(results, R.id.results_details_switch);
        assertEquals(0, ((AdapterView<?>) results.findViewById(R.id.results_listview)).getCount()); // until the answer comes
    }

    @Test
    public void recordDetailShowsPhotosAndSavesAnEditToItsVillage() throws Exception {
        DocumentaryActivity docs = village(DocumentaryActivity.class).get();
        // Tapping the first grid item opens its detail, which loads two photos.
        tapItem(countedList(docs, R.id.doc_gridview, 2), 0);
        final FundingDocumActivity detail = start(FundingDocumActivity.class, nextStarted(docs));
        AdapterView<?> photos = countedList(detail, R.id.fundingdocum_img_gridview, 2);
        View screen = detail.getWindow().getDecorView();
        assertEquals("扶贫纪实详情", text(screen, R.id.details_title));
        assertEquals("赵磊", text(screen, R.id.fundingdocum_name));
        assertEquals("2024-07-02", text(screen, R.id.fundingdocum_time));
        assertEquals("东山县东山镇东山村", text(screen, R.id.fundingdocum_address));

        // Tapping the second photo opens the pager with both URLs, so the indicator reads "2/2"
        // for index 1 of two.
        tapItem(photos, 1);
        Intent pager = nextStarted(detail);
        assertEquals(2, pager.getStringArrayListExtra("image_urls").size());
        ImagePagerActivity images = start(ImagePagerActivity.class, pager);
        assertEquals("2/2", text(images.getWindow().getDecorView(), R.id.image_pager_indicator));

        // In edit mode a cleared description blocks the save with a toast.
        detail.findViewById(R.id.fundingdocum_bianji).performClick();
        type(detail, R.id.fundingdocum_describe, "");
        detail.findViewById(R.id.funding_sure).performClick();
        assertEquals("扶贫纪实不能为空", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.fundingdocum_describe, "东山村推进会部署秋季茶叶销售");
        type(detail, R.id.fundingdocum_address, "东山村村委会");
        // A new photo is picked while editing, and the saved record must then hold only that one
        // file.
        pickPhoto(detail, R.id.addfunding_update_photo, "edit");
        detail.findViewById(R.id.funding_sure).performClick();
        waitForToast("保存成功");
        // The edit goes to record "8", the one opened, and keeps its village and flag.
        JsonObject edited = server.store().find("countryRecords", "8");
        assertEquals("东山村推进会部署秋季茶叶销售", str(edited, "record"));
        assertEquals("1", str(edited, "countryId"));
        assertEquals("1", str(edited, "flag"));
        assertEquals("东山村村委会", str(edited, "recordLocation"));
        assertPhotoKept(edited);

        // Removing the latitude from record "1" checks that a record without coordinates still
        // opens and shows its save button in edit mode.
        server.store().find("countryRecords", "1").remove("latitude");
        tapItem(countedList(docs, R.id.doc_gridview, 2), 1);
        FundingDocumActivity next = start(FundingDocumActivity.class, nextStarted(docs));
        countedList(next, R.id.fundingdocum_img_gridview, 2);
        next.findViewById(R.id.fundingdocum_bianji).performClick();
        assertEquals(View.VISIBLE, next.findViewById(R.id.funding_sure).getVisibility());
    }

    @Test
    public void aRecordWithoutADateIsListedAndOpened() {
        // Blanking the date of record "8" moves it from first place to second, and it is shown
        // with an empty time.
        server.store().find("countryRecords", "8").addProperty("recordDate", "");
        DocumentaryActivity docs = village(DocumentaryActivity.class).get();
        assertEquals("", text(countedList(docs, R.id.doc_gridview, 2), 1, R.id.gridview_time));
        docs.findViewById(R.id.doc_details_switch).performClick();
        AdapterView<?> list = countedList(docs, R.id.doc_listview, 2);
        assertEquals("东山村召开脱贫攻坚推进会", text(list, 1, R.id.listview_describe));
        // Tapping the undated row must still open its detail and show its address.
        tapItem(list, 1);
        FundingDocumActivity detail = start(FundingDocumActivity.class, nextStarted(docs));
        countedList(detail, R.id.fundingdocum_img_gridview, 2);
        assertEquals("东山县东山镇东山村", text(detail.getWindow().getDecorView(), R.id.fundingdocum_address));
    }

    @Test
    public void searchScreensOpenAndDeleteVillageRecords() {
        DocumentaryActivity docs = village(DocumentaryActivity.class).get();
        countedList(docs, R.id.doc_gridview, 2);
        docs.findViewById(R.id.docum_search).performClick();
        FundingDocumSearchActivity docSearch = start(FundingDocumSearchActivity.class, nextStarted(docs));
        // Searching with an empty box gives a toast instead of a request.
        docSearch.findViewById(R.id.docum_search_btn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        type(docSearch, R.id.document_search, "东山村");
        docSearch.findViewById(R.id.docum_search_btn).performClick();
        countedList(docSearch, R.id.doc_gridview, 2);
        // found is the result list after the search has been run again; a delete on it is checked
        // through the list and the flag from told.
        AdapterView<?> found = searchNoneThenAgain(docSearch, R.id.document_search, R.id.docum_search_btn, R.id.doc_gridview, "东山村", 2);
        boolean[] told = told(found);
        delete(found, 1);
        countedList(docSearch, R.id.doc_gridview, 1);
        assertTrue(told[0]);
        failedSearch(docSearch, found);
        // The delete removes only village record "1"; the household record with the same id stays.
        assertNull(server.store().find("countryRecords", "1"));
        assertNotNull(server.store().find("familyRecords", "1"));

        ResultsActivity results = start(ResultsActivity.class, new Intent().putExtra("id", "1"));
        countedList(results, R.id.results_gridview, 2);
        results.findViewById(R.id.results_search).performClick();
        FundingSearchResultActivity resultSearch = start(FundingSearchResultActivity.class, nextStarted(results));
        type(resultSearch, R.id.document_search, "东山村");
        resultSearch.findViewById(R.id.docum_search_btn).performClick();
        found = countedList(resultSearch, R.id.doc_gridview, 2);
        assertEquals("东山村茶叶销售额同比增长两成", text(found, 0, R.id.gridview_describe));
        tapItem(found, 0);
        Intent detail = nextStarted(resultSearch);
        // Tapping a result sends the record id, flag "2" and the results title on to the detail
        // screen.
        assertEquals("7", detail.getStringExtra("id"));
        assertEquals("2", detail.getStringExtra("flag"));
        assertEquals("扶贫成效详情", detail.getStringExtra("title"));
        found = searchNoneThenAgain(resultSearch, R.id.document_search, R.id.docum_search_btn, R.id.doc_gridview, "东山村", 2);
        told = told(found);
        delete(found, 1);
        countedList(resultSearch, R.id.doc_gridview, 1);
        assertTrue(told[0]);
        failedSearch(resultSearch, found);
        // Likewise, deleting from the results search removes village record "2" and leaves
        // household record "2".
        assertNull(server.store().find("countryRecords", "2"));
        assertNotNull(server.store().find("familyRecords", "2"));
    }

    @Test
    public void recordListsEndPagingAndReadOnlyDetails() {
        ActivityController<DocumentaryActivity> controller = village(DocumentaryActivity.class);
        DocumentaryActivity docs = controller.get();
        final AdapterView<?> grid = countedList(docs, R.id.doc_gridview, 2);
        // Stopping the scroll asks for the next page; with no more records, the screen must show
        // the end-of-data toast.
        stopScroll((AbsListView) grid);
        waitForToast("没有更多数据了");
        // The adapter in use is kept so the wait below can see the reload install a new one.
        final Object shown = grid.getAdapter();
        controller.pause().resume();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != shown;
            }
        });
        // The reload lists the records again in the same order.
        assertEquals("走访东山村茶叶合作社 了解销售情况", text(grid, 1, R.id.gridview_describe));

        docs.findViewById(R.id.docum_search).performClick();
        final FundingDocumSearchActivity search = start(FundingDocumSearchActivity.class, nextStarted(docs));
        // A search with no matches must show the empty view.
        type(search, R.id.document_search, "光伏");
        search.findViewById(R.id.docum_search_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.kong).getVisibility() == View.VISIBLE;
            }
        });

        // Opening the detail with biaozhi "3" must give a read-only screen, with both the edit and
        // save buttons gone.
        Intent home = new Intent().putExtra("url", "https://fp.example/fp-web/countryRecord/findById.do?")
                .putExtra("id", "2").putExtra("flag", "2").putExtra("title", "扶贫成效详情").putExtra("biaozhi", "3");
        FundingDocumActivity detail = start(FundingDocumActivity.class, home);
        countedList(detail, R.id.fundingdocum_img_gridview, 1);
        assertEquals(View.GONE, detail.findViewById(R.id.fundingdocum_bianji).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.funding_sure).getVisibility());
    }

    @Test
    public void aPulledRecordListShowsNoOldRowsAndStopsOnAFailure() {
        DocumentaryActivity docs = village(DocumentaryActivity.class).get();
        // Both record screens must empty on a pull and stop the spinner when the server cannot be
        // reached.
        failedPullEmpties(docs, R.id.Refresh_gridview, countedList(docs, R.id.doc_gridview, 2));
        ResultsActivity results = start(ResultsActivity.class, new Intent().putExtra("id", "1"));
        failedPullEmpties(results, R.id.Refresh_gridview, countedList(results, R.id.results_gridview, 2));
    }
}
