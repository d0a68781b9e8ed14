package com.zt.proverty;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zt.proverty.activity.LoginActivity;
import com.zt.proverty.fragment.DocumentaryFragment;
import com.zt.proverty.fragment.HomeFragment;
import com.zt.proverty.fragment.JobFragment;
import com.zt.proverty.fragment.MyFragment;
import com.zt.proverty.fragment.ResultsFragment;
import com.zt.proverty.photo.PicSelActivity;
import com.zt.proverty.tabpageindicator.TabPagerActivity;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh server stand-in per test, reached through the proxy setting,
 * and the steps a user takes (log in, wait for the server's answer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String PASSWORD = "123456";

    /** The small real picture (an 8×8 PNG) the photo picker hands back. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAADElEQVR4XmNgGB4AAADIAAFUheOTAAAAAElFTkSuQmCC");

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        proxyTo(String.valueOf(server.port()));
        System.setProperty("http.keepAlive", "false"); // no connection kept to an earlier test's server
    }

    /** Points both schemes' proxy at the port ("1": nothing listens, so every request fails). */
    public static void proxyTo(String port) {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
    }

    /** Runs the step with requests failing as with no network (the proxy on port 1), then points the proxy back. */
    public static void offline(Runnable step) {
        String port = System.getProperty("https.proxyPort");
        proxyTo("1");
        try {
            step.run();
        } finally {
            proxyTo(port);
        }
    }

    /** The main screen's tabs and the time of the last tap are static: each test starts as a new process would, with none. */
    @Before
    public void newProcess() {
        dropTabs();
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
    }

    public static void dropTabs() {
        for (Class<?> tab : new Class<?>[]{HomeFragment.class, JobFragment.class, DocumentaryFragment.class,
                ResultsFragment.class, MyFragment.class}) {
            ReflectionHelpers.setStaticField(tab, "instance", null);
        }
    }

    /** Every screen talks to the backend through TLS, and no answer holding ID-card numbers went to the device log. */
    @After
    public void stopServer() {
        server.stop();
        assertEquals(new ArrayList<String>(), server.cleartext());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains("cardId")));
    }

    /** Runs the main looper until the condition holds (xUtils answers on a worker thread, then posts to it). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until a toast with the given text shows. */
    public static void waitForToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Logs in through the launcher as a user would, and waits until userInfo has filled the prefs. */
    public LoginActivity login(String user) {
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "levelNum", "");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_phone, user);
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "levelNum", "").equals("");
            }
        });
        return login;
    }

    /** The rows of the table in the server's store whose key has the value. */
    public List<JsonObject> rows(String table, String key, String value) {
        return server.store().where(table, key, value);
    }

    /** Starts the activity as its caller does, with the given intent, and keeps its controller. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the activity as its caller does, with the given intent. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    /** Starts the activity with an intent naming it and nothing more, as its buttons do. */
    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the given one started. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the given activity has started another one (after a server's answer); returns its intent. */
    public static Intent awaitNextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Clicks the view of the given id in the dialog. */
    public static void click(Dialog dialog, int id) {
        dialog.getWindow().findViewById(id).performClick();
    }

    /** Types the text into the field of the given id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text the text view of the given id shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text the text view of the given id shows, without the spaces around it. */
    public static String trimmed(Activity activity, int id) {
        return text(activity, id).trim();
    }

    /** The text the text view of the given id inside the given view shows. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until the list has an adapter holding the given number of items. */
    public static void waitForItems(AdapterView<?> list, int count) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** The list of the given id, once its adapter holds the given number of items. */
    public static <T extends AdapterView<?>> T loadedList(Activity activity, int id, int count) {
        T list = activity.findViewById(id);
        waitForItems(list, count);
        return list;
    }

    /**
     * The list of the given id, once it has an adapter and the list itself counts the given number of items
     * (its count follows the adapter's only when the adapter tells it of a change).
     */
    public static <T extends AdapterView<?>> T countedList(Activity activity, int id, int count) {
        T list = activity.findViewById(id);
        waitUntil(() -> list.getAdapter() != null && list.getCount() == count);
        return list;
    }

    /** Whether the list's present adapter has told it of a change since this call. */
    public static boolean[] told(AdapterView<?> list) {
        boolean[] told = {false};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                told[0] = true;
            }
        });
        return told;
    }

    /** The view the list's adapter makes for the item at the position. */
    public static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of the given view in the list's item at the position. */
    public static String text(AdapterView<?> list, int position, int id) {
        return text(row(list, position), id);
    }

    /** The text of the given view in each of the list's items. */
    public static List<String> texts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(list, i, id));
        }
        return out;
    }

    /** Taps the list's item at the position, as the user does. */
    public static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** Long-presses the list's item at the position; returns the latest dialog, the shared delete dialog where it shows. */
    public static Dialog longPress(AdapterView<?> list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    /** Long press, then 确定 (delete_sure) in the delete dialog, and waits for 删除成功. */
    public static void delete(AdapterView<?> list, int position) {
        ShadowToast.reset(); // an earlier delete's toast is not this one's
        click(longPress(list, position), R.id.delete_sure);
        waitForToast("删除成功");
    }

    /** Types the word into the search field and taps the search button. */
    public static void search(Activity screen, int field, int button, String word) {
        type(screen, field, word);
        click(screen, button);
    }

    /**
     * After a search with hits, one that finds nothing empties the list and shows 暂无数据 (kong); one with hits
     * again lists only its rows and hides it. Returns the list. Each step waits for kong too, which only the
     * answer sets, since a list that is measured counts its adapter's rows before the answer comes.
     */
    public static <T extends AdapterView<?>> T searchNoneThenAgain(Activity screen, int field, int button, int list,
                                                                  String word, int rows) {
        T found = screen.findViewById(list);
        View kong = screen.findViewById(R.id.kong);
        search(screen, field, button, "无此内容");
        waitUntil(() -> kong.getVisibility() == View.VISIBLE && found.getCount() == 0);
        search(screen, field, button, word);
        waitUntil(() -> kong.getVisibility() == View.GONE && found.getCount() == rows);
        return found;
    }

    /**
     * Back on a records or households list that was left in list mode: the grid alone shows, under the grid icon,
     * and the first tap on the switch shows the list.
     */
    public static void backInGridMode(Activity screen, int switchButton) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Refresh_gridview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.Refresh_listview).getVisibility());
        ImageView icon = screen.findViewById(switchButton);
        assertEquals(R.mipmap.fu04, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(screen, switchButton);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Refresh_listview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.Refresh_gridview).getVisibility());
    }

    /** Pulls the layout down as the user does: its spinner shows and its listener runs. */
    public static void pull(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** A pull empties the list at once (the adapter is told), until the answer gives it its rows again. */
    public static void pullEmpties(SwipeRefreshLayout layout, AdapterView<?> list, int rows) {
        pull(layout);
        assertEquals(0, list.getCount());
        waitForItems(list, rows);
    }

    /** With no network a pull fails, and its spinner stops. */
    public static void failedPull(SwipeRefreshLayout layout) {
        offline(() -> {
            pull(layout);
            waitUntil(() -> !layout.isRefreshing());
        });
    }

    /** The list comes to rest where it is, which asks for the next page when its last item shows. */
    public static void stopScroll(AbsListView list) {
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Scrolls to the last item and lets the list come to rest. */
    public static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        stopScroll(list);
    }

    /** The tab strip of a TabPagerActivity. */
    public static ViewGroup pagerTabs(TabPagerActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_pager_indicator)).getChildAt(0);
    }

    /** The list of a TabPagerActivity's page, once it shows the given number of rows. */
    public static ListView pagerList(TabPagerActivity activity, int position, int rows) {
        ListView[] list = new ListView[1];
        waitUntil(() -> {
            Fragment page = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.tab_pager_viewpager + ":" + position);
            list[0] = page == null || page.getView() == null ? null
                    : (ListView) page.getView().findViewById(R.id.listview_information);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows;
        });
        return list[0];
    }

    /**
     * The system makes the tab screen anew: its first page keeps its topic (ten rows, and more to page); a pull
     * empties it until the answer comes, a next page that failed is asked for again, and a failed pull stops.
     */
    public static <T extends TabPagerActivity> void pageMadeAnew(Class<T> type) {
        ActivityController<T> screen = launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
        pagerList(screen.get(), 0, 10);
        screen.recreate();
        ListView list = pagerList(screen.get(), 0, 10);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        pull(swipe);
        assertEquals(0, list.getCount());
        waitForItems(list, 10);
        offline(() -> {
            scrollToEnd(list);
            waitForToast("获取数据失败");
        });
        scrollToEnd(list);
        waitForItems(list, 11);
        offline(() -> {
            pull(swipe);
            waitUntil(() -> !swipe.isRefreshing());
        });
    }

    /** Sets the date picker dialog that shows to the date (month 1 to 12) and presses OK. */
    public static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Grants the storage permission the photo buttons ask for. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Answers the photo picker the screen has just started, as PicSelActivity does: result 202 with
     * RESULT_PICS_ARRAY, one PNG written to the cache dir per name. Returns the picker's start.
     */
    public static ShadowActivity.IntentForResult pickPhotos(Activity screen, String... names) throws IOException {
        nextStarted(screen); // the start is listed twice: take it off both lists
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PicSelActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(screen.getCacheDir(), name + ".png");
            Files.write(file.toPath(), PNG);
            paths.add(file.getPath());
        }
        shadowOf(screen).receiveResult(picker.intent, 202, new Intent().putStringArrayListExtra("RESULT_PICS_ARRAY", paths));
        return picker;
    }

    /** Grants storage, taps the photo button and picks one photo; returns the picker's start. */
    public static ShadowActivity.IntentForResult pickPhoto(Activity screen, int button, String name) throws IOException {
        grantStorage();
        click(screen, button);
        return pickPhotos(screen, name);
    }
}
