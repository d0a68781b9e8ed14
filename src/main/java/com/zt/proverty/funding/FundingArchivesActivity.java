/*
 * Shows the paged list of grassroots archive records for one organization and level. onResume
 * reads orgId, orgName and levelNum, resets to page 1 and calls getVillageList. Pull-to-refresh
 * does the same reset, and stopping a scroll with the last row visible asks for the next page.
 * getVillageList posts the session cookie, orgId, levelNum and page, then appends the parsed rows
 * to list. The first page creates the adapter, later pages only notify it. The add button hands
 * orgId and orgName to AddFundingActivity.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zt.proverty.R;
import com.zt.proverty.funding.adapter.FundingArchivesAdapter;
import com.zt.proverty.utils.CharacterParser;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 获取基层建档立卡列表
 */
public class FundingArchivesActivity extends AppCompatActivity implements View.OnClickListener {

    //获取上个页面传过来的值
    private Intent intent;
    /**
     * id is the organization id sent as "orgId"; levelNum is passed to the server unchanged.
     */
    private String id, orgName, levelNum;
    private LinearLayout kong;
    private ListView listView;
    //列表数据
    private List<Map<String, Object>> list = new ArrayList<>(), list_more = new ArrayList<>();
    //适配器
    private FundingArchivesAdapter adapter;
    //页码
    private int page = 1;
    private int bz = 0;

    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    //搜索
    private ClearEditText search;
    private CharacterParser characterParser;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fundingarchives);
        init();
        characterParser = CharacterParser.getInstance();
    }

    private void init() {

        kong = (LinearLayout) findViewById(R.id.kong);

        search = (ClearEditText) findViewById(R.id.funding_search);

        listView = (ListView) findViewById(R.id.listview_funding);

        findViewById(R.id.funding_back).setOnClickListener(this);
        findViewById(R.id.fundingarchives_add).setOnClickListener(this);

        /**
         * 下拉刷新
         */
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.reshf_information);
        // The spinner starts on before the first fetch and is turned off in onError, or in
        // onSuccess once parsing succeeds.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with an empty list, so the response goes through the
                // first-page branch and gets a new adapter.
                page = 1;
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getVillageList();
            }
        });

        /**
         * listview滑到底部继续加载
         */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //数据已经滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            page = page + 1;
                            getVillageList();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.funding_back:
                finish();
                break;
            //新增
            case R.id.fundingarchives_add:
                // The add screen receives the same orgId and orgName this screen read in onResume.
                intent = new Intent(FundingArchivesActivity.this, AddFundingActivity.class);
                intent.putExtra("orgId", id);
                intent.putExtra("orgName", orgName);
                startActivity(intent);
                break;
        }
    }


    /**
     * 获取村列表/基层建档立卡列表
     */
    private void getVillageList() {
        // The page number is sent as a decimal string together with the organization and level.
        RequestParams params = new RequestParams("https://server.example/fp-web/CountrySide/findAllCountry.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(FundingArchivesActivity.this, "sid", ""));
        params.addBodyParameter("orgId", id);
        params.addBodyParameter("levelNum", levelNum);
        params.addBodyParameter("page", page + "");
        params.setConnectTimeout(60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // On error the rows already loaded stay in place; only the empty view and spinner
                // are reset.
                kong.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                //加载更多失败时退回页码，下次仍取这一页
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String arg0) {
                Log.i("--------->", arg0);
                // json2List returns a new list, so this clear does not touch rows already appended
                // to list.
                list_more.clear();
                try {
                    list_more = GjsonUtil.json2List(arg0);
                    list.addAll(list_more);

                    // On page 1, rows create a new adapter, while no rows refresh any existing
                    // adapter over the cleared list and show the empty view. On later pages, an
                    // empty response only shows a toast and page stays advanced; for example, if
                    // page 3 returns nothing, the next bottom scroll asks for page 4.
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            kong.setVisibility(View.GONE);
                            adapter = new FundingArchivesAdapter(
                                    FundingArchivesActivity.this, list);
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
                            ToastUtil.showToast(FundingArchivesActivity.this, "没有更多数据了");
                        }
                    }
                    // The spinner is stopped here only when parsing succeeds; a parse exception
                    // skips this line.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        //获取上个页面传过来的值
        intent = getIntent();
        id = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        levelNum = intent.getStringExtra("levelNum");
        // Every resume, including a return from the add screen, restarts at page 1 with a cleared
        // list and fetches again.
        page = 1;
        list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        kong.setVisibility(View.GONE);
        getVillageList();
    }
}
