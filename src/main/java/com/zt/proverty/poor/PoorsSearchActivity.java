/*
 * Lets the user search households by name and opens a detail screen for a chosen result. Tapping
 * the search button clears the shown rows, shows the loading dialog and calls getPoorSearch. That
 * method posts the typed name with the stored session cookie. On success it reads the response's
 * "success" flag and its "obj" array, appends the parsed rows to list and gives that list to a
 * PoorsSearchAdapter. A row tap reads the row's map by position and forwards its fields to
 * ExitPoorActivity as String extras.
 */
package com.zt.proverty.poor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.poor.adapter.PoorsSearchAdapter;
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
 * 贫困户搜索页面
 */

public class PoorsSearchActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Rows on screen, shared with the adapter. Clearing or appending here and then calling
     * notifyDataSetChanged updates the ListView. Item clicks index into this list by position.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Holds the rows parsed from the latest response before they are appended to list. Each
     * successful parse replaces it.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();
    private ClearEditText search;
    private String itemId;
    private ListView listView;
    private PoorsSearchAdapter adapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LoadingDialog loadingDialog;
    /**
     * Empty-state layout, hidden once in onCreate.
     */
    private LinearLayout kong;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitpoorsearchs);
        init();
        loadingDialog = new LoadingDialog(this, "正在搜索...");
        MyApplication.initImageLoader();
        kong.setVisibility(View.GONE);
    }

    private void init(){
        findViewById(R.id.poor_search_back).setOnClickListener(this);
        findViewById(R.id.poors_search_btn).setOnClickListener(this);
        kong = (LinearLayout) findViewById(R.id.kong);
        search = (ClearEditText) findViewById(R.id.poor_search);
        listView = (ListView) findViewById(R.id.poor_search_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each value goes through ToStrUtil.toStr, so every extra is passed as a String
                // under its own key name, except "id", which is sent as "itemId".
                String itemId = ToStrUtil.toStr(list.get(position).get("id"));
                String photoPath = ToStrUtil.toStr(list.get(position).get("photoPath"));
                String homeName = ToStrUtil.toStr(list.get(position).get("homeName"));
                String sex = ToStrUtil.toStr(list.get(position).get("sex"));
                String birth = ToStrUtil.toStr(list.get(position).get("birth"));
                String cardId = ToStrUtil.toStr(list.get(position).get("cardId"));
                String phone = ToStrUtil.toStr(list.get(position).get("phone"));
                String earning = ToStrUtil.toStr(list.get(position).get("earning"));
                String team = ToStrUtil.toStr(list.get(position).get("team"));
                String countryName = ToStrUtil.toStr(list.get(position).get("countryName"));
                String zpyy = ToStrUtil.toStr(list.get(position).get("zpyy"));
                String uploadFile = ToStrUtil.toStr(list.get(position).get("uploadFile"));
                Intent intent = new Intent(PoorsSearchActivity.this, ExitPoorActivity.class);
                intent.putExtra("itemId",itemId);
                intent.putExtra("photoPath",photoPath);
                intent.putExtra("homeName",homeName);
                intent.putExtra("sex",sex);
                intent.putExtra("birth",birth);
                intent.putExtra("cardId",cardId);
                intent.putExtra("phone",phone);
                intent.putExtra("earning",earning);
                intent.putExtra("team",team);
                intent.putExtra("countryName",countryName);
                intent.putExtra("zpyy",zpyy);
                intent.putExtra("uploadFile",uploadFile);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.poor_search_back:
                finish();
                break;
            case R.id.poors_search_btn:
                // Empty input only shows a toast, and no request is sent.
                if (ToStrUtil.toStr(search.getText()).equals("")){
                    ToastUtil.showToast(this,"请输入搜索内容");
                }else {
                    // Old rows are cleared and the adapter is told before the request. onSuccess
                    // appends rather than replaces, so without this step results from two searches
                    // would merge.
                    list.clear();
                    list_more.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    loadingDialog.show();
                    getPoorSearch();
                }
                break;
        }
    }

    /**
     * 按姓名搜索贫困户
     */
    private void getPoorSearch(){
        // The name goes in the POST body and the session id saved under "sid" goes in the cookie
        // header, or an empty string if none is saved. The connect timeout is 1000*60 ms, which is
        // 60 seconds.
        RequestParams params = new RequestParams("https://fp.app.example/fp-web/personApp/getFamilyList.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this,"sid",""));
        params.addBodyParameter("name",ToStrUtil.toStr(search.getText()));
        params.setConnectTimeout(1000*60);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                loadingDialog.dismiss();
                list_more.clear();
                try {
                    // Only the string "true" in "success" counts as success, and the rows are read
                    // from "obj".
                    Map<String, Object> map = GjsonUtil.toMap(json);
                    String result = ToStrUtil.toStr(map.get("success"));
                    if (result.equals("true")){
                        loadingDialog.dismiss();
                        String data = ToStrUtil.toStr(map.get("obj"));
                        try{
                            list_more = GjsonUtil.json2List(data);
                            list.addAll(list_more);
                            // When rows arrive, a new adapter is built on list for each search.
                            // With zero rows the existing adapter is notified, the list is already
                            // empty from the click, and a "no such user" toast is shown.
                            if (list_more.size()>0){
                                adapter = new PoorsSearchAdapter(PoorsSearchActivity.this,list,imageLoader);
                                listView.setAdapter(adapter);
                            }else {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                ToastUtil.showToast(PoorsSearchActivity.this,"没有此用户");
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(PoorsSearchActivity.this,"请求失败");
                    }
                } catch (JSONException e) {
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

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }
}
