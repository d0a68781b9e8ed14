/*
 * Files the four kinds of aid application from the work tab, and resubmits returned ones from the
 * to-do path. FORMS holds one row per kind and both tests loop over it, so a new kind needs only
 * one more row. Each filing is checked in the stub server: the application row with its type,
 * village and one uploaded file, and a running task assigned to the town review role. The resubmit
 * test puts each fixture task in the returned state and expects it running again after the form is
 * sent.
 */
package com.zt.proverty.poor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Store.str;

public class ApplyPoorActivityTest extends PoorTest {

    /**
     * Columns are the work-tab button id, the activity it opens, the type code stored on the
     * server, the title shown on the form, and the id of that kind's fixture task used by the
     * resubmit test.
     */
    private static final Object[][] FORMS = {
            {R.id.job_rending, ApplyPoorActivity.class, "pkhrd", "贫困户申请", "7"},
            {R.id.job_wubaohu, InfirmActivity.class, "wbhsq", "五保户申请", "3"},
            {R.id.job_dibaohu, LowResidentsActivity.class, "dbhsq", "低保户申请", "2"},
            {R.id.job_jiuzhu, TemporaryActivity.class, "lsxjz", "临时性救助", "4"}};

    @Test
    public void theFourApplicationsAreFiledFromTheWorkTab() throws Exception {
        MasterActivity main = openMain("13800000004");
        tab(main, R.id.tab_job);
        for (Object[] form : FORMS) {
            click(main, (Integer) form[0]);
            Activity apply = follow(main, (Class<? extends Activity>) form[1]);
            assertEquals(form[3], text(apply, R.id.apply_title));
            click(apply, R.id.apply_finish);
            // Submitting a blank form first toasts for the missing name.
            waitForToast("姓名不能为空");
            // The type code in the name keeps each kind's applicant unique, so the rows lookup
            // below finds this filing and not an earlier one.
            type(apply, R.id.apply_name, "申请人" + form[2]);
            type(apply, R.id.apply_id, "420100198001010000");
            type(apply, R.id.apply_why, "家中缺劳力");
            Spinner villages = (Spinner) apply.findViewById(R.id.apply_country);
            // The village spinner fills from the server. The second entry is chosen and is saved
            // as countryId 9.
            waitForItems(villages, 2);
            villages.setSelection(1);
            // Idling the main looper runs the posted selection callback before the photo and
            // submit steps.
            shadowOf(Looper.getMainLooper()).idle();
            click(apply, R.id.apply_camea);
            pickPhotos(apply, "proof");
            click(apply, R.id.apply_finish);
            waitForToast("提交成功");
            assertTrue(apply.isFinishing());

            JsonObject app = rows("applications", "homeName", "申请人" + form[2]).get(0);
            assertEquals(form[2], str(app, "type"));
            assertEquals("9", str(app, "countryId"));
            assertEquals(1, app.getAsJsonArray("uploadFile").size());
            List<JsonObject> tasks = rows("tasks", "processInstanceId", str(app, "processInstanceId"));
            assertEquals(form[2], str(tasks.get(0), "type"));
            assertEquals("running", str(tasks.get(0), "state"));
            assertEquals("乡镇审核岗", str(tasks.get(0), "assigneeRole"));
        }
    }

    @Test
    public void returnedApplicationsAreResubmittedFromToDo() {
        login("13800000004");
        for (Object[] form : FORMS) {
            JsonObject task = row("tasks", (String) form[4]);
            task.addProperty("state", "update"); // as the approver's 驳回 leaves it
            // The role is cleared so the later check shows that resubmitting set it again.
            task.addProperty("assigneeRole", "");
            JsonObject app = row("applications", str(task, "businessKey"));
            // type and leixing both set to "1" open the form with the saved application loaded and
            // the camera button hidden.
            Activity apply = open((Class<? extends Activity>) form[1], new Intent()
                    .putExtra("id", str(task, "id")).putExtra("processInstanceId", str(task, "processInstanceId"))
                    .putExtra("businessTitle", str(task, "businessTitle")).putExtra("type", "1")
                    .putExtra("leixing", "1"));
            // The name and the village spinner load separately, so the test waits for both before
            // editing.
            waitUntil(() -> text(apply, R.id.apply_name).equals(str(app, "homeName"))
                    && ((Spinner) apply.findViewById(R.id.apply_country)).getAdapter() != null);
            assertEquals(View.GONE, apply.findViewById(R.id.apply_camea).getVisibility());
            assertEquals(str(app, "cardId"), text(apply, R.id.apply_id));
            type(apply, R.id.apply_phone, "13500000000");
            // The toast is reset so the success toast found next comes from this submit, not from
            // the previous form's.
            ShadowToast.reset();
            click(apply, R.id.apply_finish);
            waitForToast("提交成功");
            assertTrue(apply.isFinishing());
            assertEquals("13500000000", str(app, "phone"));
            assertEquals("running", str(task, "state"));
            assertEquals("乡镇审核岗", str(task, "assigneeRole"));
        }
    }
}
