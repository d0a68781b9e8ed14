/*
 * Shows one tab per ViewPager page in a horizontal scroller, with the selected tab colored and
 * scrolled to the middle. setViewPager registers the indicator as the pager's listener and builds
 * the tabs from the adapter's count and page titles. A tab tap moves the pager, and a page change
 * comes back through onPageSelected to recolor and scroll. Page events are also forwarded to a
 * listener set with setOnPageChangeListener. setViewPager must run before notifyDataSetChanged or
 * setCurrentItem, since both use the pager.
 */
package com.zt.proverty.tabpageindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zt.proverty.R;

/**
 * 横向滚动的文字标签，每页一个标签（标题取PagerAdapter.getPageTitle）
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    private LinearLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Outside listener that receives forwarded page events; it is needed because setViewPager
     * takes the pager's single listener slot.
     */
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Remembered so that a rebuild restores the selection.
     */
    private int mSelectedTabIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This replaces any listener already set on the pager this way; other code should register
        // through this class instead.
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        // 16dp converted to pixels; for example, density 2 gives 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setPadding(padding, 0, padding, 0);
            // Copied to a final local so that each click handler keeps its own page.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // After a rebuild with fewer pages the old index may not exist, so the selection falls
        // back to the first page.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = 0;
        }
        setCurrentItem(mSelectedTabIndex);
    }

    @Override
    public void setCurrentItem(int item) {
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            // Every tab is recolored, so exactly one shows the selected color when item is in
            // range.
            tab.setTextColor(getResources().getColor(i == item ? R.color.tab_bottom_text_color_sel
                    : R.color.tab_bottom_text_color_nor));
        }
        View selected = mTabLayout.getChildAt(item);
        // selected is null when item is out of range, for instance when there are no pages.
        if (selected != null) {
            // Centers the tab: with left 400, tab width 100 and scroller width 300 the target is
            // 400 - (300 - 100) / 2 = 300; the scroller clamps targets past its ends.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
