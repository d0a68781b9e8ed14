/*
 * Tests the work tab of the main screen. workTab opens it for a login, waits until the user's kind
 * is saved under shibieType, and returns the caption, which differs for assessors. The tests check
 * where each button leads and with which extras, and the permission toast that replaces the apply
 * screens for a level-2 user. They also check that the user's kind is still saved when the screen
 * is torn down right after the tab opens.
 */
package com.zt.proverty.fragment;

import android.content.Intent;

import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;
import com.zt.proverty.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class JobFragmentTest extends AppTest {

    /**
     * Set by workTab and used by opens, so a test must call workTab first.
     */
    private MasterActivity master;

    /** Opens the work tab and waits until the user's info has come. */
    private String workTab(String user, String assessor) {
        master = MasterActivityTest.open(this, user);
        MasterActivityTest.tab(master, R.id.tab_job, JobFragment.class);
        // The level-2 and level-4 users save N and the level-1 user saves Y. Waiting for that
        // value means the user's info has been stored before the caption is read.
        waitUntil(() -> assessor.equals(PreferenceUtils.getPrefString(master, "shibieType", "")));
        return text(master, R.id.kaohe_type);
    }

    /**
     * Clicks a work tab button and returns the intent of the screen it must start.
     */
    private Intent opens(int button, String screen) {
        click(master, button);
        return MasterActivityTest.opened(master, screen);
    }

    @Test
    public void theElevenButtonsOpenTheirScreens() {
        assertEquals("我的考核", workTab("13800000004", "N"));
        opens(R.id.job_duixiang, "object.SupportObjectActivity");
        opens(R.id.job_jihua, "plan.PlanListActivity");
        opens(R.id.job_qiandao, "sign.SignActivity");
        opens(R.id.job_zhucun, "assessment.AssessmentActivity");
        opens(R.id.job_tuichu, "poor.PoorListSearchActivity");
        // The log and cadre buttons send kind 2, and each apply button sends its own business
        // title.
        assertEquals("2", opens(R.id.job_rizhi, "log.LogListActivity").getStringExtra("leixing"));
        assertEquals("2", opens(R.id.job_ganbu, "assessment.MyAssessmentActivity").getStringExtra("renyuanType"));
        assertEquals("贫困户申请", opens(R.id.job_rending, "poor.ApplyPoorActivity").getStringExtra("businessTitle"));
        assertEquals("五保户申请", opens(R.id.job_wubaohu, "poor.InfirmActivity").getStringExtra("businessTitle"));
        assertEquals("低保户申请", opens(R.id.job_dibaohu, "poor.LowResidentsActivity").getStringExtra("businessTitle"));
        assertEquals("临时性救助", opens(R.id.job_jiuzhu, "poor.TemporaryActivity").getStringExtra("businessTitle"));
    }

    @Test
    public void reviewersMayNotApplyAndAssessorsSeeTheCadreList() {
        workTab("13800000002", "N");
        for (int button : new int[]{R.id.job_rending, R.id.job_tuichu, R.id.job_wubaohu, R.id.job_dibaohu, R.id.job_jiuzhu}) {
            // Resetting the toasts for each button means every assertion sees only that button's
            // toast.
            ShadowToast.reset();
            click(master, button);
            assertEquals("您没有流程申请权限", ShadowToast.getTextOfLatestToast());
            // A refused button must start no screen.
            assertNull(nextStarted(master));
        }
        // The assessor's caption differs, and the cadre button leads to the personal log list
        // instead of the assessment.
        assertEquals("干部考核", workTab("13800000001", "Y"));
        opens(R.id.job_ganbu, "log.LogPersonalActivity");
    }

    @Test
    public void theUsersKindIsKeptWhenTheUserLeavesAtOnce() {
        ActivityController<MasterActivity> main = launch(MasterActivity.class, nextStarted(login("13800000001")));
        click(main.get(), R.id.tab_job);
        // Runs the tab switch now, so the fragment is attached before the screen is torn down.
        main.get().getSupportFragmentManager().executePendingTransactions();
        main.pause().stop().destroy();
        // The kind must still be saved after destroy.
        waitUntil(() -> "Y".equals(PreferenceUtils.getPrefString(main.get(), "shibieType", "")));
    }
}
