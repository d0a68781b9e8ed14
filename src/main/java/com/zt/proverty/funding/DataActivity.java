/*
 * Lists the files attached to the item whose id is passed in, and lets a long press delete one.
 * onCreate reads the id and calls getDataList, which posts it, appends the parsed rows to list,
 * rebuilds the adapter and toggles the empty view kong. A long press records the row's id in
 * itemId and opens a confirm dialog. Confirming calls getDeleteData; on success both lists are
 * cleared and getDataList runs again, so the list is reloaded from the server after each delete.
 * Two loading dialogs keep fetch progress and delete progress apart.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zt.proverty.R;
import com.zt.proverty.funding.adapter.DataAdapter;
import com.zt.proverty.service.HttpUrl;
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
 * 资料（村或贫困户的资金投入文件）
 */
public class DataActivity extends AppCompatActivity implements View.OnClickListener {

    //获取上个页面传过来的值
    private Intent intent;
    private String id;
    private LinearLayout kong;
    private ListView listView;
    //列表数据
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Rows from the latest reply only, used to decide whether the empty view is shown.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();
    //适配器
    private DataAdapter adapter;
    private LoadingDialog loadingDialog;
    private LoadingDialog loadingDialog1;
    /**
     * Id of the row picked by the last long press; getDeleteData sends it.
     */
    private String itemId;
    //删除弹窗
    private AlertDialog dialog_delete = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        init();
        loadingDialog = new LoadingDialog(DataActivity.this, "正在获取...");
        loadingDialog1 = new LoadingDialog(DataActivity.this, "正在删除...");
        intent = getIntent();
        id = intent.getStringExtra("id");
        loadingDialog.show();
        getDataList();
    }

    private void init() {
        kong = (LinearLayout) findViewById(R.id.kong);
        findViewById(R.id.data_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview_data);

        //长按文件弹出删除确认
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //记录要删除的条目id
                itemId = ToStrUtil.toStr(list.get(position).get("id"));

                dialog_delete = new AlertDialog.Builder(DataActivity.this).create();
                dialog_delete.show();
                // The custom layout is set on the window after show(), once the dialog's window
                // has been created.
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);
                // Clearing FLAG_ALT_FOCUSABLE_IM lets views in the custom layout bring up the soft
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
                        loadingDialog1.show();
                        // The confirm dialog stays open while the request runs; getDeleteData's
                        // onSuccess closes it.
                        getDeleteData();
                    }
                });

                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.data_back:
                finish();
                break;
        }
    }

    //获取文件列表
    private void getDataList() {
        RequestParams params = new RequestParams(HttpUrl.DATA_URL);
        params.addHeader("cookie", PreferenceUtils.getPrefString(DataActivity.this, "sid", ""));
        params.addBodyParameter("id", id);
        params.setConnectTimeout(60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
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
            public void onSuccess(String arg0) {
                loadingDialog.dismiss();
                Log.i("--------->", arg0);
                list_more.clear();
                try {
                    list_more = GjsonUtil.json2List(arg0);
                    // Rows are appended. For example, a 3-row reply after a cleared list gives 3
                    // rows, but a second load without clearing would give 6.
                    list.addAll(list_more);
                    // A new adapter is set on each load instead of notifying the old one.
                    adapter = new DataAdapter(DataActivity.this, list);
                    listView.setAdapter(adapter);
                    // Whether the list is empty is judged from this reply only, not from the
                    // accumulated list.
                    if (list_more.size() > 0) {
                        kong.setVisibility(View.GONE);
                    } else {
                        kong.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //删除文件
    private void getDeleteData() {
        RequestParams params = new RequestParams(HttpUrl.DATA_DELETE_URL);
        params.addHeader("cookie", PreferenceUtils.getPrefString(DataActivity.this, "sid", ""));
        params.addBodyParameter("id", itemId);
        params.setConnectTimeout(60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
                loadingDialog1.dismiss();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                loadingDialog1.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog1.dismiss();
            }

            @Override
            public void onSuccess(String arg0) {
                loadingDialog1.dismiss();
                // The confirm dialog is closed only here, once a reply has arrived.
                dialog_delete.dismiss();
                Log.i("--------->", arg0);
                try {
                    Map map = GjsonUtil.toMap(arg0);
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        ToastUtil.showToast(DataActivity.this, ToStrUtil.toStr(map.get("msg")));
                        // Both lists are cleared before the reload because getDataList appends to
                        // list.
                        list_more.clear();
                        list.clear();
                        // The reload runs without showing the fetch loading dialog.
                        getDataList();
                    } else {
                        ToastUtil.showToast(DataActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
