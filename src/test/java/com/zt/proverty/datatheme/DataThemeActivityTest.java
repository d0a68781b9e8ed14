package com.zt.proverty.datatheme;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.proverty.AppTest;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DataThemeActivityTest extends AppTest {

    private static ViewGroup tabs(DataThemeActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_pager_indicator)).getChildAt(0);
    }

    /** The list of the theme's page, once it shows the given number of rows. */
    private static ListView page(DataThemeActivity activity, int position, int rows) {
        ListView[] list = new ListView[1];
        waitUntil(() -> {
            Fragment page = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.tab_pager_viewpager + ":" + position);
            list[0] = page == null || page.getView() == null ? null
                    : (ListView) page.getView().findViewById(R.id.listview_information);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows;
        });
        return list[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static DataThemeActivity open() {
        DataThemeActivity activity = start(DataThemeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DataThemeActivity.class));
        waitUntil(() -> tabs(activity).getChildCount() == 2);
        return activity;
    }

    @Test
    public void itemsByThemeOpenTheirDetails() {
        login("13800000004");
        DataThemeActivity activity = open();
        assertEquals("统计数据", ((TextView) tabs(activity).getChildAt(1)).getText().toString());
        ListView insurance = page(activity, 0, 2);
        assertEquals("2024年扶贫特惠保参保说明", text(insurance.getAdapter().getView(0, null, insurance), R.id.information_item_describe));

        tabs(activity).getChildAt(1).performClick();
        ListView statistics = page(activity, 1, 2);
        View row = statistics.getAdapter().getView(0, null, statistics);
        assertEquals("东山县脱贫户数统计", text(row, R.id.information_item_describe));
        assertEquals("2024-05-20", text(row, R.id.information_item_date));
        row.findViewById(R.id.information_item).performClick();
        Intent next = nextStarted(activity);
        assertEquals("4", next.getStringExtra("id"));

        DataThemeDetailsActivity details = start(DataThemeDetailsActivity.class, next);
        waitUntil(() -> ((TextView) details.findViewById(R.id.datatheme_details_title)).getText().toString().equals("东山县脱贫户数统计"));
        assertEquals("2024-05-20", ((TextView) details.findViewById(R.id.datatheme_details_date)).getText().toString());
        assertEquals("截至5月 东山县累计脱贫1260户3980人。",
                ((TextView) details.findViewById(R.id.datatheme_details_content)).getText().toString().trim());
    }

    @Test
    public void scrollingPastTheLastItemSaysSoOnce() {
        login("13800000004");
        ListView list = page(open(), 0, 2);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForToast("没有更多数据了");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForToast("没有更多数据了");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(2, list.getAdapter().getCount());
    }
}
