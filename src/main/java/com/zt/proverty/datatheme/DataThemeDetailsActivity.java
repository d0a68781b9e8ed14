/*
 * Shows one statistics article, chosen by the "id" extra of the starting intent. onCreate binds
 * the views, shows a loading dialog and posts the id with the session cookie. The callback fills
 * the title, the date and the HTML-rendered content from the response, and closes the dialog
 * whatever the outcome.
 */
package com.zt.proverty.datatheme;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.service.HttpUrl;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 数据统计详情
 */
public class DataThemeDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private Intent intent;
    private String id;
    private LoadingDialog loadingDialog;
    private TextView title, date, content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datatheme_details);
        init();
        loadingDialog = new LoadingDialog(this, "正在获取...");
        intent = getIntent();
        // Read before the request is made, because getDataThemeDetails sends this field.
        id = intent.getStringExtra("id");
        loadingDialog.show();
        getDataThemeDetails();
    }

    private void init() {
        findViewById(R.id.datatheme_details_back).setOnClickListener(this);
        title = (TextView) findViewById(R.id.datatheme_details_title);
        date = (TextView) findViewById(R.id.datatheme_details_date);
        content = (TextView) findViewById(R.id.datatheme_details_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.datatheme_details_back:
                finish();
                break;
        }
    }

    private void getDataThemeDetails() {
        RequestParams params = new RequestParams(HttpUrl.DATA_DETAILS);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", id);
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing, so a body that is not valid JSON still clears the
                // dialog; the text views then stay empty.
                loadingDialog.dismiss();
                Log.i("--------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    title.setText(ToStrUtil.toStr(map.get("BankInfoTitle")));
                    String bankInfoDate = ToStrUtil.toStr(map.get("BankInfoDate"));
                    // Keeps only the first ten characters, e.g. a 19-character timestamp shows
                    // only its first 10. Shorter values are shown whole.
                    if (bankInfoDate.length() > 10) {
                        bankInfoDate = bankInfoDate.substring(0, 10);
                    }
                    date.setText(bankInfoDate);
                    // Html.fromHtml turns the content's markup into styled text instead of showing
                    // the raw tags.
                    content.setText(Html.fromHtml(ToStrUtil.toStr(map.get("BankInfoContent"))));
                } catch (JSONException e) {
                    e.printStackTrace();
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
                loadingDialog.dismiss();
            }
        });
    }
}
