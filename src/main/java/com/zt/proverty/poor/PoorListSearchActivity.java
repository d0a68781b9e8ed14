/*
 * Fetches a list of household records from the server each time the screen resumes, shows them in
 * a list, and opens a detail screen for the tapped row. onResume clears both lists, shows the
 * loading dialog and calls getPoor, which posts the request with the stored session cookie. Its
 * success callback parses the JSON, copies the records into list, and either binds a new adapter
 * or shows the empty-state view. The row click handler reads the same list by position, so list
 * must match what the adapter displays.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：贫困户搜索结果
 */
public class PoorListSearchActivity extends AppCompatActivity implements View.OnClickListener{
    private PoorsSearchAdapter adapter;
    private LoadingDialog loadingDialog;
    private LinearLayout kong;
    private ListView listView;
    /**
     * Backing list handed to the adapter by reference, so whenever it is cleared or refilled the
     * adapter must be notified or replaced.
     */
    private List<Map<String,Object>> list = new ArrayList <>();//总共的列表
    /**
     * Holds only the records parsed from the latest response; onSuccess replaces the object with
     * json2List's result rather than filling it.
     */
    private List<Map<String,Object>> list_more = new ArrayList <>();//本次获取的数据
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitpoorsearch);
        init();
        // Created after init but before onResume runs, so it is ready when onResume shows it.
        loadingDialog = new LoadingDialog(this,"正在获取...");
    }
    private void init(){
        findViewById(R.id.poor_search_back).setOnClickListener(this);//返回
        findViewById(R.id.poors_search_btn).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        kong = (LinearLayout) findViewById(R.id.kong);
        listView = (ListView) findViewById(R.id.poor_search_listview);
        /*启动listView的条目点击事件*/
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                // The position indexes list directly, which stays valid only while list and the
                // adapter's rows are the same data.
                String itemId = (ToStrUtil.toStr(list.get(position).get("id")));
                String photoPath = (ToStrUtil.toStr(list.get(position).get("photoPath")));
                String homeName = (ToStrUtil.toStr(list.get(position).get("homeName")));
                String sex = (ToStrUtil.toStr(list.get(position).get("sex")));
                String birth = (ToStrUtil.toStr(list.get(position).get("birth")));
                String cardId = (ToStrUtil.toStr(list.get(position).get("cardId")));
                String phone = (ToStrUtil.toStr(list.get(position).get("phone")));
                String earning = (ToStrUtil.toStr(list.get(position).get("earning")));
                String team = (ToStrUtil.toStr(list.get(position).get("team")));
                String countryName = (ToStrUtil.toStr(list.get(position).get("countryName")));
                String zpyy = (ToStrUtil.toStr(list.get(position).get("zpyy")));
                String uploadFile = ToStrUtil.toStr(list.get(position).get("uploadFile"));
                Intent intent = new Intent(PoorListSearchActivity.this,ExitPoorActivity.class);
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
                intent.putExtra("type","2");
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
            case R.id.search://点击搜索按钮
                // Opens the separate search screen; when the user comes back, onResume clears the
                // results and fetches again.
                startActivity(new Intent(PoorListSearchActivity.this,PoorsSearchActivity.class));
                break;
        }
    }

    /*获取贫困户的数据*/
    private void getPoor() {
        RequestParams params = new RequestParams("https://fp.example/fp-web/personApp/getFamilyList.do?");
        // The session id saved in preferences under "sid" is sent as the cookie, or an empty
        // string if none is stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(PoorListSearchActivity.this, "sid", ""));
        // The connect timeout is in milliseconds, so 60000 allows 60 seconds.
        params.setConnectTimeout(60000);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback <String>(){

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean arg1) {
                // The empty-state view is hidden on error, so the list shows only what remains
                // after onResume cleared it, which is nothing.
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }


            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                list_more.clear();
                try {
                    Map mapTitle = GjsonUtil.toMap(response);
                    // The success flag is compared as text, so a boolean true and the string
                    // "true" both pass.
                    if(ToStrUtil.toStr(mapTitle.get("success")).equals("true")){//成功
                        kong.setVisibility(View.GONE);
                        String data = ToStrUtil.toStr(mapTitle.get("obj"));
                        try {
                            list_more = GjsonUtil.json2List(data);
                            // Clearing before addAll makes each response replace earlier results
                            // instead of appending to them.
                            list.clear();
                            list.addAll(list_more);
                            //更新界面
                            if(list_more.size()>0) {
                                // A new adapter is bound for every non-empty response, built on
                                // the shared list.
                                adapter = new PoorsSearchAdapter(PoorListSearchActivity.this,
                                        list, imageLoader);
                                listView.setAdapter(adapter);
                            }else{
                                // For an empty response list is already cleared, so an existing
                                // adapter is told to drop its old rows before the empty-state view
                                // appears.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                kong.setVisibility(View.VISIBLE);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }else{//失败
                        // On a reported failure the list stays empty as onResume left it, and only
                        // a toast is shown.
                        ToastUtil.showToast(PoorListSearchActivity.this,"请求失败");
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
        MyApplication.initImageLoader();
        // Every resume resets the screen to an empty, non-empty-state list and starts a fresh
        // request, so results are reloaded on each return.
        kong.setVisibility(View.GONE);
        list_more.clear();
        list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadingDialog.show();
        getPoor();
    }
}
