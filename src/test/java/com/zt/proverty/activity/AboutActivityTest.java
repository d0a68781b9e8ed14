/*
 * As user 4, opens the about screen from the me tab and checks the app name and the "1.0.0"
 * version line. It also checks that the back button finishes the screen.
 */
package com.zt.proverty.activity;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutActivityTest extends AppTest {

    @Test
    public void showsTheAppsNameAndVersion() {
        AboutActivity about = MasterActivityTest.fromMe(this, "13800000004", R.id.my_about, AboutActivity.class);
        assertEquals("精准扶贫", text(about, R.id.about_name));
        assertEquals("版本号：1.0.0", text(about, R.id.about_version));
        click(about, R.id.about_back);
        assertTrue(about.isFinishing());
    }
}
