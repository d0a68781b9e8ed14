/*
 * Walks the organisation drill-down screens from city to village and into the household list,
 * checking titles, counts and the intents each tap starts. The account's level decides where the
 * home button starts: one account begins at the first list, the others at the second, third or
 * fifth, each with its own orgId. Every list screen also gets a refresh with the stub server
 * stopped, which must empty the list, stop the spinner and toast a failure. The village list
 * toasts that there is no more data once scrolled past its last page. org builds the levelNum and
 * orgId extras used to open County4 and County5 directly.
 */
package com.zt.proverty.poor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import com.zt.proverty.MasterActivity;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

public class CountyActivityTest extends PoorTest {

    private static AbsListView orgs(Activity a) {
        return list(a, R.id.listview_county);
    }

    /** Opens the org of the row; the county rows take their own clicks. */
    private <T extends Activity> T tapOrg(Activity a, int position, Class<T> next) {
        row(orgs(a), position).performClick();
        return follow(a, next);
    }

    private static Intent org(String levelNum, String orgId) {
        return new Intent().putExtra("levelNum", levelNum).putExtra("orgId", orgId);
    }

    @Test
    public void cityUserDrillsDownToTheHouseholdsOfAVillage() {
        MasterActivity main = openMain("13800000001");
        click(main, R.id.home_poor);
        County1Activity city = follow(main, County1Activity.class);
        waitForItems(orgs(city), 2);
        assertEquals("东山县", text(orgs(city), 0, R.id.county_item_title));
        assertEquals("西河区", text(orgs(city), 1, R.id.county_item_title));
        County2Activity county = tapOrg(city, 0, County2Activity.class);
        waitForItems(orgs(county), 2);
        assertEquals("柳林镇", text(orgs(county), 1, R.id.county_item_title));
        County3Activity town = tapOrg(county, 0, County3Activity.class);
        waitForItems(orgs(town), 2);
        County5Activity villages = tapOrg(town, 0, County5Activity.class);
        waitForItems(orgs(villages), 2);
        assertEquals("东山村", text(orgs(villages), 0, R.id.county_item_title));
        assertEquals("5", text(orgs(villages), 0, R.id.county_item_num));
        assertEquals("茶坪村", text(orgs(villages), 1, R.id.county_item_title));

        // A village row starts the household archive list instead of another org list. It passes
        // the village id as countryId and the village name as title.
        row(orgs(villages), 0).performClick();
        Intent households = nextStarted(villages);
        assertEquals(PoorArchivesActivity.class.getName(), households.getComponent().getClassName());
        assertEquals("1", households.getStringExtra("countryId"));
        assertEquals("东山村", households.getStringExtra("title"));
    }

    @Test
    public void homeTabStartsTheDrillDownAtTheUsersLevel() {
        // Each case holds a login, the list activity the home button opens, and the orgId it
        // passes.
        String[][] cases = {{"13800000002", County2Activity.class.getName(), "2"},
                {"13800000003", County3Activity.class.getName(), "4"},
                {"13800000004", County5Activity.class.getName(), "8"}};
        for (String[] c : cases) {
            MasterActivity main = openMain(c[0]);
            click(main, R.id.home_poor);
            Intent next = nextStarted(main);
            assertEquals(c[1], next.getComponent().getClassName());
            assertEquals(c[2], next.getStringExtra("orgId"));
        }
    }

    @Test
    public void levelFourOrgsOfTheFourthListOpenTheirVillages() {
        login("13800000001");
        // County4 is opened directly with level 3 and org 4, the same org the third-level account
        // starts at.
        County4Activity list = open(County4Activity.class, org("3", "4"));
        waitForItems(orgs(list), 2);
        assertEquals("2", text(orgs(list), 0, R.id.county_item_num));
        County5Activity villages = tapOrg(list, 0, County5Activity.class);
        waitForItems(orgs(villages), 2);
        assertEquals("茶坪村", text(orgs(villages), 1, R.id.county_item_title));
    }

    @Test
    public void aRefreshEmptiesTheListAndAFailedOneStopsWithAMessage() {
        login("13800000001");
        County1Activity city = open(County1Activity.class, new Intent());
        waitForItems(orgs(city), 2);
        County2Activity county = tapOrg(city, 0, County2Activity.class);
        waitForItems(orgs(county), 2);
        County3Activity town = tapOrg(county, 0, County3Activity.class);
        waitForItems(orgs(town), 2);
        // County4 is opened directly, since no tap above reaches it. All five screens must show
        // two rows before the server stops.
        Activity[] lists = {city, county, town, tapOrg(town, 0, County5Activity.class),
                open(County4Activity.class, org("3", "4"))};
        for (Activity a : lists) {
            waitForItems(orgs(a), 2);
        }
        // From here every request to the stub server fails.
        server.stop();
        for (Activity a : lists) {
            SwipeRefreshLayout refresh = a.findViewById(R.id.reshf_information);
            // Reset on each pass so the failure toast checked below belongs to this screen.
            ShadowToast.reset();
            refresh.setRefreshing(true); // pulled down
            // The listener is read from the mListener field and called directly, because no touch
            // gesture is replayed. setRefreshing(true) above stands in for the spinner a pull
            // would show.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            assertEquals(0, orgs(a).getCount());
            waitUntil(() -> !refresh.isRefreshing());
            assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void scrollingPastTheLastPageSaysThereIsNoMore() {
        login("13800000004");
        County5Activity villages = open(County5Activity.class, org("4", "8"));
        waitForItems(orgs(villages), 2);
        // Scrolling to the end asks for a next page that has nothing, so the count stays at 2.
        scrollToEnd(orgs(villages));
        waitForToast("没有更多数据了");
        assertEquals(2, orgs(villages).getAdapter().getCount());
    }
}
