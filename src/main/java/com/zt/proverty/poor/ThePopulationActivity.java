/*
 * Manages the members of one family, whose id comes in as the launching intent's "id" extra.
 * onResume rereads that id and reloads the list, so changes made in the add or edit screens show
 * up on return. A tap opens ChangePopulationActivity with the member id and "biaozhi" "1". The add
 * button opens AddPopulationActivity with the family id and "biaozhi" "2". A long press stores the
 * row's id in itemId and opens a confirm dialog, whose confirm button posts that id for deletion.
 * A successful delete clears the rows and fetches the list again. Both requests send the session
 * id saved under "sid" as the cookie.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.poor.adapter.PopulationAdapter;
import com.zt.proverty.utils.CharacterParser;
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
 * 家庭户人口管理页面
 */

public class ThePopulationActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Family id, read in onResume. It is sent as familyId when fetching and passed on to the add
     * screen.
     */
    private String ids;
    private Intent intent;
    /**
     * Id of the last tapped or long-pressed row. The delete request reads it, so confirm removes
     * the row whose long press opened the dialog.
     */
    private String itemId;
    /**
     * Rows shared with the adapter. The click listeners index into this list by position.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private List<Map<String, Object>> list_more = new ArrayList<>();
    private ListView listView;
    private PopulationAdapter adapter;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private CharacterParser characterParser;
    /**
     * A new dialog is created on each long press. A successful delete response closes it.
     */
    private AlertDialog dialog_delete = null;
    private LinearLayout kong;
    private LoadingDialog loadingDialog;
    /**
     * Fetching and deleting each have their own loading dialog, so each request's callbacks
     * dismiss only their own.
     */
    private LoadingDialog loadingDialog1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_population);
        init();
        loadingDialog = new LoadingDialog(this, "正在获取...");
        loadingDialog1 = new LoadingDialog(this, "正在删除...");
        characterParser = CharacterParser.getInstance();
    }

    private void init(){
        kong = (LinearLayout) findViewById(R.id.kong);
        findViewById(R.id.population_back).setOnClickListener(this);//返回
        findViewById(R.id.population_add).setOnClickListener(this);//添加人口
        listView = (ListView) findViewById(R.id.listview_population);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemId = ToStrUtil.toStr(list.get(position).get("id"));
                dialog_delete = new AlertDialog.Builder(ThePopulationActivity.this).create();
                dialog_delete.show();
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                // Clearing FLAG_ALT_FOCUSABLE_IM lets views in the custom dialog content take
                // soft-keyboard focus.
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
                        loadingDialog1.show();
                        getDeletePopulation();
                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemId = ToStrUtil.toStr(list.get(position).get("id"));
                intent = new Intent(ThePopulationActivity.this, ChangePopulationActivity.class);
                intent.putExtra("id",itemId);
                intent.putExtra("biaozhi","1");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.population_add :
                intent = new Intent(ThePopulationActivity.this,AddPopulationActivity.class);
                // onResume has set ids before any click can happen.
                intent.putExtra("id",ids);
                intent.putExtra("biaozhi","2");
                startActivity(intent);
                break;
            case R.id.population_back :
                finish();
                break;
        }
    }

    /**
     * 获取家庭人口列表
     */
    private void getPopulationList(){
        RequestParams params = new RequestParams("https://fp.app.example/fp-web/FamilyPerson/findAllFamilyPerson.do?");
        params.addBodyParameter("familyId",ids);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this,"sid",""));
        params.setConnectTimeout(1000*60);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // Both lists are cleared first, so a reload replaces the rows instead of
                // appending. The body is parsed straight as a JSON array, unlike the delete
                // response.
                list_more.clear();
                list.clear();
                try{
                    list_more = GjsonUtil.json2List(json);
                    list.addAll(list_more);
                    // When rows arrive, the empty view is hidden and a new adapter is set. With
                    // none, the current adapter is notified and the empty view is shown.
                    if (list_more.size()>0){
                        kong.setVisibility(View.GONE);
                        adapter = new PopulationAdapter(ThePopulationActivity.this,list,mImageLoader);
                        listView.setAdapter(adapter);
                    }else {
                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        kong.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the empty view stays hidden, so a failed load is not shown as an empty
                // family.
                loadingDialog.dismiss();
                kong.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onSuccess does not dismiss loadingDialog itself and relies on this callback to
                // do it.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 删除某个人口信息
     */
    private void getDeletePopulation(){
        RequestParams params = new RequestParams("https://fp.app.example/fp-web/FamilyPerson/delFamilyPerson.do?");
        params.addBodyParameter("id",itemId);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this,"sid",""));
        params.setConnectTimeout(1000*60);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Log.i("--------->",json);
                loadingDialog1.dismiss();
                // The confirm dialog closes on any response that arrives, before the success flag
                // is checked.
                dialog_delete.dismiss();
                try {
                    Map<String, Object> map = GjsonUtil.toMap(json);
                    String result = ToStrUtil.toStr(map.get("success"));
                    if (result.equals("true")){
                        loadingDialog1.dismiss();
                        // The server's "msg" is shown as the toast in both branches.
                        ToastUtil.showToast(ThePopulationActivity.this,ToStrUtil.toStr(map.get("msg")));
                        list.clear();
                        // The adapter is set only when rows exist, and a long-pressable row means
                        // rows were shown, so adapter is not null here.
                        adapter.notifyDataSetChanged();
                        list_more.clear();
                        // The reload runs without showing loadingDialog, so the dialog dismissals
                        // in its callbacks have no visible effect.
                        getPopulationList();
                    }else {
                        loadingDialog1.dismiss();
                        ToastUtil.showToast(ThePopulationActivity.this,ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors close only the "deleting" dialog. The confirm dialog stays open
                // so the user can try again or cancel.
                loadingDialog1.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog1.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog1.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.initImageLoader();
        intent = getIntent();
        ids = intent.getStringExtra("id");
        loadingDialog.show();
        // The empty view is hidden before the request, so it appears only when an empty result
        // arrives.
        kong.setVisibility(View.GONE);
        getPopulationList();
    }
}
