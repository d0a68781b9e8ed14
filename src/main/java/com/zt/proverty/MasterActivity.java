/*
 * Hosts the five bottom-tab pages and switches between them, keeping each page's fragment alive
 * after its first display. It also saves the app's version name in preferences. Only while
 * resumed, it listens on the local broadcast bus for custom messages and shows each one as a
 * toast; the static isForeground flag mirrors that resumed state for other code to read.
 */
package com.zt.proverty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.zt.proverty.fragment.DocumentaryFragment;
import com.zt.proverty.fragment.HomeFragment;
import com.zt.proverty.fragment.JobFragment;
import com.zt.proverty.fragment.MyFragment;
import com.zt.proverty.fragment.ResultsFragment;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.TabSelectView;

/**
 * 主界面：底部导航切换首页、工作、纪实、成效、我的
 */
public class MasterActivity extends AppCompatActivity implements TabSelectView.OnTableSelectListener {

    private static final String MESSAGE_RECEIVED_ACTION = "com.zt.proverty.MESSAGE_RECEIVED_ACTION";
    /**
     * True between onResume and onPause; because it is static, it holds the result of the most
     * recent such call on any instance.
     */
    public static boolean isForeground = false;

    private Fragment[] fragments;
    /**
     * Index of the visible tab, or -1 before the first selection so that nothing is hidden.
     */
    private int current = -1;
    private MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        fragments = new Fragment[]{HomeFragment.instance(), JobFragment.instance(),
                DocumentaryFragment.instance(), ResultsFragment.instance(), MyFragment.instance()};
        // Must come after the array is built, since the first tab is looked up in fragments.
        onTableSelectListener(0);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            PreferenceUtils.setPrefString(this, "VersionName", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mMessageReceiver = new MessageReceiver();
    }

    /**
     * 切换底部导航。每个页面只添加一次，之后用 show/hide 切换
     * （首页里有轮播图的 fragment，不能重新创建视图）
     */
    @Override
    public void onTableSelectListener(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            // Hiding rather than removing keeps the old page's views and state. Selecting the
            // current tab again hides the same page and then shows it.
            transaction.hide(fragments[current]);
        }
        if (fragments[position].isAdded()) {
            transaction.show(fragments[position]);
        } else {
            transaction.add(R.id.master_content, fragments[position]);
        }
        transaction.commit();
        current = position;
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        // Registered here and unregistered in onPause, so this receiver shows no messages while
        // the screen is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(MESSAGE_RECEIVED_ACTION));
    }

    @Override
    protected void onPause() {
        isForeground = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * 前台时收到的自定义消息（service/MyReceiver 发送）
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; the intent's "message" extra becomes the toast text.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                ToastUtil.showToast(MasterActivity.this, intent.getStringExtra("message"));
            }
        }
    }
}
