/*
 * Binds each row map to a list item showing a photo, a title, a content text and a date-like time
 * string. The list is held by reference, so the owner adds or removes rows and calls
 * notifyDataSetChanged. Row views are recycled through a tagged holder, so each one's child views
 * are looked up once.
 */
package com.zt.proverty.log.adapter;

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

import java.util.List;
import java.util.Map;

public class LogListAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private Context context;
    private List<Map<String, Object>> list;


    public LogListAdapter(Context context, List<Map<String, Object>> list,ImageLoader imageLoader) {
        this.context = context;
        this.list = list;
        this.imageLoader = imageLoader;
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
        // The position serves as the item id, as rows have no stable key here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            Map<String,Object> map = list.get(position);
        viewholder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_loglist_item, null);
            ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // The holder is stored as the view's tag and read back when convertView is recycled,
            // avoiding repeated findViewById calls.
            holder = new viewholder();
            holder.photo = (ImageView) convertView.findViewById(R.id.log_item_photo);
            holder.describe= (TextView) convertView.findViewById(R.id.log_item_describe);
            holder.title= (TextView) convertView.findViewById(R.id.log_item_title);
            holder.time= (TextView) convertView.findViewById(R.id.log_item_time);
            convertView.setTag(holder);
        }else{
            holder = (viewholder) convertView.getTag();
        }
        // The image address is a fixed prefix plus the row's PhotoPath value.
        imageLoader.displayImage("https://fp.example/sqfs/group1/"+ ToStrUtil.toStr(map.get("PhotoPath"))
                ,holder.photo);
        holder.title.setText(ToStrUtil.toStr(map.get("JobLogTitle")));
        holder.describe.setText(ToStrUtil.toStr(map.get("JobLogContent")));
        String time = ToStrUtil.toStr(map.get("JobTime"));
        // Keeps at most the first 10 characters: a 19-character value becomes characters 0 to 9,
        // and a value of 10 or fewer is shown unchanged.
        time = time.length() > 10 ? time.substring(0,10) : time;
        holder.time.setText(time);


        return convertView;
    }


    /**
     * Caches the four child views of one row.
     */
    class viewholder{
        ImageView photo;
        TextView describe;
        TextView title;
        TextView time;
    }
}
