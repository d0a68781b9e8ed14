/*
 * Shows one pending approval item. On creation it reads the task ids, type and title from the
 * launching Intent, shows or hides the approval controls, and posts a request for the applicant's
 * details, which fills the text views and a grid of uploaded files. Tapping a grid cell opens the
 * image pager at that index, using the URLs collected during that load. The approve and reject
 * buttons post the task id, both process ids and the typed opinion, with the stored "sid"
 * preference as the cookie header, and close the screen when the reply reports success.
 */
package com.zt.proverty.todo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.funding.adapter.FundingDocumAdapter;
import com.zt.proverty.photolook.viewpager.ImagePagerActivity;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.MyEditText;
import com.zt.proverty.view.MyGridView;
import com.zt.proverty.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
待办
*/
public class ToDoDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private RoundImageView head;
    private TextView name, sex, birthday, zhengjian, phone, income, group, funding, why, todoTitle;
    private MyEditText yijian;
    private MyGridView gridView;
    private FundingDocumAdapter adapter;
    /**
     * Shared loader instance, also handed to the grid adapter so the head photo and the file
     * thumbnails use the same loader.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Replaced by the parsed upload records in getTodo; the adapter receives this same list.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Parallel to list: entry i holds the full URL for record i, so a grid position can index it
     * directly.
     */
    private List<String> imageUrls;
    /**
     * loadingDialog covers the detail load only; loadingDialog1 covers both the approve and the
     * reject requests.
     */
    private LoadingDialog loadingDialog, loadingDialog1;
    /**
     * Holds the launching Intent after onCreate, but onClick overwrites it with the flow-page
     * Intent.
     */
    private Intent intent;
    /**
     * id is sent as taskId; processInstanceId is used both to load the details and in the approval
     * posts.
     */
    private String id, processDefinitionId, processInstanceId, type, businessTitle;  //得到Intent带的数据
    private LinearLayout shenpiYijian, shenpiShuru, shenpiAnniu;
    /**
     * Separator view that is shown and hidden together with the three approval sections.
     */
    private View one;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tododetails);

        init();
        // Created before getTodo so that its success callback has a list to append the file URLs
        // to.
        imageUrls = new ArrayList<>();
        MyApplication.initImageLoader();
        loadingDialog = new LoadingDialog(this, "正在获取...");
        loadingDialog1 = new LoadingDialog(this, "正在审批...");
        intent = getIntent();
        id = intent.getStringExtra("id");
        processDefinitionId = intent.getStringExtra("processDefinitionId");
        processInstanceId = intent.getStringExtra("processInstanceId");
        type = intent.getStringExtra("type");
        businessTitle = intent.getStringExtra("businessTitle");
        todoTitle.setText(businessTitle);
        // Only type "1" shows the opinion label, input box and buttons; any other value leaves the
        // screen read-only.
        if (type.equals("1")) {
            shenpiYijian.setVisibility(View.VISIBLE);
            shenpiShuru.setVisibility(View.VISIBLE);
            shenpiAnniu.setVisibility(View.VISIBLE);
            one.setVisibility(View.VISIBLE);
        } else {
            shenpiYijian.setVisibility(View.GONE);
            shenpiShuru.setVisibility(View.GONE);
            shenpiAnniu.setVisibility(View.GONE);
            one.setVisibility(View.GONE);
        }
        // Shown before the request starts; every callback of getTodo dismisses it.
        loadingDialog.show();
        getTodo();
    }

    private void init() {
        //返回键        监听事件
        findViewById(R.id.todo_details_back).setOnClickListener(this);
        findViewById(R.id.todo_details_liucheng).setOnClickListener(this);
        findViewById(R.id.todo_details_tongyi).setOnClickListener(this);
        findViewById(R.id.todo_details_bohui).setOnClickListener(this);
        shenpiYijian = (LinearLayout) findViewById(R.id.shenpi_yijian);
        shenpiShuru = (LinearLayout) findViewById(R.id.shenpi_shurukuang);
        shenpiAnniu = (LinearLayout) findViewById(R.id.shenpi_anniu);
        one = findViewById(R.id.one);
        head = (RoundImageView) findViewById(R.id.todo_details_head);
        name = (TextView) findViewById(R.id.todo_details_name);
        sex = (TextView) findViewById(R.id.todo_details_sex);
        birthday = (TextView) findViewById(R.id.todo_details_birthday);
        zhengjian = (TextView) findViewById(R.id.todo_details_id);
        phone = (TextView) findViewById(R.id.todo_details_phone);
        income = (TextView) findViewById(R.id.todo_details_income);
        group = (TextView) findViewById(R.id.todo_details_group);
        funding = (TextView) findViewById(R.id.todo_details_funding);
        why = (TextView) findViewById(R.id.todo_details_why);
        yijian = (MyEditText) findViewById(R.id.todo_details_yijian);
        gridView = (MyGridView) findViewById(R.id.todo_details_gridview);
        todoTitle = (TextView) findViewById(R.id.todo_details_title);

        //gridView的监听事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because imageUrls is an ArrayList from onCreate, and grid
                // positions match its indexes since both come from list in the same order.
                imageBrower(position, (ArrayList<String>) imageUrls);
            }
        });
    }

    /**
     * 打开图片查看器
     *
     * @param position
     * @param urls
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(ToDoDetailsActivity.this, ImagePagerActivity.class);
        // Passes the whole URL list plus the tapped index, so the pager can page through all files
        // starting at the chosen one.
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.todo_details_back:
                finish();
                break;
            case R.id.todo_details_liucheng:
                // Reuses the intent field, so the launching Intent is no longer held after this
                // tap.
                intent = new Intent(ToDoDetailsActivity.this, ToDoLiuChengActivity.class);
                // The flow page is addressed by both the process definition id and the process
                // instance id in the query string.
                intent.putExtra("url", "https://fp.server.example/fp-web/appTask/flow.do?processDefinitionId=" + processDefinitionId + "&processInstanceId=" + processInstanceId);
                startActivity(intent);
                break;
            case R.id.todo_details_tongyi:
                // Approval goes ahead without checking the opinion, so an empty reason can be
                // sent.
                loadingDialog1.show();
                getTodoTongyi();
                break;
            case R.id.todo_details_bohui:
                // Rejecting needs an opinion: the typed text, converted by ToStrUtil, must not be
                // the empty string, otherwise a prompt toast is shown and nothing is posted.
                if (ToStrUtil.toStr(yijian.getText()).equals("")) {
                    ToastUtil.showToast(ToDoDetailsActivity.this, "请输入审批意见");
                } else {
                    loadingDialog1.show();
                    getTodoBohui();
                }
                break;
            default:
                break;
        }
    }

    private void getTodo() {          //得到待办详情
        // Details are keyed by the process instance id, sent under the parameter name
        // startWorkLlowId.
        RequestParams params = new RequestParams("https://fp.server.example/fp-web/personApp/getAppInfo.do?");
        // The session id saved in preferences is sent as the raw cookie header; if no "sid" was
        // stored, the default is null.
        params.addHeader("cookie", PreferenceUtils.getPrefString(ToDoDetailsActivity.this, "sid", null));
        params.addBodyParameter("startWorkLlowId", processInstanceId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                try {
                    Map<String, Object> map = GjsonUtil.toMap(response);
                    // photoPath is a relative path on the file server, so the fixed prefix is
                    // prepended before loading it into the round head view.
                    imageLoader.displayImage("https://fp.server.example/sqfs/group1/" + ToStrUtil.toStr(map.get("photoPath")), head);
                    name.setText(ToStrUtil.toStr(map.get("homeName")));
                    // A sex value of "0" shows male; every other value, including a missing one
                    // converted by ToStrUtil, shows female.
                    if (ToStrUtil.toStr(map.get("sex")).equals("0")) {
                        sex.setText("男");
                    } else {
                        sex.setText("女");
                    }
                    birthday.setText(ToStrUtil.toStr(map.get("birth")));
                    zhengjian.setText(ToStrUtil.toStr(map.get("cardId")));
                    phone.setText(ToStrUtil.toStr(map.get("phone")));
                    // The earning value is shown with the currency suffix appended, so "3000"
                    // displays as "3000元".
                    income.setText(ToStrUtil.toStr(map.get("earning")) + "元");
                    group.setText(ToStrUtil.toStr(map.get("team")));
                    funding.setText(ToStrUtil.toStr(map.get("countryName")));
                    why.setText(ToStrUtil.toStr(map.get("zpyy")));

                    // uploadFile is itself a JSON array string; when it is empty the grid gets no
                    // adapter and stays blank.
                    String uploadFileJson = ToStrUtil.toStr(map.get("uploadFile"));
                    if (!uploadFileJson.equals("")) {
                        list = GjsonUtil.json2List(uploadFileJson);
                        for (int i = 0; i < list.size(); i++) {
                            // Each record's filePath gets the same server prefix as the photo,
                            // keeping imageUrls in step with list.
                            imageUrls.add("https://fp.server.example/sqfs/group1/" + list.get(i).get("filePath").toString());
                        }
                        adapter = new FundingDocumAdapter(ToDoDetailsActivity.this, list, imageLoader);
                        gridView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished runs after whichever outcome happened, so the dialog is dismissed
                // again here.
                loadingDialog.dismiss();
            }
        });
    }

    private void getTodoTongyi() {          //待办审批通过
        RequestParams params = new RequestParams("https://fp.server.example/fp-web/appTask/agree.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(ToDoDetailsActivity.this, "sid", null));
        params.addBodyParameter("taskId", id);
        params.addBodyParameter("processInstanceId", processInstanceId);
        // The process definition id travels under the parameter name "type"; the same mapping is
        // used for reject.
        params.addBodyParameter("type", processDefinitionId);
        // The reason is whatever is in the opinion box, possibly empty for an approval.
        params.addBodyParameter("reason", ToStrUtil.toStr(yijian.getText()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                loadingDialog1.dismiss();
                Log.i("response------------->", response);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(response);
                    // Approval counts as done only when the reply's "success" field reads "true";
                    // the screen then closes.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        loadingDialog1.dismiss();
                        ToastUtil.showToast(ToDoDetailsActivity.this, "审批成功");
                        finish();
                    } else {
                        loadingDialog1.dismiss();
                        // On failure the screen stays open, so the user can try again with the
                        // same task.
                        ToastUtil.showToast(ToDoDetailsActivity.this, "审批失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors only close the dialog, with no message shown.
                loadingDialog1.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog1.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog1.dismiss();
            }
        });
    }

    private void getTodoBohui() {          //待办审批不通过
        // Rejection posts to the disagree endpoint with the same four body parameters as approval.
        RequestParams params = new RequestParams("https://fp.server.example/fp-web/appTask/disagree.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(ToDoDetailsActivity.this, "sid", null));
        params.addBodyParameter("taskId", id);
        params.addBodyParameter("processInstanceId", processInstanceId);
        params.addBodyParameter("type", processDefinitionId);
        params.addBodyParameter("reason", ToStrUtil.toStr(yijian.getText()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                loadingDialog1.dismiss();
                Log.i("response------------->", response);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(response);
                    // The reject reply is judged by its "code" field equalling "success", a
                    // different field from the one the approve reply uses.
                    if (ToStrUtil.toStr(map.get("code")).equals("success")) {
                        loadingDialog1.dismiss();
                        ToastUtil.showToast(ToDoDetailsActivity.this, "审批成功");
                        // Both outcomes show the same success toast text before closing the
                        // screen.
                        finish();
                    } else {
                        loadingDialog1.dismiss();
                        // A failed rejection keeps the typed opinion in place for another attempt.
                        ToastUtil.showToast(ToDoDetailsActivity.this, "审批失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // As with the other requests, errors and cancellation only dismiss the approval
                // dialog.
                loadingDialog1.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog1.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog1.dismiss();
            }
        });
    }
}
