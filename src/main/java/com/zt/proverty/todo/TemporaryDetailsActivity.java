/*
 * Shows the details of one temporary-help approval task and lets the user approve or reject it.
 * onCreate reads the task and process identifiers from the launching intent and uses the type
 * extra to show or hide the approval controls. It then posts a request whose JSON answer fills the
 * person's fields and a grid of uploaded file images. Tapping an image opens a pager over all
 * collected image addresses, and the flow button opens a page built from the two process ids.
 * Approve and reject post the task id, the process ids and the typed opinion, and the activity
 * closes once the server reports success.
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

public class TemporaryDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout todoWhy;
    private LinearLayout shenpiYijian;
    private LinearLayout shenpiShuru;
    private LinearLayout shenpiAnniu;
    private View one;
    private LinearLayout todoShouru;
    /**
     * Holds the launching intent, and onClick later reuses it to start the flow page.
     */
    private Intent intent;
    /**
     * Task id, sent as taskId when approving or rejecting.
     */
    private String id;
    private String type;
    /**
     * Sent under the body parameter "type" in both approval requests and used in the flow page
     * query.
     */
    private String processDefinitionId;
    private String businessTitle;
    private String processInstanceId;

    private RoundImageView head;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView name;
    private TextView sex;
    private TextView birthday;
    private TextView zhengjian;
    private TextView phone;
    private TextView income;
    private TextView group;
    private TextView funding;
    private TextView why;
    private MyEditText yijian;
    private MyGridView gridView;
    private FundingDocumAdapter adapter;
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Full image addresses in the same order as the grid's list, so a grid position indexes
     * straight into this list.
     */
    private List<String> imageUrls;
    /**
     * Covers the details request, while loadingDialog1 covers the approve and reject requests.
     */
    private LoadingDialog loadingDialog;
    private LoadingDialog loadingDialog1;
    private TextView todoTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tododetails);
        // Views must be bound before the code below sets the title and visibilities.
        init();

        // Created after init, but the grid click listener reads this field only when an item is
        // tapped, so it is set by then.
        imageUrls = new ArrayList<>();

        MyApplication.initImageLoader();
        loadingDialog = new LoadingDialog(this, "正在获取...");
        loadingDialog1 = new LoadingDialog(this, "正在审批...");

        intent = getIntent();
        id = intent.getStringExtra("id");
        processDefinitionId = intent.getStringExtra("processDefinitionId");
        processInstanceId = intent.getStringExtra("processInstanceId");
        businessTitle = intent.getStringExtra("businessTitle");
        type = intent.getStringExtra("type");

        todoTitle.setText(businessTitle);

        // type must be non-null. "1" hides the reason and income rows and shows the opinion box
        // and buttons. Any other value hides the approval controls and leaves the reason row as
        // laid out.
        if (type.equals("1")) {
            todoWhy.setVisibility(View.GONE);
            todoShouru.setVisibility(View.GONE);
            shenpiYijian.setVisibility(View.VISIBLE);
            shenpiShuru.setVisibility(View.VISIBLE);
            shenpiAnniu.setVisibility(View.VISIBLE);
            one.setVisibility(View.VISIBLE);
        } else {
            todoShouru.setVisibility(View.GONE);
            shenpiYijian.setVisibility(View.GONE);
            shenpiShuru.setVisibility(View.GONE);
            shenpiAnniu.setVisibility(View.GONE);
            one.setVisibility(View.GONE);
        }
        // Dismissed by whichever callback of getTodo runs.
        loadingDialog.show();
        getTodo();

    }

    private void init() {
        findViewById(R.id.todo_details_back).setOnClickListener(this);
        findViewById(R.id.todo_details_liucheng).setOnClickListener(this);
        findViewById(R.id.todo_details_tongyi).setOnClickListener(this);
        findViewById(R.id.todo_details_bohui).setOnClickListener(this);
        todoWhy = (LinearLayout) findViewById(R.id.todo_why);
        todoWhy.setOnClickListener(this);
        todoShouru = (LinearLayout) findViewById(R.id.todo_shouru);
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
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
                // The cast holds because imageUrls is always the ArrayList created in onCreate.
                imageBrower(position, (ArrayList<String>) imageUrls);  
                }   
            });  
    }  
      
    /**
     * Passes the address list and the tapped index under the extras image_urls and image_index.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {  
        Intent intent = new Intent(this, ImagePagerActivity.class);  
        intent.putExtra("image_urls", urls2);  
        intent.putExtra("image_index", position);  
        startActivity(intent);  
    }  
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.todo_details_liucheng:
                intent = new Intent(this,ToDoLiuChengActivity.class);
                // The flow page address carries both process ids as query parameters.
                intent.putExtra("url","https://server.example/fp-web/appTask/flow.do?processDefinitionId=" + processDefinitionId
                        + "&processInstanceId=" + processInstanceId);
                startActivity(intent);
                break;
            case R.id.todo_details_tongyi:
                // Approval does not require an opinion; the text, which may be empty, is sent as
                // the reason.
                loadingDialog1.show();
                getTodoTongyi();
                break;
            case R.id.todo_details_bohui:
                // Rejection requires a non-empty opinion. Otherwise a toast asks for one and no
                // request is sent.
                if (ToStrUtil.toStr(yijian.getText()).equals("")){
                    ToastUtil.showToast(this,"请输入审批意见");
                }else {
                    loadingDialog1.show();
                    getTodoBohui();
                }
                break;
            case R.id.todo_details_back:
                finish();
                break;
        }
    }


    /**
     * Loads the person's details for this process instance and fills the views and the image grid.
     */
    private void getTodo() {
        RequestParams params = new RequestParams("https://server.example/fp-web/personApp/getTempHelpInfo.do?");
        // The session cookie comes from the stored preference "sid" and is null if it was never
        // saved.
        params.addHeader("cookie",PreferenceUtils.getPrefString(this,"sid",null));
        // The process instance id is sent under the key startWorkLlowId.
        params.addBodyParameter("startWorkLlowId",processInstanceId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                try {
                    // On a JSONException the stack trace is printed and the views keep their
                    // layout defaults.
                    Map map = GjsonUtil.toMap(result);
                    imageLoader.displayImage("https://server.example/sqfs/group1/" + ToStrUtil.toStr(map.get("photoPath")), head);
                    name.setText(ToStrUtil.toStr(map.get("homeName")));
                    // "0" shows male; any other value, including a missing one, shows female.
                    if (ToStrUtil.toStr(map.get("sex")).equals("0")){
                        sex.setText("男");
                    }else{
                        sex.setText("女");
                    }
                    birthday.setText(ToStrUtil.toStr(map.get("birth")));
                    zhengjian.setText(ToStrUtil.toStr(map.get("cardId")));
                    phone.setText(ToStrUtil.toStr(map.get("phone")));
                    // The income figure is shown with the yuan unit appended.
                    income.setText(ToStrUtil.toStr(map.get("earning"))+"元");
                    group.setText(ToStrUtil.toStr(map.get("team")));
                    funding.setText(ToStrUtil.toStr(map.get("countryName")));
                    why.setText(ToStrUtil.toStr(map.get("zpyy")));

                    // uploadFile holds a JSON array as text. When it is empty, no grid adapter is
                    // set and the grid stays empty.
                    String upload = ToStrUtil.toStr(map.get("uploadFile"));
                    if (!upload.equals("")){
                        list = GjsonUtil.json2List(upload);
                        for (int i = 0; i < list.size(); i++){
                            // Every entry must have a filePath, because toString on a missing
                            // value throws. getTodo runs only once from onCreate, so imageUrls is
                            // appended without being cleared first.
                            imageUrls.add("https://server.example/sqfs/group1/"
                                    + list.get(i).get("filePath").toString());
                        }
                        // The adapter gets the same list that built imageUrls, so grid positions
                        // line up with image indexes.
                        adapter = new FundingDocumAdapter(TemporaryDetailsActivity.this,list,imageLoader);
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
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Posts an approval with the task id, process instance id, process definition id and opinion.
     */
    private void getTodoTongyi() {
        RequestParams params = new RequestParams("https://server.example/fp-web/appTask/agree.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this,"sid",null));
        params.addBodyParameter("taskId",id);
        params.addBodyParameter("processInstanceId",processInstanceId);
        params.addBodyParameter("type",processDefinitionId);
        params.addBodyParameter("reason", ToStrUtil.toStr(yijian.getText()));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog1.dismiss();
                Log.i("response------------->",result);
                try {
                    Map map = GjsonUtil.toMap(result);
                    // Approval counts as successful only when the text of the "success" field
                    // equals true.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")){
                        loadingDialog1.dismiss();
                        ToastUtil.showToast(TemporaryDetailsActivity.this,"审批成功");
                        // Closing the activity after success stops a second approval of the same
                        // task from this screen.
                        TemporaryDetailsActivity.this.finish();
                    }else{
                        loadingDialog1.dismiss();
                        ToastUtil.showToast(TemporaryDetailsActivity.this,"审批失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    /**
     * Posts a rejection with the same parameters as approval, to the rejection endpoint.
     */
    private void getTodoBohui() {
        RequestParams params = new RequestParams("https://server.example/fp-web/appTask/disagree.do?");
        params.addHeader("cookie",PreferenceUtils.getPrefString(this,"sid",null));
        params.addBodyParameter("taskId",id);
        params.addBodyParameter("processInstanceId",processInstanceId);
        params.addBodyParameter("type",processDefinitionId);
        params.addBodyParameter("reason",ToStrUtil.toStr(yijian.getText()));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog1.dismiss();
                Log.i("response------------->",result);
                try {
                    Map map = GjsonUtil.toMap(result);
                    // Unlike approval, rejection success is read from the "code" field equal to
                    // "success". The toasts reuse the same wording as approval.
                    if (ToStrUtil.toStr(map.get("code")).equals("success")){
                        loadingDialog1.dismiss();
                        ToastUtil.showToast(TemporaryDetailsActivity.this,"审批成功");
                        TemporaryDetailsActivity.this.finish();
                    }else{
                        loadingDialog1.dismiss();
                        ToastUtil.showToast(TemporaryDetailsActivity.this,"审批失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
