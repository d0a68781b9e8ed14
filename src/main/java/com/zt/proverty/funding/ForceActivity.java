/*
 * Shows the people attached to one record: poverty-alleviation responsible persons when type is
 * "1", village work-team members otherwise. onResume reads the caller's extras, resets the list
 * and calls getForceList, which posts the stored session cookie and record id to the caller's list
 * endpoint and rebuilds the ForceAdapter from the parsed rows. A long press records the row id and
 * opens a confirm dialog. Confirming picks the delete endpoint by type and calls getDeleteForce,
 * which on success empties the screen and calls getForceList again. The add button opens
 * AddForceActivity with the title, type and add endpoint for the current type. Every branch
 * compares type, so onResume must have set it before any click or callback runs.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.funding.adapter.ForceAdapter;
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
 * 扶贫负责人和驻村工作队
 */
public class ForceActivity extends AppCompatActivity implements View.OnClickListener {

    //获取上个页面传过来的值
    private Intent intent;
    //标题
    private TextView forceTitle, addTitle;
    /**
     * id is the parent record id sent with list and add requests; type "1" selects the
     * responsible-person endpoints and parameter names, any other value the work-team ones; url is
     * the list endpoint supplied by the caller.
     */
    private String id, title, type, url;
    /**
     * Empty-state layout, made visible only when a fetch returns no rows.
     */
    private LinearLayout kong;
    //列表数据
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Holds the most recent parsed response; its rows are appended to list, which is the list the
     * adapter displays.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();
    //适配器
    private ForceAdapter adapter;
    //图片加载器
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * loadingDialog covers the list fetch and loadingDialog1 covers a deletion; both are recreated
     * on every onResume.
     */
    private LoadingDialog loadingDialog;
    private LoadingDialog loadingDialog1;
    //删除请求的网络连接
    private String deleteUrl;
    /**
     * Id of the long-pressed row, set before the confirm dialog opens and read by getDeleteForce.
     */
    private String itemId;

    private ListView listView;
    //删除弹窗
    private AlertDialog dialog_delete = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Requesting the no-title feature has to happen before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force);
        init();
    }

    private void init() {
        kong = (LinearLayout) findViewById(R.id.kong);

        findViewById(R.id.force_back).setOnClickListener(this);
        findViewById(R.id.force_details_add).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listview_force);
        forceTitle = (TextView) findViewById(R.id.force_title);
        addTitle = (TextView) findViewById(R.id.add_force_title);

        //长按人员弹出删除确认
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //记录要删除的条目id
                itemId = ToStrUtil.toStr(list.get(position).get("id"));

                // The custom layout is set on the dialog's window after show(), once the window
                // has been created; clearing FLAG_ALT_FOCUSABLE_IM lets that layout take
                // soft-keyboard input.
                dialog_delete = new AlertDialog.Builder(ForceActivity.this).create();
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
                        loadingDialog1.show();

                        // Type "1" deletes through the responsible-person endpoint, any other type
                        // through the work-team endpoint.
                        if (type.equals("1")) {
                            deleteUrl = "https://server.example/fp-web/familyFpr/delFamilyFpr.do?";
                        } else {
                            deleteUrl = "https://server.example/fp-web/CountryTeam/deleteTeamById.do?";
                        }

                        getDeleteForce();
                    }
                });

                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.force_back:
                finish();
                break;
            case R.id.force_details_add:
                // Both branches open the same add screen and differ only in title, type and add
                // endpoint; when it closes, onResume here reloads the list.
                if (type .equals("1")){
                    intent =new Intent(ForceActivity.this,AddForceActivity.class);
                    intent.putExtra("id",id);
                    intent.putExtra("title","新增扶贫负责人");
                    intent.putExtra("type","1");
                    intent.putExtra("url", "https://server.example/fp-web/familyFpr/addFamilyFpr.do?");
                    startActivity(intent);
                }else {
                    intent =new Intent(ForceActivity.this,AddForceActivity.class);
                    intent.putExtra("id",id);
                    intent.putExtra("title","新增驻村工作队");
                    intent.putExtra("type","2");
                    intent.putExtra("url", "https://server.example/fp-web/CountryTeam/addTeam.do?");
                    startActivity(intent);
                }
                break;
        }
    }

    //获取人员数据
    private void getForceList() {
        RequestParams params = new RequestParams(url);
        // The cookie header carries the saved "sid" preference, or an empty string when none is
        // stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(ForceActivity.this, "sid", ""));
        // The same id is sent as "familyId" for type "1" and as "id" otherwise.
        if (type.equals("1")) {
            params.addBodyParameter("familyId", id);
        } else {
            params.addBodyParameter("id", id);
        }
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

            // onFinished runs after success, error or cancel, so this dismiss closes the dialog on
            // every path; the dismiss calls in the other callbacks repeat it.
            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String arg0) {
                loadingDialog.dismiss();
                Log.i("--------->", arg0);
                // json2List returns a new list that replaces list_more, so this clear only empties
                // the previous response's list; rows already appended to list are not affected.
                list_more.clear();
                try {
                    list_more = GjsonUtil.json2List(arg0);
                    list.addAll(list_more);
                    // Callers clear list before fetching, so list now holds just this response; a
                    // non-empty one gets a fresh adapter, and an empty one only shows the
                    // empty-state view.
                    if (list_more.size() > 0) {
                        kong.setVisibility(View.GONE);
                        adapter = new ForceAdapter(ForceActivity.this, list, imageLoader);
                        listView.setAdapter(adapter);
                    } else {
                        kong.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A parse failure is only printed; list and views keep their earlier state.
                    e.printStackTrace();
                }
            }
        });
    }

    //删除人员数据
    private void getDeleteForce() {
        RequestParams params = new RequestParams(deleteUrl);
        params.addHeader("cookie", PreferenceUtils.getPrefString(ForceActivity.this, "sid", ""));
        // Only the row id is sent; the endpoint was chosen when the delete was confirmed.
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
                // The confirm dialog closes only on success, so after an error or cancel it stays
                // open and can be confirmed again.
                dialog_delete.dismiss();
                Log.i("--------->", arg0);
                try {
                    Map map = GjsonUtil.toMap(arg0);
                    // The request counts as successful only when the response's "success" field
                    // reads "true"; the server's "msg" is shown as a toast in either case.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        ToastUtil.showToast(ForceActivity.this, ToStrUtil.toStr(map.get("msg")));
                        // Emptying both lists and notifying before the refetch removes the deleted
                        // row from the screen at once; getForceList then fills the list again.
                        list_more.clear();
                        list.clear();
                        adapter.notifyDataSetChanged();

                        getForceList();
                    } else {
                        ToastUtil.showToast(ForceActivity.this, ToStrUtil.toStr(map.get("msg")));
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
        // Dialogs and extras are re-read on every resume, so coming back from AddForceActivity
        // reloads the whole list.
        loadingDialog = new LoadingDialog(ForceActivity.this, "正在获取...");
        loadingDialog1 = new LoadingDialog(ForceActivity.this, "正在删除...");
        //初始化
        MyApplication.initImageLoader();
        //获取上个页面传过来的值
        intent = getIntent();
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        url = intent.getStringExtra("url");
        forceTitle.setText(title);
        addTitle.setText("新增" + title);

        // Reset before fetching: hide the empty view, show the loading dialog, and clear and
        // notify so that stale rows disappear while the request runs.
        kong.setVisibility(View.GONE);
        loadingDialog.show();
        list_more.clear();
        list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        //获取人员数据
        getForceList();
    }
}
