/*
 * Shows the records of one family, whose id comes from the launching intent, as a paged server
 * list that can be switched between a grid and a list. The onResume method reads that id, resets
 * to grid mode on page 1 and calls getDocumentList; the switch button flips bz and reloads through
 * getDocumentList1 or getDocumentList. Both views share the row list, the page counter and the
 * loading dialog. Pull-to-refresh restarts at page 1, and an idle scroll stop at the last item
 * fetches the next page and appends it. A long press stores the row id and the active view, and a
 * confirmed delete reloads that view from page 1.
 */
package com.zt.proverty.poor;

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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.funding.AddFundingResultsActivity;
import com.zt.proverty.funding.adapter.DocumGridViewAdapter;
import com.zt.proverty.funding.adapter.DocumListViewAdapter;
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

/**
 *  我的扶贫    扶贫成效
 */

public class PoorResultsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the launching intent after onResume and is reused for the intents that open the add
     * and search screens.
     */
    private Intent intent;
    /**
     * View mode: 0 while the grid is shown, 1 while the list is shown; onClick toggles it and
     * onResume resets it to 0.
     */
    private int bz = 0;
    private SwipeRefreshLayout gridSW, listSW;//刷新
    /**
     * Empty-state view, made visible only when page 1 comes back with no rows.
     */
    private LinearLayout kong;

    //九宫格
    private GridView gridView;
    /**
     * Rebuilt on every page-1 response that has rows; later pages only notify it.
     */
    private DocumGridViewAdapter gridViewAdapter;
    /**
     * "1" in grid mode and "2" in list mode; passed to the search screen to show the current mode.
     */
    private String searchType;//搜索类型
    //listview
    private ListView listView;
    private DocumListViewAdapter listViewAdapter;
    /**
     * Created in onResume, which runs before the user can touch any control, so the click handlers
     * that call show() find it set.
     */
    private LoadingDialog loadingDialog;
    //列表数据
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Rows of the most recent page only; replaced by each parse result and used to decide between
     * empty, new adapter and "no more" cases.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();

    /**
     * One-based page number sent to the server; scrolling raises it, a refresh or mode switch sets
     * it to 1, and a failed request lowers it again.
     */
    private int page = 1;
    /**
     * ids is the family id from the intent; itemId is the id of the row picked by the last long
     * press.
     */
    private String ids, itemId;
    private ImageView switchImg;
    /**
     * The latest delete confirmation; a successful delete response dismisses it.
     */
    private AlertDialog dialog_delete = null;
    private ImageLoader mImageLoader = ImageLoader.getInstance(); //图片
    /**
     * Set to "1" or "2" when a delete is confirmed so the delete response reloads the view it came
     * from.
     */
    private String flag;//1——代表九宫格刷新   2——代表listview刷新

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, which is why it precedes the
        // layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        // Only wires views and listeners; the first data load happens in onResume.
        init();
    }

    /**
     * Looks up the views and installs every listener; it makes no request itself.
     */
    private void init() {
        //页面控件初始化
        kong = (LinearLayout) findViewById(R.id.kong);
        findViewById(R.id.results_details_back).setOnClickListener(this);
        findViewById(R.id.results_details_add).setOnClickListener(this);
        findViewById(R.id.results_search).setOnClickListener(this);
        switchImg = (ImageView) findViewById(R.id.results_details_switch);
        switchImg.setOnClickListener(this);

        gridSW = (SwipeRefreshLayout) findViewById(R.id.Refresh_gridview);
        listSW = (SwipeRefreshLayout) findViewById(R.id.Refresh_listview);

        gridView = (GridView) findViewById(R.id.results_gridview);
        listView = (ListView) findViewById(R.id.results_listview);
        //九宫格刷新
        gridSW.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page and clears the shared rows, notifying the adapter so
                // the old rows disappear before the new page arrives and is appended.
                page = 1;//去第一页
                list.clear();
                if (gridViewAdapter != null) {
                    gridViewAdapter.notifyDataSetChanged();
                }
                getDocumentList();

            }
        });
        //listview 刷新
        listSW.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;//去第一页
                list.clear();
                if (listViewAdapter != null) {
                    listViewAdapter.notifyDataSetChanged();
                }
                // Same reset as the grid refresh, but reloads through the list-mode request.
                getDocumentList1();
            }
        });
        //加载更多
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL://用户目前正用触摸滚动
                        break;
                    case SCROLL_STATE_FLING://用户之前在主要的触摸屏，但现在在惯性滚动
                        break;
                    case SCROLL_STATE_IDLE:
                        // Example: with 20 rows loaded, a stop showing position 19 requests the
                        // next page. Each stop at the bottom asks for one more page, and with no
                        // rows getCount() is 0 and getLastVisiblePosition() returns -1, so that
                        // case matches too.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {//如果停止滚动了，判断完全显示的view是否是最后一个子view
                            page += 1;//下一页
                            getDocumentList();

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        //listview 加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL://用户目前正用触摸滚动
                        break;
                    case SCROLL_STATE_FLING://用户之前在主要的触摸屏，但现在在惯性滚动
                        break;
                    case SCROLL_STATE_IDLE:
                        // Same bottom check as the grid, loading the next page through
                        // getDocumentList1.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {//如果停止滚动了，判断完全显示的view是否是最后一个子view
                            page += 1;//下一页
                            getDocumentList1();

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        //九宫格item点击
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(PoorResultsActivity.this, PoorDocumDetailsActivity.class);
                // Position i indexes the shared list, since that list backs the grid adapter; the
                // details screen gets the record id, a fixed title, flag "2", the family id and
                // biaozhi "1".
                intent.putExtra("id", ToStrUtil.toStr(list.get(i).get("id")));//档案id
                intent.putExtra("title", "扶贫成效详情");
                intent.putExtra("flag", "2");
                intent.putExtra("familyId", ids);
                intent.putExtra("biaozhi", "1");
                startActivity(intent);
            }
        });
        //长按删除item
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored before the dialog opens because the confirm button reads itemId later,
                // not the position.
                itemId = ToStrUtil.toStr(list.get(i).get("id"));
                dialog_delete = new AlertDialog.Builder(PoorResultsActivity.this).create();
                dialog_delete.show();
                // Set after show(), so this custom layout replaces the content the dialog
                // installed when shown; the buttons are then looked up inside it.
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                // Clearing this flag lets views in the custom layout take input-method focus.
                dialog_delete.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog_delete.getWindow().findViewById(R.id.delete_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_delete.dismiss();
                    }
                });
                dialog_delete.getWindow().findViewById(R.id.delete_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        // "1" makes the delete response reload the grid.
                        flag = "1";
                        getDocumentDelete();
                    }
                });
                // Returning true consumes the long press so the item click does not also fire.
                return true;
            }
        });
        //listview item点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(PoorResultsActivity.this, PoorDocumDetailsActivity.class);
                // Same extras as the grid click, read from the shared list at the list position.
                intent.putExtra("id", ToStrUtil.toStr(list.get(i).get("id")));//档案id
                intent.putExtra("title", "扶贫成效详情");
                intent.putExtra("flag", "2");
                intent.putExtra("familyId", ids);
                intent.putExtra("biaozhi", "1");
                startActivity(intent);
            }
        });
        //长按删除
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same flow as the grid long press; only the flag set on confirm differs.
                itemId = ToStrUtil.toStr(list.get(i).get("id"));
                dialog_delete = new AlertDialog.Builder(PoorResultsActivity.this).create();
                dialog_delete.show();
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                dialog_delete.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog_delete.getWindow().findViewById(R.id.delete_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_delete.dismiss();
                    }
                });
                dialog_delete.getWindow().findViewById(R.id.delete_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        // "2" makes the delete response reload the list.
                        flag = "2";
                        getDocumentDelete();
                    }
                });
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.results_details_back://返回
                finish();
                break;
            // The add screen gets the family id, the endpoint it should post to and type "2".
            case R.id.results_details_add://新增扶贫成效
                intent = new Intent(PoorResultsActivity.this, AddFundingResultsActivity.class);
                intent.putExtra("id", ids);
                intent.putExtra("url", "https://fp.server.example/fp-web/familyRecord/addFamilyRecord.do?");
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            case R.id.results_details_switch://列表九宫格切换
                // Switching hides the other refresh layout and the empty view, clears the shared
                // rows and the last page, and reloads page 1 in the new mode; searchType follows
                // the mode.
                if (bz == 0) {
                    bz = 1;
                    listSW.setVisibility(View.VISIBLE);
                    gridSW.setVisibility(View.GONE);
                    kong.setVisibility(View.GONE);
                    switchImg.setImageResource(R.mipmap.fu05);
                    loadingDialog.show();
                    list.clear();
                    if (listViewAdapter != null) {
                        listViewAdapter.notifyDataSetChanged();
                    }
                    list_more.clear();
                    searchType = "2";
                    page = 1;
                    getDocumentList1();
                } else if (bz == 1) {
                    bz = 0;
                    listSW.setVisibility(View.GONE);
                    gridSW.setVisibility(View.VISIBLE);
                    kong.setVisibility(View.GONE);
                    switchImg.setImageResource(R.mipmap.fu04);
                    loadingDialog.show();
                    list.clear();
                    if (gridViewAdapter != null) {
                        gridViewAdapter.notifyDataSetChanged();
                    }
                    list_more.clear();
                    searchType = "1";
                    page = 1;
                    getDocumentList();
                }
                break;
            // The search screen receives the family id and the current mode so it can match the
            // layout.
            case R.id.results_search://扶贫成效搜索
                intent = new Intent(PoorResultsActivity.this, PoorSearchResultActivity.class);
                intent.putExtra("id", ids);
                intent.putExtra("searchType", searchType);//当前状态
                startActivity(intent);
                break;
        }
    }

    //档案列表-九宫格
    private void getDocumentList() {
        // Posts the session cookie stored under "sid", the family id, type "2" and the page number
        // as text, with a 60-second connect timeout.
        RequestParams params = new RequestParams("https://fp.server.example/fp-web/familyRecord/findAll.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("familyId", ids);//familyId
        params.addBodyParameter("flag", "2");//类型
        params.addBodyParameter("page", page + "");//页码
        params.setConnectTimeout(60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);
                // Cleared and then replaced by the parse result, so it only ever holds the page
                // just received.
                list_more.clear();
                try {
                    list_more = GjsonUtil.json2List(result);
                    // Rows are appended before the page check, so on page 1 the new adapter is
                    // built over a list that already holds them.
                    list.addAll(list_more);

                    // Page 1 with rows builds a fresh adapter; page 1 with none shows the empty
                    // view. Later pages notify when rows came back, else toast; for example, page
                    // 3 returning 0 rows shows the toast and leaves the list as it was.
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            kong.setVisibility(View.GONE);

                            gridViewAdapter = new DocumGridViewAdapter(PoorResultsActivity.this, list, mImageLoader);
                            gridView.setAdapter(gridViewAdapter);
                        } else {
                            if (gridViewAdapter != null) {
                                gridViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (list_more.size() > 0)
                            gridViewAdapter.notifyDataSetChanged();
                        else
                            ToastUtil.showToast(PoorResultsActivity.this, "没有更多数据了");
                    }
                    // Reached only when parsing succeeds; a parse exception skips it and leaves
                    // the refresh indicator as it was.
                    gridSW.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                // A failed request hides the empty view rather than showing it, so a network
                // failure is not shown as an empty result.
                kong.setVisibility(View.GONE);
                gridSW.setRefreshing(false);
                // Steps back so the next scroll stop asks for the same page again; page never goes
                // below 1.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // The loading dialog is also dismissed in onSuccess, onError and onCancelled, so
                // whichever callbacks run, it closes.
                loadingDialog.dismiss();
            }
        });
    }

    //档案列表-listview
    private void getDocumentList1() {
        RequestParams params = new RequestParams("https://fp.server.example/fp-web/familyRecord/findAll.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("familyId", ids);//familyId
        params.addBodyParameter("flag", "2");//类型
        params.addBodyParameter("page", page + "");//页码
        params.setConnectTimeout(60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);
                list_more.clear();
                try {
                    list_more = GjsonUtil.json2List(result);
                    list.addAll(list_more);

                    if (page == 1) {
                        if (list_more.size() > 0) {
                            kong.setVisibility(View.GONE);

                            listViewAdapter = new DocumListViewAdapter(PoorResultsActivity.this, list, mImageLoader);
                            listView.setAdapter(listViewAdapter);
                        } else {
                            if (listViewAdapter != null) {
                                listViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (list_more.size() > 0)
                            listViewAdapter.notifyDataSetChanged();
                        else
                            ToastUtil.showToast(PoorResultsActivity.this, "没有更多数据了");
                    }
                    // As in grid mode, only reached on a successful parse.
                    listSW.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
                listSW.setRefreshing(false);
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            // Nothing here; this request relies on onSuccess, onError and onCancelled to close the
            // loading dialog.
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Deletes the record in itemId, then reloads the view named by flag from page 1.
     */
    private void getDocumentDelete() {
        RequestParams params = new RequestParams("https://fp.server.example/fp-web/familyRecord/delFamilyRecord.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", itemId);//id
        params.setConnectTimeout(60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->", result);
                loadingDialog.dismiss();
                dialog_delete.dismiss();
                try {
                    // The response is read as a map with a "success" value and a "msg" text shown
                    // to the user either way.
                    Map m = GjsonUtil.toMap(result);
                    // Success is compared as text, so only a value that prints as "true" counts.
                    if (ToStrUtil.toStr(m.get("success")).equals("true")) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PoorResultsActivity.this, ToStrUtil.toStr(m.get("msg")));
                        page = 1;
                        // "1" reloads the grid; any other flag value takes the list branch.
                        if (flag.equals("1")) {
                            // Clearing the shared rows and notifying before the fetch keeps page 1
                            // from being appended after the old rows.
                            list.clear();
                            gridViewAdapter.notifyDataSetChanged();
                            list_more.clear();
                            getDocumentList();
                        } else {
                            list.clear();
                            listViewAdapter.notifyDataSetChanged();
                            list_more.clear();
                            getDocumentList1();
                        }
                    } else {
                        // A rejected delete only shows the server message; the rows on screen are
                        // left as they were.
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PoorResultsActivity.this, ToStrUtil.toStr(m.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the loading dialog closes here; the confirmation dialog stays open.
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Runs after onCreate and again on every return from the add, details or search screens, so
     * the screen always comes back in grid mode with page 1 reloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, before any adapter is built with mImageLoader.
        MyApplication.initImageLoader();
        // A new loading dialog is made on each resume, replacing the previous one.
        loadingDialog = new LoadingDialog(this, "正在获取...");
        intent = getIntent();
        // The family id is re-read from the launching intent each time, and every later request
        // uses it.
        ids = intent.getStringExtra("id");
        gridSW.setVisibility(View.VISIBLE);
        listSW.setVisibility(View.GONE);
        switchImg.setImageResource(R.mipmap.fu04);
        bz = 0;
        kong.setVisibility(View.GONE);

        searchType = "1";

        // The shared rows are cleared and the grid adapter notified before the fetch, so returning
        // to this screen does not append page 1 after the rows already shown.
        list.clear();
        if (gridViewAdapter != null) {
            gridViewAdapter.notifyDataSetChanged();
        }
        loadingDialog.show();
        page = 1;
        getDocumentList();
    }
}
