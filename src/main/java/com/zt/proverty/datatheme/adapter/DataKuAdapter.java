/*
 * Binds a list of string-keyed maps to rows of the activity_dataku_item layout, one row per map.
 * Each row shows the map's fileName value and at most the first ten characters of its createTime
 * value. A row's views are inflated once and then reused through a view holder kept in the row's
 * tag. The list is held by reference, so a caller changes it and then notifies the adapter.
 */
package com.zt.proverty.datatheme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.R;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

public class DataKuAdapter extends BaseAdapter {

    /**
     * Backing data. Each entry is one row, read by position in getCount, getItem and getView.
     */
    private List<Map<String, Object>> list;
    private LayoutInflater mInflater = null;
    private Context context;
    private ImageLoader mImageLoader;

    public DataKuAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.mImageLoader = mImageLoader;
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
        // The position serves as the row id, so an id follows a place in the list rather than a
        // particular entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String, Object> map = list.get(position);
        final viewholder vh;
        // Only a fresh row is inflated and searched with findViewById. A recycled row carries its
        // holder in its tag, so those lookups are skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_dataku_item, null);
            ((ViewGroup) convertView)
                    .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            vh = new viewholder();
            vh.down = (RelativeLayout) convertView.findViewById(R.id.data_item_down);
            vh.title = (TextView) convertView.findViewById(R.id.data_item_title);
            vh.time = (TextView) convertView.findViewById(R.id.data_item_time);
            vh.button = (ImageView) convertView.findViewById(R.id.data_item_button);
            convertView.setTag(vh);

        } else {
            vh = (viewholder) convertView.getTag();
        }

        vh.title.setText(ToStrUtil.toStr(map.get("fileName")));
        String time = ToStrUtil.toStr(map.get("createTime"));
        // Keeps at most ten characters. For example, a 19-character value is cut to characters 0
        // to 9, while a shorter value, including an empty one, is shown whole.
        time = time.length() > 10 ? time.substring(0, 10) : time;
        vh.time.setText(time);


        return convertView;
    }

    /**
     * Caches the row's child views so that binding doesn't search the view tree again. Only title
     * and time are bound in getView.
     */
    class viewholder {
        RelativeLayout down;
        TextView title;
        TextView time;
        ImageView button;
    }

}
