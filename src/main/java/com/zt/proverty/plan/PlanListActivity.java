/*
 * Shows the current user's job plans in a paged list, with pull-to-refresh, loading the next page
 * on scroll, and deleting a row on long press. onResume and the refresh listener both reset to
 * page 1 and empty the shared lists before calling getPlanlist, which appends each response to
 * list and builds or refreshes the adapter. A long press records the row's Id in itemId, which
 * getPlanDelete then posts. A successful delete resets the same state and reloads page 1. The
 * dialogs are created in onResume, so every fetch or delete relies on onResume having run first.
 */
package com.zt.proverty.plan;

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

import com.zt.proverty.R;
import com.zt.proverty.plan.adapter.PlanListAdapter;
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
 * ---------------------活动列表
 */
public class PlanListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * loadingDialog covers list fetches and loadingDialog1 covers deletes. Both are recreated on
     * each onResume, and every callback dismisses the one that belongs to its request.
     */
    private LoadingDialog loadingDialog;
    private LoadingDialog loadingDialog1;
    private PlanListAdapter adapter;
    private Intent intent;
    /**
     * itemId holds the Id of the row most recently tapped or long-pressed; getPlanDelete sends
     * whatever value is here when the user confirms.
     */
    private String itemId, userId;

    private ListView listView;
    private LinearLayout kong;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * list accumulates the rows of every page loaded so far, and click positions index into it;
     * list_more holds only the rows of the latest response.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private List<Map<String, Object>> list_more = new ArrayList<>();
    /**
     * page is the 1-based page number sent with the next fetch. Scrolling to the bottom raises it,
     * a failed fetch lowers it again, and a reset sets it back to 1.
     */
    private int page = 1;
    private int bz = 0;
    private AlertDialog dialog_delete = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planlist);
        init();
        // userId is read after init(), which is early enough because the first fetch runs from
        // onResume, and that comes after onCreate.
        userId = PreferenceUtils.getPrefString(this, "userId", null);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.planlist_back:
                finish();
                break;
            case R.id.plan_add:
                startActivity(new Intent(PlanListActivity.this, AddPlanActivity.class));
                break;
            case R.id.plan_list_search:
                startActivity(new Intent(PlanListActivity.this, PlanListSearchActivity.class));
                break;
        }
    }

    private void init() {
        kong = (LinearLayout) findViewById(R.id.kong);
        listView = (ListView) findViewById(R.id.listview_planlist);
        findViewById(R.id.planlist_back).setOnClickListener(this);
        findViewById(R.id.plan_add).setOnClickListener(this);
        findViewById(R.id.plan_list_search).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.reshf_information);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both lists are emptied before the fetch so that the reloaded first page replaces
                // the old rows instead of being appended after them.
                page = 1;
                list_more.clear();
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getPlanlist();
            }
        });

        //监听listView滑动到最下面获取更多的活动信息
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // Fires only when scrolling stops with the last row on screen. For
                        // example, with 10 rows loaded, last visible position 9 equals count 10
                        // minus 1, so page 1 becomes 2 and the next page is requested.
                        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {//滑动到最后一条数据
                            page++;
                            getPlanlist();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into list, so list must stay in step with what the
                // adapter shows.
                itemId = ToStrUtil.toStr(list.get(position).get("Id"));
                intent = new Intent(PlanListActivity.this, PlanDetailsActivity.class);
                intent.putExtra("itemId", itemId);
                startActivity(intent);
            }
        });

        //点击listview长按选中某一项
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemId = ToStrUtil.toStr(list.get(position).get("Id"));
                dialog_delete = new AlertDialog.Builder(PlanListActivity.this).create();
                dialog_delete.show();
                // The custom layout is set on the window after show(), so it replaces the dialog's
                // default content.
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                // Clearing this flag lets the dialog's window receive the soft keyboard.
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
                        loadingDialog1.show();
                        getPlanDelete();
                    }
                });
                // Returning true consumes the long press, so the normal item click does not also
                // open the details screen.
                return true;
            }
        });
    }

    /**
     * Posts the current page and userId with the "sid" preference as the cookie header; the
     * callbacks below merge the result into list and update the screen.
     */
    private void getPlanlist() {
        // @param page 页数
        //@param PlanUserId 活动发布人id
        RequestParams params = new RequestParams("https://fp.example/fp-web/jobPlan/findJobPlanlist.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("PlanUserId", userId);
        params.setConnectTimeout(60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // Rolls back the increment made by the scroll listener. For example, a failed page
                // 3 leaves page at 2, so the next scroll to the bottom requests page 3 again,
                // while page 1 never drops to 0.
                if (page > 1) {
                    page--; // 下次滑到底部重新获取这一页
                }
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);
                list_more.clear();
                try {
                    // list_more is replaced by the parsed rows and then appended to list, so list
                    // grows by exactly this response's size.
                    list_more = GjsonUtil.json2List(result);
                    list.addAll(list_more);
                    // On page 1, a non-empty result builds a fresh adapter over list and hides the
                    // empty view, and an empty result shows the empty view instead. On later
                    // pages, an empty result only raises a toast, and page keeps its raised value,
                    // so the next scroll asks for the page after it.
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            kong.setVisibility(View.GONE);
                            adapter = new PlanListAdapter(PlanListActivity.this, list);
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
                            ToastUtil.showToast(PlanListActivity.this, "没有更多数据了");
                        }
                    }
                    // If parsing throws, execution skips this line, so the refresh spinner stays
                    // on and page is not rolled back.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts itemId to the delete endpoint using the same cookie header. On success, it reloads the
     * list from page 1 so that the deleted row disappears.
     */
    private void getPlanDelete() {
        RequestParams params = new RequestParams("https://fp.example/fp-web/jobPlan/deleteJobPlan.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", itemId);
        params.setConnectTimeout(60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog1.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog1.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog1.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("--------->", result);
                loadingDialog1.dismiss();
                dialog_delete.dismiss();
                try {
                    Map<String, Object> stringObjectMap = GjsonUtil.toMap(result);
                    // The server's "success" field is compared as text against "true"; in both
                    // branches its "msg" field is shown as a toast.
                    if ((ToStrUtil.toStr(stringObjectMap.get("success")).equals("true"))) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PlanListActivity.this, ToStrUtil.toStr(stringObjectMap.get("msg")));
                        // Resetting page and clearing both lists before getPlanlist makes the
                        // reload start from page 1, as a refresh does.
                        page = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        list_more.clear();
                        getPlanlist();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PlanListActivity.this, ToStrUtil.toStr(stringObjectMap.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialogs are created here rather than in onCreate, so each return to this screen gets
        // new instances before the fetch below shows one.
        loadingDialog = new LoadingDialog(PlanListActivity.this, "正在获取...");
        loadingDialog1 = new LoadingDialog(PlanListActivity.this, "正在删除...");
        page = 1;
        list_more.clear();
        list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadingDialog.show();
        // The empty view stays hidden until the page 1 response decides whether there are rows.
        kong.setVisibility(View.GONE);
        getPlanlist();
    }
}
