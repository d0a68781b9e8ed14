/*
 * Binds rows of record maps to list items that show a photo, title, location and date. The list
 * given to the constructor is kept by reference and read on every getCount, getItem and getView
 * call. getView inflates a row only when no recycled view is offered, and caches the row's child
 * views in a viewholder tag.
 */
package com.zt.proverty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.R;
import com.zt.proverty.utils.ToStrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFragmentAdapter extends BaseAdapter {
    private List<Map<String, Object>> list_more = new ArrayList<>();
    private Context context;
    private ImageLoader mImageLoader;
    private List<Map<String, Object>> list;

    public HomeFragmentAdapter(Context context, List<Map<String, Object>> list, ImageLoader mImageLoader) {
        super();
        this.context = context;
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
        // The position doubles as the id, so an id stays stable only while the list order does.
        return position;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    class viewholder {
        ImageView img;
        TextView title, time, address;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewholder holder;
        final Map<String, Object> map = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_listview_item, null);
            ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder = new viewholder();
            holder.img = (ImageView) convertView.findViewById(R.id.listview_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.listview_item_title);
            holder.address = (TextView) convertView.findViewById(R.id.listview_item_address);
            holder.time = (TextView) convertView.findViewById(R.id.listview_item_time);
            convertView.setTag(holder);
        } else {
            holder = (viewholder) convertView.getTag();
        }
        // The image address is a fixed server prefix followed by the row's photoPath value.
        mImageLoader.displayImage("https://app.example/sqfs/group1/" + ToStrUtil.toStr(map.get("photoPath")), holder.img);
        holder.title.setText(ToStrUtil.toStr(map.get("record")));
        holder.address.setText(ToStrUtil.toStr(map.get("recordLocation")));
        String time = ToStrUtil.toStr(map.get("recordDate"));
        // Keeps only the first 10 characters, so a 19-character value is cut to 10; shorter values
        // are shown as they are.
        holder.time.setText(time.length() > 10 ? time.substring(0, 10) : time);
        return convertView;
    }
}
