/*
 * Feedback screen that checks the text box is not empty, then shows a success toast and closes.
 * onClick handles both the back and submit buttons, and the code here sends the text nowhere.
 */
package com.zt.proverty.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.zt.proverty.R;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;

/**
 * 意见反馈
 */

public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;
    private EditText editText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
        loadingDialog = new LoadingDialog(this, "正在提交...");
    }

    private void init() {
        findViewById(R.id.feedback_back).setOnClickListener(this);
        findViewById(R.id.feedback_sure).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.feedback_ed);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_back:
                finish();
                break;
            case R.id.feedback_sure:
                // Empty input keeps the screen open with a prompt; any other text closes the
                // screen after the success toast.
                if (ToStrUtil.toStr(editText.getText()).equals("")) {
                    ToastUtil.showToast(this, "请输入内容");
                } else {
                    ToastUtil.showToast(this, "反馈成功");
                    finish();
                }
                break;
        }
    }
}
