/*
 * Drives a step-by-step scoring form for one assessment task passed in the launching intent as
 * JSON. onCreate turns the task's item list into Subject objects and builds one inflated page per
 * subject. It keeps mSubjects, mViews, mScoreEdits and mRemarkEdits aligned by index, so pager
 * position i always refers to subject i. The next button checks the current page's score, rebuilds
 * the whole answer string in sb from page 0 up to the current page and moves forward; on the last
 * subject it posts the task id and that string. The back button steps one page back, or closes the
 * activity on the first page.
 */
package com.zt.proverty.assessment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.proverty.R;
import com.zt.proverty.assessment.adapter.AddProjectAdapter;
import com.zt.proverty.assessment.adapter.SubjectAdapter;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AssessmentProjectActivity extends AppCompatActivity implements View.OnClickListener {

    private Intent intent;
    private LoadingDialog loadingDialog;
    private String data;
    private ImageView sure;
    private LinearLayout kong;
    private ListView listView;
    private List<Map<String, Object>> list = new ArrayList<>();
    private List<Map<String, Object>> list_more = new ArrayList<>();
    private AddProjectAdapter adapter;
    private Button nextSure;
    private NoScrollViewPager mViewPager;
    private SubjectAdapter mAdapter;
    /**
     * One page per subject; this list and the two EditText lists below are filled in the same
     * loop, so one index addresses the same subject in all of them and in mSubjects.
     */
    private ArrayList<View> mViews = new ArrayList<>();
    private ArrayList<EditText> mScoreEdits = new ArrayList<>(); // 得分
    private ArrayList<EditText> mRemarkEdits = new ArrayList<>(); // 备注
    private ArrayList<Subject> mSubjects = new ArrayList<>();
    /**
     * Payload sent as the answer parameter: one id,score,remark; group per subject, cleared and
     * rebuilt on every next tap.
     */
    private StringBuilder sb = new StringBuilder();
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addproject);

        init();
        loadingDialog = new LoadingDialog(this, "正在提交...");
        intent = getIntent();
        // The extra is a JSON object whose id is the task and whose data field holds the item
        // array; when the extra is empty nothing is built and the pager gets no adapter.
        data = ToStrUtil.toStr(intent.getStringExtra("data"));
        if (!data.equals("")) {
            try {
                Map<String, Object> task = GjsonUtil.toMap(data);
                id = ToStrUtil.toStr(task.get("id"));
                String data1 = ToStrUtil.toStr(task.get("data"));
                list_more = GjsonUtil.json2List(data1);
                // 组装subjects
                for (int i = 0; i < list_more.size(); i++) {
                    Subject subject = new Subject();
                    subject.setId(ToStrUtil.toStr(list_more.get(i).get("cmId"))); // 题目id
                    subject.setType(ToStrUtil.toStr(list_more.get(i).get("ctName")));  // 类型
                    subject.setNeirong(ToStrUtil.toStr(list_more.get(i).get("ccName")));  // 内容
                    subject.setTitle(ToStrUtil.toStr(list_more.get(i).get("cmName"))); // 要求
                    subject.setScore(ToStrUtil.toStr(list_more.get(i).get("cmMaxMark"))); // 分值
                    mSubjects.add(subject);
                }

                // 组装views
                LayoutInflater inflater = LayoutInflater.from(this);
                for (int i = 0; i < mSubjects.size(); i++) {
                    Subject sub = mSubjects.get(i);
                    // Inflated with a null parent, so the page is not attached here; it reaches
                    // the screen only through mAdapter.
                    View view = inflater.inflate(R.layout.activity_addassessment_project, null);
                    ((TextView) view.findViewById(R.id.project_leibie)).setText(sub.getType());
                    ((TextView) view.findViewById(R.id.project_neirong)).setText(sub.getNeirong());
                    ((TextView) view.findViewById(R.id.project_yaoqiu)).setText(sub.getTitle());
                    ((TextView) view.findViewById(R.id.project_fenzhi)).setText(sub.getScore());
                    // 得分
                    EditText score = (EditText) view.findViewById(R.id.project_defen);
                    // 备注
                    EditText remark = (EditText) view.findViewById(R.id.project_beizhu);
                    mScoreEdits.add(score);
                    mRemarkEdits.add(remark);

                    mViews.add(view);
                }
                // The adapter is set only after every page is built, so a parse failure above
                // skips this and leaves the pager without pages.
                mAdapter = new SubjectAdapter(this, mViews);
                mViewPager.setAdapter(mAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void init() {
        kong = (LinearLayout) findViewById(R.id.kong);
        findViewById(R.id.addproject_back).setOnClickListener(this);
        sure = (ImageView) findViewById(R.id.addproject_sure);
        sure.setOnClickListener(this);

        nextSure = (Button) findViewById(R.id.next_subject);
        nextSure.setOnClickListener(this);

        mViewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        mViewPager.setNoScroll(true);

    }

    @Override
    public void onClick(View v) {
        int index = mViewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.addproject_back:
                // On the first subject back leaves the screen; otherwise it only pages back, and
                // what was typed stays in the earlier EditTexts.
                if (index == 0) {
                    finish();
                } else {
                    mViewPager.setCurrentItem(index - 1, true);
                }
                break;
            case R.id.next_subject:
                // A rejected score keeps the user on the current page and leaves sb as it was.
                if (!checkValid()) return;
                Subject sub = mSubjects.get(index);
                // 重新组装前面各题的答案，返回上一题或保存失败后再提交时不重复
                sb.setLength(0);
                // Earlier answers are read back from their EditTexts, so edits made after paging
                // back are picked up. Example with subject ids 7 and 9, on page 1, scores 5 and 3,
                // remarks x and empty: sb ends as 7,5,x;9,3,;
                for (int i = 0; i < index; i++) {
                    sb.append(mSubjects.get(i).id).append(",").append(mScoreEdits.get(i).getText()).append(",")
                            .append(mRemarkEdits.get(i).getText()).append(";");
                }
                sb.append(sub.id).append(",") // 考核id
                        .append(getCurrentScore()).append(",") // 得分
                        .append(getCurrentRemark()).append(";"); // 备注

                mViewPager.setCurrentItem(index + 1, true);
                // Submission happens only from the last subject: with three subjects, tapping on
                // page 2 gives 2 + 1 == 3 and posts the full answer string.
                if (index + 1 == mSubjects.size()) {
                    nextSure.setText("保存");
                    loadingDialog.show();
                    getAddAssessment();
                }
                break;
        }
    }

    private void getAddAssessment() {
        RequestParams params = new RequestParams("https://app-server.example/fp-web/m/check/r/updateRecord.do?");
        params.setConnectTimeout(60000);
        // The session id stored under sid goes out as the cookie header, with an empty string when
        // none is stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", id);
        params.addBodyParameter("answer", sb.toString());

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
                // Called after success, error or cancel, so the dialog is closed on every outcome.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                loadingDialog.dismiss();
                Log.i("------------>", s);

                try {
                    Map<String, Object> user = GjsonUtil.toMap(s);
                    // The server's msg is shown either way; only a success value of true closes
                    // the screen. Otherwise the user stays on the last page and can tap again to
                    // resubmit.
                    if (ToStrUtil.toStr(user.get("success")).equals("true")) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AssessmentProjectActivity.this, ToStrUtil.toStr(user.get("msg")));
                        finish();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AssessmentProjectActivity.this, ToStrUtil.toStr(user.get("msg")));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the screen stays open.
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * The score must be non-empty, pass Utils.isNumeric and, parsed as an int, not exceed the
     * subject's score. For example, with a subject score of 10, input 12 is rejected and 10 is
     * accepted. Each failure shows a toast and returns false.
     */
    private boolean checkValid() {
        boolean r;
        int index = mViewPager.getCurrentItem();
        String score = getCurrentScore();
        if (TextUtils.isEmpty(score)) {
            Toast.makeText(this, "得分不能为空", Toast.LENGTH_SHORT).show();
            r = false;
        } else if (!Utils.isNumeric(score)) {
            Toast.makeText(this, "得分请填写数字！", Toast.LENGTH_SHORT).show();
            r = false;
        } else if (Integer.parseInt(score) > Integer.parseInt(mSubjects.get(index).score)) {
            Toast.makeText(this, "得分不能大于当前题目分值！", Toast.LENGTH_SHORT).show();
            r = false;
        } else {
            r = true;
        }
        return r;
    }


    /**
     * Reads the score EditText at the pager's current position; getCurrentRemark does the same for
     * the remark list.
     */
    private String getCurrentScore() {
        int index = mViewPager.getCurrentItem();
        EditText editText = mScoreEdits.get(index);
        return editText.getText().toString();
    }

    private String getCurrentRemark() {
        int index = mViewPager.getCurrentItem();
        EditText editText = mRemarkEdits.get(index);
        return editText.getText().toString();
    }
}
