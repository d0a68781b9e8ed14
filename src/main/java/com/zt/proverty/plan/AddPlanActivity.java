/*
 * Lets the user fill in a new work plan and post it to the server. The user name comes from saved
 * preferences, and the start and end dates come from two date pickers that write into one shared
 * Calendar. The title and content come from edit fields. Tapping finish checks that both dates and
 * the content are filled in, shows a loading dialog, then posts the form. A reply whose success
 * field reads "true" closes the screen, and the reply's msg is shown as a toast either way.
 */
package com.zt.proverty.plan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;
import com.zt.proverty.view.MyEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 新增计划
 */
public class AddPlanActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set anew by each date update and used only there.
     */
    private SimpleDateFormat df;
    /**
     * Shared by both pickers: each opens on the last date chosen with either one, and each pick
     * overwrites it. Created in onCreate after init, before any click can reach it.
     */
    private Calendar cal;
    private LoadingDialog loadingDialog;
    private TextView startTime, endTime, name;
    private ClearEditText title;
    private MyEditText describe;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addplan);
        init();
        loadingDialog = new LoadingDialog(this, "正在提交");
        cal = Calendar.getInstance();
    }

    private void init() {
        findViewById(R.id.add_plan_back).setOnClickListener(this);
        findViewById(R.id.addplan_starttime).setOnClickListener(this);
        findViewById(R.id.addplan_endtime).setOnClickListener(this);
        findViewById(R.id.add_plan_finish).setOnClickListener(this);
        title = (ClearEditText) findViewById(R.id.plan_title);
        startTime = (TextView) findViewById(R.id.start_time);
        endTime = (TextView) findViewById(R.id.end_time);
        name = (TextView) findViewById(R.id.addplan_name);
        describe = (MyEditText) findViewById(R.id.addplan_describe);
        // Reads the saved name preference with a null default; this name is later sent as
        // PlanUserName.
        name.setText(PreferenceUtils.getPrefString(this, "name", null));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_plan_back:
                finish();
                break;
            case R.id.add_plan_finish:
                // Checks run in this order: start date, end date, content; the first empty one
                // gets a toast and nothing is sent.
                if (ToStrUtil.toStr(startTime.getText()).equals("")) {
                    ToastUtil.showToast(this, "请选择开始时间");
                } else if (ToStrUtil.toStr(endTime.getText()).equals("")) {
                    ToastUtil.showToast(this, "请选择结束时间");
                } else if (ToStrUtil.toStr(describe.getText()).equals("")) {
                    ToastUtil.showToast(this, "请输入工作计划");
                } else {
                    // The dialog is shown before the request starts and is closed by whichever
                    // callback ends it.
                    loadingDialog.show();
                    getAddPlan();
                }
                break;
            case R.id.addplan_endtime:
                showDialog1();
                break;
            case R.id.addplan_starttime:
                showDialog();
                break;
        }
    }

    /**
     * 新增计划网络接口
     */
    private void getAddPlan() {
        // Posts the same fields the details screen sends to this endpoint, but without an id.
        RequestParams params = new RequestParams("https://server.example/fp-web/jobPlan/ChangeJobPlan.do?");
        // Sends the saved sid preference as the cookie header, or an empty value if none is
        // stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("PlanUserName", ToStrUtil.toStr(name.getText()));
        params.addBodyParameter("StartTime", ToStrUtil.toStr(startTime.getText()));
        params.addBodyParameter("EndTime", ToStrUtil.toStr(endTime.getText()));
        params.addBodyParameter("JobPlanName", ToStrUtil.toStr(title.getText()));
        params.addBodyParameter("JobPlanContent", ToStrUtil.toStr(describe.getText()));
        // 1000 * 60 ms, so opening the connection may take up to one minute.
        params.setConnectTimeout(1000 * 60);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("--------->", s);
                loadingDialog.dismiss();
                try {
                    // GjsonUtil.toMap may throw JSONException; in that case only the stack trace
                    // is printed and the screen stays open with the dialog already closed.
                    Map<String, Object> map = GjsonUtil.toMap(s);
                    // The success value is compared as text, so only a value that converts to
                    // exactly "true" counts. In both branches the server's msg is shown, but only
                    // success closes the screen.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AddPlanActivity.this, ToStrUtil.toStr(map.get("msg")));
                        finish();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AddPlanActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }

    @SuppressLint("InlinedApi")
    private void showDialog() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so they are stored without
                // adjustment.
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate();
            }
        };
        // Opens on the shared Calendar's current date in a light holo theme.
        MyDatePickerDialog dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, listener,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void updateDate() {
        // Formats with the default locale; for example, day 5 of March gives a ten-character
        // yyyy-MM-dd string ending in -03-05.
        df = new SimpleDateFormat("yyyy-MM-dd");
        startTime.setText(df.format(cal.getTime()));
        // Switches the text to black once a date is set.
        startTime.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * DatePickerDialog whose onStop does nothing
     */
    class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
                                  int dayOfMonth) {
            super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        }

        /**
         * Empty body, so the base dialog's own onStop steps do not run when it stops.
         */
        protected void onStop() {
        }
    }

    @SuppressLint("InlinedApi")
    private void showDialog1() {
        // Same as showDialog, except the pick goes to the end date.
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate1();
            }

        };
        MyDatePickerDialog dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, listener,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void updateDate1() {
        df = new SimpleDateFormat("yyyy-MM-dd");
        endTime.setText(df.format(cal.getTime()));
        endTime.setTextColor(getResources().getColor(R.color.black));
    }
}
