/*
 * Adapts a list of maps to rows that show only each map's "name" value.
 */
package com.zt.proverty.assessment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

/**
 * 新增考核--考核标准下拉
 */
public class AddAssessmentB extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> list;

    public AddAssessmentB(Context context, List<Map<String, Object>> list) {
        mInflater = LayoutInflater.from(context);
        // The list is held by reference, not copied, so changes to it appear after
        // notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position also serves as its id, so ids do not stay with their items when the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text is overwritten.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_add_assessment_b, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.add_assessment_b_name);
        name.setText(ToStrUtil.toStr(list.get(position).get("name")));
        return convertView;
    }
}
