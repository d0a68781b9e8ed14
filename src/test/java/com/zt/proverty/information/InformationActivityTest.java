/*
 * Robolectric tests for the news screen. The first test opens the screen, waits for the three
 * topic tabs, reads the notices under the first and third topics, and opens one notice. It then
 * checks that the notice's text is loaded into the web view and that the share popup closes, opens
 * again and reports a share. The second test adds notices to the first topic and hands the screen
 * to pageMadeAnew.
 */
package com.zt.proverty.information;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InformationActivityTest extends AppTest {

    @Test
    public void noticesByTopicOpenTheirTextAndAreShared() {
        login("13800000004");
        InformationActivity activity = start(InformationActivity.class);
        // The tabs arrive from the server, so the test waits until all three are built.
        waitUntil(() -> pagerTabs(activity).getChildCount() == 3);
        assertEquals("通知公告", ((TextView) pagerTabs(activity).getChildAt(0)).getText().toString());
        ListView notices = pagerList(activity, 0, 3);
        View first = row(notices, 0);
        assertEquals("关于召开驻村第一书记座谈会的通知", text(first, R.id.information_item_describe));
        assertEquals("东山县扶贫办", text(first, R.id.information_item_institutions));

        // Tapping the third tab loads that topic's two rows into its page.
        pagerTabs(activity).getChildAt(2).performClick();
        ListView news = pagerList(activity, 2, 2);
        View row = row(news, 0);
        assertEquals("柳林镇扶贫车间正式投产", text(row, R.id.information_item_describe));
        row.findViewById(R.id.information_item).performClick();
        // The row's click starts the details with the notice id "7".
        Intent next = nextStarted(activity);
        assertEquals("7", next.getStringExtra("id"));

        InformationDetailsActivity details = start(InformationDetailsActivity.class, next);
        WebView web = (WebView) details.findViewById(R.id.webview);
        // The body is loaded into the web view with a base URL, so the test waits for that call
        // and searches its data.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("吸纳贫困劳动力25人就业"));

        click(details, R.id.information_share);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Tapping the popup's outer area closes it; sharing again must show the same popup.
        popup.getContentView().findViewById(R.id.fenxiang_parent).performClick();
        assertFalse(popup.isShowing());
        click(details, R.id.information_share);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.fenxiang_popup_weixin).performClick();
        waitForToast("分享成功");
    }

    /** The system makes the screen anew: its page keeps its topic; a pull empties it, a failure stops the spinner. */
    @Test
    public void aPageMadeAnewRefreshesAndPagesOnAfterAFailure() {
        // Eight extra notices are added under topic 1. Their day is "0" plus the loop index, which
        // gives two digits only while i stays below 10.
        for (int i = 1; i <= 8; i++) {
            server.store().insert("infoItems", Reply.object("infoTopicId", "1", "infoTitle", "会议通知" + i,
                    "infoDate", "2023-01-0" + i + " 09:00:00"));
        }
        login("13800000004");
        pageMadeAnew(InformationActivity.class);
    }
}
