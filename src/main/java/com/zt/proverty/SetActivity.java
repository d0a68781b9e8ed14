/*
 * Settings screen that shows the cache size and the stored version name, clears the cache, checks
 * the server for a newer version and logs the user out. onCreate wires the four buttons in init
 * and builds the loading dialog that onClick shows before getExit runs. getExit and getGenxin both
 * post to the server with the session cookie kept in preferences under "sid". The logout reply
 * wipes the stored user data and restarts at the login screen. The version reply is compared with
 * the locally stored "VersionName" to choose between an upgrade dialog and a toast.
 */
package com.zt.proverty;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zt.proverty.activity.LoginActivity;
import com.zt.proverty.utils.DataCleanManager;
import com.zt.proverty.utils.DownloadService;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SetActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shown only for logout. Every logout callback dismisses it, so it closes whatever the
     * outcome.
     */
    private LoadingDialog loadingDialog;
    private TextView huancun, banben;
    /**
     * Rebuilt on each version check that finds a newer version; the button listeners dismiss it
     * through this field.
     */
    private AlertDialog dialog_choose_banben = null;
    private DownloadService.DownloadBinder binder;
    private boolean isBinded;
    private String mUrl;
    private String mDesc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is set, so this call
        // stays ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        init();
        loadingDialog = new LoadingDialog(this, "正在退出");
    }

    private void init() {
        findViewById(R.id.set_back).setOnClickListener(this);
        findViewById(R.id.set_exit).setOnClickListener(this);
        findViewById(R.id.set_qingchu).setOnClickListener(this);
        findViewById(R.id.set_gengxin).setOnClickListener(this);

        huancun = (TextView) findViewById(R.id.set_huancun);
        // getTotalCacheSize can throw; on failure the stack trace is printed and the label keeps
        // whatever text the layout gives it.
        try {
            String data = DataCleanManager.getTotalCacheSize(this);
            huancun.setText(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        banben = (TextView) findViewById(R.id.set_banben);
        // The label shows an empty string when "VersionName" was never saved or was cleared by a
        // logout.
        banben.setText(PreferenceUtils.getPrefString(this, "VersionName", ""));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_back:
                finish();
                break;
            case R.id.set_exit:
                // The dialog is shown before the request starts; the callbacks in getExit close it
                // again.
                loadingDialog.show();
                getExit();
                break;
            case R.id.set_gengxin:
                getGenxin();
                break;
            case R.id.set_qingchu:
                DataCleanManager.clearAllCache(this);
                // The label is set to a fixed "0.0M" instead of measuring the cache again after
                // clearing.
                huancun.setText("0.0M");
                ToastUtil.showToast(this, "缓存已清除");
                break;
        }
    }

    private void getExit() {
        RequestParams params = new RequestParams("https://app.example/fp-web/logout.do?");
        // The header value is the ready-made "sid=<value>" string that LoginActivity saves, or
        // empty when no session is stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        // 60 * 1000 = 60000 ms, a one-minute connect timeout.
        params.setConnectTimeout(60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);
                // Each key is overwritten with an empty string rather than removed. "VersionName"
                // is among them, so the version label here is blank until it is saved again.
                PreferenceUtils.setPrefString(SetActivity.this, "userName", "");
                PreferenceUtils.setPrefString(SetActivity.this, "password", "");
                PreferenceUtils.setPrefString(SetActivity.this, "orgId", "");
                PreferenceUtils.setPrefString(SetActivity.this, "address", "");
                PreferenceUtils.setPrefString(SetActivity.this, "levelNum", "");
                PreferenceUtils.setPrefString(SetActivity.this, "orgName", "");
                PreferenceUtils.setPrefString(SetActivity.this, "sid", "");
                PreferenceUtils.setPrefString(SetActivity.this, "loginType", "");
                PreferenceUtils.setPrefString(SetActivity.this, "VersionName", "");
                PreferenceUtils.setPrefString(SetActivity.this, "userId", "");
                PreferenceUtils.setPrefString(SetActivity.this, "dataStandard", "");
                PreferenceUtils.setPrefString(SetActivity.this, "data", "");
                PreferenceUtils.setPrefString(SetActivity.this, "dataWhy", "");
                PreferenceUtils.setPrefString(SetActivity.this, "dataMeasure", "");
                PreferenceUtils.setPrefString(SetActivity.this, "dataPolitical", "");
                PreferenceUtils.setPrefString(SetActivity.this, "dataEducation", "");
                PreferenceUtils.setPrefString(SetActivity.this, "dataRelation", "");
                PreferenceUtils.setPrefString(SetActivity.this, "dataHealthy", "");
                PreferenceUtils.setPrefString(SetActivity.this, "shibieType", "");
                PreferenceUtils.setPrefString(SetActivity.this, "photo", "");
                PreferenceUtils.setPrefString(SetActivity.this, "name", "");
                PreferenceUtils.setPrefString(SetActivity.this, "address", "");
                // Starts the login screen, then ends the whole process, so no earlier activity or
                // in-memory state is left running after logout.
                SetActivity.this.startActivity(new Intent(SetActivity.this, LoginActivity.class));
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so dismissing here covers every
                // outcome.
                loadingDialog.dismiss();
            }
        });
    }

    private void getGenxin() {
        RequestParams params = new RequestParams("https://app.example/fp-web/appVersion/v2/getAppVersion.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.setConnectTimeout(60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("response----------->", s);
                try {
                    Map map = GjsonUtil.toMap(s);
                    String code = ToStrUtil.toStr(map.get("code"));
                    // Only the code "0000" counts as success; any other code shows the
                    // fetch-failed toast.
                    if (code.equals("0000")) {
                        // "obj" holds a nested JSON string, so it is parsed a second time to reach
                        // the version fields.
                        String obj = ToStrUtil.toStr(map.get("obj"));
                        map = GjsonUtil.toMap(obj);
                        String appVersion = ToStrUtil.toStr(map.get("appVersion"));
                        mUrl = ToStrUtil.toStr(map.get("upgradeUrl"));
                        mDesc = ToStrUtil.toStr(map.get("upgradeDesc"));
                        // The dot is escaped because split takes a regular expression. The server
                        // version must have at least three dot-separated numeric parts.
                        String newOne = appVersion.split("\\.")[0];
                        String newTwo = appVersion.split("\\.")[1];
                        String newThree = appVersion.split("\\.")[2];
                        // Packs the three parts into one comparable int, for example "2.10.3"
                        // gives 2*1000000 + 10*1000 + 3 = 2010003. That is larger than "2.9.15"
                        // (2009015), which holds as long as each minor and patch part stays below
                        // 1000.
                        int newCodes = Integer.valueOf(newOne) * 1000000 + Integer.valueOf(newTwo) * 1000 + Integer.valueOf(newThree);
                        // The stored name must follow the same three-part numeric form for the
                        // comparison below.
                        String mVersionName = PreferenceUtils.getPrefString(SetActivity.this, "VersionName", "");
                        String sysOne = mVersionName.split("\\.")[0];
                        String sysTwo = mVersionName.split("\\.")[1];
                        String sysThree = mVersionName.split("\\.")[2];
                        int sysCodes = Integer.valueOf(sysOne) * 1000000 + Integer.valueOf(sysTwo) * 1000 + Integer.valueOf(sysThree);
                        // Strictly greater only; an equal or older server version shows the
                        // "already latest" toast.
                        if (newCodes > sysCodes) {
                            dialog_choose_banben = new AlertDialog.Builder(SetActivity.this).create();
                            // show() comes before setContentView so the dialog's window exists
                            // when its content is replaced by the custom layout.
                            dialog_choose_banben.show();
                            dialog_choose_banben.getWindow().setContentView(R.layout.activity_home_banben);
                            // Clearing this flag lets views in the custom layout bring up the soft
                            // keyboard.
                            dialog_choose_banben.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            TextView banbenHao = (TextView) dialog_choose_banben.getWindow().findViewById(R.id.banben_banbenhao);
                            banbenHao.setText("扶贫大数据平台" + appVersion + "版本说明：");
                            TextView banbenTitle = (TextView) dialog_choose_banben.getWindow().findViewById(R.id.banben_miaoshu);
                            banbenTitle.setText(mDesc);
                            // Both the cancel and confirm buttons only dismiss the dialog.
                            dialog_choose_banben.getWindow().findViewById(R.id.choose_quxiao).setOnClickListener
                                    (new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_choose_banben.dismiss();
                                }
                            });
                            dialog_choose_banben.getWindow().findViewById(R.id.choose_queding).setOnClickListener
                                    (new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_choose_banben.dismiss();
                                }
                            });
                        } else {
                            ToastUtil.showToast(SetActivity.this, "当前已是最新版本");
                        }
                    } else {
                        ToastUtil.showToast(SetActivity.this, "获取数据失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors and cancellations of the version check give no message on this
            // screen.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
