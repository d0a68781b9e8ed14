/*
 * Pages through organizations returned by the server for the org id and level number passed in the
 * launching intent. onCreate reads those extras, shows a loading dialog and asks for page 1. A
 * pull-to-refresh restarts from page 1, and a scroll that comes to rest on the final row loads the
 * next page. Each response is appended to a shared list: a non-empty first page binds a fresh
 * adapter, later pages only notify it, and an empty first page shows the empty-state view.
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
import com.zt.proverty.poor.adapter.County3Adapter;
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

public class County3Activity extends AppCompatActivity implements View.OnClickListener{

    private TextView title;
    private LinearLayout kong;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private Intent intent;
    private LoadingDialog loadingDialog;
    private County3Adapter adapter;
    private ClearEditText search;
    private CharacterParser characterParser;
    /**
     * Every row loaded across pages since the last refresh.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Only the rows from the response being handled.
     */
    private List<Map<String, Object>> list_more = new ArrayList<Map<String, Object>>();
    /**
     * Read from the intent and sent as the levelNum body field.
     */
    private String levelNum = "";
    /**
     * Read from the intent and sent as the orgId body field.
     */
    private String orgId = "";
    /**
     * Next page to request; begins at 1 and is stepped back when a later page fails.
     */
    private int page = 1;
    /**
     * Flips to 1 after the no-more-data toast so it is shown a single time.
     */
    private int bz = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Requested before the content view is set, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_county);
        // Views are looked up here before the title text is set on them.
        init();
        title.setText("选择镇");

        characterParser = CharacterParser.getInstance();
        loadingDialog = new LoadingDialog(this, "正在获取...");
        intent = getIntent();
        levelNum = ToStrUtil.toStr(intent.getStringExtra("levelNum"));
        // The extras must be in place before getCounty runs, because it posts them.
        orgId = ToStrUtil.toStr(intent.getStringExtra("orgId"));
        list_more.clear();
        list.clear();
        loadingDialog.show();
        getCounty();
    }

    private void init(){

        title = (TextView) findViewById(R.id.title);
        kong = (LinearLayout) findViewById(R.id.kong);
        search = (ClearEditText) findViewById(R.id.county_search);
        listView = (ListView) findViewById(R.id.listview_county);
        findViewById(R.id.county_back).setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.reshf_information);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 with empty lists means the coming response is handled as a first page;
                // notifying the adapter clears the old rows on screen.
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
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //判断是否滚动到底部
                        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                            // Only when scrolling stops on the last row: with 10 rows loaded that
                            // is position 9, so page goes from 1 to 2 and that page is requested.
                            page++;
                            getCounty();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    /**
     * 获取乡村
     */
    private void getCounty() {

        RequestParams params = new RequestParams("https://server.example/fp-web/CountrySide/findAllOrg.do?");
        // The session id kept under "sid" is attached as the cookie header.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("orgId", orgId);
        params.addBodyParameter("levelNum", levelNum);
        // The page number travels as a string form field.
        params.addBodyParameter("page", + page+"");
        // The server gets 60,000 ms to accept the connection.
        params.setConnectTimeout(1000 * 60);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                loadingDialog.dismiss();
                Log.i("--------->", s);
                list_more.clear();
                try {
                    list_more = GjsonUtil.json2List(s);
                    list.addAll(list_more);
                    // A first page with rows binds a new adapter over list, while a first page
                    // with none shows the empty view. Any later page with rows only needs a
                    // refresh, since it was already appended.
                    if(page == 1){
                        if(list_more.size() >0){
                            adapter = new County3Adapter(County3Activity.this,list);
                            listView.setAdapter(adapter);
                        }else {
                            kong.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if(list_more.size() >0){
                            adapter.notifyDataSetChanged();
                        }else {
                            if(bz==0){
                                ToastUtil.showToast(County3Activity.this,"没有更多数据了");
                                bz= 1;
                            }
                        }
                    }
                    // Stops the refresh spinner once this response is dealt with.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

                loadingDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.showToast(County3Activity.this,"请求失败");
                // Moving page back makes the next bottom scroll fetch the same page: a failure on
                // page 2 returns page to 1, and the next scroll requests 2 again. Page 1 itself is
                // never decremented.
                if(page > 1){
                    page--;
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

                // Dismissed on cancellation too, so the dialog cannot stay open.
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {

                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.county_back:
                // The back control closes this screen.
                finish();
                break;
        }
    }
}
