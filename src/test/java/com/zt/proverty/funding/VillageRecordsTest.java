package com.zt.proverty.funding;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.R;
import com.zt.proverty.map.MapPickerActivity;
import com.zt.proverty.photo.PicSelActivity;
import com.zt.proverty.photolook.viewpager.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Store.str;

public class VillageRecordsTest extends AppTest {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** A record list of 东山村 as the village details start it, after the level-4 user logs in. */
    private <T extends Activity> ActivityController<T> village(Class<T> screen) {
        login("13800000004");
        return Robolectric.buildActivity(screen, new Intent().putExtra("id", "1")).setup();
    }

    private static AdapterView<?> loaded(Activity screen, int id, final int count) {
        final AdapterView<?> list = (AdapterView<?>) screen.findViewById(id);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getCount() == count;
            }
        });
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View view(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(view(list, position), position, position);
    }

    private static void delete(AdapterView<?> list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, view(list, position), position, position);
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.delete_sure).performClick();
        waitForToast("删除成功");
    }

    /** Taps the photo button and hands back a small picture as the picker does. */
    private static String pickPhoto(Activity screen, String name) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.addfunding_update_photo).performClick();
        Intent picker = nextStarted(screen);
        assertEquals(PicSelActivity.class.getName(), picker.getComponent().getClassName());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), PNG);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(file.getPath()));
        shadowOf(screen).receiveResult(picker, 202, new Intent().putStringArrayListExtra("RESULT_PICS_ARRAY", paths));
        return file.getPath();
    }

    private JsonObject record(String text) {
        return server.store().where("countryRecords", "record", text).get(0);
    }

    private void assertPhotoKept(JsonObject record) {
        JsonArray photos = record.getAsJsonArray("uploadFile");
        assertEquals(1, photos.size());
        assertArrayEquals(PNG, server.store().file(str(photos.get(0).getAsJsonObject(), "filePath")));
    }

    @Test
    public void documentaryListsDeletesAndAddsWithAPhotoAndTheFix() throws Exception {
        ActivityController<DocumentaryActivity> controller = village(DocumentaryActivity.class);
        DocumentaryActivity docs = controller.get();
        AdapterView<?> grid = loaded(docs, R.id.doc_gridview, 2);
        assertEquals("东山村召开脱贫攻坚推进会", text(view(grid, 0), R.id.gridview_describe));
        assertEquals("2024-07-02", text(view(grid, 0), R.id.gridview_time));
        assertEquals("走访东山村茶叶合作社 了解销售情况", text(view(grid, 1), R.id.gridview_describe));

        docs.findViewById(R.id.doc_details_switch).performClick();
        AdapterView<?> list = loaded(docs, R.id.doc_listview, 2);
        assertEquals("东山村召开脱贫攻坚推进会", text(view(list, 0), R.id.listview_describe));
        delete(list, 0);
        loaded(docs, R.id.doc_listview, 1);
        assertNull(server.store().find("countryRecords", "8"));

        docs.findViewById(R.id.doc_details_add).performClick();
        AddFundingDocumActivity add = start(AddFundingDocumActivity.class, nextStarted(docs));
        add.findViewById(R.id.add_fundingdocum_finish).performClick();
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
        pickPhoto(add, "docum.png");
        add.findViewById(R.id.add_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 8, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(add, R.id.add_name, "赵磊");
        type(add, R.id.addfunding_describe, "东山村茶园新增滴灌设施");
        assertEquals("金水路", text(add.getWindow().getDecorView(), R.id.addfunding_address));
        add.findViewById(R.id.add_fundingdocum_finish).performClick();
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
        JsonObject added = record("东山村茶园新增滴灌设施");
        assertEquals("1", str(added, "countryId"));
        assertEquals("1", str(added, "flag"));
        assertEquals("2024-09-01", str(added, "recordDate"));
        assertEquals("34.7466", str(added, "latitude"));
        assertPhotoKept(added);

        controller.pause().resume();
        assertEquals("东山村茶园新增滴灌设施", text(view(loaded(docs, R.id.doc_gridview, 2), 0), R.id.gridview_describe));
    }

    @Test
    public void resultsListDeletesAndAddsWithAPlacePickedOnTheMap() throws Exception {
        ActivityController<ResultsActivity> controller = village(ResultsActivity.class);
        ResultsActivity results = controller.get();
        AdapterView<?> grid = loaded(results, R.id.results_gridview, 2);
        assertEquals("东山村茶叶销售额同比增长两成", text(view(grid, 0), R.id.gridview_describe));
        assertEquals("东山村新修产业路三公里通车", text(view(grid, 1), R.id.gridview_describe));
        delete(grid, 1);
        loaded(results, R.id.results_gridview, 1);
        assertNull(server.store().find("countryRecords", "2"));
        results.findViewById(R.id.results_details_switch).performClick();
        assertEquals("东山村茶叶销售额同比增长两成", text(view(loaded(results, R.id.results_listview, 1), 0), R.id.listview_describe));

        results.findViewById(R.id.results_details_add).performClick();
        AddFundingResultsActivity add = start(AddFundingResultsActivity.class, nextStarted(results));
        pickPhoto(add, "result.png");
        add.findViewById(R.id.add_fundingdocum_finish).performClick();
        assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_time, "2024-09-15");
        type(add, R.id.add_name, "赵磊");
        type(add, R.id.addfunding_describe, "东山村茶叶合作社分红到户");
        System.setProperty("stub.location.street", "茶园路");
        try {
            add.findViewById(R.id.addfundingresult_location).performClick();
            Intent pick = nextStarted(add);
            MapPickerActivity picker = start(MapPickerActivity.class, pick);
            picker.findViewById(R.id.map_picker_ok).performClick();
            shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        } finally {
            System.clearProperty("stub.location.street");
        }
        add.findViewById(R.id.add_fundingdocum_finish).performClick();
        waitForToast("保存成功");
        JsonObject added = record("东山村茶叶合作社分红到户");
        assertEquals("1", str(added, "countryId"));
        assertEquals("2", str(added, "flag"));
        assertEquals("茶园路", str(added, "recordLocation"));
        assertPhotoKept(added);

        controller.pause().resume();
        assertEquals("东山村茶叶合作社分红到户", text(view(loaded(results, R.id.results_gridview, 2), 0), R.id.gridview_describe));
    }

    @Test
    public void recordDetailShowsPhotosAndSavesAnEditToItsVillage() throws Exception {
        DocumentaryActivity docs = village(DocumentaryActivity.class).get();
        tapItem(loaded(docs, R.id.doc_gridview, 2), 0);
        FundingDocumActivity.type = 0;
        final FundingDocumActivity detail = start(FundingDocumActivity.class, nextStarted(docs));
        AdapterView<?> photos = loaded(detail, R.id.fundingdocum_img_gridview, 2);
        View screen = detail.getWindow().getDecorView();
        assertEquals("扶贫纪实详情", text(screen, R.id.details_title));
        assertEquals("赵磊", text(screen, R.id.fundingdocum_name));
        assertEquals("2024-07-02", text(screen, R.id.fundingdocum_time));
        assertEquals("东山县东山镇东山村", text(screen, R.id.fundingdocum_address));

        tapItem(photos, 1);
        Intent pager = nextStarted(detail);
        assertEquals(2, pager.getStringArrayListExtra("image_urls").size());
        ImagePagerActivity images = start(ImagePagerActivity.class, pager);
        assertEquals("2/2", text(images.getWindow().getDecorView(), R.id.image_pager_indicator));

        detail.findViewById(R.id.fundingdocum_bianji).performClick();
        type(detail, R.id.fundingdocum_describe, "");
        detail.findViewById(R.id.funding_sure).performClick();
        assertEquals("扶贫纪实不能为空", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.fundingdocum_describe, "东山村推进会部署秋季茶叶销售");
        pickPhoto(detail, "edit.png");
        detail.findViewById(R.id.funding_sure).performClick();
        waitForToast("保存成功");
        JsonObject edited = server.store().find("countryRecords", "8");
        assertEquals("东山村推进会部署秋季茶叶销售", str(edited, "record"));
        assertEquals("1", str(edited, "countryId"));
        assertEquals("1", str(edited, "flag"));
        assertPhotoKept(edited);
    }

    @Test
    public void searchScreensOpenAndDeleteVillageRecords() {
        DocumentaryActivity docs = village(DocumentaryActivity.class).get();
        loaded(docs, R.id.doc_gridview, 2);
        docs.findViewById(R.id.docum_search).performClick();
        FundingDocumSearchActivity docSearch = start(FundingDocumSearchActivity.class, nextStarted(docs));
        docSearch.findViewById(R.id.docum_search_btn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        type(docSearch, R.id.document_search, "东山村");
        docSearch.findViewById(R.id.docum_search_btn).performClick();
        AdapterView<?> found = loaded(docSearch, R.id.doc_gridview, 2);
        delete(found, 1);
        assertNull(server.store().find("countryRecords", "1"));
        assertNotNull(server.store().find("familyRecords", "1"));

        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, new Intent().putExtra("id", "1")).setup().get();
        loaded(results, R.id.results_gridview, 2);
        results.findViewById(R.id.results_search).performClick();
        FundingSearchResultActivity resultSearch = start(FundingSearchResultActivity.class, nextStarted(results));
        type(resultSearch, R.id.document_search, "东山村");
        resultSearch.findViewById(R.id.docum_search_btn).performClick();
        found = loaded(resultSearch, R.id.doc_gridview, 2);
        assertEquals("东山村茶叶销售额同比增长两成", text(view(found, 0), R.id.gridview_describe));
        tapItem(found, 0);
        Intent detail = nextStarted(resultSearch);
        assertEquals("7", detail.getStringExtra("id"));
        assertEquals("2", detail.getStringExtra("flag"));
        assertEquals("扶贫成效详情", detail.getStringExtra("title"));
        delete(found, 1);
        assertNull(server.store().find("countryRecords", "2"));
        assertNotNull(server.store().find("familyRecords", "2"));
    }

    @Test
    public void recordListsEndPagingAndReadOnlyDetails() {
        ActivityController<DocumentaryActivity> controller = village(DocumentaryActivity.class);
        DocumentaryActivity docs = controller.get();
        final AdapterView<?> grid = loaded(docs, R.id.doc_gridview, 2);
        shadowOf((AbsListView) grid).getOnScrollListener().onScrollStateChanged((AbsListView) grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForToast("没有更多数据了");
        final Object shown = grid.getAdapter();
        controller.pause().resume();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != shown;
            }
        });
        assertEquals("走访东山村茶叶合作社 了解销售情况", text(view(grid, 1), R.id.gridview_describe));

        docs.findViewById(R.id.docum_search).performClick();
        final FundingDocumSearchActivity search = start(FundingDocumSearchActivity.class, nextStarted(docs));
        type(search, R.id.document_search, "光伏");
        search.findViewById(R.id.docum_search_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.kong).getVisibility() == View.VISIBLE;
            }
        });

        Intent home = new Intent().putExtra("url", "http://fp.example/fp-web/countryRecord/findById.do?")
                .putExtra("id", "2").putExtra("flag", "2").putExtra("title", "扶贫成效详情").putExtra("biaozhi", "3");
        FundingDocumActivity detail = start(FundingDocumActivity.class, home);
        loaded(detail, R.id.fundingdocum_img_gridview, 1);
        assertEquals(View.GONE, detail.findViewById(R.id.fundingdocum_bianji).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.funding_sure).getVisibility());
    }
}
