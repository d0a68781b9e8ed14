/*
 * Lists organizations at the top of a drill-down from a list of maps, showing each one's name, a
 * fixed icon and, for level-4 entries, a count from "countNextOrg". getView inflates a row once,
 * caches its child views in a holder on the tag, and rebinds icon, text, count and click listener
 * each time the row is reused. Tapping the "next" area opens FundingArchivesActivity with id,
 * level and name for level 4. Any other level opens County1Activity with id and level.
 */
package com.zt.proverty.funding.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.R;
import com.zt.proverty.funding.County1Activity;
import com.zt.proverty.funding.FundingArchivesActivity;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

public class CountyAdapter extends BaseAdapter {
    /**
     * Held by reference with no copy; count, item and row binding all read this list by position.
     */
    private List<Map<String,Object>> list;
    private LayoutInflater mInflater = null;
    private ImageLoader mImageLoader;
    private Context context;

    public CountyAdapter(Context context,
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
        // Position doubles as id, so ids are not stable when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the anonymous listeners can capture the row's map.
        final Map<String,Object> map= list.get(position);
        viewholder holder=null;
        if(convertView==null){
            // A new row is inflated and its views are found once; a reused row gets them back from
            // its tag.
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_county_item, null);
            ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder=new viewholder();
            holder.next= (RelativeLayout) convertView.findViewById(R.id.county_item_next);
            holder.title= (TextView) convertView.findViewById(R.id.county_item_title);
            holder.num= (TextView) convertView.findViewById(R.id.county_item_num);
            holder.tubiao= (ImageView) convertView.findViewById(R.id.county_item_bubiao);
            convertView.setTag(holder);
        }else{
            holder=(viewholder) convertView.getTag();
        }
        // Reapplied on each bind so a reused row's icon is always reset.
        holder.tubiao.setBackgroundResource(R.mipmap.qu);
        holder.title.setText(ToStrUtil.toStr(map.get("orgName")));
        // "levelNum" has to be a Double, for example 4.0, which becomes 4; a missing value or
        // another number type fails with an exception.
        final int levelNum= (int) ((Double) map.get("levelNum")).doubleValue();
        if(levelNum==4){
            // An empty count string hides the count view; otherwise it is shown, and each case is
            // set because recycled rows keep the old state.
            if(ToStrUtil.toStr(map.get("countNextOrg")).equals("")){
                holder.num.setVisibility(View.GONE);
            }else {
                holder.num.setVisibility(View.VISIBLE);
            }
            holder.num.setText(ToStrUtil.toStr(map.get("countNextOrg")));
            // A listener is installed on every bind so the click reflects this row, not the entry
            // the recycled view held before.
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
        }else {
            holder.num.setVisibility(View.GONE);
            holder.next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next level gets the id and the level as a string, for example "3", but
                    // no orgName.
                    Intent intent=new Intent(context,County1Activity.class);
                    intent.putExtra("levelNum",""+levelNum);
                    intent.putExtra("orgId",ToStrUtil.toStr(map.get("id")));
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }
    /**
     * Caches the four child views of one row after the first lookup.
     */
    class viewholder{
        TextView title;
        TextView num;
        RelativeLayout next;
        ImageView tubiao;
    }


}
