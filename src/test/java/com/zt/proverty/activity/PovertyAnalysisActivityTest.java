/*
 * As user 4, opens the analysis screen from the home tab and reads its four count sections as
 * text. It reads them once with the seeded households and again after the server's household table
 * is emptied.
 */
package com.zt.proverty.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;

public class PovertyAnalysisActivityTest extends AppTest {

    private static final int[] COUNTS = {R.id.analysis_measure, R.id.analysis_country, R.id.analysis_return, R.id.analysis_why};

    /** Each count's rows as "name=value …", once all four have come. */
    private static String[] counts(Intent intent) {
        // Each call starts a new screen from the same intent, so the second read reflects the
        // emptied table.
        PovertyAnalysisActivity screen = start(PovertyAnalysisActivity.class, intent);
        String[] shown = new String[COUNTS.length];
        waitUntil(() -> {
            for (int i = 0; i < COUNTS.length; i++) {
                ViewGroup rows = screen.findViewById(COUNTS[i]);
                StringBuilder s = new StringBuilder();
                for (int r = 0; r < rows.getChildCount(); r++) {
                    // Each row becomes "name=value " and the trailing space is trimmed, so rows
                    // 东山村/5 and 茶坪村/0 give "东山村=5 茶坪村=0".
                    s.append(((TextView) rows.getChildAt(r).findViewById(R.id.analysis_item_name)).getText()).append('=')
                            .append(((TextView) rows.getChildAt(r).findViewById(R.id.analysis_item_value)).getText()).append(' ');
                }
                shown[i] = s.toString().trim();
            }
            // A section with no rows yet reads as "" and keeps the wait going; a placeholder row
            // with an empty value still gives a non-empty "name=" string.
            return !Arrays.asList(shown).contains("");
        });
        return shown;
    }

    @Test
    public void theFourCountsOfTheUsersHouseholdsShow() {
        MasterActivity master = MasterActivityTest.open(this, "13800000004");
        click(master, R.id.home_analysis);
        Intent intent = MasterActivityTest.opened(master, PovertyAnalysisActivity.class);
        assertArrayEquals(new String[]{"健康扶持=2 产业扶持=2 就业扶持=1", "东山村=5 茶坪村=0", "新增=4 返贫=1",
                "因病=2 缺劳力=1 缺技术=1 缺资金=1"}, counts(intent));
        server.store().table("families").clear();
        assertArrayEquals(new String[]{"暂无数据=", "东山村=0 茶坪村=0", "新增=0 返贫=0", "暂无数据="}, counts(intent));
    }
}
