package com.zt.proverty.poor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.R;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps of part D's tests (household archives and applications). */
public abstract class PoorTest extends AppTest {

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void grantStorageAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /** Logs in and opens the main screen, whose home tab caches the dictionaries the forms read. */
    MasterActivity openMain(String user) {
        Intent main = nextStarted(login(user));
        dropTabs();
        MasterActivity master = open(MasterActivity.class, main);
        waitUntil(() -> Arrays.asList("dataStandard", "data", "dataWhy", "dataMeasure", "dataPolitical",
                "dataEducation", "dataRelation", "dataHealthy").stream().noneMatch(
                k -> PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), k, "").isEmpty()));
        return master;
    }

    /** Switches the main screen's tab; the fragment shows once its transaction has run. */
    static void tab(MasterActivity main, int id) {
        click(main, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = launch(type, intent);
        controllers.put(c.get(), c);
        return c.get();
    }

    /** Starts the screen the given one started, checking it is of the given type. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The screen shows again after the one it started has closed. */
    void comeBack(Activity a) {
        controllers.get(a).pause().stop().restart().start().resume();
    }

    /** Household 101's details, as its list opens them, once loaded. */
    PoorArchivesDetailsActivity details() {
        PoorArchivesDetailsActivity d = open(PoorArchivesDetailsActivity.class,
                new Intent().putExtra("id", "101").putExtra("title", "东山村"));
        waitUntil(() -> text(d, R.id.poor_details_name).equals("陈大山"));
        return d;
    }

    static AbsListView list(Activity a, int id) {
        return (AbsListView) a.findViewById(id);
    }

    /** Picks an entry of the dictionary dialog that is showing. */
    static void choose(String entry) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                tapItem(list, i);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    JsonObject row(String table, String id) {
        return server.store().find(table, id);
    }
}
