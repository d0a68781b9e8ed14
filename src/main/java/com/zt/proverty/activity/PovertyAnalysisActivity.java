/*
 * Shows four poverty statistics on one screen. onCreate fires four independent requests, one per
 * endpoint, and binds each to its own container layout. When an answer arrives, getStatistics
 * replaces that container's rows with one name/value row per item, or with a single placeholder
 * row when the list is empty.
 */
package com.zt.proverty.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.service.HttpUrl;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 贫困分析：帮扶措施、各地方、返贫、致贫原因四项统计
 */
public class PovertyAnalysisActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_povertyanalysis);
        findViewById(R.id.analysis_back).setOnClickListener(this);
        // The four requests run at the same time and can finish in any order; each callback
        // touches only the layout passed along with it.
        getStatistics(HttpUrl.FUPIN_TONGJITU, (LinearLayout) findViewById(R.id.analysis_measure));
        getStatistics(HttpUrl.GEDIFANG_TONGJITU, (LinearLayout) findViewById(R.id.analysis_country));
        getStatistics(HttpUrl.FANPIN_TONGJITU, (LinearLayout) findViewById(R.id.analysis_return));
        getStatistics(HttpUrl.ZHIPIN_TONGJITU, (LinearLayout) findViewById(R.id.analysis_why));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.analysis_back:
                finish();
                break;
        }
    }

    /**
     * 取一项统计，每条 name: value 一行
     */
    private void getStatistics(String url, final LinearLayout layout) {
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(60000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->", result);
                try {
                    Map map = GjsonUtil.toMap(result);
                    if (ToStrUtil.toStr(map.get("code")).equals("succ")) {
                        List<Map<String, Object>> list = GjsonUtil.json2List(ToStrUtil.toStr(map.get("data")));
                        // All existing children, including any the layout XML declared, are
                        // removed before the new rows are added.
                        layout.removeAllViews();
                        // Empty data gives one row with the no-data text and a blank value; the
                        // loop below then adds nothing.
                        if (list.size() == 0) {
                            addRow(layout, "暂无数据", "");
                        }
                        for (Map<String, Object> item : list) {
                            // Each value is read as a Double and truncated to an int for display,
                            // e.g. 12.0 shows as "12" and 7.9 as "7".
                            addRow(layout, ToStrUtil.toStr(item.get("name")),
                                    String.valueOf(((Double) item.get("value")).intValue()));
                        }
                    } else {
                        // On a code other than "succ", the container keeps its previous content
                        // and the server's msg is shown as a toast.
                        ToastUtil.showToast(PovertyAnalysisActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors and cancellation leave the container unchanged.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void addRow(LinearLayout layout, String name, String value) {
        // Inflated against the parent but not attached, so the row gets LinearLayout params from
        // its XML before addView adds it.
        View view = getLayoutInflater().inflate(R.layout.activity_povertyanalysis_item, layout, false);
        ((TextView) view.findViewById(R.id.analysis_item_name)).setText(name);
        ((TextView) view.findViewById(R.id.analysis_item_value)).setText(value);
        layout.addView(view);
    }
}
