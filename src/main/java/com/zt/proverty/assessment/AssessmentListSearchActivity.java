/*
 * Searches for people by keyword with a single POST carrying the session cookie and lists the
 * results through PlanPersonalAdapter. Each press of search clears the previous results before
 * requesting. Tapping a result opens MyAssessmentActivity with that person's id and username and
 * fixed "type" and "renyuanType" values. page is only ever 1 here, so every response takes the
 * first-page branch.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.plan.adapter.PlanPersonalAdapter;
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

public class AssessmentListSearchActivity extends AppCompatActivity implements View.OnClickListener{
    private ListView listView;
    private PlanPersonalAdapter adapter;
    private List<Map<String,Object>> list  = new ArrayList<>();
    private List<Map<String,Object>> list_more = new ArrayList<>();
    private int page =  1;
    private ClearEditText search;
    private LoadingDialog loadingDialog;
    private int  bz= 0;
    private LinearLayout kong;
    /**
     * The ImageLoader singleton is passed to the adapter; MyApplication.initImageLoader runs in
     * onCreate before any search can build that adapter.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String itemId;
    private String userName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessmentlistsearch);
        init();
        MyApplication.initImageLoader();
        // One loading dialog is created here and reused for every search.
        loadingDialog = new LoadingDialog(this,"正在搜索...");
    }
    private void  init(){
        findViewById(R.id.loglist_back).setOnClickListener(this);
        findViewById (R.id.log_list_search_btn).setOnClickListener(this);
        search = (ClearEditText)findViewById(R.id.log_search);
        kong = (LinearLayout)findViewById(R.id.kong);
        listView = (ListView)findViewById(R.id.listview_loglist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's "id" and "username" are read from list, which the adapter displays
                // position for position.
                itemId = ToStrUtil.toStr(list.get(position).get("id"));
                userName = ToStrUtil.toStr(list.get(position).get("username"));
                Intent intent = new Intent(AssessmentListSearchActivity.this,MyAssessmentActivity.class);
                intent.putExtra("id",itemId);
                intent.putExtra("name",userName);
                // Both flags are passed as the fixed text "1" for MyAssessmentActivity to
                // interpret.
                intent.putExtra("type","1");
                intent.putExtra("renyuanType","1");
                startActivity(intent);

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loglist_back:
                finish();
                break;
            case R.id.log_list_search_btn:
                // Only an exactly empty field is rejected, so text made only of spaces still
                // starts a search.
                if (ToStrUtil.toStr(search.getText()).equals("")) {
                    ToastUtil.showToast(AssessmentListSearchActivity.this,"请输入搜索人员");
                    return;
                }
                // Old results are cleared and the adapter notified first, so stale rows vanish
                // while the new request runs.
                list_more.clear();
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadingDialog.show();
                kong.setVisibility(View.GONE);
                getAssessmentlistSearch();
                break;
        }
    }
    private void getAssessmentlistSearch() {
        RequestParams  requestParams=new RequestParams("https://service.example/fp-web/CadreAssess/getCadreAssessList.do?");
        requestParams.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        // The page parameter is fixed at "1", and the key is "keyword" in lowercase.
        requestParams.addBodyParameter("page","1");
        requestParams.addBodyParameter("keyword",ToStrUtil.toStr(search.getText()));
        requestParams.setConnectTimeout(60000);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);
                list_more.clear();
                try {
                    // The whole response goes to json2List, unlike AssessmentActivity, which first
                    // extracts a "rows" field.
                    list_more=GjsonUtil.json2List(result);
                    list.addAll(list_more);
                    // With page always 1, any results replace the adapter with a new one over
                    // list, and zero results show the kong empty view.
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            adapter=new PlanPersonalAdapter(AssessmentListSearchActivity.this,list,imageLoader);
                            listView.setAdapter(adapter);
                        } else {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (list_more.size() > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(AssessmentListSearchActivity.this, "没有更多数据了");
                        }
                    }
                } catch (Exception e) {
                    // A parse failure leaves the list empty without showing the empty view.
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the empty view is hidden, so the screen shows neither results nor the
                // empty message.
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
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


}
