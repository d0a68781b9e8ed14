/*
 * Shows the scored items of one assessment record, named by the id extra, in a list. onCreate
 * shows the loading dialog and posts the id with the stored session cookie. On success the reply's
 * data field is parsed as a list of maps, appended to list and handed to a new AddProjectAdapter.
 * Every callback closes the dialog, and the back button only closes the screen.
 */
package com.zt.proverty.assessment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.zt.proverty.R;
import com.zt.proverty.assessment.adapter.AddProjectAdapter;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AssessmentScoreActivity extends AppCompatActivity implements View.OnClickListener {

    private Intent intent;
    private LoadingDialog loadingDialog;
    private String id;
    private ListView listView;
    private List<Map<String, Object>> list = new ArrayList<>();
    private List<Map<String, Object>> list_more = new ArrayList<>();
    private AddProjectAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessmentscore);

        init();
        loadingDialog = new LoadingDialog(this, "正在获取...");
        intent = getIntent();
        // getStringExtra gives null when the caller did not pass an id.
        id = intent.getStringExtra("id");

        // Shown before the request starts and closed by whichever callback fires.
        loadingDialog.show();
        getAssessmentList();
    }

    private void init() {
        findViewById(R.id.score_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview_score);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.score_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void getAssessmentList() {
        RequestParams params = new RequestParams("https://app-server.example/fp-web/m/check/r/checkInfo.do?");
        params.addBodyParameter("id", id);
        params.setConnectTimeout(60000);
        // Same sid cookie as the other assessment screens, read from preferences with an empty
        // default.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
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
                // onFinished follows the other callbacks, so the dismiss here covers any outcome.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                loadingDialog.dismiss();
                Log.i("------------>", s);

                try {
                    Map<String, Object> user = GjsonUtil.toMap(s);
                    String data = ToStrUtil.toStr(user.get("data"));
                    list_more = GjsonUtil.json2List(data);
                    // Rows are appended, not replaced; list starts empty and this request runs
                    // once per onCreate, so it holds only this reply.
                    list.addAll(list_more);
                    adapter = new AddProjectAdapter(AssessmentScoreActivity.this, list);
                    listView.setAdapter(adapter);
                } catch (Exception e) {
                    // Any parse failure is only logged, which leaves the list empty.
                    e.printStackTrace();
                }
            }
        });
    }
}
