/*
 * Searches job plans by a typed title and lists the matches, opening a row's details on tap and
 * deleting a row on long press. The search button checks the text, clears the shared lists, shows
 * the loading dialog and calls getPlanlistSearch. That method posts the keyword and page, then
 * appends the parsed rows to list and builds or refreshes the adapter. A confirmed delete posts
 * itemId and, on success, runs the search again with whatever text is in the field at that moment.
 * Nothing in this class changes page, so every request sends page 1.
 */
package com.zt.proverty.plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.zt.proverty.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * ----------------------搜索活动
 */
public class PlanListSearchActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * loadingDialog covers searches and loadingDialog1 covers deletes. Both are created once in
     * onCreate, unlike the list screen, which recreates its dialogs on resume.
     */
    private LoadingDialog loadingDialog;
    private LoadingDialog loadingDialog1;
    private PlanListAdapter adapter;
    private Intent intent;
    private String itemId;

    private ClearEditText search;
    private ListView listView;
    private LinearLayout kong;
    /**
     * list holds the rows currently shown, and tap and long-press positions index into it;
     * list_more holds the rows of the latest response only.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private List<Map<String, Object>> list_more = new ArrayList<>();
    private int page = 1;
    /**
     * bz starts at 0 and is set to 1 after the "no more data" toast. Nothing resets it, so that
     * toast appears at most once per activity instance.
     */
    private int bz = 0;
    private AlertDialog dialog_delete = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planlistsearch);
        init();
        // The dialogs exist only after this point, but they are first needed when a button is
        // clicked, which happens later.
        loadingDialog = new LoadingDialog(PlanListSearchActivity.this, "正在搜索...");
        loadingDialog1 = new LoadingDialog(PlanListSearchActivity.this, "正在删除...");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loglist_back:
                finish();
                break;
            case R.id.log_list_search_btn:
                // The text is not trimmed, so input made only of spaces passes this check and is
                // sent as the keyword.
                if (ToStrUtil.toStr(search.getText()).equals("")) {
                    ToastUtil.showToast(PlanListSearchActivity.this, "请输入搜索标题");
                } else {
                    // Rows from the previous keyword are dropped, and the adapter is notified
                    // before the new request so that stale rows are not shown while it runs.
                    list_more.clear();
                    list.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    loadingDialog.show();
                    getPlanlistSearch();
                }
                break;
        }
    }

    private void init() {
        kong = (LinearLayout) findViewById(R.id.kong);
        search = (ClearEditText) findViewById(R.id.log_search);
        listView = (ListView) findViewById(R.id.listview_loglist);
        findViewById(R.id.loglist_back).setOnClickListener(this);
        findViewById(R.id.log_list_search_btn).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list directly, so list has to match what the adapter
                // displays.
                itemId = ToStrUtil.toStr(list.get(position).get("Id"));
                intent = new Intent(PlanListSearchActivity.this, PlanDetailsActivity.class);
                intent.putExtra("itemId", itemId);
                startActivity(intent);
            }
        });

        //点击listview长按选中某一项
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemId = ToStrUtil.toStr(list.get(position).get("Id"));
                dialog_delete = new AlertDialog.Builder(PlanListSearchActivity.this).create();
                dialog_delete.show();
                // The layout is set on the window after show(), so it replaces the dialog's
                // default content, and clearing the flag lets the dialog receive the keyboard.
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
                        loadingDialog1.show();
                        getPlanDelete();
                    }
                });
                // Returning true consumes the long press, so the tap handler does not also fire.
                return true;
            }
        });
    }

    /**
     * 搜索活动
     */
    private void getPlanlistSearch() {
        //@param page 页数
        //@param keyword 活动标题
        RequestParams params = new RequestParams("https://fp.example/fp-web/jobPlan/findJobPlanlist.do?");
        // The "sid" preference is sent as the cookie header, or an empty string if none is stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("page", page + "");
        // The keyword is read from the field when the request is built, not when the search button
        // was pressed.
        params.addBodyParameter("keyword", ToStrUtil.toStr(search.getText()));
        params.setConnectTimeout(60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog.dismiss();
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
                    // The parsed rows replace list_more and are appended to list; a parse failure
                    // drops into the catch below and leaves the screen as it was.
                    list_more = GjsonUtil.json2List(result);
                    list.addAll(list_more);
                    // With results, a new adapter is built over list and the empty view is hidden.
                    // With none, the existing adapter, if any, is notified of the cleared list and
                    // the empty view is shown.
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            kong.setVisibility(View.GONE);
                            adapter = new PlanListAdapter(PlanListSearchActivity.this, list);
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
                        } else if (bz == 0) {
                            ToastUtil.showToast(PlanListSearchActivity.this, "没有更多数据了");
                            bz = 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getPlanDelete() {
        // Posts the long-pressed row's Id with the session cookie; on success, it re-runs the
        // search.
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
                    // The reply's "success" field must read "true" as text; in either branch, its
                    // "msg" field is shown to the user.
                    if ((ToStrUtil.toStr(stringObjectMap.get("success")).equals("true"))) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PlanListSearchActivity.this, ToStrUtil.toStr(stringObjectMap.get("msg")));
                        // The lists are emptied and the adapter notified before the search reruns,
                        // so the deleted row does not stay visible while the request is pending.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        list_more.clear();
                        getPlanlistSearch();

                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PlanListSearchActivity.this, ToStrUtil.toStr(stringObjectMap.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
