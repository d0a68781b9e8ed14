/*
 * Reuses the application form with its own layout and its own add, detail and update addresses,
 * submitting under flow type "lsxjz"; the parent skips income whenever the layout lacks
 * apply_money.
 */
package com.zt.proverty.poor;

import com.zt.proverty.R;
import com.zt.proverty.service.HttpUrl;

/**
 * 临时性救助申请：申请人信息、救助原因和照片（无家庭收入），走临时救助的接口
 */
public class TemporaryActivity extends ApplyPoorActivity {

    @Override
    protected String appType() {
        return "lsxjz";
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_temporary;
    }

    @Override
    protected String addUrl() {
        return HttpUrl.TEMPORARY_URL;
    }

    @Override
    protected String infoUrl() {
        return HttpUrl.TEMPORARY_DETAILS_URL;
    }

    @Override
    protected String updateUrl() {
        return HttpUrl.UPDATE_TEMPORARY_URL;
    }
}
