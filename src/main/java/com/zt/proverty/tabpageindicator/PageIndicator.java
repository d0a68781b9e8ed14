package com.zt.proverty.tabpageindicator;

import android.support.v4.view.ViewPager;

/**
 *实现PageIndicator为一个指标视图pager.
 *这个类提供了一种方便实现第三方PageIndicators。
 *ViewPager,整合PageIndicator应调用此接口提供的功能方法
 *
 */

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
    /**
     * 绑定ViewPager
     */
    void setViewPager(ViewPager view);

    /**
     *绑定ViewPager用一个初始页
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     *设置显示的页
     */
    void setCurrentItem(int item);

    /**
     *这是一种附加功能监听页面移动的时候,
     *主要的放在ViewPager的OnPageChangeListener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    
    /**
     * 通知使用指标,更改数据
     */
    void notifyDataSetChanged();
}
