/*
 * Turns the poor-household form inherited from AddPoorArchivesActivity into an edit screen.
 * initData takes the record id from the intent, retitles the screen and fetches the saved
 * household, whose fields are then written into the inherited views. addIdParams adds the same id
 * to the params it is given, so the record being edited is identified when they are sent.
 */
package com.zt.proverty.poor;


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
 * 编辑贫困户：与新增同一表单，先按id取回信息，提交时带id
 */

public class ChangePoorArchivesActivity extends AddPoorArchivesActivity {

    /**
     * Record id from the intent extra "id", used both for the fetch and by addIdParams.
     */
    private String id;

    /**
     * Shown in initData and closed by every fetch callback.
     */
    private LoadingDialog loadingDialog1;

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        title.setText("编辑贫困户");
        loadingDialog1 = new LoadingDialog(this, "正在获取...");
        loadingDialog1.show();
        getPoorDetails();
    }

    @Override
    protected void addIdParams(RequestParams params) {
        params.addBodyParameter("id", id);
    }

    /**
     * 【贫困户信息】
     */
    private void getPoorDetails() {
        RequestParams params = new RequestParams(HttpUrl.POOR_DETAILS_URL);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", id);
        params.setConnectTimeout(1 * 60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                loadingDialog1.dismiss();
                try {
                    Map<String, Object> map = GjsonUtil.toMap(response);
                    // The photo address is PHOTO_URL followed by the stored photoPath.
                    imageLoader.displayImage(HttpUrl.PHOTO_URL + ToStrUtil.toStr(map.get("photoPath")), head);
                    name.setText(ToStrUtil.toStr(map.get("homeName")));
                    // "0" selects man, and any other value selects woman.
                    if (ToStrUtil.toStr(map.get("sex")).equals("0")) {
                        man.setChecked(true);
                    } else {
                        woman.setChecked(true);
                    }
                    String b = ToStrUtil.toStr(map.get("birth"));
                    // Only the first 10 characters are kept, so a value shaped like "yyyy-MM-dd
                    // HH:mm:ss" shows as its yyyy-MM-dd part; shorter values are shown whole.
                    birthday.setText(b.length() > 10 ? b.substring(0, 10) : b);
                    cardId.setText(ToStrUtil.toStr(map.get("cardId")));
                    group.setText(ToStrUtil.toStr(map.get("team")));
                    number.setText(ToStrUtil.toStr(map.get("countPerson")));
                    // addFalg "1" checks xinzeng, and any other value checks fanpin.
                    if (ToStrUtil.toStr(map.get("addFalg")).equals("1")) {
                        xinzeng.setChecked(true);
                    } else {
                        fanpin.setChecked(true);
                    }
                    standard.setText(ToStrUtil.toStr(map.get("sbbz")));
                    date.setText(ToStrUtil.toStr(map.get("pkDate")));
                    attribute.setText(ToStrUtil.toStr(map.get("property")));
                    income.setText(ToStrUtil.toStr(map.get("earning")));
                    phone.setText(ToStrUtil.toStr(map.get("phone")));
                    why.setText(ToStrUtil.toStr(map.get("zpyy")));
                    measures.setText(ToStrUtil.toStr(map.get("fpMeasure")));
                    note.setText(ToStrUtil.toStr(map.get("remark")));
                } catch (JSONException e) {
                    // If the reply does not parse as a JSON object, no field is filled and only
                    // the stack trace is printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
}
