/*
 * Lets the user search records by keyword and shows the hits in either a grid or a list, chosen by
 * the searchType extra of the starting intent. Pressing the search button clears earlier results,
 * shows a loading dialog and posts the keyword along with the saved sid cookie. The response is
 * parsed into maps, appended to the shared list, and a new adapter is attached over that list.
 * Both item click handlers read the same list, so a tapped position maps to that entry. An empty
 * response shows the kong layout instead.
 */
package com.zt.proverty.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.funding.FundingDocumActivity;
import com.zt.proverty.funding.adapter.DocumGridViewAdapter;
import com.zt.proverty.funding.adapter.DocumListViewAdapter;
import com.zt.proverty.poor.PoorDocumDetailsActivity;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DocumSearchActivity extends AppCompatActivity implements View.OnClickListener {
    private ClearEditText search;
    private Intent intent;
    private String searchType;
    private DocumGridViewAdapter gridViewAdapter;
    private DocumListViewAdapter listViewAdapter;
    private GridView gridView;
    private ListView listView;
    private String countryId;
    /**
     * Shared ImageLoader instance, handed to whichever adapter onSuccess builds.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Accumulated results. Both adapters and both click handlers read this list, which is why it
     * is cleared before each new search.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Holds only the latest response. It is replaced by the parsed list and then appended to list.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();
    private LinearLayout kong;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Has to run before setContentView, since Android accepts window feature requests only
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poorsearch);
        // Binds the views first, because the kong.setVisibility call below needs the kong field to
        // be set.
        init();
        MyApplication.initImageLoader();
        loadingDialog = new LoadingDialog(DocumSearchActivity.this, "正在搜索...");
        intent = getIntent();
        // Read once here and checked in onSuccess: "1" selects the grid, and any other value
        // selects the list.
        searchType = intent.getStringExtra("searchType");
        kong.setVisibility(View.GONE);
    }

    private void init() {
        kong = (LinearLayout) findViewById(R.id.kong);
        findViewById(R.id.doc_details_back).setOnClickListener(this);
        search = (ClearEditText) findViewById(R.id.document_search);
        findViewById(R.id.docum_search_btn).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.doc_gridview);
        listView = (ListView) findViewById(R.id.doc_listview);
        // Opens the detail screen for the tapped entry. If countryOrHome equals "1",
        // FundingDocumActivity is chosen; any other value chooses PoorDocumDetailsActivity. The id
        // and countryId extras go along with fixed title, flag and biaozhi extras.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                countryId = ToStrUtil.toStr(list.get(position).get("countryId"));
                Intent intent = new Intent(DocumSearchActivity.this, ToStrUtil.toStr(list.get(position).get("countryOrHome")).equals("1")
                        ? FundingDocumActivity.class : PoorDocumDetailsActivity.class);
                intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                intent.putExtra("title", "扶贫纪实详情");
                intent.putExtra("countryId", countryId);
                intent.putExtra("flag", "1");
                intent.putExtra("biaozhi", "2");
                startActivity(intent);
            }
        });
        // Same routing and extras as the grid handler, applied to the list layout.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                countryId = ToStrUtil.toStr(list.get(position).get("countryId"));
                Intent intent = new Intent(DocumSearchActivity.this, ToStrUtil.toStr(list.get(position).get("countryOrHome")).equals("1")
                        ? FundingDocumActivity.class : PoorDocumDetailsActivity.class);
                intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                intent.putExtra("title", "扶贫纪实详情");
                intent.putExtra("countryId", countryId);
                intent.putExtra("flag", "1");
                intent.putExtra("biaozhi", "2");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doc_details_back:
                finish();
                break;
            case R.id.docum_search_btn:

                // A blank keyword only shows a toast. No request is sent, and the earlier results
                // stay on screen.
                if (ToStrUtil.toStr(search.getText()).equals("")) {
                    ToastUtil.showToast(DocumSearchActivity.this, "请输入搜索内容");
                } else {
                    // Both lists are emptied before the request, so the new response replaces the
                    // old results instead of adding to them.
                    list.clear();
                    list_more.clear();
                    loadingDialog.show();
                    kong.setVisibility(View.GONE);
                    getDocumentListSearch();

                }
                break;
        }
    }

    /**
     * 扶贫纪实列表搜索
     */
    public void getDocumentListSearch() {
        // Posts the keyword as a body parameter together with flag "1", and sends the stored sid
        // preference (empty if unset) as the cookie header.
        RequestParams params = new RequestParams("https://fp.example/fp-web/home/record/homeRecord.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(DocumSearchActivity.this, "sid", ""));
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("keyword", ToStrUtil.toStr(search.getText()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);
                list_more.clear();
                try {
                    // json2List returns a new list, so list_more now refers to this response's
                    // entries. They are appended to list, which holds the data the adapters show.
                    list_more = GjsonUtil.json2List(result);
                    list.addAll(list_more);
                    // searchType "1" shows the grid and hides the list, and any other value does
                    // the reverse.
                    if (searchType.equals("1")) {
                        gridView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        // A non-empty response gets a fresh adapter over the whole list. For
                        // example, 5 hits after the clear give a view with 5 items.
                        if (list_more.size() > 0) {
                            gridViewAdapter = new DocumGridViewAdapter(DocumSearchActivity.this, list, mImageLoader);
                            gridView.setAdapter(gridViewAdapter);
                        } else {
                            // With no hits, any adapter left from an earlier search is notified,
                            // so it redraws from the now-empty list, and the empty-state layout is
                            // shown.
                            if (gridViewAdapter != null) {
                                gridViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        gridView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        if (list_more.size() > 0) {
                            listViewAdapter = new DocumListViewAdapter(DocumSearchActivity.this, list, mImageLoader);
                            listView.setAdapter(listViewAdapter);
                        } else {
                            if (listViewAdapter != null) {
                                listViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request closes the dialog and keeps the empty-state layout hidden.
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // Called after every outcome, so the dialog ends up closed whichever of the other
                // callbacks ran.
                loadingDialog.dismiss();
            }
        });
    }
}
