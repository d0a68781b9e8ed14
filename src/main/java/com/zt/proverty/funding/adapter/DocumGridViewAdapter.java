/*
 * Fills grid cells from a list of record maps, each showing a photo, the "record" text, its
 * "recordLocation" and the date from "recordDate". The photo URL is a fixed base address followed
 * by "photoPath", and the ImageLoader supplied by the caller loads it into the cell. Cells are
 * inflated once and their views are cached in a holder on the tag, then every field is rebound on
 * reuse.
 */
package com.zt.proverty.funding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.R;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

public class DocumGridViewAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as given; getCount, getItem and getView all index into it.
     */
    private List<Map<String,Object>> list;
    /**
     * Supplied by the constructor and used for every cell, so it must not be null.
     */
    private ImageLoader mImageLoader;
    private Context context;

    public DocumGridViewAdapter(Context context,
                          List<Map<String,Object>> list, ImageLoader mImageLoader) {
        this.context=context;
        this.list=list;
        this.mImageLoader=mImageLoader;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String,Object> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String,Object> map= list.get(position);
        viewholder holder=null;
        if(convertView==null){
            // Only new cells are inflated and looked up; a reused cell returns its holder from the
            // tag.
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.docum_gridview_item, null);
            ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder=new viewholder();
            holder.next= (LinearLayout) convertView.findViewById(R.id.docum_item_next);
            holder.describe= (TextView) convertView.findViewById(R.id.gridview_describe);
            holder.address= (TextView) convertView.findViewById(R.id.gridview_address);
            holder.time= (TextView) convertView.findViewById(R.id.gridview_time);
            holder.img= (ImageView) convertView.findViewById(R.id.gridview_img);
            convertView.setTag(holder);
        }else{
            holder=(viewholder) convertView.getTag();
        }
        // photoPath is appended as is, with no separator or encoding added, so it must be relative
        // to the fixed base.
        String url= "https://files.example/sqfs/group1/"+ToStrUtil.toStr(map.get("photoPath"));
        // Called on every bind so that a reused cell's image is replaced by this record's photo.
        mImageLoader.displayImage(url,holder.img);
        holder.describe.setText(ToStrUtil.toStr(map.get("record")));
        holder.address.setText(ToStrUtil.toStr(map.get("recordLocation")));
        // A "yyyy-MM-dd HH:mm:ss" recordDate keeps "yyyy-MM-dd"; a shorter one is shown as it is.
        String date=ToStrUtil.toStr(map.get("recordDate"));
        date = date.length() > 10 ? date.substring(0,10) : date;
        holder.time.setText(date);
        return convertView;
    }
    /**
     * Caches one cell's child views after the first lookup.
     */
    class viewholder{
        LinearLayout next;
        TextView describe;
        TextView address;
        TextView time;
        ImageView img;
    }

}
