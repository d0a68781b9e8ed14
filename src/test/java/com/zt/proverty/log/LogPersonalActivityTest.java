package com.zt.proverty.log;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.proverty.AppTest;
import com.zt.proverty.R;
import com.zt.proverty.assessment.AssessmentListSearchActivity;
import com.zt.proverty.assessment.MyAssessmentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.YearMonth;

import stubserver.Reply;

import static org.junit.Assert.assertEquals;

public class LogPersonalActivityTest extends AppTest {

    private static void waitForRows(ListView list, int count) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return nextStarted((Activity) list.getContext());
    }

    private static void search(AssessmentListSearchActivity search, String name) {
        ((EditText) search.findViewById(R.id.log_search)).setText(name);
        click(search, R.id.log_list_search_btn);
    }

    @Test
    public void cadresShowLastMonthsPointsAndSearchOpensOnesAssessment() {
        login("13800000001");
        server.store().insert("signs", Reply.object("userId", "4",
                "signTime", YearMonth.now().minusMonths(1) + "-02 08:30:00", "signLoction", "东山村委会"));
        LogPersonalActivity cadres = start(LogPersonalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LogPersonalActivity.class));
        ListView list = (ListView) cadres.findViewById(R.id.listview_plan_personal);
        waitForRows(list, 4);
        assertEquals("张明", text(list, 0, R.id.planlist_item_name));
        assertEquals("赵磊", text(list, 3, R.id.planlist_item_name));
        assertEquals("东山村驻村第一书记", text(list, 3, R.id.planlist_item_address));
        assertEquals("2", text(list, 3, R.id.planlist_item_score));

        Intent assessment = tap(list, 3);
        assertEquals("4", assessment.getStringExtra("id"));
        assertEquals("1", assessment.getStringExtra("type"));
        MyAssessmentActivity his = start(MyAssessmentActivity.class, assessment);
        assertEquals("赵磊的考核", ((TextView) his.findViewById(R.id.title)).getText().toString());

        click(cadres, R.id.plan_personal_search);
        AssessmentListSearchActivity search = start(AssessmentListSearchActivity.class, nextStarted(cadres));
        search(search, "");
        waitForToast("请输入搜索人员");
        search(search, "王");
        ListView found = (ListView) search.findViewById(R.id.listview_loglist);
        waitForRows(found, 1);
        assertEquals("王芳", text(found, 0, R.id.planlist_item_name));
        Intent hers = tap(found, 0);
        assertEquals(MyAssessmentActivity.class.getName(), hers.getComponent().getClassName());
        assertEquals("3", hers.getStringExtra("id"));
        assertEquals("王芳", hers.getStringExtra("name"));

        search(search, "钱");
        View empty = search.findViewById(R.id.kong);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }
}
