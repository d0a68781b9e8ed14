/*
 * Shows one saved work plan, fetched by the itemId extra when the screen opens, and lets the user
 * edit and resubmit it. The screen starts read-only. The edit button flips the static type flag,
 * and with it the fields' focusability, the date rows' clickability and the submit button's
 * visibility. The date pickers write into one shared Calendar and then fill the start or end text.
 * Submitting posts the edited fields with the same id, and a reply whose success reads "true"
 * closes the screen.
 */
package com.zt.proverty.plan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.MyEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PlanDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private SimpleDateFormat df;
    private Calendar cal;

    private Intent intent;
    private LoadingDialog loadingDialog;
    /**
     * Plan id taken from the itemId extra and sent with both the fetch and the update.
     */
    private String itemId;
    private Button tijiao;
    private TextView endtime, starttime, name;
    private MyEditText title;
    private RelativeLayout start, end;
    private EditText describe;
    /**
     * Edit mode flag: 0 is read-only, 1 is editable. It is static, so every instance of this
     * screen shares it; init resets it to 0 on each create.
     */
    public static int type = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView to drop the title bar; requesting a window feature after
        // content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_details);
        // init runs before cal and loadingDialog exist; it only wires views, and clicks that use
        // those fields cannot arrive until onCreate returns.
        init();
        cal = Calendar.getInstance();
        loadingDialog = new LoadingDialog(this, "正在获取...");
        intent = getIntent();
        itemId = intent.getStringExtra("itemId");
        // The dialog is shown before the fetch, and the fetch callbacks close it.
        loadingDialog.show();
        getPlanlist();
    }

    private void init() {
        findViewById(R.id.plan_details_back).setOnClickListener(this);
        tijiao = (Button) findViewById(R.id.plan_details_finish);
        tijiao.setOnClickListener(this);
        start = (RelativeLayout) findViewById(R.id.plan_details_start);
        start.setOnClickListener(this);
        end = (RelativeLayout) findViewById(R.id.plan_details_end);
        end.setOnClickListener(this);
        findViewById(R.id.plan_bianji).setOnClickListener(this);
        title = (MyEditText) findViewById(R.id.plan_title);
        name = (TextView) findViewById(R.id.plan_name);
        starttime = (TextView) findViewById(R.id.plan_starttime);
        endtime = (TextView) findViewById(R.id.plan_endttime);
        describe = (EditText) findViewById(R.id.plan_describe);
        // The fields cannot take focus and the date rows ignore taps until edit mode is switched
        // on; submit is hidden too.
        title.clearFocus();
        title.setFocusable(false);
        describe.clearFocus();
        describe.setFocusable(false);
        start.setClickable(false);
        end.setClickable(false);
        tijiao.setVisibility(View.GONE);
        // the screen starts in read-only mode
        type = 0;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_bianji:// 编辑焦点
                // Entering edit mode makes both fields focusable, and describe ends up with focus
                // because it asks last. The date rows start taking taps and submit appears.
                if (type == 0) {
                    type = 1;
                    title.setFocusable(true);
                    title.setFocusableInTouchMode(true);
                    title.requestFocus();
                    describe.setFocusable(true);
                    describe.setFocusableInTouchMode(true);
                    describe.requestFocus();
                    start.setClickable(true);
                    end.setClickable(true);
                    tijiao.setVisibility(View.VISIBLE);
                } else {
                    // Leaving edit mode reverses each step and hides the soft keyboard using the
                    // edit button's window token.
                    type = 0;
                    title.clearFocus();
                    title.setFocusable(false);
                    describe.clearFocus();
                    describe.setFocusable(false);
                    start.setClickable(false);
                    end.setClickable(false);
                    tijiao.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
                }
                break;
            case R.id.plan_details_back:
                finish();
                break;
            case R.id.plan_details_end:
                showDialog1();
                break;
            // Posts straight away with whatever the fields hold; no field is checked first.
            case R.id.plan_details_finish:
                getPlanChange();
                break;
            case R.id.plan_details_start:
                showDialog();
                break;
        }
    }

    /**
     * 获取计划网络接口
     */
    private void getPlanlist() {
        // Fetches one plan by id and reads the reply as a flat map of plan fields.
        RequestParams params = new RequestParams("https://server.example/fp-web/jobPlan/findJobPlanByID.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", itemId);
        params.setConnectTimeout(1000 * 60);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                loadingDialog.dismiss();
                Log.i("---------------->", s);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(s);
                    title.setText(ToStrUtil.toStr(map.get("JobPlanName")));
                    // The name comes from saved preferences, not from the fetched plan.
                    name.setText(PreferenceUtils.getPrefString(PlanDetailsActivity.this, "name", null));
                    describe.setText(ToStrUtil.toStr(map.get("JobPlanContent")));
                    String startDateTime = ToStrUtil.toStr(map.get("StartTime"));
                    // Keeps only the first 10 characters, the yyyy-MM-dd part, when the value is
                    // longer. For example, a 19-character date-time shows as its 10-character
                    // date, while a value of 10 or fewer characters is shown as is.
                    starttime.setText(startDateTime.length() > 10 ? startDateTime.substring(0, 10) : startDateTime);
                    String endDateTime = ToStrUtil.toStr(map.get("EndTime"));
                    endtime.setText(endDateTime.length() > 10 ? endDateTime.substring(0, 10) : endDateTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 获取编辑网络接口
     */
    private void getPlanChange() {
        // Same endpoint and fields as the add screen, plus the plan id.
        RequestParams params = new RequestParams("https://server.example/fp-web/jobPlan/ChangeJobPlan.do?");
        // The saved sid preference goes in the cookie header, or an empty value if none is stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", itemId);
        params.addBodyParameter("PlanUserName", ToStrUtil.toStr(name.getText()));
        // Dates are sent as displayed text: the fetched value cut to at most 10 characters, or a
        // picked yyyy-MM-dd date.
        params.addBodyParameter("StartTime", ToStrUtil.toStr(starttime.getText()));
        params.addBodyParameter("EndTime", ToStrUtil.toStr(endtime.getText()));
        params.addBodyParameter("JobPlanName", ToStrUtil.toStr(title.getText()));
        params.addBodyParameter("JobPlanContent", ToStrUtil.toStr(describe.getText()));
        // 60000 ms connect timeout.
        params.setConnectTimeout(1000 * 60);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                loadingDialog.dismiss();
                Log.i("---------------->", s);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(s);
                    // Only a success value that converts to exactly "true" closes the screen; the
                    // msg is toasted either way.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PlanDetailsActivity.this, ToStrUtil.toStr(map.get("msg")));
                        finish();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PlanDetailsActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    // A reply that fails to parse only prints a stack trace, and the screen stays
                    // in its current mode.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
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
        // Works like the add screen's picker: it uses the shared Calendar, stores zero-based
        // months as given, then fills the start text.
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate();
            }
        };
        // Opens on the shared Calendar's date, which starts as the current time and then follows
        // the last pick from either picker; the fetched dates are not loaded into it.
        MyDatePickerDialog dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, listener,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void updateDate() {
        // The new date replaces the start text and turns it black.
        df = new SimpleDateFormat("yyyy-MM-dd");
        starttime.setText(df.format(cal.getTime()));
        starttime.setTextColor(getResources().getColor(R.color.black));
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
         * Empty body, so the base dialog's own onStop steps do not run.
         */
        protected void onStop() {
        }
    }

    @SuppressLint("InlinedApi")
    private void showDialog1() {
        // Same as showDialog, but the pick fills the end date.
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
        // Same format and color change as updateDate, applied to the end date.
        df = new SimpleDateFormat("yyyy-MM-dd");
        endtime.setText(df.format(cal.getTime()));
        endtime.setTextColor(getResources().getColor(R.color.black));
    }

}
