/*
 * When the login leads to another screen, that intent starts the main screen. Each of the five
 * tabs is then tapped, given time to settle and captured under its own name. A login that leads
 * nowhere is captured as login-refused instead. Native graphics mode makes drawing produce real
 * pixels. The qualifiers set a 360×640 dp screen at xhdpi, which is 720×1280 pixels.
 */
package com.zt.proverty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zt.proverty.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command (see README): starts the server stand-in and the launcher, logs in with
 * -Dlogin and -Dpassword when given, and writes a PNG and the visible texts of each screen it
 * reaches to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        show("login", login);
        String user = System.getProperty("login", "");
        if (user.isEmpty()) {
            return;
        }
        type(login, R.id.login_phone, user);
        type(login, R.id.login_password, System.getProperty("password", ""));
        click(login, R.id.login);
        // A one-element array lets the anonymous Callable hand back the intent it finds, since it
        // can only capture final locals.
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = nextStarted(login);
                // A login screen that finishes without starting anything also ends the wait; the
                // null check after it then captures the refused screen.
                return next[0] != null || login.isFinishing();
            }
        });
        if (next[0] == null) {
            show("login-refused", login);
            return;
        }
        MasterActivity master = start(MasterActivity.class, next[0]);
        int[] tabs = {R.id.tab_home, R.id.tab_job, R.id.tab_jishi, R.id.tab_chengxiao, R.id.tab_my};
        String[] names = {"main-home", "main-job", "main-jishi", "main-chengxiao", "main-my"};
        for (int i = 0; i < tabs.length; i++) {
            click(master, tabs[i]);
            settle();
            show(names[i], master);
        }
    }

    /** Lets the server's answers arrive. */
    private static void settle() {
        // The deadline is fixed once, outside the callback, so the wait lasts about 1.5 seconds of
        // wall time however often it polls.
        final long end = System.currentTimeMillis() + 1500;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    private static void show(String name, Activity activity) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the PNG has the window's pixel size
        // at the configured density.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (target/screens/" + name + ".png)" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped along with its whole subtree, so texts on tabs that are not
        // shown stay out of the listing.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are collected as well; empty
        // texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
