/*
 * Shows the records of one family, whose id comes from the launching intent's "id" extra, as a
 * paged grid or list with pull-to-refresh, loading of further pages at the end of the scroll,
 * long-press delete, and links to detail, add and search screens. Both views share one backing
 * list, `list`, and one page counter. Each load posts `page` and appends the parsed rows to
 * `list`. Page 1 installs a fresh adapter, and later pages only notify it. onCreate wires the
 * views once, while onResume builds the loading dialog, reads the family id and reloads page 1 of
 * the grid on every resume, so it must run before any request is sent.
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
import com.zt.proverty.funding.AddFundingDocumActivity;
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

public class PoorDocumActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView switchImg;
    private SwipeRefreshLayout gridSW, listSW;
    private GridView gridView;
    private ListView listView;
    private DocumGridViewAdapter gridViewAdapter;
    private DocumListViewAdapter listViewAdapter;
    private Intent intent;
    /**
     * View mode: 0 while the grid is shown, 1 while the list is shown; toggled by the switch
     * button and reset to 0 in onResume.
     */
    private int bz = 0;
    /**
     * Rows shown by whichever adapter is current; adapters are built over this same list, so
     * clearing or appending here changes what they display once notified.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Rows parsed from the latest response only; replaced on each success and then appended to
     * `list`.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();
    /**
     * One-based page number sent with each load; incremented before a next-page request and
     * decremented again if that request fails.
     */
    private int page = 1;
    private AlertDialog dialog_delete = null;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private LoadingDialog loadingDialog;
    /**
     * `flag` records which view a delete came from ("1" grid, "2" list), and `itemId` is the id of
     * the long-pressed row. `searchType` ("1" grid, "2" list) is handed to the search screen.
     */
    private String ids, flag, itemId, searchType;
    /**
     * Placeholder shown only when page 1 comes back with no rows.
     */
    private LinearLayout kong;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before content is set, which is why this precedes
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documentary);
        // Only wires views and listeners; the first data load happens in onResume, which also
        // creates loadingDialog used by several listeners.
        init();
    }

    private void init() {
        kong = (LinearLayout) findViewById(R.id.kong);
        findViewById(R.id.doc_details_back).setOnClickListener(this);
        findViewById(R.id.doc_details_add).setOnClickListener(this);
        findViewById(R.id.docum_search).setOnClickListener(this);

        switchImg = (ImageView) findViewById(R.id.doc_details_switch);
        switchImg.setOnClickListener(this);
        gridSW = (SwipeRefreshLayout) findViewById(R.id.Refresh_gridview);
        listSW = (SwipeRefreshLayout) findViewById(R.id.Refresh_listview);
        gridView = (GridView) findViewById(R.id.doc_gridview);
        listView = (ListView) findViewById(R.id.doc_listview);
        gridSW.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and empties the rows first, notifying the adapter so
                // the grid does not keep rows that are no longer in `list` while the request runs.
                page = 1;
                list.clear();
                if (gridViewAdapter != null) {
                    gridViewAdapter.notifyDataSetChanged();
                }
                getDocumentList();
            }
        });

        listSW.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as the grid refresh, but the rows are reloaded through the list-view
                // loader.
                page = 1;
                list.clear();
                if (listViewAdapter != null) {
                    listViewAdapter.notifyDataSetChanged();
                }
                getDocumentList1();
            }
        });

        // load the next page once scrolling stops at the last item
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads more only when the final row is visible; e.g. with 20 rows and
                        // position 19 last visible, 19 == 20 - 1, so page goes from 1 to 2 and the
                        // new rows are appended.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // Incremented before the request so getDocumentList sends the next
                            // page number; its onError steps it back.
                            page++;
                            getDocumentList();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Same end-of-list check for the list view, feeding getDocumentList1
                        // instead.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            page++;
                            getDocumentList1();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PoorDocumActivity.this, PoorDocumDetailsActivity.class);
                // The position indexes `list` directly, which holds exactly the rows the grid
                // adapter is showing.
                intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                intent.putExtra("title", "扶贫纪实详情");
                intent.putExtra("familyId", ids);
                intent.putExtra("flag", "1");
                intent.putExtra("biaozhi", "1");


                startActivity(intent);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured at long-press time so getDocumentDelete knows which row to delete after
                // the user confirms.
                itemId = ToStrUtil.toStr(list.get(position).get("id"));
                dialog_delete = new AlertDialog.Builder(PoorDocumActivity.this).create();
                dialog_delete.show();
                // The custom layout is set after show(), because content set on an AlertDialog's
                // window before it is shown gets replaced when the dialog installs its own
                // content.
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                // Clearing this flag lets the soft keyboard reach views in the custom dialog
                // layout.
                dialog_delete.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                dialog_delete.getWindow().findViewById(R.id.delete_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_delete.dismiss();
                    }
                });

                dialog_delete.getWindow().findViewById(R.id.delete_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        // Records that the delete came from the grid, so the success handler
                        // reloads the grid rather than the list.
                        flag = "1";
                        getDocumentDelete();
                    }
                });

                // Returning true consumes the long press so the item click that opens the details
                // screen does not also fire.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PoorDocumActivity.this, PoorDocumDetailsActivity.class);
                // Opens the same details screen with the same extras as a grid tap; only the view
                // the row came from differs.
                intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                intent.putExtra("title", "扶贫纪实详情");
                intent.putExtra("familyId", ids);
                intent.putExtra("flag", "1");
                intent.putExtra("biaozhi", "1");

                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-press on a list row follows the same delete flow as in the grid, differing
                // only in the flag value set on confirm.
                itemId = ToStrUtil.toStr(list.get(position).get("id"));
                dialog_delete = new AlertDialog.Builder(PoorDocumActivity.this).create();
                dialog_delete.show();
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                dialog_delete.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                dialog_delete.getWindow().findViewById(R.id.delete_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_delete.dismiss();
                    }
                });

                dialog_delete.getWindow().findViewById(R.id.delete_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        // Marks the delete as coming from the list view so that view is reloaded
                        // on success.
                        flag = "2";
                        getDocumentDelete();
                    }
                });
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doc_details_back:
                finish();
                break;

            case R.id.doc_details_switch:
                // Switching hides the other refresh layout and the placeholder, empties the shared
                // rows and loads page 1 of the new view, so rows already loaded are never carried
                // across.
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
                    // Search from list mode is opened with searchType "2".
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
                    // Search from grid mode is opened with searchType "1", the same value onResume
                    // sets.
                    searchType = "1";
                    page = 1;
                    getDocumentList();
                }
                break;

            case R.id.doc_details_add:
                // The add screen receives the family id, the endpoint to post to and a type value
                // of "2".
                intent = new Intent(PoorDocumActivity.this, AddFundingDocumActivity.class);
                intent.putExtra("id", ids);
                intent.putExtra("url", "https://api.example/web/familyRecord/addFamilyRecord.do?");
                intent.putExtra("type", "2");
                startActivity(intent);
                break;

            case R.id.docum_search:
                intent = new Intent(PoorDocumActivity.this, PoorSearchActivity.class);
                intent.putExtra("id", ids);
                // Passes the current mode so the search screen knows whether grid or list is
                // active.
                intent.putExtra("searchType", searchType);
                startActivity(intent);
                break;
        }
    }

    /**
     * Fetches one page of records for the grid. Page 1 installs a new grid adapter, or shows the
     * placeholder if there are no rows, and later pages append rows and notify the existing
     * adapter.
     */
    public void getDocumentList() {
        RequestParams params = new RequestParams("https://api.example/web/familyRecord/findAll.do?");
        // Session cookie read from preferences under "sid"; an empty string is sent if none is
        // stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("familyId", ids);
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("page", page + "");
        // Connect timeout in milliseconds, i.e. 60 seconds.
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
                gridSW.setRefreshing(false);
                // Undoes the increment made by the scroll listener, so the next attempt asks for
                // the same page again; page 1 is never lowered below 1.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onFinished() {
                // Dismissing here as well covers every outcome, because onFinished follows
                // success, error and cancel alike.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                Log.i("--------->", response);
                list_more.clear();
                try {
                    // If parsing throws, nothing reaches `list`, and the catch below only prints
                    // the trace.
                    list_more = GjsonUtil.json2List(response);
                    list.addAll(list_more);
                    // On the first page, rows mean a fresh adapter bound to `list`. An empty
                    // result keeps or notifies any old adapter and shows the placeholder.
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            kong.setVisibility(View.GONE);
                            gridViewAdapter = new DocumGridViewAdapter(PoorDocumActivity.this, list, mImageLoader);
                            gridView.setAdapter(gridViewAdapter);
                        } else {
                            if (gridViewAdapter != null)
                                gridViewAdapter.notifyDataSetChanged();

                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On later pages the adapter already exists from page 1, so only a notify
                        // is needed; an empty page shows a toast instead.
                        if (list_more.size() > 0) {
                            gridViewAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(PoorDocumActivity.this, "没有更多数据了");
                        }
                    }
                    gridSW.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * List-view counterpart of getDocumentList, with the same endpoint and body parameters,
     * including flag "1". It builds or notifies a DocumListViewAdapter and stops the list's
     * refresh spinner.
     */
    private void getDocumentList1() {
        RequestParams params = new RequestParams("https://api.example/web/familyRecord/findAll.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("familyId", ids);
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("page", page + "");
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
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
            public void onFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                Log.i("--------->", response);
                list_more.clear();
                try {
                    list_more = GjsonUtil.json2List(response);
                    list.addAll(list_more);
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            kong.setVisibility(View.GONE);
                            listViewAdapter = new DocumListViewAdapter(PoorDocumActivity.this, list, mImageLoader);
                            listView.setAdapter(listViewAdapter);
                        } else {
                            if (listViewAdapter != null) {
                                listViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (list_more.size() > 0) {
                            listViewAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(PoorDocumActivity.this, "没有更多数据了");
                        }
                    }
                    listSW.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Posts the id saved at long-press to the delete endpoint. On a reported success it shows the
     * server message and reloads page 1 of the view named by `flag`; on failure it only shows the
     * message.
     */
    private void getDocumentDelete() {
        RequestParams params = new RequestParams("https://api.example/web/familyRecord/delFamilyRecord.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", itemId);
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("--------->", response);
                loadingDialog.dismiss();
                // Closes the confirm dialog whether the server reports success or not.
                dialog_delete.dismiss();
                try {
                    Map<String, Object> map = GjsonUtil.toMap(response);
                    // The response's "success" value is compared as text, so only a value whose
                    // string form is exactly "true" counts.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PoorDocumActivity.this, ToStrUtil.toStr(map.get("msg")));
                        page = 1;
                        // Chooses the view to reload from the flag set at confirm time: "1"
                        // reloads the grid, and any other value reloads the list.
                        if (flag.equals("1")) {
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
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PoorDocumActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on every return to this screen, for example after adding a record or viewing details.
     * It resets to grid mode and page 1 and reloads, so the rows reflect the server's current
     * state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.initImageLoader();
        // Built here rather than in onCreate, so a new loading dialog is created on each resume
        // before any request can dismiss it.
        loadingDialog = new LoadingDialog(this, "正在获取...");
        intent = getIntent();
        // Family id sent with every list request and passed to the details, add and search
        // screens.
        ids = intent.getStringExtra("id");
        gridSW.setVisibility(View.VISIBLE);
        listSW.setVisibility(View.GONE);
        switchImg.setImageResource(R.mipmap.fu04);
        bz = 0;
        kong.setVisibility(View.GONE);
        // Empties the rows and notifies any existing grid adapter before the reload, so old rows
        // are not shown alongside the fresh page 1.
        list.clear();
        if (gridViewAdapter != null) {
            gridViewAdapter.notifyDataSetChanged();
        }
        list_more.clear();
        loadingDialog.show();
        searchType = "1";
        page = 1;
        getDocumentList();
    }

}
