/*
 * Searches one household's records by a typed keyword and shows the hits as a grid or a list,
 * using the household id and display mode passed in the launching Intent. onClick checks the
 * keyword, empties the shared list and calls getDocumentListSearch, whose success callback appends
 * the parsed rows and builds the adapter for the chosen view. Tapping a row opens
 * PoorDocumDetailsActivity for that row's id. A long press opens a confirm dialog that stores the
 * row id in itemId and calls getDocumentDelete, which on success empties the rows and runs the
 * search again. Both requests send the stored "sid" preference as the cookie header, and the
 * search posts flag "1".
 */
package com.zt.proverty.poor;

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
import org.xutils.http.RequestParams;

public class PoorSearchActivity extends AppCompatActivity implements View.OnClickListener {

    private Intent intent;
    private ClearEditText search;
    private LoadingDialog loadingDialog;
    private String ids;//获取贫困户传过来的ID
    private GridView gridView;
    private ListView listView;
    /**
     * Rows on screen. Both adapters are built over this same instance, so clearing or appending to
     * it and then calling notifyDataSetChanged is how the views refresh.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Rows from the latest response only. Its size, not the size of list, decides between building
     * a new adapter and showing the empty placeholder.
     */
    private List<Map<String, Object>> list_more = new ArrayList<Map<String, Object>>();
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DocumGridViewAdapter gridViewAdapter;
    private DocumListViewAdapter listViewAdapter;
    /**
     * Display mode from the Intent: "1" selects the grid and any other value selects the list.
     */
    private String searchType;
    /**
     * Empty-result placeholder. It is hidden on start and before each search, and it is shown only
     * when a response parses to zero rows.
     */
    private LinearLayout kong;

