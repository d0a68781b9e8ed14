/*
 * Form screen that creates a village under the organisation passed in by the caller. onCreate
 * reads orgId and orgName from the intent and shows the name. The location button opens
 * MapPickerActivity, whose result supplies latitude, longitude and the street text. The finish
 * button requires a name, a picked address and an introduction, then getAddVillage posts them with
 * the stored session cookie. The screen closes when the server reports success.
 */
package com.zt.proverty.funding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.map.MapPickerActivity;
import com.zt.proverty.service.HttpUrl;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;
import com.zt.proverty.view.MyEditText;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 新增村庄
 */
public class AddFundingActivity extends AppCompatActivity implements View.OnClickListener {

    private Intent intent;
    private String orgId, orgName;
    private ClearEditText title;
    private MyEditText introduction;
    private TextView org, address;
    private LoadingDialog loadingDialog;
    /**
     * Request code for the map picker. onActivityResult accepts only this code together with
     * RESULT_OK.
     */
    final static private int REQUEST_LOCATION = 1;
    /**
     * Both stay 0.0 until onActivityResult copies them from the picker's result.
     */
    private double latitude, longitude;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_funding);
        init();
        loadingDialog = new LoadingDialog(this, "正在提交...");
        intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        org.setText(ToStrUtil.toStr(orgName));
    }

    private void init() {
        findViewById(R.id.add_funding_back).setOnClickListener(this);
        findViewById(R.id.add_funding_finish).setOnClickListener(this);
        findViewById(R.id.add_funding_location).setOnClickListener(this);
        org = (TextView) findViewById(R.id.add_funding_org);
        title = (ClearEditText) findViewById(R.id.add_funding_title);
        address = (TextView) findViewById(R.id.add_funding_address);
        introduction = (MyEditText) findViewById(R.id.add_funding_introduction);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_funding_back:
                finish();
                break;
            case R.id.add_funding_location://选择位置
                // The picker returns latitude, longitude and street as extras under those names.
                startActivityForResult(new Intent(this, MapPickerActivity.class), REQUEST_LOCATION);
                break;
            case R.id.add_funding_finish:
                // Checks stop at the first empty field, in the order name, address, introduction.
                if (ToStrUtil.toStr(title.getText()).equals("")) {
                    ToastUtil.showToast(this, "贫困村不能为空");
                } else if (ToStrUtil.toStr(address.getText()).equals("")) {
                    ToastUtil.showToast(this, "请选择位置");
                } else if (ToStrUtil.toStr(introduction.getText()).equals("")) {
                    ToastUtil.showToast(this, "简介不能为空");
                } else {
                    loadingDialog.show();
                    getAddVillage();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
            // If an extra is absent, 0.0 is used instead.
            latitude = data.getDoubleExtra("latitude", 0.0);
            longitude = data.getDoubleExtra("longitude", 0.0);
            // The street text is what the submit check tests to know that a place was picked.
            address.setText(data.getStringExtra("street"));
        }
    }

    /**
     * 新增村庄
     */
    private void getAddVillage() {
        RequestParams params = new RequestParams(HttpUrl.ADD_COUNTYS_URL);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("orgId", orgId);
        params.addBodyParameter("countryName", ToStrUtil.toStr(title.getText()));
        params.addBodyParameter("description", ToStrUtil.toStr(introduction.getText()));
        params.addBodyParameter("location", ToStrUtil.toStr(address.getText()));
        // Coordinates are sent as decimal text; for example, 30.5 becomes "30.5".
        params.addBodyParameter("latitude", "" + latitude);
        params.addBodyParameter("longitude", "" + longitude);
        // The connect timeout is 60,000 ms, the same as the other forms.
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);
                try {
                    Map map = GjsonUtil.toMap(result);
                    // Only a success value that reads "true" closes the screen. Both branches show
                    // the server's msg text.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        ToastUtil.showToast(AddFundingActivity.this, ToStrUtil.toStr(map.get("msg")));
                        finish();
                    } else {
                        ToastUtil.showToast(AddFundingActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only logged, and the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished follows every outcome, so the dialog is dismissed here as well as in
                // the other callbacks.
                loadingDialog.dismiss();
            }
        });
    }
}
