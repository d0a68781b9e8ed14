/*
 * As user 4, opens the personal screen from the me tab and checks the loaded name and position. It
 * saves an empty name, then a changed one. It then reopens the screen from the kept intent and
 * saves again with a picked photo, whose bytes the server must hold.
 */
package com.zt.proverty.activity;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PersonalActivityTest extends AppTest {

    private PersonalActivity screen;

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private void save(String name) {
        field(R.id.personal_name).setText(name);
        field(R.id.personal_position).setText("东山村第一书记");
        // Clearing earlier toasts means the checks after the click see only the toast it raised.
        ShadowToast.reset();
        click(screen, R.id.personal_save);
    }

    @Test
    public void nameAndPositionChangeWithoutAndWithAPhoto() throws IOException {
        screen = MasterActivityTest.fromMe(this, "13800000004", R.id.my_personal, PersonalActivity.class);
        // The intent is kept because the screen finishes after saving and is started again from it
        // later.
        Intent intent = screen.getIntent();
        waitUntil(() -> field(R.id.personal_name).getText().toString().equals("赵磊"));
        assertEquals("东山村驻村第一书记", field(R.id.personal_position).getText().toString());
        save("");
        // The empty-name toast is read without waiting, so it must be raised within the click.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        save("赵磊磊");
        waitForToast("修改成功");
        assertTrue(screen.isFinishing());
        JsonObject user = server.store().find("users", "4");
        assertEquals("赵磊磊", user.get("username").getAsString());
        assertEquals("东山村第一书记", user.get("backup1").getAsString());

        screen = start(PersonalActivity.class, intent);
        waitUntil(() -> field(R.id.personal_name).getText().toString().equals("赵磊磊"));
        assertEquals(201, pickPhoto(screen, R.id.personal_photo, "head").requestCode);
        save("赵磊磊");
        waitForToast("修改成功");
        assertArrayEquals(PNG, server.store().file(user.get("backup8").getAsString()));
    }
}