    /**
     * Id of the row last long-pressed. getDocumentDelete sends it, so it must be set before the
     * dialog's confirm button runs.
     */
    private String itemId;
    /**
     * Kept in a field so the delete callback can close it once the server replies.
     */
    private AlertDialog dialog_delete = null;
    /**
     * Set to "1" from the grid and "2" from the list just before each delete.
     */
    private String flag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView, because Android refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poorsearch);
        // The listeners wired here read list, ids and loadingDialog only when a user acts, so it
        // does not matter that those are assigned below.
        init();
        MyApplication.initImageLoader();

        // One loading dialog is reused for both the search and the delete requests.
        loadingDialog = new LoadingDialog(this, "正在搜索...");
        intent = getIntent();
        // Household id, sent as familyId in every search and passed on to the details screen.
        ids = intent.getStringExtra("id");
        searchType = intent.getStringExtra("searchType");
        kong.setVisibility(View.GONE);
    }

    /**
     * Finds the views and attaches tap and long-press handlers. The grid and the list get the same
     * handlers, so behaviour does not depend on which one searchType makes visible.
     */
    private void init() {
        kong = (LinearLayout) findViewById(R.id.kong);

        findViewById(R.id.doc_details_back).setOnClickListener(this);
        search = (ClearEditText) findViewById(R.id.document_search);
        findViewById(R.id.docum_search_btn).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.doc_gridview);
        listView = (ListView) findViewById(R.id.doc_listview);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PoorSearchActivity.this, PoorDocumDetailsActivity.class);

                // position indexes list directly. This holds because every adapter is built over
                // that same list.
                intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                intent.putExtra("title", "扶贫纪实详情");
                intent.putExtra("familyId", ids);
                // flag "1" and biaozhi "1" are fixed for this screen. The results screen sends
                // flag "2" instead.
                intent.putExtra("flag", "1");
                intent.putExtra("biaozhi", "1");
                startActivity(intent);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is captured now because the confirm handler runs later and reads it from
                // the field.
                itemId = ToStrUtil.toStr(list.get(position).get("id"));

                dialog_delete = new AlertDialog.Builder(PoorSearchActivity.this).create();
                // show() is called first because the window content is replaced right after.
                // Before show, AlertDialog would install its own layout over it.
                dialog_delete.show();

                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                // Clearing this flag lets input fields in the custom layout bring up the soft
                // keyboard.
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
                        //删除该项
                        loadingDialog.show();
                        // Marks the delete as coming from the grid.
                        flag = "1";
                        // The confirm dialog stays open until the delete request succeeds. Its
                        // success callback closes it, and on error or cancel it remains.
                        getDocumentDelete();
                    }
                });
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PoorSearchActivity.this, PoorDocumDetailsActivity.class);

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
                // Same capture as the grid handler. The list and the grid share list, so one
                // position rule serves both.
                itemId = ToStrUtil.toStr(list.get(position).get("id"));

                dialog_delete = new AlertDialog.Builder(PoorSearchActivity.this).create();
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
                        //删除该项
                        loadingDialog.show();
                        // Marks the delete as coming from the list.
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
            //返回
            case R.id.doc_details_back:
                finish();
                break;
            //搜索
            case R.id.docum_search_btn:

                // An empty keyword is rejected with a toast, and no request is made.
                if (ToStrUtil.toStr(search.getText()).equals("")) {
                    ToastUtil.showToast(PoorSearchActivity.this, "请输入搜索内容");
                } else {
                    // Old results are cleared and the adapters notified before the request.
                    // onSuccess appends to list rather than replacing it, and this also removes
                    // stale rows at once.
                    list.clear();
                    list_more.clear();
                    if (gridViewAdapter != null) {
                        gridViewAdapter.notifyDataSetChanged();
                    }
                    if (listViewAdapter != null) {
                        listViewAdapter.notifyDataSetChanged();
                    }
                    loadingDialog.show();
                    // Hides any placeholder left from a previous empty search, so it does not show
                    // while the new one loads.
                    kong.setVisibility(View.GONE);
                    getDocumentListSearch();
                }

                break;
        }
    }

    /**
     * Posts familyId, flag "1" and the keyword as record. On success it parses the reply into rows
     * and shows them in the view chosen by searchType.
     */
    public void getDocumentListSearch() {
        RequestParams params = new RequestParams("https://fp.example/fp-web/familyRecord/findAll.do?");
        // The session id saved in preferences goes as the raw cookie header. If none was stored,
        // an empty string is sent.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("familyId", ids);//贫困户ID
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("record", ToStrUtil.toStr(search.getText()));//搜索的内容

        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                loadingDialog.dismiss();

            }

            @Override
            public void onFinished() {
                // onFinished follows each of the other three outcomes, so the loading dialog is
                // dismissed here as well.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);

                list_more.clear();

                try {
                    // json2List swaps in a new list_more object, so the clear above only emptied
                    // the previous one.
                    list_more = GjsonUtil.json2List(result);
                    // Appends, not replaces. Callers must clear list first, or rows from the
                    // earlier search stay.
                    list.addAll(list_more);

                    if (searchType.equals("1")) {//网格显示样式
                        gridView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        //判断集合长度是否大于零
                        if (list_more.size() > 0) {
                            // A fresh adapter over list is set each time rows arrive, instead of
                            // notifying the old one.
                            gridViewAdapter = new DocumGridViewAdapter(PoorSearchActivity.this, list, mImageLoader);
                            gridView.setAdapter(gridViewAdapter);

                        } else { //集合为空时显示暂无相关信息
                            // With zero rows, an existing adapter is notified so the cleared list
                            // renders empty, and then the placeholder appears. For example, after
                            // a delete removes the last match, the grid empties and the
                            // placeholder shows.
                            if (gridViewAdapter != null) {
                                gridViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else { //列表显示样式
                        gridView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        //判断集合长度是否大于零
                        if (list_more.size() > 0) {
                            listViewAdapter = new DocumListViewAdapter(PoorSearchActivity.this, list, mImageLoader);
                            listView.setAdapter(listViewAdapter);

                        } else { //集合为空时显示暂无相关信息
                            if (listViewAdapter != null) {
                                listViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    // A parse failure or view error is only logged. The screen keeps what it
                    // showed, which after a new search is the cleared list.
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * Deletes the record whose id is in itemId, with a 60-second connect timeout. On success it
     * empties the shown rows and reruns getDocumentListSearch with the search box's current text,
     * so the view matches the server.
     */
    private void getDocumentDelete() {
        RequestParams params = new RequestParams("https://fp.example/fp-web/familyRecord/delFamilyRecord.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", itemId);//条目ID
        params.setConnectTimeout(60000);//60秒超时

        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                loadingDialog.dismiss();

            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("--------->", result);
                loadingDialog.dismiss();
                // The confirm dialog closes on any successful HTTP reply, whether or not the
                // server accepted the delete.
                dialog_delete.dismiss();
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    // The server's "msg" is toasted in both branches, so the user sees its reason
                    // on refusal too.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PoorSearchActivity.this, ToStrUtil.toStr(map.get("msg")));
                        // Both lists are emptied and every existing adapter notified, so the
                        // deleted row disappears while the reload is in flight.
                        list.clear();
                        list_more.clear();
                        if (gridViewAdapter != null) {
                            gridViewAdapter.notifyDataSetChanged();
                        }
                        if (listViewAdapter != null) {
                            listViewAdapter.notifyDataSetChanged();
                        }
                        // The reload reads the box again, so a keyword edited since the last
                        // search is what gets searched.
                        getDocumentListSearch();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PoorSearchActivity.this, ToStrUtil.toStr(map.get("msg")));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
