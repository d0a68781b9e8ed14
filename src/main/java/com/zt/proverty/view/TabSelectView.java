/*
 * Bottom tab bar made of five CheckBox tabs inflated from a layout. A click on a tab moves the
 * selection, swaps every tab's icon and text color between selected and normal, and reports the
 * new index to a listener. The hosting Activity must implement OnTableSelectListener, because
 * construction casts it to that type and throws otherwise. The icon lists and the CheckBox list
 * share indices, so the nth icon in each list belongs to the nth tab.
 */
package com.zt.proverty.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zt.proverty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航自定义
 */
public class TabSelectView extends LinearLayout implements View.OnClickListener{

    //icon
    private ArrayList<Integer> iconsNor;
    /**
     * Selected icons, index-aligned with iconsNor and with views.
     */
    private ArrayList<Integer> iconsSel;

    //控件
    private List<CheckBox> views;
    //当前选择ID
    private int selectPosition;

    /**
     * Set to the hosting Activity during construction; setOnTableSelectListener can replace it
     * later.
     */
    private OnTableSelectListener listener;

    public TabSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initModule();
        initData();
    }

    private void initModule() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout's children directly to the bar, so
        // the tabs are found through the returned view.
        View view = layoutInflater.inflate(R.layout.tab_select_view,this);
        views = new ArrayList<>();
        views.add((CheckBox) view.findViewById(R.id.tab_home));
        views.add((CheckBox) view.findViewById(R.id.tab_job));
        views.add((CheckBox) view.findViewById(R.id.tab_jishi));
        views.add((CheckBox) view.findViewById(R.id.tab_chengxiao));
        views.add((CheckBox) view.findViewById(R.id.tab_my));
        for (CheckBox v:views) {
            v.setOnClickListener(this);
        }

        // The cast assumes the view sits in an Activity context; a context of any other type
        // throws ClassCastException here, before the listener check runs.
        Activity activity = (Activity) getContext();
        if (!(activity instanceof OnTableSelectListener)) {
            throw new IllegalStateException("Activity must implement TabSelectView OnTableSelectListener.");
        }

        //默认选择0
        selectPosition = 0;

        listener = (OnTableSelectListener) activity;
    }

    private void initData() {
        iconsNor = new ArrayList<>();
        iconsNor.add(R.mipmap.home_fragment_02);
        iconsNor.add(R.mipmap.job_no);
        iconsNor.add(R.mipmap.docu_fragment02);
        iconsNor.add(R.mipmap.result_fragment02);
        iconsNor.add(R.mipmap.my_fragment_02);

        iconsSel = new ArrayList<>();
        iconsSel.add(R.mipmap.home_fragment01);
        iconsSel.add(R.mipmap.job_yes);
        iconsSel.add(R.mipmap.docu_fragment01);
        iconsSel.add(R.mipmap.result_fragment01);
        iconsSel.add(R.mipmap.my_fragment01);
    }

    /**
     * 点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        int position = getSelectPosition(view);
        // Clicking a CheckBox toggles it, so a click on the tab that is already selected would
        // uncheck it; checking it again keeps it selected and does not notify the listener.
        if (position == selectPosition) {
            views.get(position).setChecked(true);
        } else {
            setPosition(position);
            listener.onTableSelectListener(selectPosition);
        }
    }

    /**
     * 设置当前选择position
     * @param position
     */
    public void setPosition(final int position) {
        // Does not call the listener, so code can set the selection without a callback; a position
        // outside 0 to 4 leaves every tab unchecked and drawn as normal.
        selectPosition = position;
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setChecked(selectPosition == i);
            views.get(i).setCompoundDrawablesWithIntrinsicBounds(null,
                    selectPosition == i ? getContext().getResources().getDrawable(iconsSel.get(i)) : getContext().getResources().getDrawable(iconsNor.get(i)) , null, null);
            views.get(i).setTextColor(selectPosition == i ? getContext().getResources().getColor(R.color.tab_bottom_text_color_sel) : getContext().getResources().getColor(R.color.tab_bottom_text_color_nor));
        }
    }

    private int getSelectPosition(View view){
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) == view) {
                return i;
            }
        }
        // -1 only comes back for a view that is not one of the five tabs.
        return -1;
    }

    public void setOnTableSelectListener(OnTableSelectListener listener){
        this.listener = listener;
    }

    public interface OnTableSelectListener{
        void onTableSelectListener(int position);
    }

}
