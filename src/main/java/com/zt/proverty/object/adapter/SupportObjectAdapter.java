/*
 * Feeds a list view with one row per map in the given list, showing a round photo and three text
 * fields read from fixed keys. getView inflates a row only when no recycled view is offered. It
 * caches the row's four child views in a holder stored as the view's tag. It then rebinds every
 * field on each call, so a recycled row never keeps an earlier item's values. Photos load through
 * the ImageLoader passed in.
 */
package com.zt.proverty.object.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.R;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.view.RoundImageView;

import java.util.List;
import java.util.Map;

public class SupportObjectAdapter extends BaseAdapter {
    /**
     * The caller's own list object, not a copy; getCount reads its size, so it must not be null.
     */
    private List<Map<String, Object>> list;
    private ImageLoader imageLoader;
    private Context context;

    public SupportObjectAdapter(Context context,
                                List<Map<String, Object>> list, ImageLoader imageLoader) {
        this.context = context;
        this.list = list;
        this.imageLoader = imageLoader;
    }

    public int getCount() {
        return list.size();
    }

    public Map<String, Object> getItem(int position) {
        return list.get(position);
    }

    /**
     * Uses the position as the id, so an id only stays tied to an item while the list keeps its
     * order.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        viewholder holder;
        Map<String, Object> map = list.get(position);
        if (convertView == null) {
            // Inflated without a parent; its descendants are then blocked from focus so a tap
            // selects the row itself rather than a child view.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_supportlist_item, null);
            ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder = new viewholder();
            holder.photo = (RoundImageView) convertView.findViewById(R.id.support_item_photo);
            holder.name = (TextView) convertView.findViewById(R.id.support_item_name);
            holder.address = (TextView) convertView.findViewById(R.id.support_item_address);
            holder.type = (TextView) convertView.findViewById(R.id.support_item_type);
            convertView.setTag(holder);
        } else {
            holder = (viewholder) convertView.getTag();
        }
        // The photoPath value is appended to a fixed server path to form the image address.
        imageLoader.displayImage("https://server.example/sqfs/group1/" + ToStrUtil.toStr(map.get("photoPath")), holder.photo);
        holder.name.setText(ToStrUtil.toStr(map.get("homeName")));
        holder.address.setText(ToStrUtil.toStr(map.get("countryName")));
        holder.type.setText(ToStrUtil.toStr(map.get("property")));

        return convertView;
    }

    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups.
     */
    class viewholder {
        RoundImageView photo;
        TextView name;
        TextView address;
        TextView type;
    }
}
