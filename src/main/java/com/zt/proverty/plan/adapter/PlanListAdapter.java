/*
 * Binds plan records, each a string-keyed map, to rows of a ListView. getView inflates the row
 * layout only when no recycled view is offered and caches its three text views in a holder stored
 * as the view's tag. On every call it fills those views from the map at position i.
 */
package com.zt.proverty.plan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.utils.ToStrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlanListAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;
    private List<Map<String, Object>> list_more = new ArrayList<>();

    public PlanListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String, Object> getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Map<String, Object> map = list.get(i);
        viewholder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.activity_planlist_item, null);
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder = new viewholder();

            holder.name = (TextView) view.findViewById(R.id.planlist_item_name);
            holder.time = (TextView) view.findViewById(R.id.planlist_item_time);
            holder.describe = (TextView) view.findViewById(R.id.planlist_item_describe);
            // Storing the holder on the view lets a recycled row skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (viewholder) view.getTag();
        }
        holder.name.setText(ToStrUtil.toStr(map.get("JobPlanName")));
        holder.describe.setText(ToStrUtil.toStr(map.get("JobPlanContent")));
        String startDateTime = ToStrUtil.toStr(map.get("StartTime"));
        // Keeps only the first 10 characters: a 19-character value is cut to its first 10, while a
        // value of 10 characters or fewer is shown unchanged.
        String startDate = startDateTime.length() > 10 ? startDateTime.substring(0,10) : startDateTime;
        String endDateTime = ToStrUtil.toStr(map.get("EndTime"));
        String endDate = endDateTime.length() > 10 ? endDateTime.substring(0,10) : endDateTime;
        // Start and end are joined into one line with a double-dash separator between them.
        holder.time.setText(startDate+"——"+endDate);

        return view;
    }

    class viewholder {
        TextView name, time, describe;
    }
}
