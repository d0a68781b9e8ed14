/*
 * Shows a paged list of records fetched from the server, with pull-to-refresh and automatic
 * loading of the next page when the list is scrolled to the bottom. onCreate shows a loading
 * dialog and requests page 1. Each response is parsed into maps and appended to the shared list,
 * which the adapter holds, so notifyDataSetChanged is enough to show new rows. The page field is
 * shared by all paths: refresh resets it to 1, reaching the bottom increments it, and an error
 * rolls it back. Tapping a row opens MyAssessmentActivity with that row's id and username.
 */
package com.zt.proverty.log;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.assessment.AssessmentListSearchActivity;
import com.zt.proverty.assessment.MyAssessmentActivity;
import com.zt.proverty.plan.adapter.PlanPersonalAdapter;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人日志
 */
public class LogPersonalActivity  extends AppCompatActivity implements View.OnClickListener {


    /**
     * Empty-state panel, made visible when the first page comes back with no rows.
     */
    private LinearLayout kong;

    private String itemId;
    private String userName;

    /**
     * Rows from every page loaded so far; the adapter is built on this same list, so it is changed
     * in place and never reassigned.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Rows from the latest response only; its size tells whether that page had any data.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();


    private LoadingDialog loadingDialog;
    private ListView listView;
    private PlanPersonalAdapter adapter;
    /**
     * One-based number of the page the next request asks for.
     */
    private int page = 1;
    /**
     * Set to 1 after the first "no more data" toast, so that toast appears at most once per
     * instance of this activity.
     */
    private int bz = 0;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planpersonal);

        init();
        MyApplication.initImageLoader();

        // The dialog covers only the first load; refresh and paging rely on the swipe spinner
        // instead.
        loadingDialog = new LoadingDialog(this,"正在获取...");
        loadingDialog.show();
        getPlanPersonal();



    }

    private void init(){
        findViewById(R.id.plan_personal_back).setOnClickListener(this);
        findViewById(R.id.plan_personal_search).setOnClickListener(this);

        kong = (LinearLayout) findViewById(R.id.kong);

        listView = (ListView) findViewById(R.id.listview_plan_personal);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.reshf_information);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both lists are cleared and the adapter notified before the request, so stale
                // rows vanish at once; page 1 makes onSuccess build a fresh adapter.
                page=1;
                list_more.clear();
                list.clear();
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                getPlanPersonal();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 当不滚动时
                        // Fires when scrolling stops on the last row: with 20 rows, last visible
                        // index 19 equals 20 - 1, so page goes from 1 to 2 and the next page is
                        // requested.
                        if (view.getLastVisiblePosition() == view
                                .getCount() - 1) {// 判断是否滚动到底部,自动加载更多
                            page++;
                            getPlanPersonal();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into list, the list given to
                // the adapter.
                itemId = ToStrUtil.toStr(list.get(position).get("id"));
                userName = ToStrUtil.toStr(list.get(position).get("username"));
                Intent intent = new Intent(LogPersonalActivity.this,MyAssessmentActivity.class);
                intent.putExtra("id",itemId);
                intent.putExtra("name",userName);
                intent.putExtra("type","1");
                intent.putExtra("renyuanType","1");
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.plan_personal_back:
                finish();
                break;
            // Opens the search screen; no data from this list is passed along.
            case R.id.plan_personal_search://搜索
                Intent intent = new Intent(LogPersonalActivity.this,AssessmentListSearchActivity.class);
                startActivity(intent);
                break;
        }
    }



    /**
     * Posts the current page number, with the stored session id as the cookie header and a 60 000
     * ms connect timeout; results arrive on the callbacks below.
     */
    private void getPlanPersonal(){
        RequestParams params = new RequestParams("https://fp.example/fp-web/CadreAssess/getCadreAssessList.do?");
        // An empty cookie value is sent when no "sid" preference is stored.
        params.addHeader("cookie",PreferenceUtils.getPrefString(LogPersonalActivity.this,"sid",""));
        params.addBodyParameter("page",page+"");
        params.setConnectTimeout(60*1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                // Undoes the increment made by the bottom-of-list scroll, so the next scroll asks
                // for the same page again; page 1 is never lowered.
                if(page>1){
                    page--;
                }
            }

            @Override
            public void onFinished() {
                // Called after success, error or cancel, so the dialog is closed whatever the
                // outcome.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->",result);//json串
                list_more.clear();
                try {
                    // Replaces list_more with the parsed rows; a parse failure goes to the catch,
                    // leaving the spinner running and list unchanged.
                    list_more=GjsonUtil.json2List(result);
                    // Appended before the branch so an adapter created for page 1 already sees
                    // these rows.
                    list.addAll(list_more);
                    // Page 1 builds a new adapter on list; later pages only notify the existing
                    // adapter.
                    if(page==1){
                        if(list_more.size()>0){
                            adapter=new PlanPersonalAdapter(LogPersonalActivity.this,list,imageLoader);
                            listView.setAdapter(adapter);
                        }else{
                            kong.setVisibility(View.VISIBLE);
                        }


                    }else{
                        if(list_more.size()>0){
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty later page means the end was reached; bz keeps the toast
                            // from repeating on each scroll.
                            if(bz == 0){
                                ToastUtil.showToast(LogPersonalActivity.this,"没有更多数据了");
                                bz = 1;
                            }

                        }
                    }
                    // Reached only when parsing succeeds, after the list and adapter are updated.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
