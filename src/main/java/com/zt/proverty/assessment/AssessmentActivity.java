/*
 * Shows the user's assessment records as a paged list fetched by POST with the session cookie
 * stored under "sid", and reloads it from page 1 on every onResume and on pull-to-refresh. When
 * scrolling stops on the last row, it requests the next page. Tapping a row opens
 * AssessmentDetailsActivity with that row's fields as extras. Long-pressing a row opens a delete
 * dialog that posts the row id and, on success, reloads from page 1. The shared list backs the
 * adapter, page tracks the last page requested, and loadingDialog is only created in onResume, so
 * it must have run before any request callback dismisses it.
 */
package com.zt.proverty.assessment;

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

import com.zt.proverty.R;
import com.zt.proverty.assessment.adapter.AssessmentAdapter;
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
 * [干部考核列表]
 * 主要字段
 * recordText：考核详情
 * countMark：考核分数
 * unitName：扶贫工作点名称
 * createDate：日期
 */
public class AssessmentActivity extends AppCompatActivity implements View.OnClickListener{
    private ListView listView;
    private AssessmentAdapter adapter;
    /**
     * Backing list of the adapter: each page's rows are appended here, and it is cleared before
     * any reload from page 1.
     */
    private List<Map<String,Object>> list  = new ArrayList<>();
    /**
     * Rows of the most recent response only; an empty result means an empty first page or no
     * further pages.
     */
    private List<Map<String,Object>> list_more = new ArrayList<>();
    /**
     * 1-based page number sent with each list request; it is reset to 1 on reload and stepped back
     * on a failed request.
     */
    private int page = 1;
    private LoadingDialog loadingDialog;
    private int  bz= 0;
    private LinearLayout kong;
    private AlertDialog dialog_delete = null;
    /**
     * Id of the row last long-pressed, kept in a field because the dialog's confirm button reads
     * it later in getAssessmentDelete.
     */
    private String itemId;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is added, so it precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment);
        init();
    }
    private void  init(){
        kong = (LinearLayout)findViewById(R.id.kong);
        findViewById(R.id.assessment_back).setOnClickListener(this);
        findViewById(R.id.assessment_add).setOnClickListener(this);
        listView = (ListView)findViewById(R.id.listview_assessment);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AssessmentActivity.this,AssessmentDetailsActivity.class);
                // Position indexes list directly because the adapter is built over that same list;
                // the keys here match the ones AssessmentDetailsActivity reads, with unitName sent
                // under "funding".
                intent.putExtra("name", ToStrUtil.toStr(list.get(position).get("name")));
                intent.putExtra("funding",ToStrUtil.toStr(list.get(position).get("unitName")));
                intent.putExtra("recordText",ToStrUtil.toStr(list.get(position).get("recordText")));
                intent.putExtra("score",ToStrUtil.toStr(list.get(position).get("countMark")));
                intent.putExtra("date",ToStrUtil.toStr(list.get(position).get("createDate")));
                intent.putExtra("id",ToStrUtil.toStr(list.get(position).get("id")));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Each long press builds a new dialog and overwrites dialog_delete and itemId, so
                // the confirm action always targets the latest row.
                itemId = ToStrUtil.toStr(list.get(position).get("id"));
                dialog_delete = new AlertDialog.Builder(AssessmentActivity.this).create();
                dialog_delete.show();
                // The custom layout is installed after show() so that it replaces the dialog's own
                // content instead of being replaced by it.
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                // Clearing this flag lets the input method appear for views inside the custom
                // dialog layout.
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
                        getAssessmentDelete();
                    }
                });
                // Returning true consumes the long press, so onItemClick is not also fired for the
                // same touch.
                return true;
            }
        });


        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.reshf_information);
        // The spinner is shown from the start because onResume starts a load; the list callbacks
        // switch it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh resets to page 1 and empties the list first, so the next
                        // response builds a fresh adapter instead of appending to old rows.
                        page = 1;
                        list.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        getAssessmentList();
                    }
                });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // A load is triggered only when scrolling comes to rest with the last row
                    // visible; for example, with 10 rows and last visible position 9 = 10 - 1,
                    // page goes from 1 to 2 and is requested.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 触屏停止滚动
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) { // 触屏到View最后一个图标
                            page++;
                            getAssessmentList();
                        }
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.assessment_back:
                finish();
                break;
            case R.id.assessment_add:
                startActivity(new Intent(this,AddAssessmentActivity.class));
                break;
        }
    }


    /**获取考核列表*/
    private void getAssessmentList() {
        // The stored "sid" value is sent as the cookie header, which carries the login session.
        RequestParams  requestParams=new RequestParams("https://service.example/fp-web/m/check/r/list.do?");
        requestParams.setConnectTimeout(60000);
        requestParams.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        requestParams.addBodyParameter("page",page+"");
        requestParams.addBodyParameter("keyWord","");

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->",result);

                try {
                    // The response is a JSON object whose "rows" field is converted back to a
                    // string and parsed into a list of maps.
                    String rows = ToStrUtil.toStr(GjsonUtil.toMap(result).get("rows"));
                    list_more = GjsonUtil.json2List(rows);
                    // Rows are appended before branching, so list holds every page loaded so far.
                    list.addAll(list_more);
                    // Page 1 with rows gets a new adapter over list; page 1 with none shows the
                    // kong empty view; later pages either refresh the adapter or show a
                    // no-more-data toast.
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            adapter = new AssessmentAdapter(AssessmentActivity.this,list);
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
                            ToastUtil.showToast(AssessmentActivity.this, "没有更多数据了");
                        }
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // Stepping back means the next scroll to the bottom retries the same page; for
                // example, if page 3 fails, page becomes 2 and the next scroll requests 3 again.
                if (page > 1) {
                    page--; // 下次滑到底部重新获取这一页
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished dismisses the dialog as well, so it closes whichever of success,
                // error or cancel came first.
                loadingDialog.dismiss();
            }
        });
    }
    /**根据ID删除考核*/
    private void getAssessmentDelete() {
        RequestParams  requestParams=new RequestParams("https://service.example/fp-web/m/check/r/delete.do?");
        requestParams.setConnectTimeout(60000);
        requestParams.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        // The id comes from the last long-pressed row.
        requestParams.addBodyParameter("id",itemId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->",result);
                // The dialog is closed as soon as any response arrives, whether the delete
                // succeeded or not.
                dialog_delete.dismiss();
                try {
                    Map map = GjsonUtil.toMap(result);
                    // The "success" field is compared as the text "true"; the server's "msg" is
                    // shown as a toast in both branches.
                    if(ToStrUtil.toStr(map.get("success")).equals("true")){
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AssessmentActivity.this,ToStrUtil.toStr(map.get("msg")));
                        // After a successful delete, the same reset as onResume is applied so the
                        // list is rebuilt from page 1 without the deleted row.
                        page = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        list_more.clear();
                        getAssessmentList();
                    }else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AssessmentActivity.this,ToStrUtil.toStr(map.get("msg")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including the return from AddAssessmentActivity or a details screen,
        // creates a new loading dialog and reloads the list from page 1.
        loadingDialog = new  LoadingDialog(this,"正在获取...");
        kong.setVisibility(View.GONE);
        page = 1;
        list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        list_more.clear();
        loadingDialog.show();
        getAssessmentList();
    }
}
