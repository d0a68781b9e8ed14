/*
 * ProgressDialog whose message is fixed when it is constructed; callers show and dismiss it.
 */
package com.zt.proverty.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String msg) {
        super(context);
        setMessage(msg);
    }
}
