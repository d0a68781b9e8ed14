/*
 * Notice screen built on TabPagerActivity. It supplies the heading 通知公告, the theme list URL, and
 * an InformationFragment built from each theme map.
 */
package com.zt.proverty.information;

import android.support.v4.app.Fragment;

import com.zt.proverty.service.HttpUrl;
import com.zt.proverty.tabpageindicator.TabPagerActivity;

import java.util.Map;

/**
 * 通知公告：每个主题一页
 */
public class InformationActivity extends TabPagerActivity {

    @Override
    protected String getTitleText() {
        return "通知公告";
    }

    @Override
    protected String getThemeUrl() {
        return HttpUrl.INFORMATION_THEME_URL;
    }

    @Override
    protected Fragment newFragment(Map<String, Object> map) {
        return InformationFragment.newInstance(map);
    }
}
