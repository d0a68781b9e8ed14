/*
 * Robolectric tests that drive the village funding screens against the stub server: the village
 * list with its map and add form, the village details with their link buttons and edit mode, the
 * work-team list, and the file list. archives() logs in and opens the list with the home tab's
 * extras. details() builds on it: it taps the first village's arrow and waits for the details to
 * load, since they arrive asynchronously. Each test checks what the screens show, then reads the
 * stub server's store to confirm what was saved or removed.
 */
package com.zt.proverty.funding;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonObject;
import com.zt.proverty.AppTest;
import com.zt.proverty.R;
import com.zt.proverty.map.MapPickerActivity;
import com.zt.proverty.poor.PoorArchivesActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.zt.proverty.funding.VillageRecordsTest.failedPullEmpties;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Store.str;

public class VillageArchivesTest extends AppTest {

    /** The level-4 user's village list, started with the home tab's extras. */
    private ActivityController<FundingArchivesActivity> archives() {
        // Logging in comes first, so the list request is sent as this user.
        login("13800000004");
        Intent intent = new Intent().putExtra("levelNum", "4").putExtra("orgId", "8").putExtra("orgName", "东山村");
        return launch(FundingArchivesActivity.class, intent);
    }

    /** 东山村's details, opened by tapping its row in the village list. */
    private FundingDetailsActivity details() {
        FundingArchivesActivity archives = archives().get();
        // The list must hold both villages before its first row's arrow is tapped; the intent that
        // tap produces is what the details screen is started with.
        row(countedList(archives, R.id.listview_funding, 2), 0).findViewById(R.id.fundingarchives_item_next).performClick();
        final FundingDetailsActivity details = start(FundingDetailsActivity.class, nextStarted(archives));
        // The details load after the screen starts, so the helper polls until the title is filled;
        // without this wait, a test could read empty fields.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(details, R.id.information_title).length() > 0;
            }
        });
        return details;
    }

    @Test
    public void villageListShowsTheMapAndAddsAVillage() {
        ActivityController<FundingArchivesActivity> controller = archives();
        FundingArchivesActivity archives = controller.get();
        ListView list = countedList(archives, R.id.listview_funding, 2);
        assertEquals("东山村", text(list, 0, R.id.funding_item_title));
        assertEquals("茶坪村", text(list, 1, R.id.funding_item_title));
        assertEquals("山区村 茶叶和林下养殖", text(list, 1, R.id.funding_item_desrcibe));

        // The picture on the second row opens the map for that village, so the marker below must
        // sit at the second village's coordinates, not the first's.
        row(list, 1).findViewById(R.id.funding_item_img).performClick();
        FundingMapActivity map = start(FundingMapActivity.class, nextStarted(archives));
        Marker marker = (Marker) ((MapView) map.findViewById(R.id.funding_mapView)).getMap().getOverlays().get(0);
        assertEquals(30.6012, marker.getPosition().latitude, 1e-9);
        assertEquals(114.3188, marker.getPosition().longitude, 1e-9);

        // The add form is prefilled with the village name passed in the launch extras.
        click(archives, R.id.fundingarchives_add);
        AddFundingActivity add = start(AddFundingActivity.class, nextStarted(archives));
        assertEquals("东山村", text(add, R.id.add_funding_org));
        // Finishing with an empty title must stop at a toast and save nothing.
        click(add, R.id.add_funding_finish);
        assertEquals("贫困村不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_funding_title, "新桥村");
        type(add, R.id.add_funding_introduction, "新建村 发展种植");
        // Results are not passed back between activities started this way, so the picker's result
        // code and intent are handed to the add form by hand with receiveResult.
        click(add, R.id.add_funding_location);
        Intent pick = nextStarted(add);
        MapPickerActivity picker = start(MapPickerActivity.class, pick);
        click(picker, R.id.map_picker_ok);
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("金水路", text(add, R.id.add_funding_address));
        click(add, R.id.add_funding_finish);
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
        // The saved row takes orgId "8" from the list's launch extras, and its location and
        // latitude from the place the picker returned.
        JsonObject village = rows("countries", "countryName", "新桥村").get(0);
        assertEquals("8", str(village, "orgId"));
        assertEquals("金水路", str(village, "location"));
        assertEquals("34.7466", str(village, "latitude"));

        // Pausing and resuming reloads the list, which now holds three rows with the new village
        // last.
        controller.pause().resume();
        assertEquals("新桥村", text(countedList(archives, R.id.listview_funding, 3), 2, R.id.funding_item_title));
        // The last step goes offline and pulls to refresh; the list must empty and the spinner
        // must stop.
        failedPullEmpties(archives, R.id.reshf_information, list);
    }

    @Test
    public void villageDetailsLeadOnAndSaveAnEdit() {
        FundingDetailsActivity details = details();
        assertEquals("山区村 以茶叶种植为主", text(details, R.id.information_introduction));
        assertEquals("东山县东山镇", text(details, R.id.funding_details_address));
        Marker marker = (Marker) ((MapView) details.findViewById(R.id.funding_details_mapView)).getMap().getOverlays().get(0);
        assertEquals("东山村", marker.getTitle());

        // Each entry holds a button id, the screen it must open, and the extra key that must carry
        // the village id "1".
        Object[][] buttons = {
                {R.id.funding_details_roster, PoorArchivesActivity.class, "countryId"},
                {R.id.funding_details_force, ForceActivity.class, "id"},
                {R.id.funding_details_documentary, DocumentaryActivity.class, "id"},
                {R.id.funding_details_results, ResultsActivity.class, "id"},
                {R.id.funding_details_data, DataActivity.class, "id"}};
        for (Object[] button : buttons) {
            click(details, (Integer) button[0]);
            Intent next = nextStarted(details);
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
            assertEquals("1", next.getStringExtra((String) button[2]));
        }

        // The edit button turns on edit mode and shows the save button.
        click(details, R.id.funding_details_bianji);
        assertEquals(View.VISIBLE, details.findViewById(R.id.funding_details_change).getVisibility());
        // A cleared title blocks the save with a toast.
        type(details, R.id.information_title, "");
        click(details, R.id.funding_details_change);
        assertEquals("贫困村不能为空", ShadowToast.getTextOfLatestToast());
        type(details, R.id.information_title, "东山新村");
        type(details, R.id.information_introduction, "山区村 茶叶和民宿");
        type(details, R.id.funding_details_address, "东山县东山镇茶园路");
        click(details, R.id.funding_details_change);
        waitForToast("保存成功");
        assertTrue(details.isFinishing());
        // The edit is saved to village row "1", the record the details were opened for.
        JsonObject village = server.store().find("countries", "1");
        assertEquals("东山新村", str(village, "countryName"));
        assertEquals("山区村 茶叶和民宿", str(village, "description"));
        assertEquals("东山县东山镇茶园路", str(village, "location"));

        // The latitude is removed from the stored row, so the second open checks that a village
        // without coordinates still loads, leads on and can be edited.
        village.remove("latitude");
        FundingDetailsActivity next = details();
        click(next, R.id.funding_details_force);
        assertEquals("1", nextStarted(next).getStringExtra("id"));
        click(next, R.id.funding_details_bianji);
        assertEquals(View.VISIBLE, next.findViewById(R.id.funding_details_change).getVisibility());
    }

    @Test
    public void workTeamDeletesAndAddsMembers() {
        FundingDetailsActivity details = details();
        click(details, R.id.funding_details_force);
        // The screen is launched through a controller so it can be paused and resumed at the end.
        ActivityController<ForceActivity> controller = launch(ForceActivity.class, nextStarted(details));
        ForceActivity force = controller.get();
        assertEquals("驻村工作队", text(force, R.id.force_title));
        ListView list = countedList(force, R.id.listview_force, 2);
        assertEquals("姓名：赵磊", text(list, 0, R.id.force_item_name));
        assertEquals("男", text(list, 0, R.id.force_item_sex));
        assertEquals("姓名：孙丽", text(list, 1, R.id.force_item_name));
        assertEquals("女", text(list, 1, R.id.force_item_sex));

        // The flag from told is read after the delete to check that it was set.
        boolean[] told = told(list);
        delete(list, 1);
        assertEquals(1, countedList(force, R.id.listview_force, 1).getCount());
        assertTrue(told[0]);
        // Deleting the second row removes team member "2" from the store.
        assertNull(server.store().find("countryTeam", "2"));

        click(force, R.id.force_details_add);
        AddForceActivity add = start(AddForceActivity.class, nextStarted(force));
        assertEquals("新增驻村工作队", text(add, R.id.addforce_title));
        // An empty name blocks the save with a toast.
        click(add, R.id.add_force_finish);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_force_name, "吴敏");
        // The woman option is stored as sex "1", as checked after the save.
        click(add, R.id.add_force_woman);
        type(add, R.id.add_force_ssdw, "县农业农村局");
        type(add, R.id.add_force_phone, "13700000120");
        click(add, R.id.add_force_finish);
        waitForToast("保存成功");
        JsonObject member = rows("countryTeam", "fprName", "吴敏").get(0);
        assertEquals("1", str(member, "countryId"));
        assertEquals("1", str(member, "sex"));
        assertEquals("13700000120", str(member, "phone"));

        // After a reload the new member is the second row and is shown as female.
        controller.pause().resume();
        assertEquals("女", text(countedList(force, R.id.listview_force, 2), 1, R.id.force_item_sex));
    }

    @Test
    public void filesListAndDeleteAfterACancel() {
        FundingDetailsActivity details = details();
        click(details, R.id.funding_details_data);
        DataActivity data = start(DataActivity.class, nextStarted(details));
        ListView list = countedList(data, R.id.listview_data, 2);
        assertEquals("东山村村级扶贫项目实施方案.docx", text(list, 0, R.id.data_item_title));
        assertEquals("2024-05-18", text(list, 0, R.id.data_item_time));
        assertEquals("东山村2024年产业扶持资金拨付明细.xlsx", text(list, 1, R.id.data_item_title));

        // Long-pressing and then choosing the back option closes the dialog and keeps both of the
        // village's files.
        click(longPress(list, 0), R.id.delete_back);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, rows("recordFiles", "countryId", "1").size());

        // The first row shown is file "2", so deleting it keeps file "1" in the store and removes
        // "2".
        delete(list, 0);
        assertEquals("东山村2024年产业扶持资金拨付明细.xlsx", text(countedList(data, R.id.listview_data, 1), 0, R.id.data_item_title));
        assertNotNull(server.store().find("recordFiles", "1"));
        assertNull(server.store().find("recordFiles", "2"));

        // The same screen shows a household's files when it is given that household's id instead
        // of the village id.
        DataActivity household = start(DataActivity.class, new Intent().putExtra("id", "101"));
        assertEquals("陈大山产业帮扶资金到户明细.xlsx", text(countedList(household, R.id.listview_data, 2), 0, R.id.data_item_title));
    }
}
