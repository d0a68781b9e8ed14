/*
 * Searches one country's records by text, shows the hits in a grid or a list, opens a record's
 * detail screen on tap and deletes a record on long press. onCreate reads the "id" and
 * "searchType" extras. The search button clears `list` and calls getDocumentListSearch, which
 * posts the text and appends the parsed rows to `list`. Both adapters wrap that same `list`, so
 * clearing it and notifying empties the screen. A long press stores `itemId` and opens a confirm
 * dialog. Confirming calls getDocumentDelete, which reruns the search on success.
 */
package com.zt.proverty.funding;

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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.funding.adapter.DocumGridViewAdapter;
import com.zt.proverty.funding.adapter.DocumListViewAdapter;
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

public class FundingDocumSearchActivity extends AppCompatActivity implements View.OnClickListener {
    private GridView gridView;
    private ListView listView;
    private Intent intent;
    /**
     * Rows the adapters display; adapters are built over this instance, so every change to it must
     * be followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private ClearEditText search;
    /**
     * Rows from the latest response only; onSuccess replaces it with a freshly parsed list before
     * appending to `list`.
     */
    private List<Map<String, Object>> list_more = new ArrayList<Map<String, Object>>();
    private DocumGridViewAdapter gridViewAdapter;
    private DocumListViewAdapter listViewAdapter;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * ids is sent as countryId and forwarded to the detail screen; searchType "1" selects the
     * grid, any other value the list; itemId is set on long press and read by getDocumentDelete.
     */
    private String ids, searchType, itemId;
    private LoadingDialog loadingDialog;
    /**
     * Rebuilt on every long press and closed once a delete response arrives.
     */
    private AlertDialog dialog_delete = null;
    /**
     * Empty-result layout, shown only when a search returns zero rows.
     */
    private LinearLayout kong;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before content is set, otherwise the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poorsearch);
        // Listeners read `ids` only when an item is tapped, so wiring them before the extras are
        // read is fine.
        init();
        // 初始化配置
        MyApplication.initImageLoader();
        loadingDialog = new LoadingDialog(this, "正在搜索...");
        intent = getIntent();
        ids = intent.getStringExtra("id");
        searchType = intent.getStringExtra("searchType");
        // Kept hidden until a search actually comes back empty.
        kong.setVisibility(View.GONE);

    }

    /**
     * Finds the views and wires click handlers; the grid and list get identical tap and long-press
     * behaviour because only one of them is visible at a time.
     */
    private void init() {
        kong = (LinearLayout) findViewById(R.id.kong);
        findViewById(R.id.doc_details_back).setOnClickListener(this);
        search = (ClearEditText) findViewById(R.id.document_search);
        findViewById(R.id.docum_search_btn).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.doc_gridview);
        listView = (ListView) findViewById(R.id.doc_listview);
        // 两种 gridview/listview 方式展示
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FundingDocumSearchActivity.this, FundingDocumActivity.class);
                // Position indexes `list` directly because the adapter is backed by that same
                // list.
                intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                intent.putExtra("title", "扶贫纪实详情");
                intent.putExtra("countryId", ids);
                // Both flags are fixed at "1" for every row opened from search results.
                intent.putExtra("flag", "1");
                intent.putExtra("biaozhi", "1");
                startActivity(intent);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved in a field because the delete request runs later, from the dialog's
                // confirm button.
                itemId = ToStrUtil.toStr(list.get(position).get("id"));
                dialog_delete = new AlertDialog.Builder(FundingDocumSearchActivity.this).create();
                dialog_delete.show();
                // Content is replaced after show() so the dialog's window already exists.
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                // Clearing this flag lets the dialog's content interact with the soft keyboard
                // normally.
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
                        // Shown here and dismissed in the delete callbacks.
                        loadingDialog.show();
                        getDocumentDelete();
                    }
                });
                // Returning true consumes the long press so the item click does not also fire.
                return true;
            }
        });
        // Same behaviour as the grid handlers, for the list layout.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FundingDocumSearchActivity.this, FundingDocumActivity.class);
                intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                intent.putExtra("title", "扶贫纪实详情");
                intent.putExtra("countryId", ids);
                intent.putExtra("flag", "1");
                intent.putExtra("biaozhi", "1");
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemId = ToStrUtil.toStr(list.get(position).get("id"));
                dialog_delete = new AlertDialog.Builder(FundingDocumSearchActivity.this).create();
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
            case R.id.doc_details_back:
                finish();
                break;
            case R.id.docum_search_btn:
                // Empty text is rejected before any request is sent.
                if (ToStrUtil.toStr(search.getText()).equals("")) {
                    ToastUtil.showToast(this, "请输入搜索内容");
                } else {
                    // Cleared first because onSuccess appends with addAll; without this a second
                    // search would stack on the first one's rows.
                    list.clear();
                    list_more.clear();
                    if (gridViewAdapter != null) {
                        gridViewAdapter.notifyDataSetChanged();
                    }
                    if (listViewAdapter != null) {
                        listViewAdapter.notifyDataSetChanged();
                    }
                    // Dismissed by whichever callback ends the request.
                    loadingDialog.show();
                    // 隐藏空布局
                    kong.setVisibility(View.GONE);
                    getDocumentListSearch();
                }
                break;
        }
    }

    /**
     * Posts the current search text for this country and fills `list`; also called again after a
     * successful delete.
     */
    public void getDocumentListSearch() {
        RequestParams params = new RequestParams("https://fp.example/fp-web/countryRecord/findAll.do?");
        // Session id stored under "sid" is sent as the cookie; an empty string is sent if none is
        // saved.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("countryId", ids);
        params.addBodyParameter("flag", "1");
        // Text is read at send time, so a rerun after delete uses whatever the box holds then.
        params.addBodyParameter("record", ToStrUtil.toStr(search.getText()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog is closed on every path.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                Log.i("--------->", response);
                list_more.clear();
                try {
                    // Example: a response of 3 rows makes list_more size 3, and `list` goes from 0
                    // to 3 after addAll.
                    list_more = GjsonUtil.json2List(response);
                    // 存储搜索到的集合
                    list.addAll(list_more);
                    // 适配器
                    if (searchType.equals("1")) {
                        gridView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        if (list_more.size() > 0) {
                            // 隐藏空布局
                            kong.setVisibility(View.GONE);
                            // A new adapter per non-empty response, always wrapping the shared
                            // `list`.
                            gridViewAdapter = new DocumGridViewAdapter(FundingDocumSearchActivity.this, list, mImageLoader);
                            gridView.setAdapter(gridViewAdapter);
                        } else {
                            // Zero rows: the old adapter already sees the cleared `list`, so
                            // notifying blanks the grid before the empty layout is shown.
                            if (gridViewAdapter != null) {
                                gridViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        gridView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // List layout path; mirrors the grid branch.
                        if (list_more.size() > 0) {
                            listViewAdapter = new DocumListViewAdapter(FundingDocumSearchActivity.this, list, mImageLoader);
                            listView.setAdapter(listViewAdapter);
                        } else {
                            if (listViewAdapter != null) {
                                listViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //删除方法
    private void getDocumentDelete() {
        // Posts `itemId` to the delete endpoint with the same cookie as the search.
        RequestParams params = new RequestParams("https://fp.example/fp-web/countryRecord/deleteCountryRecord.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", itemId);
        // Connect timeout of 60000 ms, i.e. 60 seconds.
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The confirm dialog stays open on error; only a response closes it.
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
                // Any response closes the confirm dialog, whether the delete succeeded or not.
                dialog_delete.dismiss();
                try {
                    Map map = GjsonUtil.toMap(response);
                    // The "success" value is turned into text and must equal "true" exactly;
                    // anything else takes the failure branch.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        loadingDialog.dismiss();
                        // The server's "msg" text is shown to the user in both branches.
                        ToastUtil.showToast(FundingDocumSearchActivity.this, ToStrUtil.toStr(map.get("msg")));
                        // Clearing before the rerun lets the deleted row vanish; the rerun appends
                        // fresh results into the now-empty `list`.
                        list.clear();
                        list_more.clear();
                        if (gridViewAdapter != null) {
                            gridViewAdapter.notifyDataSetChanged();
                        }
                        if (listViewAdapter != null) {
                            listViewAdapter.notifyDataSetChanged();
                        }
                        // Reruns the last search text, so the refreshed view reflects the
                        // deletion.
                        getDocumentListSearch();
                    } else {
                        loadingDialog.dismiss();
                        // Failure leaves `list` untouched, so the row stays visible.
                        ToastUtil.showToast(FundingDocumSearchActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    // Only JSON parse errors are caught here; the view is left as it was.
                    e.printStackTrace();
                }
            }
        });
    }

}
