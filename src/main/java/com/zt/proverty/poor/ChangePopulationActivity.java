/*
 * Turns the family-member form inherited from AddPopulationActivity into an edit screen. initData
 * reads the member id from the intent, retitles the screen and fetches the saved member. The
 * member's photo, name, sex, ID number, relation, education, political status and health are then
 * written into the inherited views. addIdParams adds the same id to the params it receives, so the
 * member being edited is identified.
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
 * 编辑家庭人口：与新增同一表单，先按人口id取回信息，提交时带id
 */

public class ChangePopulationActivity extends AddPopulationActivity {

    /**
     * Member id from the intent extra "id", used for the fetch and by addIdParams.
     */
    private String id;

    private LoadingDialog loadingDialog1;

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        title.setText("编辑家庭成员");
        loadingDialog1 = new LoadingDialog(this, "正在获取...");
        loadingDialog1.show();
        getPopulationDetails();
    }

    @Override
    protected void addIdParams(RequestParams params) {
        params.addBodyParameter("id", id);
    }

    /**
     * 【人口信息】
     */
    private void getPopulationDetails() {
        RequestParams params = new RequestParams(HttpUrl.POPULATION_DETAILS);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", id);
        params.setConnectTimeout(1000 * 60);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                loadingDialog1.dismiss();
                try {
                    Map<String, Object> map = GjsonUtil.toMap(response);
                    // The photo address is PHOTO_URL followed by photoPath.
                    imageLoader.displayImage(HttpUrl.PHOTO_URL + ToStrUtil.toStr(map.get("photoPath")), head);
                    name.setText(ToStrUtil.toStr(map.get("personName")));
                    // "0" selects man, and any other value selects woman.
                    if (ToStrUtil.toStr(map.get("sex")).equals("0")) {
                        man.setChecked(true);
                    } else {
                        woman.setChecked(true);
                    }
                    cardId.setText(ToStrUtil.toStr(map.get("cardId")));
                    relation.setText(ToStrUtil.toStr(map.get("relation")));
                    education.setText(ToStrUtil.toStr(map.get("education")));
                    political.setText(ToStrUtil.toStr(map.get("political")));
                    healthy.setText(ToStrUtil.toStr(map.get("healthy")));
                } catch (JSONException e) {
                    // If the reply does not parse as a JSON object, no field is filled.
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
                // Every ending path closes the fetch dialog.
                loadingDialog1.dismiss();
            }
        });
    }
}
