/*
 * Lists one person's assessment entries for a chosen month, with header totals, and lets the user
 * page between months. The shown month comes from a CalendarsAdapter built from the static
 * jumpMonth and jumpYear offsets and the current year and month. addTextToTopTextView writes it
 * into topText, and getMyAssessmentList posts topText as the date, so the label must be refreshed
 * before each request. The type extra decides whose entries are fetched: the intent's id and name,
 * or the logged-in user from preferences. Tapping a row opens LogListActivity or RecordActivity
 * for that row's user and month.
 */
package com.zt.proverty.assessment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.assessment.adapter.MyAssessmentAdapter;
import com.zt.proverty.log.LogListActivity;
import com.zt.proverty.sign.RecordActivity;
import com.zt.proverty.sign.adapter.CalendarsAdapter;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyAssessmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Static, so the offset survives leaving and reopening this screen within the same process;
     * onCreate reads it to set the next button's state instead of resetting it.
     */
    static private int jumpMonth = -1;
    static private int jumpYear = 0;
    private Intent intent;
    private LoadingDialog loadingDialog;
    private MyAssessmentAdapter adapter;
    private ListView listView;
    private TextView address;
    private TextView score;
    private TextView zongfen;
    private TextView title;
    private TextView name;
    private LinearLayout mBtnLeft;
    private LinearLayout mBtnRight;
    private TextView right_img;
    private CalendarsAdapter calV = null;
    private TextView topText = null;
    /**
     * Set by the constructor from the current date; day_c stays 0.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String Name = "";
    private String renyuanType = "";
    private String id = "";
    private String type = "";
    private List<Map<String, Object>> list_more = new ArrayList<>();
    private List<Map<String, Object>> list = new ArrayList<>();
    private String currentDate;
    private String userId;
    private String userName;
    private String checkForm;
    private String itemId;


    @SuppressLint("SimpleDateFormat")
    public MyAssessmentActivity() {

        Date date = new Date();
        // Only the year and month parts are parsed; parseInt accepts the zero-padded month that MM
        // produces, e.g. "03" gives 3.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d");
        currentDate = sdf.format(date);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myassessment);

        init();
        // Used as the request's user when type is not "1".
        userId = PreferenceUtils.getPrefString(this, "userId", null);
        userName = PreferenceUtils.getPrefString(this, "name", null);
        intent = getIntent();
        Name = intent.getStringExtra("name");
        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        renyuanType = intent.getStringExtra("renyuanType");
        loadingDialog = new LoadingDialog(this, "正在获取...");
        // A renyuanType of "1" puts the passed name in the title; any other value shows the
        // generic title.
        if (renyuanType.equals("1")) {
            title.setText(Name + "的考核");
        } else {
            title.setText("我的考核");
        }
        // The next button is disabled exactly when the offset is -1, matching a value that may be
        // left over from an earlier visit.
        if (jumpMonth == -1) {
            right_img.setBackgroundResource(R.mipmap.fu088);
            mBtnRight.setClickable(false);
        } else {
            mBtnRight.setClickable(true);
            right_img.setBackgroundResource(R.mipmap.fu08);
        }
        // Cleared before each fetch because the success callback appends to list.
        list.clear();
        list_more.clear();
        loadingDialog.show();
        getMyAssessmentList();
    }

    private void init() {
        findViewById(R.id.myassessment_back).setOnClickListener(this);

        mBtnLeft = (LinearLayout) findViewById(R.id.btn_prev_month);
        mBtnRight = (LinearLayout) findViewById(R.id.btn_next_month);

        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.listview_myassessment);
        name = (TextView) findViewById(R.id.myassessment_name);
        address = (TextView) findViewById(R.id.myassessment_address);
        score = (TextView) findViewById(R.id.myassessment_score);
        zongfen = (TextView) findViewById(R.id.myassessment_zongfen);
        right_img = (TextView) findViewById(R.id.right_img);

        calV = new CalendarsAdapter(this, getResources(), jumpMonth, jumpYear,
                year_c, month_c, day_c);

        topText = (TextView) findViewById(R.id.tv_month);
        addTextToTopTextView(topText);
        // The row's checkForm picks the target: "log" opens LogListActivity with the extra leixing
        // flag, anything else opens RecordActivity. Both get the row's userId, type "1" and the
        // month label from topText.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkForm = ToStrUtil.toStr(list.get(position).get("checkForm"));
                itemId = ToStrUtil.toStr(list.get(position).get("userId"));
                if (checkForm.equals("log")) {
                    intent = new Intent(MyAssessmentActivity.this, LogListActivity.class);
                    intent.putExtra("id", itemId);
                    intent.putExtra("type", "1");
                    intent.putExtra("leixing", "1");
                    intent.putExtra("date", topText.getText().toString().trim());
                    startActivity(intent);
                } else {
                    intent = new Intent(MyAssessmentActivity.this, RecordActivity.class);
                    intent.putExtra("id", itemId);
                    intent.putExtra("type", "1");
                    intent.putExtra("date", topText.getText().toString().trim());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_month:
                // Next only raises the offset; once it reaches -1 the button is made unclickable,
                // so tapping cannot push it past -1.
                jumpMonth++;
                if (jumpMonth == -1) {
                    right_img.setBackgroundResource(R.mipmap.fu088);
                    mBtnRight.setClickable(false);
                } else {
                    mBtnRight.setClickable(true);
                    right_img.setBackgroundResource(R.mipmap.fu08);
                }
                // Refreshes topText before the request, since getMyAssessmentList posts its text
                // as the date.
                upDateView();
                list.clear();
                list_more.clear();
                loadingDialog.show();
                getMyAssessmentList();
                break;
            case R.id.btn_prev_month:
                // Previous has no lower bound; after moving away from -1 the next button is
                // enabled again.
                jumpMonth--;
                upDateView();
                if (jumpMonth == -1) {
                    right_img.setBackgroundResource(R.mipmap.fu088);
                    mBtnRight.setClickable(false);
                } else {
                    mBtnRight.setClickable(true);
                    right_img.setBackgroundResource(R.mipmap.fu08);
                }
                list.clear();
                list_more.clear();
                loadingDialog.show();
                getMyAssessmentList();
                break;
            case R.id.myassessment_back:
                finish();
                break;
        }

    }

    /**
     * Writes the calendar's shown year and month as year-month with a two-digit month, e.g. month
     * 3 becomes 03 and 11 stays 11. A trailing tab follows, which the callers' trim() removes.
     */
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        if (Integer.parseInt(calV.getShowMonth()) <= 9) {
            textDate.append(calV.getShowYear()).append("-")
                    .append("0" + calV.getShowMonth()).append("").append("\t");
        } else {
            textDate.append(calV.getShowYear()).append("-")
                    .append(calV.getShowMonth()).append("").append("\t");
        }
        view.setText(textDate);
        view.setTextColor(Color.GRAY);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void upDateView() {
        // A new adapter is built for each change so getShowYear and getShowMonth reflect the
        // updated jumpMonth.
        calV = new CalendarsAdapter(this, getResources(), jumpMonth, jumpYear,
                year_c, month_c, day_c);
        addTextToTopTextView(topText);
    }

    private void getMyAssessmentList() {
        RequestParams params = new RequestParams("https://app-server.example/fp-web/CadreAssess/myAssessInfoList.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("date", topText.getText().toString().trim());
        // With type "1" the request is for the person passed in the intent; otherwise the
        // logged-in user's id and name from preferences are sent.
        if (type.equals("1")) {
            params.addBodyParameter("UserId", id);
            params.addBodyParameter("Username", Name);
        } else {
            params.addBodyParameter("UserId", userId);
            params.addBodyParameter("Username", userName);
        }
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                loadingDialog.dismiss();
                Log.i("-----", s);
                try {
                    Map<String, Object> user = GjsonUtil.toMap(s);
                    // Header values come from top-level reply keys, while the rows come from the
                    // CadreAssess array.
                    name.setText(ToStrUtil.toStr(user.get("username")));
                    address.setText(ToStrUtil.toStr(user.get("backup1")));
                    score.setText(ToStrUtil.toStr(user.get("user_points")));
                    zongfen.setText(ToStrUtil.toStr(user.get("total_points")));
                    String data = ToStrUtil.toStr(user.get("CadreAssess"));
                    list_more = GjsonUtil.json2List(data);
                    list.addAll(list_more);
                    // A new adapter is created for each reply instead of updating the previous
                    // one.
                    adapter = new MyAssessmentAdapter(MyAssessmentActivity.this, list);
                    listView.setAdapter(adapter);
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the dialog is already closed.
                    e.printStackTrace();
                }
            }
        });
    }
}
