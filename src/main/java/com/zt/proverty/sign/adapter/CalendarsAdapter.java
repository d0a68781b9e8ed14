/*
 * Works out which month to show from a base year and 1-based month plus year and month offsets,
 * then lists that month's days as items 1 to N.
 */
package com.zt.proverty.sign.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日历：当前日期偏移jumpYear年jumpMonth月后显示的月份，每项为该月的一天
 */
public class CalendarsAdapter extends BaseAdapter {
    private Context context;
    private int showYear;
    private int showMonth;
    private int daysOfMonth;

    /**
     * Example: month_c 11 with jumpMonth 3 and jumpYear 0 gives showMonth 2 of the next year;
     * month_c 1 with jumpMonth -1 gives month 12 of the previous year, since Calendar.add carries
     * across years.
     */
    public CalendarsAdapter(Context context, Resources rs, int jumpMonth, int jumpYear,
                            int year_c, int month_c, int day_c) {
        this.context = context;
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time, so only the set year, month and day 1 count.
        calendar.clear();
        calendar.set(year_c + jumpYear, month_c - 1, 1);
        calendar.add(Calendar.MONTH, jumpMonth);
        showYear = calendar.get(Calendar.YEAR);
        showMonth = calendar.get(Calendar.MONTH) + 1;
        // getActualMaximum gives the real month length, such as 29 for February in a leap year.
        daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public String getShowYear() {
        return String.valueOf(showYear);
    }

    public String getShowMonth() {
        return String.valueOf(showMonth);
    }

    @Override
    public int getCount() {
        return daysOfMonth;
    }

    @Override
    public Integer getItem(int position) {
        // Items are day numbers, so position 0 is day 1.
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView day = (TextView) convertView;
        // Recycled views are reused; only new ones get centered, and they keep that setting.
        if (day == null) {
            day = new TextView(context);
            day.setGravity(Gravity.CENTER);
        }
        day.setText(String.valueOf(position + 1));
        return day;
    }
}
