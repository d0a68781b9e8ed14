/*
 * Tests the home tab of the main screen. The home helper opens the main screen for a login and
 * stores it in the master field, which opened and the tap checks then use. The tests cover the
 * latest-records list and its refresh cases, the timed picture banner, the dictionaries the tab
 * saves to preferences even when the screen is left at once, and the shortcut buttons. The
 * shortcut test routes users of levels 1 to 4 down their own drill-down screens.
 */
package com.zt.proverty.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.Reply;
import stubserver.Store;

import static com.zt.proverty.MasterActivityTest.assertTapOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTest {

    /**
     * This field is set by home() and read by opened() and the tests, so home() must run before
     * either.
     */
    private MasterActivity master;

    private View home(String user) {
        master = MasterActivityTest.open(this, user);
        return MasterActivityTest.tab(master, R.id.tab_home, HomeFragment.class);
    }

    private Intent opened(String screen) {
        return MasterActivityTest.opened(master, screen);
    }

    /**
     * Builds a record owned by a family or a village, depending on the owner key. It is dated now
     * so it sorts ahead of the seeded records.
     */
    private static JsonObject record(String owner, String ownerId, String flag, String text) {
        return Reply.object(owner, ownerId, "flag", flag, "record", text, "recordLocation", "东山村", "recordDate", Store.now());
    }

    @Test
    public void latestRecordsOpenTheirDetailAndRefresh() {
        // The row's store-assigned id is kept because the detail screen must be opened with it.
        JsonObject added = server.store().insert("familyRecords", record("familyId", "101", "2", "陈大山家新建茶园"));
        View home = home("13800000004");
        ListView list = home.findViewById(R.id.listview_home);
        waitForItems(list, 10);
        assertEquals("陈大山家新建茶园", text(list, 0, R.id.listview_item_title));
        assertEquals("青石村药材加工厂投产", text(list, 1, R.id.listview_item_title));
        // The family record opens the household detail with kind 2. Row 1 opens the funding screen
        // with its own id.
        assertTapOpens(master, list, 0, "poor.PoorDocumDetailsActivity", added.get("id").getAsString(), "2", "扶贫成效详情");
        assertTapOpens(master, list, 1, "funding.FundingDocumActivity", "32", "2", "扶贫成效详情");

        server.store().insert("countryRecords", record("countryId", "1", "1", "东山村茶叶采摘节"));
        SwipeRefreshLayout swipe = home.findViewById(R.id.home_swipeRefreshLayout);
        pull(swipe);
        assertEquals(0, list.getCount());
        // The list empties on the pull and refills with ten rows, the newest village record first.
        waitUntil(() -> list.getAdapter().getCount() == 10 && text(list, 0, R.id.listview_item_title).equals("东山村茶叶采摘节"));

        // With both record tables empty, the pull ends in the no-data toast.
        server.store().table("countryRecords").clear();
        server.store().table("familyRecords").clear();
        pull(swipe);
        waitForToast("未查询到数据");

        // A record without recordDate still shows, with an empty time field.
        server.store().insert("countryRecords", Reply.object("countryId", "1", "flag", "1", "record", "东山村修路"));
        pull(swipe);
        waitForItems(list, 1);
        assertEquals("", text(list, 0, R.id.listview_item_time));
        offline(() -> {
            pull(swipe);
            waitForToast("获取数据失败");
        });
        // A failed refresh must still stop the spinner.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void bannerShowsThreePicturesAndTurns() {
        home("13800000004");
        ViewPager pager = master.findViewById(R.id.cycle_viewpager);
        // Five pages for three indicator dots, starting at page 1, fit a looping banner with one
        // extra page at each end.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) master.findViewById(R.id.cycle_indicator)).getChildCount());
        assertEquals(1, pager.getCurrentItem());
        // Idling the main looper for 3000 ms lets the banner advance exactly once, from page 1 to
        // page 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            // Each page's picture must arrive and decode to a bitmap 160 pixels wide.
            waitUntil(() -> page.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 160);
        }
    }

    /**
     * Each pair is a preference key and a piece of text that its saved dictionary must contain.
     * Two tests walk these pairs.
     */
    private static final String[][] KEPT = {{"dataStandard", "省定标准"}, {"data", "低保贫困户"}, {"dataWhy", "因学"},
            {"dataMeasure", "教育扶持"}, {"dataPolitical", "中共党员"}, {"dataEducation", "初中"}, {"dataRelation", "配偶"},
            {"dataHealthy", "残疾"}};

    @Test
    public void dictionariesAreKeptForTheForms() {
        home("13800000004");
        for (String[] k : KEPT) {
            waitUntil(() -> PreferenceUtils.getPrefString(master, k[0], "").contains(k[1]));
        }
    }

    /** The user leaves the main screen at once, then logs in again: the same home tab makes its view anew. */
    @Test
    public void leavingAtOnceKeepsTheDictionariesAndComingBackTheThreeBannerPictures() {
        // The screen is created and started, then stopped and destroyed at once. The dictionaries
        // must still reach preferences afterwards, read through the destroyed activity.
        ActivityController<MasterActivity> first = Robolectric.buildActivity(MasterActivity.class,
                nextStarted(login("13800000004"))).create().start();
        first.stop().destroy();
        for (String[] k : KEPT) {
            waitUntil(() -> PreferenceUtils.getPrefString(first.get(), k[0], "").contains(k[1]));
        }
        // A second login builds a new main screen, whose home tab must set up the three-picture
        // banner again.
        master = start(MasterActivity.class, nextStarted(login("13800000004")));
        assertEquals(5, ((ViewPager) master.findViewById(R.id.cycle_viewpager)).getAdapter().getCount());
        assertEquals(3, ((LinearLayout) master.findViewById(R.id.cycle_indicator)).getChildCount());
    }

    @Test
    public void shortcutsOpenTheDrillDownOfEachLevelAndTheirScreens() {
        // Index level minus 1 picks the expected screen. A higher level starts one step further
        // down each drill-down.
        String[] funding = {"CountyActivity", "County1Activity", "County2Activity", "FundingArchivesActivity"};
        String[] poor = {"County1Activity", "County2Activity", "County3Activity", "County5Activity"};
        // Each level's org id and name, which both shortcut intents must carry along with the
        // level number.
        String[][] orgs = {{"1", "江城市"}, {"2", "东山县"}, {"4", "东山镇"}, {"8", "东山村"}};
        for (int level = 1; level <= 4; level++) {
            // The login whose last digit is the level belongs to that level's user.
            home("1380000000" + level);
            click(master, R.id.home_funding);
            Intent f = opened("funding." + funding[level - 1]);
            click(master, R.id.home_poor);
            Intent p = opened("poor." + poor[level - 1]);
            for (Intent i : new Intent[]{f, p}) {
                assertEquals(String.valueOf(level), i.getStringExtra("levelNum"));
                assertEquals(orgs[level - 1][0], i.getStringExtra("orgId"));
                assertEquals(orgs[level - 1][1], i.getStringExtra("orgName"));
            }
        }
        // ids[i] pairs with screens[i], so the two arrays must stay aligned. These taps run on the
        // level-4 main screen left by the loop.
        int[] ids = {R.id.home_sign, R.id.home_assessment, R.id.home_information, R.id.home_plan, R.id.home_map, R.id.home_analysis};
        String[] screens = {"shareproject.ShareProjectListActivity", "datatheme.DataThemeActivity", "todo.ToDoActivity",
                "information.InformationActivity", "activity.PovertyMapActivity", "activity.PovertyAnalysisActivity"};
        for (int i = 0; i < ids.length; i++) {
            click(master, ids[i]);
            opened(screens[i]);
        }
    }
}
