/*
 * Tests the funding drill-down. The home tab's funding shortcut starts a different screen for each
 * user level. A level-1 user steps from counties to towns to villages and then to the village
 * archives, and the checks cover the names, counts and extras passed at each step. A last test
 * opens the town screen directly and checks the no-more-data toast and a failed refresh.
 */
package com.zt.proverty.funding;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class CountyActivityTest extends AppTest {

    /** Logs in and taps 资金项目 on the home tab; returns the screen it starts. */
    private Intent homeFunding(String user) {
        // The login's next intent is the main screen. It is launched, the shortcut is tapped, and
        // it is torn down again so every call starts afresh.
        Intent main = nextStarted(login(user));
        ActivityController<MasterActivity> master = launch(MasterActivity.class, main);
        click(master.get(), R.id.home_funding);
        Intent next = nextStarted(master.get());
        master.pause().stop().destroy();
        return next;
    }

    /**
     * Waits only until an adapter is set, so the counts are read right after the first load.
     */
    private static ListView loaded(final Activity screen) {
        final ListView list = (ListView) screen.findViewById(R.id.listview_county);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    /** Taps a row as the user does and returns the screen it starts. */
    private static Intent tap(ListView list, int position) {
        // The tap goes to the row's next view, not the row itself. The intent is read from the
        // activity that owns the list.
        row(list, position).findViewById(R.id.county_item_next).performClick();
        return nextStarted((Activity) list.getContext());
    }

    @Test
    public void levelOneDrillsDownToTheVillageList() {
        Intent county = homeFunding("13800000001");
        assertEquals(CountyActivity.class.getName(), county.getComponent().getClassName());
        ListView counties = loaded(start(CountyActivity.class, county));
        // The level-1 user starts at a county list of two counties.
        assertEquals(2, counties.getCount());
        assertEquals("东山县", text(counties, 0, R.id.county_item_title));
        assertEquals("西河区", text(counties, 1, R.id.county_item_title));

        Intent county1 = tap(counties, 0);
        assertEquals(County1Activity.class.getName(), county1.getComponent().getClassName());
        // Tapping the first county passes its org id 2 to the town screen.
        assertEquals("2", county1.getStringExtra("orgId"));
        ListView towns = loaded(start(County1Activity.class, county1));
        assertEquals(2, towns.getCount());
        assertEquals("东山镇", text(towns, 0, R.id.county_item_title));
        assertEquals("柳林镇", text(towns, 1, R.id.county_item_title));

        Intent county2 = tap(towns, 0);
        assertEquals(County2Activity.class.getName(), county2.getComponent().getClassName());
        ListView villages = loaded(start(County2Activity.class, county2));
        assertEquals(2, villages.getCount());
        assertEquals("东山村", text(villages, 0, R.id.county_item_title));
        // The number column shows a count for each village: 2 and 1.
        assertEquals("2", text(villages, 0, R.id.county_item_num));
        assertEquals("南坡村", text(villages, 1, R.id.county_item_title));
        assertEquals("1", text(villages, 1, R.id.county_item_num));

        Intent archives = tap(villages, 1);
        assertEquals(FundingArchivesActivity.class.getName(), archives.getComponent().getClassName());
        // The village row passes level 4, its own id and its name to the archives.
        assertEquals("4", archives.getStringExtra("levelNum"));
        assertEquals("9", archives.getStringExtra("orgId"));
        assertEquals("南坡村", archives.getStringExtra("orgName"));
    }

    @Test
    public void homeTabRoutesByTheUsersLevel() {
        // Each row gives a login, the screen its shortcut must start and the user's org id. Each
        // higher level starts one drill-down step lower.
        String[][] routes = {
                {"13800000002", County1Activity.class.getName(), "2"},
                {"13800000003", County2Activity.class.getName(), "4"},
                {"13800000004", FundingArchivesActivity.class.getName(), "8"}};
        for (String[] route : routes) {
            Intent next = homeFunding(route[0]);
            assertEquals(route[1], next.getComponent().getClassName());
            assertEquals(route[2], next.getStringExtra("orgId"));
        }
    }

    @Test
    public void scrollingPastTheLastOrgSaysThereIsNoMore() {
        login("13800000002");
        // Built by hand with the extras a level-2 shortcut carries, so the screen opens without
        // the home tab.
        Intent intent = new Intent().putExtra("levelNum", "2").putExtra("orgId", "2").putExtra("orgName", "东山县");
        ListView towns = loaded(start(County1Activity.class, intent));
        // Both towns already fit, so stopping at the end asks for more and finds none. The count
        // stays at 2.
        stopScroll(towns);
        waitForToast("没有更多数据了");
        assertEquals(2, towns.getCount());
        // Reuses the village records helper with this screen's refresh layout id. It leaves the
        // failure toast that is checked next.
        VillageRecordsTest.failedPullEmpties((Activity) towns.getContext(), R.id.reshf_information, towns);
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
    }
}
