/*
 * Banner carousel fragment built on a ViewPager, with dot indicators and optional automatic
 * paging. setData takes the page views and their data. In cycle mode, getIndex maps pager
 * positions, which include two edge copies, back to data indexes. A runnable on the handler
 * advances the pager one page every time milliseconds, and a drag cancels it. When scrolling
 * settles on an edge copy, the pager jumps without animation to the matching real page and the
 * timer restarts. onCreateView must run before setData or setWheel, because it creates the pager,
 * the indicator layout and the handler.
 */
package com.zt.proverty.figure;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zt.proverty.R;
import com.zt.proverty.figure.bean.ADInfo;
import com.zt.proverty.figure.lib.CycleViewPagerHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图。循环时 views 为：最后一张、全部、第一张（比 infos 多两张）
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ImageView[] indicators;
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    private ImageCycleViewListener mImageCycleViewListener;
    private CycleViewPagerHandler handler;
    private boolean isCycle = false;
    private boolean isWheel = false;
    private int time = 5000;
    /**
     * Last selected pager position, edge copies included; the timer, the idle jump and clicks all
     * read it.
     */
    private int currentPosition = 0;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The runnable re-posts itself on each tick, so it keeps running until isWheel is
            // false, a drag removes it, or the fragment is destroyed. The modulo wraps the raw
            // position, e.g. with 5 views, position 4 goes to 0.
            if (isWheel && imageViews.size() > 1) {
                viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
                handler.postDelayed(this, time);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_cycle_viewpager, null);
        viewPager = (ViewPager) view.findViewById(R.id.cycle_viewpager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_indicator);
        viewPager.addOnPageChangeListener(this);
        handler = new CycleViewPagerHandler(getActivity());
        return view;
    }

    /**
     * 设置是否循环，在 setData 之前调用
     */
    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * 设置数据
     */
    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        mImageCycleViewListener = listener;
        infos = list;
        imageViews.clear();
        imageViews.addAll(views);

        // There is one dot per real item, and cycle mode leaves out the two edge copies, e.g. 5
        // views give 3 dots.
        int count = isCycle ? imageViews.size() - 2 : imageViews.size();
        // The dot size is 8 dp and the side margin 3 dp, converted to pixels by screen density,
        // e.g. 16 px and 6 px at density 2.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorLayout.removeAllViews();
        indicators = new ImageView[count];
        for (int i = 0; i < count; i++) {
            indicators[i] = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            indicatorLayout.addView(indicators[i], params);
        }

        viewPager.setAdapter(new ViewPagerAdapter());
        // Cycle mode starts on position 1, the first real item, not on the leading copy.
        currentPosition = isCycle ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        setIndicator(currentPosition);
    }

    /**
     * 设置是否轮播
     */
    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        // Any pending tick is removed first, so repeated calls never queue two runnables.
        handler.removeCallbacks(runnable);
        if (isWheel) {
            handler.postDelayed(runnable, time);
        }
    }

    /**
     * 设置轮播间隔（毫秒）
     */
    public void setTime(int time) {
        this.time = time;
        // Restarts the timer so the new interval applies from now.
        setWheel(isWheel);
    }

    /**
     * 圆点指示器居中
     */
    public void setIndicatorCenter() {
        indicatorLayout.setGravity(Gravity.CENTER);
    }

    /**
     * 页面位置对应的数据位置
     */
    private int getIndex(int position) {
        if (!isCycle) {
            return position;
        }
        // Example with 3 items and 5 views: position 0 maps to index 2, position 4 to index 0, and
        // positions 1 to 3 to indexes 0 to 2.
        if (position == 0) {
            return infos.size() - 1;
        }
        if (position == imageViews.size() - 1) {
            return 0;
        }
        return position - 1;
    }

    private void setIndicator(int position) {
        int index = getIndex(position);
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(i == index ? R.drawable.shape_yellow : R.drawable.shape_white);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        setIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // Stops automatic paging while the user drags, so the timer does not move the page
            // under the finger.
            handler.removeCallbacks(runnable);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            // 滑到两端多出的那一张时，无动画跳到对应的真实页面
            if (isCycle && currentPosition == 0) {
                // With 5 views, resting on 0 jumps to 3 and resting on 4 jumps to 1. The jump
                // calls onPageSelected, which updates currentPosition and the dots.
                viewPager.setCurrentItem(imageViews.size() - 2, false);
            } else if (isCycle && currentPosition == imageViews.size() - 1) {
                viewPager.setCurrentItem(1, false);
            }
            setWheel(isWheel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes the pending tick so it cannot run against the destroyed fragment's views.
            handler.removeCallbacks(runnable);
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the caller's own views, added and removed rather than recreated, so a view
            // must not already have another parent when it is added.
            ImageView v = imageViews.get(position);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageCycleViewListener != null) {
                        // Reports the currently selected page, mapped through getIndex, rather
                        // than the position of the tapped view.
                        mImageCycleViewListener.onImageClick(infos.get(getIndex(currentPosition)), currentPosition, v);
                    }
                }
            });
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 轮播图点击
     */
    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }
}
