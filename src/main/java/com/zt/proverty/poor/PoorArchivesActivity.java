/*
 * Shows a paged list of poor-family archives for the village id passed in the launching intent,
 * either as a grid or as a list, and opens the detail or add screens from it. onResume always
 * resets to grid mode and loads page 1. Both views share one backing list: pull-to-refresh clears
 * it and reloads page 1, and scrolling to the last row appends the next page. getDocumentList
 * feeds the grid and getDocumentList1 feeds the list, so the fetch method called must match the
 * view that is currently visible.
 */
package com.zt.proverty.poor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.poor.adapter.PoorGridViewAdapter;
import com.zt.proverty.poor.adapter.PoorListViewAdapter;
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

public class PoorArchivesActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout kong;//空布局

    private ClearEditText search;//搜索

    /**
     * Swipe-refresh containers wrapping the grid and the list; only one of them is visible at a
     * time, chosen by bz.
     */
    private SwipeRefreshLayout poorGridView,poorListView;

    private GridView gridView;

    private ListView listView;

    private ImageView poorswitch;//切换图片

    private Intent intent;

    /**
     * Rows of every page loaded so far, shared by both adapters and read by position in the item
     * click handlers, so it must be cleared and the adapter notified together to keep positions in
     * step.
     */
    private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();

    /**
     * Rows returned by the most recent response only; its size decides between showing the empty
     * layout, refreshing the adapter, or showing the "no more data" toast.
     */
    private List<Map<String,Object>> list_more = new ArrayList<Map<String,Object>>();

    private PoorGridViewAdapter gridViewAdapter;

    private PoorListViewAdapter listViewAdapter;

    /**
     * Display mode: 0 means the grid is shown and fed by getDocumentList, 1 means the list is
     * shown and fed by getDocumentList1.
     */
    private int bz = 0;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private LoadingDialog loadingDialog;

    private String id;

    private String title;

    /**
     * One-based page number sent with every request; it is reset to 1 before any full reload.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poorarchives);
        init();
    }

    private void init(){
        kong = (LinearLayout)findViewById(R.id.kong);
        search = (ClearEditText)findViewById(R.id.poor_search);
        poorGridView = (SwipeRefreshLayout)findViewById(R.id.Refresh_gridview);
        poorListView = (SwipeRefreshLayout)findViewById(R.id.Refresh_listview);
        gridView = (GridView)findViewById(R.id.poor_gridview);
        listView = (ListView)findViewById(R.id.poor_listview);
        poorswitch = (ImageView)findViewById(R.id.poor_switch);
        poorswitch.setOnClickListener(this);
        /*
         * 按钮点击事件
         */
        findViewById(R.id.poorarchives_add).setOnClickListener(this);
        findViewById(R.id.poor_back).setOnClickListener(this);
        // 顶部刷新view的事件
        poorGridView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page and clearing the rows before the fetch makes the page-1
                // branch of the response rebuild the adapter instead of appending duplicates.
                page = 1;
                list.clear();
                if (gridViewAdapter != null){
                    gridViewAdapter.notifyDataSetChanged();
                }
                getDocumentList();
            }
        });
        // 顶部刷新view的事件
        poorListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                list.clear();
                if (listViewAdapter != null){
                    listViewAdapter.notifyDataSetChanged();
                }
                getDocumentList1();
            }
        });
        // 查看更多
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 当停止滚动时
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)){
                            // The page is advanced before the request. If the request fails,
                            // onError steps it back so the next scroll retries the same page. If
                            // the page comes back empty it stays advanced, so the next scroll asks
                            // for the following page.
                            page++;
                            getDocumentList();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });
        // 查看更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 当停止滚动时
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)){
                            page++;
                            getDocumentList1();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared list directly, which holds because the adapter
                // is built on that same list object.
                String detailsId = ToStrUtil.toStr(list.get(position).get("id"));
                Intent intent = new Intent(PoorArchivesActivity.this,PoorArchivesDetailsActivity.class);
                intent.putExtra("id",detailsId);
                intent.putExtra("title",title);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String detailsId = ToStrUtil.toStr(list.get(position).get("id"));
                Intent intent = new Intent(PoorArchivesActivity.this,PoorArchivesDetailsActivity.class);
                intent.putExtra("id",detailsId);
                intent.putExtra("title",title);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.poor_back://返回
                finish();
                break;
            case R.id.poor_switch:
                // 切换图标
                if (bz == 0){
                    bz = 1;
                    poorListView.setVisibility(View.VISIBLE);
                    poorGridView.setVisibility(View.GONE);
                    poorswitch.setImageResource(R.mipmap.fu05);
                    // loadingDialog is created in onResume, so it already exists by the time a
                    // click can arrive.
                    loadingDialog.show();
                    list.clear();
                    if (listViewAdapter != null){
                        listViewAdapter.notifyDataSetChanged();
                    }
                    kong.setVisibility(View.GONE);
                    page = 1;
                    getDocumentList1();
                }else if (bz == 1){
                    bz = 0;
                    poorGridView.setVisibility(View.VISIBLE);
                    poorListView.setVisibility(View.GONE);
                    poorswitch.setImageResource(R.mipmap.fu04);
                    loadingDialog.show();
                    list.clear();
                    if (gridViewAdapter != null){
                        gridViewAdapter.notifyDataSetChanged();
                    }
                    kong.setVisibility(View.GONE);
                    page = 1;
                    getDocumentList();
                }
                break;
            case R.id.poorarchives_add://添加
                // The add screen receives the same village id and title that this screen was
                // launched with.
                intent = new Intent(PoorArchivesActivity.this,AddPoorArchivesActivity.class);
                intent.putExtra("countryId",id);
                intent.putExtra("title",title);
                startActivity(intent);
                break;
        }
    }

    /**
     * 得到列表
     */
    private void getDocumentList() {
        RequestParams params = new RequestParams("https://api.example/fp-web/PoorFamily/findAllFamily.do?");
        // The session cookie comes from the stored "sid" preference, and an empty string is sent
        // when none has been saved.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("countryId",id);
        params.addBodyParameter("page", page + "");
        // The connect timeout is in milliseconds: 1 * 60 * 1000 = 60000, which is one minute.
        params.setConnectTimeout(1 * 60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
                poorGridView.setRefreshing(false);
                // Only a load-more failure is rolled back; page 1 is never decremented below 1.
                if (page > 1){
                    page--;
                }
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                list_more.clear();
                try {
                    // list_more is replaced by the parsed page, then appended to the shared list
                    // that the adapter already wraps.
                    list_more = GjsonUtil.json2List(response);
                    list.addAll(list_more);
                    // On page 1 with rows, a new adapter is bound over the shared list. On page 1
                    // with no rows, the empty layout is shown instead.
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            kong.setVisibility(View.GONE);
                            gridViewAdapter = new PoorGridViewAdapter(PoorArchivesActivity.this,list,mImageLoader);
                            gridView.setAdapter(gridViewAdapter);
                        }else {
                            if (gridViewAdapter != null){
                                gridViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if (list_more.size() > 0) {
                            // Later pages only need a notify, because the rows were added to the
                            // list the adapter already holds; this relies on the adapter that was
                            // bound when page 1 had rows.
                            gridViewAdapter.notifyDataSetChanged();
                        }else {
                            ToastUtil.showToast(PoorArchivesActivity.this,"没有更多数据了");
                        }
                    }
                    // Stops the pull-to-refresh spinner after a parse, whether the page was the
                    // first or a later one.
                    poorGridView.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 得到列表
     */
    private void getDocumentList1() {
        // Sends the same request as getDocumentList, but binds PoorListViewAdapter and stops the
        // list's refresh spinner instead of the grid's.
        RequestParams params = new RequestParams("https://api.example/fp-web/PoorFamily/findAllFamily.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("countryId",id);
        params.addBodyParameter("page", page + "");
        params.setConnectTimeout(1 * 60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
                poorListView.setRefreshing(false);
                if (page > 1){
                    page--;
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                list_more.clear();
                try {
                    list_more = GjsonUtil.json2List(response);
                    list.addAll(list_more);
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            kong.setVisibility(View.GONE);
                            listViewAdapter = new PoorListViewAdapter(PoorArchivesActivity.this,list,mImageLoader);
                            listView.setAdapter(listViewAdapter);
                        }else {
                            if (listViewAdapter != null){
                                listViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if (list_more.size() > 0) {
                            listViewAdapter.notifyDataSetChanged();
                        }else {
                            ToastUtil.showToast(PoorArchivesActivity.this,"没有更多数据了");
                        }
                    }
                    poorListView.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog and the intent extras are read again on every resume, so the screen always
        // reflects the current launch data.
        loadingDialog = new LoadingDialog(this,"正在获取...");
        MyApplication.initImageLoader();
        intent = getIntent();
        id = intent.getStringExtra("countryId");
        title = intent.getStringExtra("title");
        // Each resume forces grid mode (bz 0, grid icon) whatever mode was showing before, so
        // returning from the add or detail screen reloads the grid from page 1.
        poorGridView.setVisibility(View.VISIBLE);
        poorListView.setVisibility(View.GONE);
        poorswitch.setImageResource(R.mipmap.fu04);
        bz = 0;
        list.clear();
        if (gridViewAdapter != null){
            gridViewAdapter.notifyDataSetChanged();
        }
        loadingDialog.show();
        kong.setVisibility(View.GONE);
        page = 1;
        getDocumentList();
    }
}
