package com.zt.proverty;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zt.proverty.activity.LoginActivity;
import com.zt.proverty.fragment.DocumentaryFragment;
import com.zt.proverty.fragment.HomeFragment;
import com.zt.proverty.fragment.JobFragment;
import com.zt.proverty.fragment.MyFragment;
import com.zt.proverty.fragment.ResultsFragment;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh server stand-in per test, reached through the proxy setting,
 * and the steps a user takes (log in, wait for the server's answer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String PASSWORD = "123456";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.keepAlive", "false"); // no connection kept to an earlier test's server
    }

    /** The main screen's tabs are static singletons: each test starts as a new process would, with none. */
    @Before
    public void newProcess() {
        dropTabs();
    }

    public static void dropTabs() {
        for (Class<?> tab : new Class<?>[]{HomeFragment.class, JobFragment.class, DocumentaryFragment.class,
                ResultsFragment.class, MyFragment.class}) {
            ReflectionHelpers.setStaticField(tab, "instance", null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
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
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "levelNum", "").equals("");
            }
        });
        return login;
    }

    /** Starts the activity as its caller does, with the given intent. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
