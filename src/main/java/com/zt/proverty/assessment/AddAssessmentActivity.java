/*
 * Collects the fields of a new assessment and submits them. onCreate wires the views, creates the
 * loading dialog and calls getAddAssessment, which fills the standards spinner from the server.
 * Picking a standard records its id, grade and creator id, and fills the category and creator
 * labels. The Next button checks three fields, then posts the record through
 * getAddAssessmentProject. On success the raw response is handed to AssessmentProjectActivity and
 * this screen closes.
 */
package com.zt.proverty.assessment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.assessment.adapter.AddAssessmentB;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddAssessmentActivity extends AppCompatActivity implements View.OnClickListener {
    private ClearEditText name, duixiang;
    private TextView leibie, chuangjianren;
    private Spinner biaozhun;
    /**
     * list backs the spinner, and list1 holds the latest parsed response, which is appended to
     * list.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private List<Map<String, Object>> list1 = new ArrayList<>();
    private AddAssessmentB assessmentAdapter;
    /**
     * biaoZhun, createUserId and Id stay null until a standard is selected; Name comes from the
     * saved preference, and data holds the submit response.
     */
    private String biaoZhun, createUserId, Name, Id, data;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addassessment);
        init();
        // The dialog is created here, before any click can reach onClick, which shows it.
        loadingDialog = new LoadingDialog(this, "正在获取...");
        getAddAssessment();
    }

    private void init() {
        findViewById(R.id.add_assessment_back).setOnClickListener(this);
        findViewById(R.id.add_assessment_next).setOnClickListener(this);
        name = (ClearEditText) findViewById(R.id.addassessment_name);
        duixiang = (ClearEditText) findViewById(R.id.addassessment_duixiang);
        leibie = (TextView) findViewById(R.id.addassessment_leibie);
        chuangjianren = (TextView) findViewById(R.id.addassessment_chuangjianren);
        biaozhun = (Spinner) findViewById(R.id.addassessment_biaozhun);
        biaozhun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Reads the picked row of list by spinner position, so list must stay in the order
                // the adapter shows.
                biaoZhun = ToStrUtil.toStr(list.get(pos).get("gread"));
                createUserId = ToStrUtil.toStr(list.get(pos).get("createUserId"));
                Id = ToStrUtil.toStr(list.get(pos).get("id"));
                Name = PreferenceUtils.getPrefString(AddAssessmentActivity.this, "name", "");
                // Grade codes map to labels: 1 gives 国考, 2 gives 省考, and any other value,
                // including an empty one, gives 巡检.
                if (biaoZhun.equals("1")) {
                    leibie.setText("国考");
                } else if (biaoZhun.equals("2")) {
                    leibie.setText("省考");
                } else {
                    leibie.setText("巡检");
                }
                // The creator label is set only here, so the Next check on it fails until a
                // standard has been selected and a name has been saved under name.
                chuangjianren.setText(Name);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_assessment_back:
                AddAssessmentActivity.this.finish();
                break;
            case R.id.add_assessment_next:
                // Fields are checked in order and only the first empty one is reported; all three
                // must be filled before the request is sent.
                if (ToStrUtil.toStr(name.getText()).equals("")) {
                    ToastUtil.showToast(this, "考核名称不能为空");
                } else if (ToStrUtil.toStr(duixiang.getText()).equals("")) {
                    ToastUtil.showToast(this, "考核对象不能为空");
                } else if (ToStrUtil.toStr(chuangjianren.getText()).equals("")) {
                    ToastUtil.showToast(this, "创建人不能为空");
                } else {
                    loadingDialog.show();
                    getAddAssessmentProject();
                }
                break;
        }
    }

    private void getAddAssessment() {
        // Posts with the session id saved under sid as the cookie header, and a 60-second connect
        // timeout.
        RequestParams params = new RequestParams("https://app.example/fp-web/m/check/r/getStandards.do?");
        params.setConnectTimeout(60000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i("--------->", response);
                try {
                    list1 = GjsonUtil.json2List(response);
                    // Rows are appended, not replaced, and the adapter is rebuilt over the whole
                    // list; a parse failure is printed and leaves the spinner as it was.
                    list.addAll(list1);
                    assessmentAdapter = new AddAssessmentB(AddAssessmentActivity.this, list);
                    biaozhun.setAdapter(assessmentAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void getAddAssessmentProject() {
        RequestParams params = new RequestParams("https://app.example/fp-web/m/check/r/addRecord.do?");
        params.setConnectTimeout(60000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        // The body carries the typed name and unit, the creator label, and the selected standard's
        // creator id and id.
        params.addBodyParameter("name", ToStrUtil.toStr(name.getText()));
        params.addBodyParameter("createUserId", createUserId);
        params.addBodyParameter("createUser", ToStrUtil.toStr(chuangjianren.getText()));
        params.addBodyParameter("standardId", Id);
        params.addBodyParameter("unitName", ToStrUtil.toStr(duixiang.getText()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The dialog is dismissed on success, error, cancel and finish, so it closes
                // whichever way the request ends.
                loadingDialog.dismiss();
                Log.i("--------->", response);
                data = ToStrUtil.toStr(response);
                Intent intent = new Intent(AddAssessmentActivity.this, AssessmentProjectActivity.class);
                // The raw response text goes to the next screen under the key data; this screen
                // then finishes, so it is no longer on the back stack.
                intent.putExtra("data", data);
                startActivity(intent);
                AddAssessmentActivity.this.finish();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }
        });
    }

}
