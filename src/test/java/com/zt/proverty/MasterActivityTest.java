package com.zt.proverty;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.zt.proverty.fragment.DocumentaryFragment;
import com.zt.proverty.fragment.HomeFragment;
import com.zt.proverty.fragment.JobFragment;
import com.zt.proverty.fragment.MyFragment;
import com.zt.proverty.fragment.ResultsFragment;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1; its static helpers are shared by the tests of part B. */
public class MasterActivityTest extends AppTest {

    private static final Class<?>[] TABS = {HomeFragment.class, JobFragment.class,
            DocumentaryFragment.class, ResultsFragment.class, MyFragment.class};
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_job, R.id.tab_jishi, R.id.tab_chengxiao, R.id.tab_my};

    /** Logs in (waiting for this user's level) and opens the main screen with the login's intent. */
    public static MasterActivity open(AppTest test, String user) {
        dropTabs();
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "levelNum", "");
        Activity login = test.login(user);
        waitUntil(() -> user.equals("1380000000" + PreferenceUtils.getPrefString(login, "levelNum", "")));
        MasterActivity master = start(MasterActivity.class, nextStarted(login));
        dropTabs();
        return master;
    }

    /** Logs in, taps the me tab's row and starts the screen it opens. */
    public static <T extends Activity> T fromMe(AppTest test, String user, int row, Class<T> screen) {
        MasterActivity master = open(test, user);
        tab(master, R.id.tab_my, MyFragment.class);
        click(master, row);
        return start(screen, opened(master, screen));
    }

    public static View tab(MasterActivity master, int tab, Class<?> type) {
        click(master, tab);
        shadowOf(Looper.getMainLooper()).idle();
        return find(master, type).getView();
    }

    public static void pull(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** Pulls as the user's gesture does: the spinner shows, then the list is asked again. */
    public static void pullSpinning(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        pull(layout);
    }

    /** Runs the step (which waits for its answer) with the proxy at a closed port: its requests fail as with no network. */
    public static void offline(AppTest test, Runnable step) {
        System.setProperty("http.proxyPort", "1");
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(test.server.port()));
        }
    }

    public static Intent opened(Activity from, Class<?> screen) {
        return opened(from, screen.getName().substring(16));
    }

    /** The next screen started, checked by its name under com.zt.proverty. */
    public static Intent opened(Activity from, String screen) {
        Intent next = nextStarted(from);
        assertEquals("com.zt.proverty." + screen, next.getComponent().getClassName());
        return next;
    }

    /** Taps the record and checks the detail screen and the record it is opened for. */
    public static void assertTapOpens(Activity from, AdapterView<?> list, int pos, String screen,
                                      String id, String flag, String title) {
        list.performItemClick(null, pos, pos);
        Intent next = opened(from, screen);
        assertEquals(id, next.getStringExtra("id"));
        assertEquals(flag, next.getStringExtra("flag"));
        assertEquals(title, next.getStringExtra("title"));
    }

    private static Fragment find(MasterActivity master, Class<?> type) {
        for (Fragment f : master.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static void assertShown(MasterActivity master, int tab) {
        for (int i = 0; i < TABS.length; i++) {
            Fragment f = find(master, TABS[i]);
            assertEquals(TABS[i].getSimpleName(), i == tab, f != null && f.isVisible());
        }
        assertTrue(((CheckBox) master.findViewById(TAB_IDS[tab])).isChecked());
    }

    @Test
    public void tabBarSwitchesTheFiveTabs() {
        MasterActivity master = open(this, "13800000004");
        assertShown(master, 0);
        assertEquals("1.0.0", PreferenceUtils.getPrefString(master, "VersionName", ""));
        for (int i = 1; i <= TABS.length; i++) {
            tab(master, TAB_IDS[i % 5], TABS[i % 5]);
            assertShown(master, i % 5);
        }
        tab(master, R.id.tab_home, HomeFragment.class);
        assertShown(master, 0);
    }
}
