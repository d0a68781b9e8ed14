/*
 * EditText with the two standard constructors and no behavior of its own.
 */
package com.zt.proverty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 多行描述输入框
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
