/*
 * Shows the steps of an approval flow in a list. On creation it reads the "url" extra, shows a
 * loading dialog and posts to that URL with the stored "sid" preference sent as the cookie header.
 * GjsonUtil.json2List parses the answer into maps, and their "name", "assignee", "time" and
 * "comment" values fill each row. An answer with no rows shows the kong view instead. Every
 * callback outcome dismisses the dialog, and the back button finishes the screen.
 */
package com.zt.proverty.todo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zt.proverty.R;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 审批流程：各环节的名称、办理人、时间、意见
 */
public class ToDoLiuChengActivity extends AppCompatActivity implements View.OnClickListener {
    private Intent intent;
    private String url;
    private LoadingDialog loadingDialog;
    private LinearLayout kong;
    private ListView listView;
    /**
     * Starts empty and is replaced by each parsed answer.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_liucheng);
        // Views are looked up before the request starts, because the answer's callback writes to
        // listView and kong.
        init();
        loadingDialog = new LoadingDialog(this, "正在获取...");
        intent = getIntent();
        url = intent.getStringExtra("url");
        // Shown before the request so that each callback's dismiss has something to close.
        loadingDialog.show();
        getLiuCheng();
    }

    private void init() {
        findViewById(R.id.todo_liucheng_back).setOnClickListener(this);
        kong = (LinearLayout) findViewById(R.id.kong);
        listView = (ListView) findViewById(R.id.todo_liucheng_listview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.todo_liucheng_back:
                finish();
                break;
        }
    }

    private void getLiuCheng() {
        RequestParams params = new RequestParams(url);
        // The connection may take up to 60000 ms, that is 60 seconds.
        params.setConnectTimeout(60000);
        // When no "sid" is stored, the default passed here is sent as the header value.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        // xUtils runs the request off the main thread and delivers these callbacks on it, so the
        // views can be touched directly.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                Log.i("--------->", response);
                // json2List returns a list, never null, even for unparsable text, so size() below
                // cannot fail.
                list = GjsonUtil.json2List(response);
                if (list.size() > 0) {
                    // Keys bind to view ids by array position, and SimpleAdapter shows each value
                    // through toString(). Numbers arrive as Double, so a time of 5 shows "5.0",
                    // and a null value shows as empty text.
                    listView.setAdapter(new SimpleAdapter(ToDoLiuChengActivity.this, list,
                            R.layout.activity_todo_liucheng_item,
                            new String[]{"name", "assignee", "time", "comment"},
                            new int[]{R.id.liucheng_item_name, R.id.liucheng_item_assignee,
                                    R.id.liucheng_item_time, R.id.liucheng_item_comment}));
                } else {
                    // The list keeps no adapter in this case; only the placeholder shows.
                    kong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after each of the other callbacks, so dismiss runs
                // twice; a second dismiss on a closed dialog does nothing.
                loadingDialog.dismiss();
            }
        });
    }
}
