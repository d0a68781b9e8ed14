/*
 * Reuses the poor-household application form under flow type "wbhsq".
 */
package com.zt.proverty.poor;

/**
 * 五保户申请：表单同贫困户申请，流程类型不同
 */
public class InfirmActivity extends ApplyPoorActivity {

    @Override
    protected String appType() {
        return "wbhsq";
    }
}
