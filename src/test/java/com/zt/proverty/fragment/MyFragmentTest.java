/*
 * Tests the me tab. One test checks the user's picture, name and position and the four rows that
 * open their screens. The other changes the stored user's photo after login, opens the tab and
 * destroys the screen at once, then expects the new photo path to be saved to preferences.
 */
package com.zt.proverty.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class MyFragmentTest extends AppTest {

    @Test
    public void meTabShowsTheUserAndOpensItsFourRows() {
        MasterActivity master = MasterActivityTest.open(this, "13800000001");
        View me = MasterActivityTest.tab(master, R.id.tab_my, MyFragment.class);
        ImageView head = me.findViewById(R.id.my_head);
        // The head picture must load and decode to a bitmap 4 pixels wide.
        waitUntil(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 4);
        assertEquals("张明", text(me, R.id.fragment_my_name));
        assertEquals("江城市扶贫办主任", text(me, R.id.fragment_my_posotion));
        // rows[i] pairs with screens[i], so the two arrays must stay aligned.
        int[] rows = {R.id.my_personal, R.id.my_password, R.id.my_set, R.id.my_about};
        String[] screens = {"activity.PersonalActivity", "ChangePasswordActivity", "wxapi.SetSetActivity", "activity.AboutActivity"};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            MasterActivityTest.opened(master, screens[i]);
        }
    }

    /** The photo was changed elsewhere since the login: the me tab keeps the new one even when the user leaves at once. */
    @Test
    public void theNewPhotoIsKeptWhenTheUserLeavesAtOnce() {
        ActivityController<MasterActivity> main = launch(MasterActivity.class, nextStarted(login("13800000001")));
        // The user's row gets a new backup8 after login, so only a fresh fetch by the tab can
        // yield this path.
        rows("users", "id", "1").get(0).addProperty("backup8", "M00/00/00/u1new.png");
        click(main.get(), R.id.tab_my);
        // Attaches the tab now, so its request starts before the screen is torn down.
        main.get().getSupportFragmentManager().executePendingTransactions();
        main.pause().stop().destroy();
        // The new path must still reach preferences after destroy.
        waitUntil(() -> "M00/00/00/u1new.png".equals(PreferenceUtils.getPrefString(main.get(), "photo", "")));
    }
}
