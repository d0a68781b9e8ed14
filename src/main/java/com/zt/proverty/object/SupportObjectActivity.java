/*
 * Shows a paged list of support records loaded from the server, with pull-to-refresh and automatic
 * loading of the next page when scrolled to the bottom. onCreate clears the lists, hides the empty
 * panel and requests page 1. Each response is appended to the shared list that the adapter holds,
 * and the page field is reset by refresh, raised by reaching the bottom and lowered again on
 * error. The empty panel is hidden on load, on error and when a first page has rows. Tapping a row
 * opens PoorArchivesDetailsActivity with the row's id and countryName.
 */
package com.zt.proverty.object;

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
import com.zt.proverty.object.adapter.SupportObjectAdapter;
import com.zt.proverty.poor.PoorArchivesDetailsActivity;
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
 * 帮扶对象
 */

public class SupportObjectActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Empty-state panel, shown only when the first page returns no rows.
     */
    private LinearLayout kong;

    private String itemId;
    private String title;

    /**
     * Rows from every loaded page; the adapter is built on this same list, so it is changed in
     * place.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Rows from the most recent response only; its size decides which branch onSuccess takes.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();


    private LoadingDialog loadingDialog;
    private ListView listView;
    private SupportObjectAdapter adapter;
    /**
     * One-based number of the page the next request asks for.
     */
    private int page = 1;
    private int bz = 0;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supportobjectlist);
        init();
        MyApplication.initImageLoader();

        loadingDialog = new LoadingDialog(this,"正在获取...");
        // Lists are emptied and the empty panel hidden before the first request so nothing stale
        // shows under the loading dialog.
        list_more.clear();
        list.clear();
        loadingDialog.show();
        kong.setVisibility(View.GONE);
        getSupportlist();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The back button is the only view handled by onClick.
            case R.id.supportlist_back://返回
                finish();
                break;
        }
    }

    private void init(){
        kong = (LinearLayout) findViewById(R.id.kong);
        listView = (ListView) findViewById(R.id.listview_supportlist);
        findViewById(R.id.supportlist_back).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.reshf_information);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onSuccess build a new adapter; notifying first clears
                // the old rows from the screen at once.
                page=1;
                list_more.clear();
                list.clear();
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                getSupportlist();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 当不滚动时
                        // Fires when scrolling stops on the last row: with 15 rows, last visible
                        // index 14 equals 15 - 1, so page rises by one and the next page is
                        // requested.
                        if (view.getLastVisiblePosition() == view
                                .getCount() - 1) {// 判断是否滚动到底部,自动加载更多
                            page++;
                            getSupportlist();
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
                // The clicked position indexes list, the list given to the adapter; countryName is
                // sent as the detail screen's title.
                itemId = ToStrUtil.toStr(list.get(position).get("id"));
                title = ToStrUtil.toStr(list.get(position).get("countryName"));
                Intent intent = new Intent(SupportObjectActivity.this,PoorArchivesDetailsActivity.class);
                intent.putExtra("id",itemId);
                intent.putExtra("title",title);
                startActivity(intent);
            }
        });

    }


    private void getSupportlist(){
        // Posts the page number with the stored session id as cookie header and a 60 000 ms
        // connect timeout.
        RequestParams params = new RequestParams("https://fp.example/fp-web/jobObj/findJobObjlist.do?");
        // An empty cookie value is sent when no "sid" preference is stored.
        params.addHeader("cookie",PreferenceUtils.getPrefString(SupportObjectActivity.this,"sid",""));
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
                // On error the empty panel stays hidden and the spinner stops, so a failed request
                // does not show the empty state.
                kong.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // Rolls back the increment from the bottom-of-list scroll so the next scroll
                // retries the same page; page 1 stays at 1.
                if(page>1){
                    page--;
                }
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog closes whatever the outcome.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->",result);//json串
                list_more.clear();
                try {
                    // A parse failure jumps to the catch, leaving list unchanged and the spinner
                    // running.
                    list_more=GjsonUtil.json2List(result);
                    // Appended before the branch so a new page-1 adapter already holds these rows.
                    list.addAll(list_more);
                    if(page==1){
                        if(list_more.size()>0){
                            kong.setVisibility(View.GONE);
                            adapter=new SupportObjectAdapter(SupportObjectActivity.this,list,imageLoader);
                            listView.setAdapter(adapter);
                        }else{
                            // After a refresh the old adapter still exists; notifying it shows the
                            // now-empty list before the empty panel appears.
                            if(adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }

                    }else{
                        if(list_more.size()>0){
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty later page means the end was reached; this toast appears on
                            // every such scroll.
                            ToastUtil.showToast(SupportObjectActivity.this,"没有更多数据了");

                        }
                    }
                    // Reached only after a successful parse, once the list and adapter are
                    // updated.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



}
