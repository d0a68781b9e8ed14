/*
 * Shows a paged list of shared projects fetched by POST from the findShareProject endpoint, with
 * pull-to-refresh, load-more when scrolling stops on the last row, tap-to-open details and
 * long-press deletion. The rows accumulate in list, which backs the adapter; page is the next page
 * to request; itemId is set by the click handlers and read by getShareProjectDelete. onResume
 * creates both loading dialogs and reloads from page 1, so it must run before any request callback
 * touches them. A successful delete clears the rows, resets page to 1 and fetches again.
 */
package com.zt.proverty.shareproject;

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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.shareproject.adapter.ShareProjectAdapter;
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

public class ShareProjectListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Empty-state view: shown only when page 1 returns no rows, hidden on resume and on a failed
     * request.
     */
    private LinearLayout kong;
    private    ListView listView;
    /**
     * Created in onResume, so both are null until the first onResume. The first is shown while
     * fetching; the second is shown from the delete confirmation.
     */
    private LoadingDialog loadingDialog;
    private LoadingDialog loadingDialog1;
    private ShareProjectAdapter adapter;
    /**
     * Backing list handed to the adapter, so adapter positions match indexes here; each page's
     * rows are appended to it.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Rows of the most recent response only; used to tell whether that page was empty.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();
    /**
     * 1-based page sent as the "page" body parameter: raised by load-more, lowered again on error,
     * reset to 1 by refresh, resume and delete.
     */
    private int page = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Filled from the tapped or long-pressed row; getShareProjectDelete sends itemId, so it must
     * be set before the delete is confirmed.
     */
    private String itemId;
    private Intent intent;
    private String ShareName;
    private String CreateUserName;

    /**
     * Set to 1 after the first "no more data" toast and never set back to 0 in this class, so that
     * toast appears at most once per activity instance.
     */
    private int bz = 0;
    private AlertDialog dialog_delete = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, otherwise Android throws when
        // adding the feature.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareprojectlist);
        init();
    }

    /**
     * Wires the buttons and list listeners; it runs from onCreate, and the first fetch comes later
     * from onResume.
     */
    private void init() {
        findViewById(R.id.shareproject_list_back).setOnClickListener(this);
        findViewById(R.id.shareproject_two).setOnClickListener(this);
        findViewById(R.id.shareproject_details_add).setOnClickListener(this);
        kong = (LinearLayout) findViewById(R.id.kong);
        listView = (ListView) findViewById(R.id.listview_shareproject);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.reshf_information);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 must replace the old rows rather than append to them, so the list is
                // cleared first. Notifying right after the clear keeps the ListView from reading
                // rows that are gone.
                page = 1;
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getShareProjectList();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Load-more fires only when scrolling stops with the last row visible.
                        // Example: 10 rows, last visible position 9 equals 10 - 1, so page goes
                        // from 1 to 2. Each later stop at the bottom raises page again.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            page++;
                            getShareProjectList();
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly, because list is the adapter's own data.
                itemId = ToStrUtil.toStr(list.get(position).get("id"));
                ShareName = ToStrUtil.toStr(list.get(position).get("ShareName"));
                CreateUserName = ToStrUtil.toStr(list.get(position).get("CreateUserName"));
                intent = new Intent(ShareProjectListActivity.this, ShareProjectDetailsActivity.class);
                intent.putExtra("id", itemId);
                intent.putExtra("ShareName", ShareName);
                intent.putExtra("CreateUserName", CreateUserName);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemId = ToStrUtil.toStr(list.get(position).get("id"));
                ShareName = ToStrUtil.toStr(list.get(position).get("ShareName"));
                CreateUserName = ToStrUtil.toStr(list.get(position).get("CreateUserName"));
                // Only rows whose ShareName or CreateUserName equals the stored "name" preference
                // can be deleted. When no name is stored, the preference returns null,
                // equals(null) is false, and every row gets the refusal toast.
                if (ShareName.equals(PreferenceUtils.getPrefString(ShareProjectListActivity.this, "name", null)) ||
                        CreateUserName.equals(PreferenceUtils.getPrefString(ShareProjectListActivity.this, "name", null)) ) {
                    // The custom layout is set on the window after show(), so it replaces the
                    // default AlertDialog content built during show.
                    dialog_delete = new AlertDialog.Builder(ShareProjectListActivity.this).create();
                    dialog_delete.show();
                    dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets this dialog's window work with the soft
                    // keyboard.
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
                            // The confirmation dialog stays open here; the delete success callback
                            // closes it.
                            loadingDialog1.show();
                            getShareProjectDelete();
                        }
                    });
                } else {
                    ToastUtil.showToast(ShareProjectListActivity.this, "此信息不可删除");
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareproject_list_back:
                finish();
                break;
            case R.id.shareproject_two:
                startActivity(new Intent(this, ShareProjectListSearchActivity.class));
                break;
            case R.id.shareproject_details_add:
                startActivity(new Intent(this, AddShareProjectActivity.class));
                break;
        }
    }

    /**
     * Posts the current page with the session cookie from the "sid" preference. On page 1 with
     * rows it builds and binds a new adapter; on later pages with rows it notifies the existing
     * one. A later page therefore needs an adapter from an earlier page 1 that returned rows.
     */
    public void  getShareProjectList(){
        RequestParams params = new RequestParams("https://fp.example/fp-web/projectShare/findShareProject.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("page", "" + page);
        // Connect timeout in milliseconds: 60000 ms is 60 s.
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing, so a parse failure does not leave the dialog up.
                loadingDialog.dismiss();
                Log.i("--------->", result);
                list_more.clear();
                try {
                    // The field is reassigned to the parsed list, so the clear above empties only
                    // the previous page's list object.
                    list_more = GjsonUtil.json2List(result);
                    list.addAll(list_more);
                    // Example: page 1 with 10 rows hides kong and binds a fresh adapter to list.
                    // Page 1 with 0 rows shows kong and leaves any adapter unchanged. Page 3 with
                    // 0 rows only shows the one-time toast.
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            kong.setVisibility(View.GONE);
                            adapter = new ShareProjectAdapter(ShareProjectListActivity.this, list, mImageLoader);
                            listView.setAdapter(adapter);
                        } else {
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (list_more.size() > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            if (bz == 0) {
                                ToastUtil.showToast(ShareProjectListActivity.this, "没有更多数据了");
                                bz = 1;
                            }
                        }
                    }
                    // The spinner stops here only when the rows were handled without an exception.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // The failed page is rolled back so the next load-more asks for it again. Example:
                // page 3 fails, page drops to 2, and the next stop at the bottom requests 3 again.
                // Page 1 stays 1.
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
                // onFinished follows success, error and cancel alike, so the dialog is dismissed
                // here whichever callback ran.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Deletes the row whose id was last stored in itemId by a click handler.
     */
    private void getShareProjectDelete(){
        RequestParams params = new RequestParams("https://fp.example/fp-web/projectShare/deleteShareProject.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", itemId);
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->", result);
                loadingDialog1.dismiss();
                // The confirmation dialog closes on any server response, whether or not the delete
                // succeeded; on a network error it stays open.
                dialog_delete.dismiss();
                try {
                    Map<String,Object> map = GjsonUtil.toMap(result);
                    // The "success" value is compared as a string with "true"; the server's "msg"
                    // is shown in both branches.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        loadingDialog1.dismiss();
                        ToastUtil.showToast(ShareProjectListActivity.this,ToStrUtil.toStr(map.get("msg")));
                        // After a delete, the list is rebuilt from page 1. The fetching dialog is
                        // not shown for this reload.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        list_more.clear();
                        page = 1;
                        getShareProjectList();
                    } else {
                        loadingDialog1.dismiss();
                        ToastUtil.showToast(ShareProjectListActivity.this,ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog1.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog1.dismiss();
            }
            @Override
            public void onFinished() {
                loadingDialog1.dismiss();
            }
        });
    }

    /**
     * Runs on first show and on every return from details, search or add, so the list is always
     * reloaded from page 1. The loading dialogs are recreated each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.initImageLoader();
        loadingDialog = new LoadingDialog(ShareProjectListActivity.this, "正在获取...");
        loadingDialog1 = new LoadingDialog(ShareProjectListActivity.this, "正在删除...");
        loadingDialog.show();
        list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        list_more.clear();
        page = 1;
        // kong stays hidden until the response decides whether page 1 is empty.
        kong.setVisibility(View.GONE);
        getShareProjectList();
    }
}
