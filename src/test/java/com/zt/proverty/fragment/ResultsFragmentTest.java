/*
 * Tests the results tab. It loads a grid page by page, survives a failed page, refreshes, switches
 * to a list, and searches by keyword. The flow follows the records tab test, but uses this tab's
 * view ids and kind 2.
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

import static com.zt.proverty.MasterActivityTest.assertTapOpens;
import static org.junit.Assert.assertEquals;

public class ResultsFragmentTest extends AppTest {

    @Test
    public void resultsPageSwitchToAListAndAreFoundByKeyword() {
        MasterActivity master = MasterActivityTest.open(this, "13800000004");
        View tab = MasterActivityTest.tab(master, R.id.tab_chengxiao, ResultsFragment.class);
        GridView grid = tab.findViewById(R.id.results_gridview);
        waitForItems(grid, 10);
        assertEquals("青石村药材加工厂投产", text(grid, 0, R.id.gridview_describe));
        // An offline page toasts the failure. The 20 rows after the next scroll show nothing was
        // lost.
        offline(() -> {
            scrollToEnd(grid);
            waitForToast("获取数据失败");
        });
        scrollToEnd(grid);
        waitForItems(grid, 20);
        // Row 5 opens the household detail and row 0 the funding screen, both with kind 2 and the
        // results title.
        assertTapOpens(master, grid, 5, "poor.PoorDocumDetailsActivity", "10", "2", "扶贫成效详情");
        assertTapOpens(master, grid, 0, "funding.FundingDocumActivity", "32", "2", "扶贫成效详情");
        SwipeRefreshLayout gridSW = tab.findViewById(R.id.Refresh_gridview);
        failedPull(gridSW);
        // A failed pull leaves the grid empty.
        assertEquals(0, grid.getCount());

        tab.findViewById(R.id.results_switch).performClick();
        ListView shown = tab.findViewById(R.id.results_listview);
        waitForItems(shown, 10);
        SwipeRefreshLayout listSW = tab.findViewById(R.id.Refresh_listview);
        // Repeats for the list the refresh checks done on the grid above.
        pullEmpties(listSW, shown, 10);
        failedPull(listSW);
        // The search opens while the list is showing and sends search kind 2.
        tab.findViewById(R.id.two).performClick();
        Intent intent = MasterActivityTest.opened(master, ResultSearchActivity.class);
        assertEquals("2", intent.getStringExtra("searchType"));
        ResultSearchActivity search = start(ResultSearchActivity.class, intent);
        click(search, R.id.docum_search_btn);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        type(search, R.id.document_search, "增收");
        click(search, R.id.docum_search_btn);
        ListView list = search.findViewById(R.id.doc_listview);
        // The keyword finds four results, shown here as a list.
        waitForItems(list, 4);
        assertEquals("陈大山家茶园增收两千元", text(list, 0, R.id.listview_describe));
        assertTapOpens(search, list, 0, "poor.PoorDocumDetailsActivity", "10", "2", "扶贫成效详情");
        assertTapOpens(search, list, 1, "funding.FundingDocumActivity", "14", "2", "扶贫成效详情");
        searchNoneThenAgain(search, R.id.document_search, R.id.docum_search_btn, R.id.doc_listview, "增收", 4);
    }
}
