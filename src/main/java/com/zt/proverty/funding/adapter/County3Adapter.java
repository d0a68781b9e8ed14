/*
 * Shows organization rows from a list of maps, each with a name and, for level-4 entries, a count
 * from "countNextOrg". It reuses rows through a holder on the view tag and rebinds name, count and
 * listener on each call. Every row, whatever its level, opens FundingArchivesActivity with the
 * row's level, id and name when its "next" area is tapped.
 */
package com.zt.proverty.funding.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.R;
import com.zt.proverty.funding.FundingArchivesActivity;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

public class County3Adapter extends BaseAdapter {
    /**
     * The caller's list is held as is; positions from getCount, getItem and getView all refer to
     * it.
     */
    private List<Map<String,Object>> list;
    private LayoutInflater mInflater = null;
    private ImageLoader mImageLoader;

    private Context context;

    public County3Adapter(Context context,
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final because the click listener below captures it.
        final Map<String,Object> map= list.get(position);
        viewholder holder=null;
        if(convertView==null){
            // Views are inflated and looked up once per new row; a recycled row returns its holder
            // through getTag.
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_county_item, null);
            ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder=new viewholder();
            holder.next= (RelativeLayout) convertView.findViewById(R.id.county_item_next);
            holder.title= (TextView) convertView.findViewById(R.id.county_item_title);
            holder.num= (TextView) convertView.findViewById(R.id.county_item_num);
            convertView.setTag(holder);
        }else{
            holder=(viewholder) convertView.getTag();
        }
        holder.title.setText(ToStrUtil.toStr(map.get("orgName")));
        // Needs a Double under "levelNum", for example 3.0, which gives 3; any other type or a
        // missing key throws.
        final int levelNum= (int) ((Double) map.get("levelNum")).doubleValue();
        if(levelNum==4){
            // Visibility is set in both branches because reused rows otherwise keep the previous
            // row's setting.
            if(ToStrUtil.toStr(map.get("countNextOrg")).equals("")){
                holder.num.setVisibility(View.GONE);
            }else {
                holder.num.setVisibility(View.VISIBLE);
            }
            holder.num.setText(ToStrUtil.toStr(map.get("countNextOrg")));
        }else {
            holder.num.setVisibility(View.GONE);
        }
        // Rebound on each call, so the captured map and level always belong to the row currently
        // shown.
        holder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,FundingArchivesActivity.class);
                intent.putExtra("levelNum",""+levelNum);
                intent.putExtra("orgId",ToStrUtil.toStr(map.get("id")));
                intent.putExtra("orgName", ToStrUtil.toStr(map.get("orgName")));
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Caches the three child views this row uses after the first lookup.
     */
    class viewholder{
        TextView title;
        TextView num;
        RelativeLayout next;
    }

}
