/*
 * Shows a paged, pull-to-refresh list of rows fetched from the server for the orgId and levelNum
 * passed in the intent. getCounty posts the current page with the session cookie; onSuccess
 * appends the returned rows to list, creates the adapter on page 1 and only notifies it on later
 * pages. Swiping down resets to page 1 and clears the rows, while stopping a scroll with the last
 * row visible increments page and loads the next page. newAdapter is protected so a subclass can
 * show the same rows with another adapter.
 */
package com.zt.proverty.funding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.funding.adapter.County1Adapter;
import com.zt.proverty.utils.CharacterParser;
import com.zt.proverty.utils.GjsonUtil;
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

public class County1Activity extends AppCompatActivity implements View.OnClickListener {

    private TextView title;
    private ListView listView;
    private BaseAdapter adapter;
    private LinearLayout kong;
    private CharacterParser characterParser;
    private Intent intent;
    private String levelNum;
    private String orgId;
    /**
     * list holds every row shown so far; list_more holds only the page most recently received.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private List<Map<String, Object>> list_more = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * page counts from 1; bz becomes 1 after the "no more data" message so it appears only once.
     */
    private int page = 1, bz = 0;
    private ClearEditText search;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_county);
        init();
        title.setText("选择区县");
        orgId="";
        levelNum="";
        characterParser = CharacterParser.getInstance();
        intent = getIntent();
        levelNum = ToStrUtil.toStr(intent.getStringExtra("levelNum"));
        orgId = ToStrUtil.toStr(intent.getStringExtra("orgId"));
        list_more.clear();
        list.clear();
        // init has just switched the spinner on, so it is switched off here before the first load.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        getCounty();
    }

    /** The list's adapter; the other levels of the drill-down give their own. */
    protected BaseAdapter newAdapter(List<Map<String, Object>> list) {
        return new County1Adapter(this, list);
    }

    private void init() {
        title = (TextView) findViewById(R.id.title);
        kong = (LinearLayout) findViewById(R.id.kong);
        search = (ClearEditText) findViewById(R.id.county_search);
        listView = (ListView) findViewById(R.id.listview_county);
        findViewById(R.id.county_back).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.reshf_information);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1 and empties both lists, notifying the adapter so old rows
                // disappear before the reply arrives.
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
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Fires when scrolling stops with the last row visible, e.g. 20 rows and
                        // last visible position 19.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            page++;
                            getCounty();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });
    }

    private void getCounty() {
        RequestParams params = new RequestParams("https://fp.example/fp-web/CountrySide/findAllOrg.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("orgId", orgId);
        params.addBodyParameter("levelNum", levelNum);
        // The page number is sent as a decimal string.
        params.addBodyParameter("page", page + "");
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.showToast(County1Activity.this, "请求失败");
                // 加载更多失败时退回页码，下次仍取这一页
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String response) {
                Log.i("--------->", response);
                list_more.clear();
                try {
                    // json2List replaces list_more with the new page, which is then appended to
                    // list.
                    list_more = GjsonUtil.json2List(response);
                    list.addAll(list_more);
                    // An empty first page shows the kong view; an empty later page only shows the
                    // one-time message.
                    if (page == 1) {
                        if (list_more.size()>0) {
                            adapter = newAdapter(list);
                            listView.setAdapter(adapter);
                        } else {
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (list_more.size()>0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            if (bz==0) {
                                ToastUtil.showToast(County1Activity.this, "没有更多数据了");
                                bz = 1;
                            }
                        }
                    }
                    // Stops the spinner after a parsed reply, whether from a refresh or a further
                    // page.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.county_back:
                finish();
                break;
        }
    }

}
