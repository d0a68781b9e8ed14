/*
 * Lets a signed-in user change their password. onCreate binds the three inputs and two buttons.
 * onClick validates the input and, once it passes, shows the loading dialog and calls
 * getChangePassword. That method posts the old and new password with the stored session cookie.
 * Its callback closes the dialog in every outcome and finishes the activity only when the server
 * answers with code "succ".
 */
package com.zt.proverty;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.zt.proverty.service.HttpUrl;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The old, new and confirmation inputs, read only when the confirm button is pressed.
     */
    private ClearEditText oldPassword, newPassword, surePassword;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        findViewById(R.id.password_back).setOnClickListener(this);
        findViewById(R.id.password_sure).setOnClickListener(this);
        oldPassword = (ClearEditText) findViewById(R.id.password_old);
        newPassword = (ClearEditText) findViewById(R.id.password_new);
        surePassword = (ClearEditText) findViewById(R.id.password_confirm);
        // Created once here so every submit reuses the same dialog; onClick shows it and the
        // request callbacks dismiss it.
        loadingDialog = new LoadingDialog(this, "正在提交");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_back:
                finish();
                break;
            case R.id.password_sure:
                // Values are trimmed, so input made only of spaces counts as empty, and a password
                // with spaces at its ends is sent without them.
                String oldPwd = ToStrUtil.toStr(oldPassword.getText()).trim();
                String newPwd = ToStrUtil.toStr(newPassword.getText()).trim();
                String surePwd = ToStrUtil.toStr(surePassword.getText()).trim();
                // Checks run in order and stop at the first failure: old empty, new empty,
                // confirmation empty, then mismatch. A request is sent only when all of them pass.
                if (oldPwd.equals("")) {
                    ToastUtil.showToast(this, "请输入原密码");
                } else if (newPwd.equals("")) {
                    ToastUtil.showToast(this, "请输入新密码");
                } else if (surePwd.equals("")) {
                    ToastUtil.showToast(this, "请确认新密码");
                } else if (!newPwd.equals(surePwd)) {
                    ToastUtil.showToast(this, "两次输入的密码不一致");
                } else {
                    loadingDialog.show();
                    getChangePassword(oldPwd, newPwd);
                }
                break;
        }
    }

    private void getChangePassword(String oldPwd, String newPwd) {
        RequestParams params = new RequestParams(HttpUrl.MODIFYPASSWORD_URL);
        params.setConnectTimeout(60000);
        // The session id saved under "sid" is sent as the cookie header; when none is stored, the
        // header value is an empty string.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("oldPwd", oldPwd);
        params.addBodyParameter("newPwd", newPwd);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->", result);
                // The dialog is closed before parsing, so it goes away even when the body is not
                // valid JSON; in that case the exception is only printed and no message is shown.
                loadingDialog.dismiss();
                try {
                    Map map = GjsonUtil.toMap(result);
                    if (ToStrUtil.toStr(map.get("code")).equals("succ")) {
                        ToastUtil.showToast(ChangePasswordActivity.this, "修改成功");
                        finish();
                    } else {
                        // Any code other than "succ" keeps the screen open and shows the server's
                        // msg text.
                        ToastUtil.showToast(ChangePasswordActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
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
                loadingDialog.dismiss();
            }
        });
    }
}
