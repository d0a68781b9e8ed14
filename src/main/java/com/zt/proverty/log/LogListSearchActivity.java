/*
 * Searches the logged-in user's work logs by a typed keyword, using the same list endpoint as the
 * main log list, and shows the results with the same tap-to-open and long-press-to-delete
 * behaviour. onCreate wires the views, then reads the stored userId and creates both loading
 * dialogs. The search button checks that the text is not empty, clears the lists, shows the
 * loading dialog and calls getLoglistSearch. A successful delete clears the list and runs the
 * search again with whatever text is in the box.
 */
package com.zt.proverty.log;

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
import com.zt.proverty.log.adapter.LogListAdapter;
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

//工作日志搜索
public class LogListSearchActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Only used to launch the detail screen for a tapped row.
     */
    private Intent intent;

    /**
     * The adapter wraps this same object, so it is only cleared and appended to.
     */
    private List<Map<String, Object>> list = new ArrayList<>();               //列表数据
    /**
     * Rows from the latest search response; each parse replaces it.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();          //列表更多数据

    /**
     * Never changed in this class, so every response is handled by the page-1 branch in
     * getLoglistSearch.
     */
    private int page = 1;                                                    //刷新页面
    private int bz = 0;

    private ImageLoader imageLoader = ImageLoader.getInstance();             //获取实例对象

    private ListView listView;
    private LogListAdapter adapter;
    /**
     * The keyword is read from this field both when searching and when searching again after a
     * delete.
     */
    private ClearEditText search;                                                            //搜索
    /**
     * Read from preferences in onCreate, or null when no user id is stored.
     */
    private String id;                                                       //存储登录人Id

    /**
     * loadingDialog covers searching and loadingDialog1 covers deletion; onCreate creates both
     * before any click can use them.
     */
    private LoadingDialog loadingDialog,loadingDialog1;                         //加载动画
    private LinearLayout kong;                                                             //暂无数据
    /**
     * Set on tap or long-press; getLogDelete sends this value.
     */
    private String itemId;

    private AlertDialog dialog_delete = null;                  //删除确认弹出框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);            //去除顶部title栏
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_loglistsearch);
        // init runs before the dialogs exist, which works because its listeners use the dialogs
        // only when clicked.
        init();
        id = PreferenceUtils.getPrefString(LogListSearchActivity.this, "userId", null);
        MyApplication.initImageLoader();                       //初始化图片
        loadingDialog = new LoadingDialog(this, "正在搜索...");
        loadingDialog1 = new LoadingDialog(this, "正在删除...");
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loglist_back:                //返回
                finish();
                break;
            case R.id.log_list_search_btn:                //搜索
                // The text is converted with ToStrUtil and compared with "", so an empty box shows
                // a prompt and sends no request.
                if (ToStrUtil.toStr(search.getText()).equals("")){
                    ToastUtil.showToast(LogListSearchActivity.this,"请输入搜索标题");
                } else {
                    // Previous results are cleared first, so each search replaces the list instead
                    // of adding to it.
                    list_more.clear();
                    list.clear();
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    loadingDialog.show();
                    getLoglistSearch();
                }

                break;
            default:
                break;
        }
    }

    private void init(){
        kong = (LinearLayout) this.findViewById(R.id.kong);                    //暂无数据
        listView = (ListView) this.findViewById(R.id.listview_loglist);
        search = (ClearEditText) this.findViewById(R.id.log_search);          //搜索

        this.findViewById(R.id.loglist_back).setOnClickListener(this);
        this.findViewById(R.id.log_list_search_btn).setOnClickListener(this);

        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into list, since the adapter is built over that list and
                // has no header views.
                itemId = (ToStrUtil.toStr(list.get(position).get("Id")));
                intent = new Intent(LogListSearchActivity.this,LogDetailsActivity.class);
                intent.putExtra("itemId",itemId);
                startActivity(intent);
            }
        });

        //长按删除
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemId = ToStrUtil.toStr(list.get(position).get("Id"));
                // Shown before the layout is set, so the custom layout replaces the dialog's own
                // content.
                dialog_delete = new AlertDialog.Builder(LogListSearchActivity.this).create();
                dialog_delete.show();
                dialog_delete.getWindow().setContentView(R.layout.activity_delete_dialog);     //设置弹出框布局
                dialog_delete.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//允许弹出软键盘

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
                        getLogDelete();
                    }
                });
                // Consumes the long-press so the item click listener does not also fire.
                return true;
            }
        });

    }

    //搜索
    private void getLoglistSearch(){
        // Posts the keyword, a fixed page "1" and the logged-in user's id, with the "sid" cookie.
        RequestParams requestParams = new RequestParams("https://fp.example/fp-web/jobLog/findJobLoglist.do?");
        requestParams.addHeader("cookie", PreferenceUtils.getPrefString(LogListSearchActivity.this, "sid", ""));
        requestParams.addBodyParameter("keyword",ToStrUtil.toStr(search.getText()));
        requestParams.addBodyParameter("page", "1");                  //页码
        requestParams.addBodyParameter("CreateUserId", id);
        requestParams.setConnectTimeout(60 * 1000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // On error only the spinner is hidden; the earlier results are already cleared, so
                // the list stays empty.
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // Runs after every outcome, so the dialog is always dismissed.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                loadingDialog.dismiss();
                Log.i("--------->", s);
                list_more.clear();
                try {
                    // The parsed rows replace list_more and are appended to list.
                    list_more = GjsonUtil.json2List(s);
                    list.addAll(list_more);
                    // When results exist, a new adapter is attached and kong is hidden; when there
                    // are none, kong is shown and the list stays empty.
                    if (page == 1){
                        if (list_more.size() > 0){
                            kong.setVisibility(View.GONE);
                            adapter = new LogListAdapter(LogListSearchActivity.this, list, imageLoader);
                            listView.setAdapter(adapter);
                        } else {
                            if (adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (list_more.size() > 0){
                            adapter.notifyDataSetChanged();
                        } else {
                            if (bz == 0){
                                ToastUtil.showToast(LogListSearchActivity.this,"没有更多数据了");
                                bz = 1;
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    //删除日志
    private void getLogDelete(){
        // Sends the id of the row last long-pressed, with the session cookie.
        RequestParams requestParams = new RequestParams("https://fp.example/fp-web/jobLog/deleteJobLog.do?");
        requestParams.addHeader("cookie", PreferenceUtils.getPrefString(this,"sid",""));
        requestParams.addBodyParameter("id", itemId);
        requestParams.setConnectTimeout(60 * 1000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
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
            public void onSuccess(String s) {
                Log.i("--------->", s);
                loadingDialog1.dismiss();
                // Only a response that arrives closes the confirmation; on error or cancel it
                // stays open.
                dialog_delete.dismiss();
                try {
                    Map map = GjsonUtil.toMap(s);
                    // A "true" success field clears the list and repeats the search; any other
                    // value only shows the server's msg.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")){
                        loadingDialog.dismiss();
                        ToastUtil.showToast(LogListSearchActivity.this,ToStrUtil.toStr(map.get("msg")));
                        list.clear();
                        adapter.notifyDataSetChanged();
                        list_more.clear();
                        // Uses the current text in the search box, which may differ from the text
                        // that produced the rows on screen.
                        getLoglistSearch();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(LogListSearchActivity.this,ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

}
