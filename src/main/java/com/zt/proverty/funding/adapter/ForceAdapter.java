/*
 * Binds a list of parsed JSON maps, one per person, into rows of the activitiy_force_item layout
 * for a ListView. getView inflates a row only when no recycled view is offered, and caches its six
 * child views in a viewholder stored as the row's tag. It then fills the photo through the shared
 * ImageLoader and the text fields from fixed map keys shown behind fixed labels.
 */
package com.zt.proverty.funding.adapter;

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

public class ForceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, not copied, so the caller's later changes to this list appear after
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> list;
    private LayoutInflater mInflater=null;
    private ImageLoader mImageLoader;
    public ForceAdapter(Context context, List<Map<String, Object>> list, ImageLoader mImageLoader) {
        this.context = context;
        this.mInflater=LayoutInflater.from(context);
        this.list = list;
        this.mImageLoader=mImageLoader;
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
        // The position doubles as the id, so ids follow row order and don't stay with an item when
        // the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewholder mHolder=null;
        final Map<String, Object> map=list.get(position);
        if(convertView==null){
            // Inflated only when the ListView has no recycled row to offer. The next line blocks
            // focus for the children so that the row, not a child, takes focus and item clicks.
            convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.activitiy_force_item,null);
            ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mHolder=new viewholder();
            mHolder.img= (ImageView) convertView.findViewById(R.id.force_item_head);
            mHolder.name= (TextView) convertView.findViewById(R.id.force_item_name);
            mHolder.sex= (TextView) convertView.findViewById(R.id.force_item_sex);
            mHolder.address= (TextView) convertView.findViewById(R.id.force_item_address);
            mHolder.identity= (TextView) convertView.findViewById(R.id.force_item_identity);
            mHolder.phone= (TextView) convertView.findViewById(R.id.force_item_phone);
            convertView.setTag(mHolder);
        }else{
            // Recycled rows reuse the views found at inflation, so findViewById runs once per row
            // view.
            mHolder=(viewholder)convertView.getTag();
        }

        // 显示图片的配置
        String url = ToStrUtil.toStr(map.get("photoPath"));
        // The photo path from the map is appended to a fixed server prefix. This runs on every
        // bind, so a recycled ImageView is pointed at the current person's picture.
        mImageLoader.displayImage("https://server.example/sqfs/group1/"+url, mHolder.img);

        mHolder.name.setText("姓名："+ToStrUtil.toStr(map.get("fprName")));
        // Requires sex to arrive as a Double; for example 1.0 becomes 1 and shows 女. A missing key
        // fails on unboxing, and any other boxed type fails the cast. Only 0 shows 男; every other
        // value shows 女.
        int sex=(int)((double) map.get("sex"));
        if (sex==0){
            mHolder.sex.setText("男");
        }else{
            mHolder.sex.setText("女");
        }
        mHolder.address.setText("所属单位："+ToStrUtil.toStr(map.get("ssdw")));
        mHolder.identity.setText("政治面貌："+ToStrUtil.toStr(map.get("political")));
        mHolder.phone.setText("手机号："+ToStrUtil.toStr(map.get("phone")));
        return convertView;
    }
    class viewholder {
        ImageView img;
        TextView name,sex,address,identity,phone;
    }
}
