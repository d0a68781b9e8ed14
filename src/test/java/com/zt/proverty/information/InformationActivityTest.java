package com.zt.proverty.information;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zt.proverty.AppTest;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InformationActivityTest extends AppTest {

    private static ViewGroup tabs(InformationActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_pager_indicator)).getChildAt(0);
    }

    /** The list of the topic's page, once it shows the given number of rows. */
    private static ListView page(InformationActivity activity, int position, int rows) {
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

    @Test
    public void noticesByTopicOpenTheirTextAndAreShared() {
        login("13800000004");
        InformationActivity activity = start(InformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class));
        waitUntil(() -> tabs(activity).getChildCount() == 3);
        assertEquals("通知公告", ((TextView) tabs(activity).getChildAt(0)).getText().toString());
        ListView notices = page(activity, 0, 3);
        View first = notices.getAdapter().getView(0, null, notices);
        assertEquals("关于召开驻村第一书记座谈会的通知", text(first, R.id.information_item_describe));
        assertEquals("东山县扶贫办", text(first, R.id.information_item_institutions));

        tabs(activity).getChildAt(2).performClick();
        ListView news = page(activity, 2, 2);
        View row = news.getAdapter().getView(0, null, news);
        assertEquals("柳林镇扶贫车间正式投产", text(row, R.id.information_item_describe));
        row.findViewById(R.id.information_item).performClick();
        Intent next = nextStarted(activity);
        assertEquals("7", next.getStringExtra("id"));

        InformationDetailsActivity details = start(InformationDetailsActivity.class, next);
        WebView web = (WebView) details.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("吸纳贫困劳动力25人就业"));

        click(details, R.id.information_share);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.fenxiang_parent).performClick();
        assertFalse(popup.isShowing());
        click(details, R.id.information_share);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.fenxiang_popup_weixin).performClick();
        waitForToast("分享成功");
    }
}
