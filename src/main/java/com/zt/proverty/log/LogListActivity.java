/*
 * Shows the current user's work logs as a paged list loaded from the server, with pull-to-refresh,
 * loading of the next page when scrolling stops at the bottom, tap to open a log and long-press to
 * delete one. onResume reads the intent extras and the stored user id, resets the page to 1,
 * empties both lists and calls getLoglist, so the list reloads every time the screen comes back
 * into view. Refresh and a successful delete reset and reload in the same way. getLoglist posts
 * the page, user id and date with the stored session cookie. On success it appends the parsed rows
 * to list: page 1 builds a new adapter over list, while later pages only notify the existing
 * adapter.
 */
package com.zt.proverty.log;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.log.adapter.LogListAdapter;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//工作日志列表
public class LogListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reused twice: for launching the detail screen, and in onResume to hold the launching intent
     * whose extras are read.
     */
    private Intent intent;

    /**
     * The adapter is built over this same list object, and the code only ever clears and appends
     * to it, so the adapter always sees the current rows.
     */
    private List<Map<String, Object>> list = new ArrayList<>();               //列表数据
    /**
     * Holds only the rows parsed from the latest response; each parse replaces it, and its size
     * decides whether that page was empty.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();          //列表更多数据

    /**
     * One-based page index sent to the server. It goes up on a scroll to the bottom, is reset to 1
     * on resume, refresh and delete, and goes back one step when loading a later page fails.
     */
    private int page = 1;                                                    //刷新页面
    private int bz = 0;

    private ImageLoader imageLoader = ImageLoader.getInstance();             //获取实例对象

    private ListView listView;
    private LogListAdapter adapter;
    /**
     * id is the stored userId; ids comes from the "id" extra and is sent instead of id when type
     * is "1".
     */
    private String id = "",ids = "";                                                     //存储登录人Id
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * loadingDialog covers list loading and loadingDialog1 covers deletion; both are created in
     * onResume, which runs before any user action can show them.
     */
    private LoadingDialog loadingDialog,loadingDialog1;                         //加载动画
    /**
     * kong is shown only when page 1 comes back with no rows; addLog and logSearch are hidden when
     * leixing is "1".
     */
    private LinearLayout kong,addLog,logSearch;                                                             //暂无数据
    /**
     * Id of the row last tapped or long-pressed; getLogDelete sends whatever value is held here.
     */
    private String itemId;
    /**
     * All three are filled from intent extras in onResume; date goes with every list request.
     */
    private String date = "",type = "",leixing = "";

    /**
     * A new dialog is built on each long-press, and a successful delete closes the current one.
     */
    private AlertDialog dialog_delete = null;                  //删除确认弹出框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);            //去除顶部title栏
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_loglist);
        // Nothing is fetched here; the first load happens in onResume, which also runs after
        // onCreate.
        init();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loglist_back:                //返回
                finish();
                break;
            case R.id.log_details_add:              //新建工作日志
                startActivity(new Intent(LogListActivity.this, AddLogActivity.class));
                break;
            case R.id.log_list_search:
                startActivity(new Intent(LogListActivity.this, LogListSearchActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Needs setContentView to have run, because every view lookup below reads from that layout.
     */
    private void init(){
        kong = (LinearLayout) this.findViewById(R.id.kong);                    //暂无数据
        listView = (ListView) this.findViewById(R.id.listview_loglist);

        this.findViewById(R.id.loglist_back).setOnClickListener(this);

        addLog = (LinearLayout) this.findViewById(R.id.log_details_add);
        addLog.setOnClickListener(this);
        logSearch = (LinearLayout) this.findViewById(R.id.log_list_search);
        logSearch.setOnClickListener(this);

        //下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.reshf_information);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both lists are emptied and the adapter notified before the fetch, so the page-1
                // response replaces the old rows instead of being added to them.
                page = 1;
                list_more.clear();
                list.clear();
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
                getLoglist();
            }
        });

        //上拉加载
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // A new page is requested only when scrolling stops with the last row visible. For
            // example, with 10 rows and last visible position 9 == 10 - 1, page goes from 1 to 2
            // and the next page is fetched.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                switch (scrollState) {
                    // 当屏幕停止滚动时 SCROLL_STATE_IDLE = 0 ,
                    // SCROLL_STATE_TOUCH_SCROLL(手指滚动) = 1,
                    // SCROLL_STATE_FLING(惯性滚动) = 2;
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1))
                        {
                            ++page;                                               //页数自增
                            getLoglist();
                        }
                        break;
                    default:
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly, which works because the adapter is built over
                // list and no header views are added here.
                itemId = (ToStrUtil.toStr(list.get(position).get("Id")));
                intent = new Intent(LogListActivity.this,LogDetailsActivity.class);
                intent.putExtra("itemId",itemId);
                startActivity(intent);
            }
        });

        //长按删除
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemId = ToStrUtil.toStr(list.get(position).get("Id"));
                // The dialog is shown first so that the custom layout set next replaces the
                // content the dialog installs when it is shown.
                dialog_delete = new AlertDialog.Builder(LogListActivity.this).create();
                dialog_delete.show();
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);     //设置弹出框布局
                dialog_delete.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//允许弹出软键盘

                dialog_delete.getWindow().findViewById(R.id.delete_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog_delete.dismiss();
                    }
                });

                // The confirmation dialog stays open while the request runs; getLogDelete closes
                // it when the request succeeds.
                dialog_delete.getWindow().findViewById(R.id.delete_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        loadingDialog1.show();
                        getLogDelete();
                    }
                });
                // Returning true consumes the long-press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });
    }

    //获取工作日志列表
    private void getLoglist(){
        RequestParams requestParams = new RequestParams("https://fp.example/fp-web/jobLog/findJobLoglist.do?");
        // The session is sent as a raw cookie header taken from the "sid" preference, with an
        // empty string if none is stored.
        requestParams.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        requestParams.addBodyParameter("page", page + "");                  //页码
        // When type is "1", the logs of the user passed in the "id" extra are requested; otherwise
        // the logs of the logged-in user are requested.
        if (type.equals("1")){
            requestParams.addBodyParameter("CreateUserId", ids);
        } else {
            requestParams.addBodyParameter("CreateUserId", id);
        }

        requestParams.addBodyParameter("date", date);
        // Sets only the connect timeout, at 60 000 ms.
        requestParams.setConnectTimeout(60 * 1000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // On failure the spinners stop and the page increment is undone, so the next
                // scroll to the bottom asks for the same page again. For example, a failed page 3
                // sets page back to 2; page 1 stays 1.
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (page > 1){
                    page--;
                }
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the loading dialog is
                // dismissed here on every path.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                loadingDialog.dismiss();
                Log.i("--------->", s);
                // The parsed list replaces list_more, and only its rows are appended to the shared
                // list.
                list_more.clear();
                try {
                    list_more = GjsonUtil.json2List(s);
                    list.addAll(list_more);
                    // On page 1 a fresh adapter is attached over list; on later pages the existing
                    // adapter is only notified.
                    if (page == 1){
                        if (list_more.size() > 0){
                            kong.setVisibility(View.GONE);
                            adapter = new LogListAdapter(LogListActivity.this, list, imageLoader);
                            listView.setAdapter(adapter);
                        } else {
                            if (adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (list_more.size() > 0){
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty later page leaves the list as it is and only shows a toast.
                            ToastUtil.showToast(LogListActivity.this,"没有更多数据了");
                        }
                    }
                    swipeRefreshLayout.setRefreshing(false);                      //刷新完成
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    //删除日志
    private void getLogDelete(){
        // Deletes the log whose id was captured by the last long-press.
        RequestParams requestParams = new RequestParams("https://fp.example/fp-web/jobLog/deleteJobLog.do?");
        requestParams.addHeader("cookie", PreferenceUtils.getPrefString(this,"sid",""));
        requestParams.addBodyParameter("id", itemId);
        requestParams.setConnectTimeout(60 * 1000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                loadingDialog1.dismiss();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                loadingDialog1.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog1.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("--------->", s);
                loadingDialog1.dismiss();
                // Only a response that arrives closes the confirmation dialog; on error or cancel
                // it stays open.
                dialog_delete.dismiss();
                try {
                    Map map = GjsonUtil.toMap(s);
                    // The "success" field is compared as text. On "true" the list reloads from
                    // page 1; on any other value only the server's msg is shown.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")){
                        loadingDialog.dismiss();
                        ToastUtil.showToast(LogListActivity.this,ToStrUtil.toStr(map.get("msg")));
                        // Resets in the same order as pull-to-refresh, so the reloaded first page
                        // is not appended to the old rows.
                        page = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        list_more.clear();
                        getLoglist();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(LogListActivity.this,ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The extras are read on every resume, so coming back from adding a log reloads the list
        // with the same filters.
        intent = getIntent();
        date = intent.getStringExtra("date");
        // Stored user id, or null when none is saved.
        id = PreferenceUtils.getPrefString(LogListActivity.this, "userId", null);
        ids = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        leixing = intent.getStringExtra("leixing");

        if (leixing.equals("1")){
            addLog.setVisibility(View.GONE);
            logSearch.setVisibility(View.GONE);
        } else {
            addLog.setVisibility(View.VISIBLE);
            logSearch.setVisibility(View.VISIBLE);
        }
        MyApplication.initImageLoader();                       //初始化图片
        // Both dialogs are created again on each resume, before the request below can dismiss
        // loadingDialog.
        loadingDialog = new LoadingDialog(this, "正在获取...");
        loadingDialog1 = new LoadingDialog(this, "正在删除...");
        page = 1;
        list_more.clear();
        list.clear();
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
        // Shown before the request starts; the request's callbacks dismiss it.
        loadingDialog.show();
        kong.setVisibility(View.GONE);
        getLoglist();
    }
}
