/*
 * Supplies TabPagerActivity with its title, the DATA_THEME address, and a DataThemeFragment for
 * each map it is given.
 */
package com.zt.proverty.datatheme;

import android.support.v4.app.Fragment;

import com.zt.proverty.service.HttpUrl;
import com.zt.proverty.tabpageindicator.TabPagerActivity;

import java.util.Map;

/**
 * 数据统计：每个主题一页
 */
public class DataThemeActivity extends TabPagerActivity {

    @Override
    protected String getTitleText() {
        return "数据统计";
    }

    @Override
    protected String getThemeUrl() {
        return HttpUrl.DATA_THEME;
    }

    @Override
    protected Fragment newFragment(Map<String, Object> map) {
        return DataThemeFragment.newInstance(map);
    }
}
