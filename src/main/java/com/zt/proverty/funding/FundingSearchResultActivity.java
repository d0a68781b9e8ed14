/*
 * Runs a keyword search over the records of one country id passed in by the launching intent,
 * shows the hits in either a grid or a list, and lets the user open or delete an entry. The search
 * button clears the shared rows, shows the loading dialog and posts the keyword. The response is
 * parsed into list_more, appended to list, and an adapter over list is built for whichever view
 * searchType selects. A tap opens FundingDocumActivity with the row's id. A long press stores that
 * id in itemId and opens a confirm dialog; on a successful delete the rows are cleared and the
 * search runs again.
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

public class FundingSearchResultActivity extends AppCompatActivity implements View.OnClickListener {
    private GridView gridView;
    private ListView listView;
    private LinearLayout kong;
    private ClearEditText search;
    /**
     * Rows shown by whichever adapter is active; both adapters are built over this same list
     * object, so clearing it and calling notifyDataSetChanged empties the view.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Rows of the latest response only; each successful search replaces it with the parsed result
     * before appending it to list.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();

    private DocumGridViewAdapter gridViewAdapter;
    private DocumListViewAdapter listViewAdapter;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private LoadingDialog loadingDialog;
    private Intent intent;
    /**
     * Holds the confirm dialog opened last, so the delete callback can dismiss it after the server
     * answers.
     */
    private AlertDialog dialog_delete = null;
    /**
     * "1" selects the grid and any other value the list; it is read each time a search response
     * arrives.
     */
    private String searchType;
    /**
     * Country id from the "id" extra, sent as countryId with every search and forwarded as
     * countryId to the detail screen.
     */
    private String ids;
    /**
     * Id of the long-pressed row, read by getDocumentDelete when the confirm button is pressed.
     */
    private String itemId;
    /**
     * "1" when the delete started from the grid and "2" from the list; the delete callback uses it
     * to pick which adapter to refresh.
     */
    private String flag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poorsearch);
        // The listeners wired here use loadingDialog and ids, but they only fire on user input,
        // after onCreate has assigned both below.
        init();
        MyApplication.initImageLoader();
        loadingDialog = new LoadingDialog(FundingSearchResultActivity.this, "正在搜索...");
        intent = getIntent();
        ids = intent.getStringExtra("id");
        searchType = intent.getStringExtra("searchType");
        // The empty-result view stays hidden until a search returns no rows.
        kong.setVisibility(View.GONE);
    }


    private void init() {
        kong = (LinearLayout) findViewById(R.id.kong);
        findViewById(R.id.doc_details_back).setOnClickListener(this);
        search = (ClearEditText) findViewById(R.id.document_search);
        findViewById(R.id.docum_search_btn).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.doc_gridview);
        listView = (ListView) findViewById(R.id.doc_listview);
        // Position i indexes list directly, because the grid adapter is built over that list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FundingSearchResultActivity.this, FundingDocumActivity.class);
                intent.putExtra("id", ToStrUtil.toStr(list.get(i).get("id")));
                intent.putExtra("title", "扶贫成效详情");
                intent.putExtra("countryId", ids);
                intent.putExtra("flag", "2");
                intent.putExtra("biaozhi", "1");
                startActivity(intent);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemId = ToStrUtil.toStr(list.get(i).get("id"));
                dialog_delete = new AlertDialog.Builder(FundingSearchResultActivity.this).create();
                dialog_delete.show();
                // The custom layout is set after show(), since AlertDialog installs its own
                // content when first shown and would replace one set earlier.
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                // Clearing this flag lets the soft keyboard work with views in the custom dialog
                // layout.
                dialog_delete.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                View delete_back = dialog_delete.getWindow().findViewById(R.id.delete_back);
                delete_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_delete.dismiss();
                    }
                });
                View delete_sure = dialog_delete.getWindow().findViewById(R.id.delete_sure);
                delete_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        // Marks the grid as the source, so a successful delete refreshes
                        // gridViewAdapter.
                        flag = "1";
                        getDocumentDelete();
                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });
        // List taps send the same extras as grid taps, with the row id taken from list at position
        // i.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FundingSearchResultActivity.this, FundingDocumActivity.class);
                intent.putExtra("id", ToStrUtil.toStr(list.get(i).get("id")));
                intent.putExtra("title", "扶贫成效详情");
                intent.putExtra("countryId", ids);
                intent.putExtra("flag", "2");
                intent.putExtra("biaozhi", "1");
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemId = ToStrUtil.toStr(list.get(i).get("id"));
                dialog_delete = new AlertDialog.Builder(FundingSearchResultActivity.this).create();
                dialog_delete.show();
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                dialog_delete.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                View delete_back = dialog_delete.getWindow().findViewById(R.id.delete_back);
                delete_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_delete.dismiss();
                    }
                });
                View delete_sure = dialog_delete.getWindow().findViewById(R.id.delete_sure);
                delete_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        // Marks the list as the source, so a successful delete refreshes
                        // listViewAdapter.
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
            case R.id.doc_details_back:
                finish();
                break;
            case R.id.docum_search_btn:
                // An empty keyword only shows a toast; no request is sent and the current rows
                // stay on screen.
                if (ToStrUtil.toStr(search.getText()).equals("")) {
                    ToastUtil.showToast(FundingSearchResultActivity.this, "请输入搜索内容");
                } else {
                    // Old rows are cleared before the request, and each existing adapter is
                    // notified so the view empties at once. The null checks cover the time before
                    // any search has returned hits, when no adapter exists yet.
                    list.clear();
                    list_more.clear();
                    if (gridViewAdapter != null) {
                        gridViewAdapter.notifyDataSetChanged();
                    }
                    if (listViewAdapter != null) {
                        listViewAdapter.notifyDataSetChanged();
                    }
                    loadingDialog.show();
                    kong.setVisibility(View.GONE);
                    getDocumentListSearch();
                }
                break;
            default:
                break;
        }
    }

    //搜索查询
    public void getDocumentListSearch() {
        // The body's flag is always "2" here, whatever the activity's flag field holds; the record
        // parameter carries the keyword.
        final RequestParams params = new RequestParams("https://fp.example/fp-web/countryRecord/findAll.do?");
        // The cookie header is the "sid" preference, or an empty value if none is stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(FundingSearchResultActivity.this, "sid", ""));
        params.addBodyParameter("countryId", ids);
        params.addBodyParameter("flag", "2");
        params.addBodyParameter("record", ToStrUtil.toStr(search.getText()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);
                list_more.clear();
                try {
                    // Because list was cleared before the request, appending leaves list holding
                    // only this response; for example, 3 hits give a list of size 3 backing the
                    // new adapter.
                    list_more = GjsonUtil.json2List(result);
                    list.addAll(list_more);

                    if (searchType.equals("1")) {
                        gridView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        // A new adapter is created only when there are hits. With none, the
                        // existing adapter, if any, is notified so the cleared rows disappear, and
                        // the empty view is shown.
                        if (list_more.size() > 0) {
                            gridViewAdapter = new DocumGridViewAdapter(FundingSearchResultActivity.this, list, mImageLoader);
                            gridView.setAdapter(gridViewAdapter);
                        } else {
                            if (gridViewAdapter != null) {
                                gridViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        gridView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        if (list_more.size() > 0) {
                            listViewAdapter = new DocumListViewAdapter(FundingSearchResultActivity.this, list, mImageLoader);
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

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            // xUtils calls onFinished after success, error or cancel, so the loading dialog is
            // dismissed on every path.
            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Posts the id of the long-pressed row. On success it clears the rows of the view named by
     * flag and reruns the search; otherwise it shows the server's message.
     */
    private void getDocumentDelete() {
        final RequestParams params = new RequestParams("https://fp.example/fp-web/countryRecord/deleteCountryRecord.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(FundingSearchResultActivity.this, "sid", ""));
        params.addBodyParameter("id", itemId);
        params.setConnectTimeout(60000); // 设置超时：60秒
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->", result);
                loadingDialog.dismiss();
                // The confirm dialog closes on any response that reaches onSuccess, before the
                // result is checked.
                dialog_delete.dismiss();
                Map<String, Object> stringMap;
                try {
                    stringMap = GjsonUtil.toMap(result);
                    String success = ToStrUtil.toStr(stringMap.get("success"));
                    // Only a success field whose string form is "true" counts as a deletion; any
                    // other value shows the server's msg and leaves the rows as they are.
                    if (success.equals("true")) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(FundingSearchResultActivity.this, ToStrUtil.toStr(stringMap.get("msg")));
                        // The view is emptied before the new search, so rows from before the
                        // delete do not linger while the request runs.
                        if (flag.equals("1")) {
                            list.clear();
                            list_more.clear();
                            gridViewAdapter.notifyDataSetChanged();
                        } else {
                            list.clear();
                            list_more.clear();
                            listViewAdapter.notifyDataSetChanged();
                        }
                        // The new search reads the text currently in the search box, which may
                        // differ from the keyword that produced the deleted row.
                        getDocumentListSearch();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(FundingSearchResultActivity.this, ToStrUtil.toStr(stringMap.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            // Network failures only close the loading dialog; the confirm dialog stays open, so
            // the user can press confirm again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }
}
