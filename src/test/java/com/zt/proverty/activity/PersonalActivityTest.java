package com.zt.proverty.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalActivityTest extends AppTest {

    private PersonalActivity screen;

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private void save(String name) {
        field(R.id.personal_name).setText(name);
        field(R.id.personal_position).setText("东山村第一书记");
        ShadowToast.reset();
        click(screen, R.id.personal_save);
    }

    @Test
    public void nameAndPositionChangeWithoutAndWithAPhoto() throws IOException {
        screen = MasterActivityTest.fromMe(this, "13800000004", R.id.my_personal, PersonalActivity.class);
        Intent intent = screen.getIntent();
        waitUntil(() -> field(R.id.personal_name).getText().toString().equals("赵磊"));
        assertEquals("东山村驻村第一书记", field(R.id.personal_position).getText().toString());
        save("");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        save("赵磊磊");
        waitForToast("修改成功");
        assertTrue(screen.isFinishing());
        JsonObject user = server.store().find("users", "4");
        assertEquals("赵磊磊", user.get("username").getAsString());
        assertEquals("东山村第一书记", user.get("backup1").getAsString());

        screen = start(PersonalActivity.class, intent);
        waitUntil(() -> field(R.id.personal_name).getText().toString().equals("赵磊磊"));
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.personal_photo);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(201, pick.requestCode);
        File photo = new File(screen.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick.intent, 202, new Intent().putStringArrayListExtra("RESULT_PICS_ARRAY",
                new ArrayList<>(Collections.singletonList(photo.getPath()))));
        save("赵磊磊");
        waitForToast("修改成功");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.store().file(user.get("backup8").getAsString()));
    }
}
