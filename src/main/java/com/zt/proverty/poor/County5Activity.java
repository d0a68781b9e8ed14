/*
 * Presents a paged, pull-to-refresh list of villages under the organisation given by the orgId and
 * levelNum extras of the launching Intent. onCreate binds the views in init, reads the extras,
 * opens the loading dialog and requests page 1. Pulling down resets to page 1, and stopping a
 * scroll on the last row requests the following page. getCounty sends every request with the saved
 * session cookie, and its callback adds the returned rows to list, the list the adapter displays.
 * page, list, list_more and bz are therefore shared by the listeners and the callback.
 */
package com.zt.proverty.poor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.poor.adapter.County5Adapter;
import com.zt.proverty.utils.CharacterParser;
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

public class County5Activity extends AppCompatActivity implements View.OnClickListener {
    private TextView title;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows collected across all pages since the last reset; County5Adapter holds this same list,
     * so rows appear as soon as it is notified after an append.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Only the latest page of parsed rows; whether it is empty chooses between showing rows,
     * showing the kong view or giving the end-of-data toast.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();
    private County5Adapter adapter;
    private ClearEditText search;
    private CharacterParser characterParser;
    private LoadingDialog loadingDialog;
    private Intent intent;
    private LinearLayout kong;
    private String levelNum = "";//组织层级
    private String orgId = "";//组织ID
    private String type;//区分类型
    /**
     * Page number starting at 1; it goes up on each scroll to the end, back to 1 on refresh and
     * down by one after an error.
     */
    private int page = 1;
    /**
     * Flag that limits the "no more data" toast to a single showing; it stays 1 once set.
     */
    private int bz = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature is only accepted before content is set, hence its place ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_county);
        // Views are looked up in init, so it has to precede the title text and anything else that
        // touches them.
        init();



        title.setText("选择村");
        characterParser = CharacterParser.getInstance();//中文转拼音
        loadingDialog = new LoadingDialog(this, "正在获取...");


        intent = getIntent();
        levelNum = ToStrUtil.toStr(intent.getStringExtra("levelNum"));
        orgId = ToStrUtil.toStr(intent.getStringExtra("orgId"));
        list_more.clear();
        list.clear();
        // The dialog must exist before the first call, since each request callback dismisses it.
        loadingDialog.show();
        getCounty();
    }




    private void init() {
        title = (TextView) findViewById(R.id.title);
        kong = (LinearLayout) findViewById(R.id.kong);
        search = (ClearEditText) findViewById(R.id.county_search);
        listView = (ListView) findViewById(R.id.listview_county);

        //title返回
        findViewById(R.id.county_back).setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.reshf_information);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page and clearing both lists makes the reload replace the old rows
                // rather than extend them; the adapter is notified only if one exists, which takes
                // a non-empty first page.
                page = 1;
                list_more.clear();
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getCounty();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading more is tied to the scroll coming to rest. Example: 40 rows loaded on
                // pages 1 and 2, last visible position 39 equals getCount() - 1, so page becomes 3
                // and is fetched.
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断是否滚动到底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            //加载更多功能的代码
                            page++;
                            getCounty();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });


    }


    /**
     * Sends orgId, levelNum and the current page as form fields, then treats the reply as either
     * the first page or an extra page according to page.
     */
    private void getCounty() {
        RequestParams params = new RequestParams("https://server.example/fp-web/CountrySide/findAllCountry.do?");
        // The cookie header carries the session id stored under "sid", or an empty string when
        // none is saved.
        params.addHeader("cookie", PreferenceUtils.getPrefString(County5Activity.this, "sid", ""));
        params.addBodyParameter("orgId", orgId);
        params.addBodyParameter("levelNum", levelNum);
        params.addBodyParameter("page", page + "");
        // A connect timeout of 60000 ms, one minute.
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);
                list_more.clear();
                try {
                    //获取当前页
                    list_more = GjsonUtil.json2List(result);
                    // The new rows join list first, so a first page is already present when the
                    // adapter is built over it.
                    list.addAll(list_more);
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            // Only a first page with rows creates and attaches the adapter; an
                            // empty first page leaves adapter null and reveals the kong view.
                            adapter = new County5Adapter(County5Activity.this, list);
                            listView.setAdapter(adapter);
                        } else {
                            kong.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // A later page with rows just notifies the adapter it already has.
                        if (list_more.size() > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            if (bz == 0) {
                                ToastUtil.showToast(County5Activity.this, "没有更多数据了");
                                bz = 1;
                            }
                        }
                    }
                    // The refresh indicator is cleared after the rows are applied, for every kind
                    // of request.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.showToast(County5Activity.this, "请求失败");
                // Rolling back the increment means the next scroll to the end retries the failed
                // page; page 1 is left as is.
                if (page > 1) {
                    page--;
                }
            }

            // On cancel the dialog is closed and the loaded rows and page are kept.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // Dismissing again here closes the dialog whatever way the request finishes.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * The back control is the only view registered with this listener; tapping it finishes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击返回
            case R.id.county_back:
                finish();
                break;
        }
    }
}
