/*
 * Shows a list of file entries from a list of maps, each row giving "fileName", "userName" and the
 * date taken from "createTime". getView inflates the data item layout once per new row and caches
 * its child views in a holder kept on the view tag. Recycled rows reuse that holder and have all
 * three texts rewritten. No click handling is attached here.
 */
package com.zt.proverty.funding.adapter;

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

public class DataAdapter extends BaseAdapter {
    /**
     * The given list is stored without copying, and every position-based method reads it directly.
     */
    private List<Map<String,Object>> list;
    private LayoutInflater mInflater = null;
    private ImageLoader mImageLoader;
    private Context context;

    public DataAdapter(Context context,
                         List<Map<String,Object>> list) {
        this.context=context;
        mInflater = LayoutInflater.from(context);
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
        // The id is simply the position and does not follow an entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Map<String,Object> map= list.get(position);
        viewholder holder=null;
        if(convertView==null){
            // Inflation and lookups run only when no recycled view is offered; a reused row gets
            // its holder from getTag.
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.activitiy_data_item, null);
            ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder=new viewholder();
            holder.down= (RelativeLayout) convertView.findViewById(R.id.data_item_down);
            holder.title= (TextView) convertView.findViewById(R.id.data_item_title);
            holder.name= (TextView) convertView.findViewById(R.id.data_item_name);
            holder.time= (TextView) convertView.findViewById(R.id.data_item_time);
            holder.button= (ImageView) convertView.findViewById(R.id.data_item_button);
            convertView.setTag(holder);
        }else{
            holder=(viewholder) convertView.getTag();
        }
        // All three texts are set on every call so that a reused row never shows a previous
        // entry's values.
        holder.title.setText(ToStrUtil.toStr(map.get("fileName")));
        holder.name.setText(ToStrUtil.toStr(map.get("userName")));
        // A "yyyy-MM-dd HH:mm:ss" createTime keeps "yyyy-MM-dd"; a shorter one is shown as it is.
        String st=ToStrUtil.toStr(map.get("createTime"));
        st = st.length() > 10 ? st.substring(0,10) : st;
        holder.time.setText(st);

        return convertView;
    }
    /**
     * Holds the row's looked-up child views so rebinding needs no further findViewById calls.
     */
    class viewholder{
        TextView title;
        TextView name;
        TextView time;
        RelativeLayout down;
        ImageView button;
    }

}
