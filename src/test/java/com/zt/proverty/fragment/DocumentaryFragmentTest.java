/*
 * Tests the records tab of the main screen. It starts as a grid that loads ten rows at a time, can
 * switch to a list, and opens a keyword search screen. The test walks the grid through a failed
 * page and the remaining pages, taps rows, and pulls to refresh with a failure. It then repeats
 * the refresh on the list after adding a newer record, and ends in the search screen with an empty
 * query, a found set and a no-match search.
 */
package com.zt.proverty.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;
import stubserver.Store;

import static com.zt.proverty.MasterActivityTest.assertTapOpens;
import static com.zt.proverty.MasterActivityTest.opened;
import static org.junit.Assert.assertEquals;

public class DocumentaryFragmentTest extends AppTest {

    @Test
    public void recordsPageOnScrollSwitchToAListAndAreFoundByKeyword() {
        MasterActivity master = MasterActivityTest.open(this, "13800000004");
        View tab = MasterActivityTest.tab(master, R.id.tab_jishi, DocumentaryFragment.class);
        GridView grid = tab.findViewById(R.id.document_gridview);
        // The first page holds 10 records. Later pages bring the total to 20 and then 26, after
        // which the store has no more.
        waitForItems(grid, 10);
        assertEquals("黄土生参加养蜂技术培训", text(grid, 0, R.id.gridview_describe));
        // A page fetched offline toasts the failure and adds nothing. The 20 rows after the next
        // scroll show that the failed page was not skipped.
        offline(() -> {
            scrollToEnd(grid);
            waitForToast("获取数据失败");
        });
        scrollToEnd(grid);
        waitForItems(grid, 20);
        scrollToEnd(grid);
        waitForItems(grid, 26);
        scrollToEnd(grid);
        waitForToast("没有更多数据了");
        // After the row come the expected screen, record id, kind and title extra. Rows 0 and 2
        // lead to different detail screens.
        assertTapOpens(master, grid, 0, "poor.PoorDocumDetailsActivity", "12", "1", "扶贫纪实详情");
        assertTapOpens(master, grid, 2, "funding.FundingDocumActivity", "8", "1", "扶贫纪实详情");
        SwipeRefreshLayout gridSW = tab.findViewById(R.id.Refresh_gridview);
        // A failed pull leaves the grid empty rather than keeping the old rows.
        failedPull(gridSW);
        assertEquals(0, grid.getCount());

        tab.findViewById(R.id.document_switch).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.Refresh_gridview).getVisibility());
        ListView list = tab.findViewById(R.id.document_listview);
        waitForItems(list, 10);
        // A record dated now sorts ahead of the seeded ones, so it must head the refilled list.
        server.store().insert("countryRecords", Reply.object("countryId", "1", "flag", "1", "record", "东山村茶园除草",
                "recordLocation", "东山村", "recordDate", Store.now()));
        SwipeRefreshLayout listSW = tab.findViewById(R.id.Refresh_listview);
        pull(listSW);
        // The pull clears the list at once, before the new page arrives.
        assertEquals(0, list.getCount());
        waitUntil(() -> list.getAdapter().getCount() == 10 && text(list, 0, R.id.listview_describe).equals("东山村茶园除草"));
        // The former top record is now at row 1 and still opens id 12.
        assertTapOpens(master, list, 1, "poor.PoorDocumDetailsActivity", "12", "1", "扶贫纪实详情");
        failedPull(listSW);

        // The tab switches back to the grid first, and then the view with id two opens the search
        // screen.
        tab.findViewById(R.id.document_switch).performClick();
        tab.findViewById(R.id.two).performClick();
        Intent intent = opened(master, DocumSearchActivity.class);
        // Search kind 1 belongs to this tab; the results tab sends 2.
        assertEquals("1", intent.getStringExtra("searchType"));
        DocumSearchActivity search = start(DocumSearchActivity.class, intent);
        click(search, R.id.docum_search_btn);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        // The keyword matches five records, shown as a grid whose rows open either detail screen.
        type(search, R.id.document_search, "走访");
        click(search, R.id.docum_search_btn);
        GridView found = search.findViewById(R.id.doc_gridview);
        waitForItems(found, 5);
        assertEquals("走访黄土生家 商定养蜂技术培训", text(found, 0, R.id.gridview_describe));
        assertTapOpens(search, found, 0, "poor.PoorDocumDetailsActivity", "11", "1", "扶贫纪实详情");
        assertTapOpens(search, found, 1, "funding.FundingDocumActivity", "34", "1", "扶贫纪实详情");
        searchNoneThenAgain(search, R.id.document_search, R.id.docum_search_btn, R.id.doc_gridview, "走访", 5);
    }
}
