/*
 * Base screen for pages that list themes fetched from the server, with one tab and one page per
 * theme. onCreate sets up the views, shows a loading dialog and posts to the subclass's theme
 * address with the stored sid cookie. A successful non-empty reply becomes a FragmentPagerAdapter
 * whose titles come from each theme's "name" and whose pages come from newFragment. An empty list
 * shows the empty view instead. Subclasses supply only the title, the address and the page
 * factory.
 */
package com.zt.proverty.tabpageindicator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 主题标签页：获取主题列表，每个主题一个标签和一页（数据统计、通知公告共用）
 */
public abstract class TabPagerActivity extends AppCompatActivity implements View.OnClickListener {
    private LoadingDialog loadingDialog;
    private LinearLayout kong;
    private TabPageIndicator indicator;
    private ViewPager viewPager;
    /**
     * Themes from the last reply; the adapter reads this field on each call, so its count and
     * titles follow it.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    /**
     * 标题
     */
    protected abstract String getTitleText();

    /**
     * 主题列表地址
     */
    protected abstract String getThemeUrl();

    /**
     * 一个主题的页
     */
    protected abstract Fragment newFragment(Map<String, Object> map);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        init();
        loadingDialog = new LoadingDialog(this, "正在获取...");
        loadingDialog.show();
        getThemes();
    }

    private void init() {
        findViewById(R.id.tab_pager_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tab_pager_title)).setText(getTitleText());
        kong = (LinearLayout) findViewById(R.id.kong);
        indicator = (TabPageIndicator) findViewById(R.id.tab_pager_indicator);
        viewPager = (ViewPager) findViewById(R.id.tab_pager_viewpager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_pager_back:
                finish();
                break;
        }
    }

    private void getThemes() {
        RequestParams params = new RequestParams(getThemeUrl());
        params.setConnectTimeout(60000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                Log.i("--------->", response);
                list = GjsonUtil.json2List(response);
                if (list.size() > 0) {
                    // The adapter must be set before indicator.setViewPager, because the indicator
                    // builds its tabs from the pager's adapter.
                    viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                        @Override
                        public Fragment getItem(int position) {
                            // FragmentPagerAdapter asks for a page only when it has not yet made
                            // that fragment, and each call passes that theme's map to the
                            // subclass.
                            return newFragment(list.get(position));
                        }

                        @Override
                        public int getCount() {
                            return list.size();
                        }

                        @Override
                        public CharSequence getPageTitle(int position) {
                            return ToStrUtil.toStr(list.get(position).get("name"));
                        }
                    });
                    indicator.setViewPager(viewPager);
                } else {
                    // Only an empty successful list shows the empty view; errors and cancels just
                    // close the dialog.
                    kong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // Called after the other callbacks, so the dialog closes on every path.
                loadingDialog.dismiss();
            }
        });
    }
}
