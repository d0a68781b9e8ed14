package com.zt.proverty.object;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.proverty.AppTest;
import com.zt.proverty.R;
import com.zt.proverty.poor.PoorArchivesDetailsActivity;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SupportObjectActivityTest extends AppTest {

    private static SupportObjectActivity open() {
        return start(SupportObjectActivity.class, new Intent(RuntimeEnvironment.getApplication(), SupportObjectActivity.class));
    }

    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theHouseholdsIHelpOpenTheirDetails() {
        login("13800000004");
        SupportObjectActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.listview_supportlist);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("陈大山", text(list, 0, R.id.support_item_name));
        assertEquals("东山村", text(list, 0, R.id.support_item_address));
        assertEquals("一般贫困户", text(list, 0, R.id.support_item_type));
        assertEquals("刘桂兰", text(list, 1, R.id.support_item_name));
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForToast("没有更多数据了");
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = nextStarted(activity);
        assertEquals("101", next.getStringExtra("id"));
        assertEquals("东山村", next.getStringExtra("title"));
        PoorArchivesDetailsActivity details = start(PoorArchivesDetailsActivity.class, next);
        waitUntil(() -> ((TextView) details.findViewById(R.id.poor_details_name)).getText().toString().equals("陈大山"));
    }

    @Test
    public void anExpiredSessionShowsAnEmptyList() {
        login("13800000004");
        String sid = PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "sid", "");
        server.store().logout(sid.substring("sid=".length()));
        View empty = open().findViewById(R.id.kong);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }
}
