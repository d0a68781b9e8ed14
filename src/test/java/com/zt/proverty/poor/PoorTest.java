package com.zt.proverty.poor;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.R;
import com.zt.proverty.photo.PicSelActivity;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps of part D's tests (household archives and applications). */
public abstract class PoorTest extends AppTest {

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void grantStorage() {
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
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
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

    static void waitForCount(AbsListView list, int count) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(AbsListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void tapItem(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** Long press, then 确定 in the delete dialog. */
    static void delete(AbsListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.delete_sure).performClick();
        waitForToast("删除成功");
    }

    /** Scrolls to the last row and stops there, which asks for the next page. */
    static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Picks an entry of the dictionary dialog that is showing. */
    static void choose(String entry) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(row(list, i), i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the photo picker the screen opened, as PicSelActivity does, with small real pictures. */
    static void pickPhotos(Activity a, String... names) throws Exception {
        Intent picker = nextStarted(a);
        assertEquals(PicSelActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
            paths.add(f.getPath());
        }
        shadowOf(a).receiveResult(picker, 202, new Intent().putStringArrayListExtra("RESULT_PICS_ARRAY", paths));
    }

    List<JsonObject> rows(String table, String key, String value) {
        return server.store().where(table, key, value);
    }

    JsonObject row(String table, String id) {
        return server.store().find(table, id);
    }
}
