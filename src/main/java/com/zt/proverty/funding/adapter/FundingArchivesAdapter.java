/*
 * Feeds a ListView with one row per parsed JSON map, showing the keys countryName, description and
 * location, and turns two parts of each row into navigation. Rows are inflated only when no
 * recycled view is offered, and their views are cached in a viewholder kept as the row's tag.
 * Tapping the image opens FundingMapActivity with the item's latitude and longitude as strings.
 * Tapping the next area opens FundingDetailsActivity with the item's id and its countryName as
 * title.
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
import com.zt.proverty.funding.FundingDetailsActivity;
import com.zt.proverty.funding.FundingMapActivity;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

public class FundingArchivesAdapter extends BaseAdapter {
    /**
     * Used to start activities from the row click listeners. Starting an activity from a
     * non-Activity context without FLAG_ACTIVITY_NEW_TASK throws, so this needs to be an Activity.
     */
    private Context context;
    private List<Map<String, Object>> list;
    private LayoutInflater mInflater=null;
    private ImageLoader mImageLoader;
    public FundingArchivesAdapter(Context context, List<Map<String, Object>> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewholder mHolder=null;
        final Map<String, Object> map=list.get(position);
        if(convertView==null){
            // The next line blocks focus for the children so they can't take focus from the row;
            // their click listeners still receive touches.
            convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_fundingarchives_item,null);
            ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mHolder=new viewholder();
            mHolder.next=(RelativeLayout) convertView.findViewById(R.id.fundingarchives_item_next);
            mHolder.img= (ImageView) convertView.findViewById(R.id.funding_item_img);
            mHolder.title= (TextView) convertView.findViewById(R.id.funding_item_title);
            mHolder.describe= (TextView) convertView.findViewById(R.id.funding_item_desrcibe);
            mHolder.address= (TextView) convertView.findViewById(R.id.funding_item_address);
            convertView.setTag(mHolder);
        }else{
            mHolder=(viewholder)convertView.getTag();
        }

        mHolder.title.setText(ToStrUtil.toStr(map.get("countryName")));
        mHolder.describe.setText(ToStrUtil.toStr(map.get("description")));
        mHolder.address.setText(ToStrUtil.toStr(map.get("location")));

        // Listeners are set on every bind, not only at inflation. Each new listener replaces the
        // one a recycled row carried and captures this call's final map, so a tap acts on the item
        // now shown.
        mHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,FundingMapActivity.class);
                // Coordinates pass through ToStrUtil as strings, so the map screen receives the
                // text form of whatever values were parsed.
                intent.putExtra("latitude",ToStrUtil.toStr(map.get("latitude")));
                intent.putExtra("longitude",ToStrUtil.toStr(map.get("longitude")));
                context.startActivity(intent);
            }
        });
        mHolder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,FundingDetailsActivity.class);
                intent.putExtra("id",ToStrUtil.toStr(map.get("id")));
                intent.putExtra("title",ToStrUtil.toStr(map.get("countryName")));
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    class viewholder {
        ImageView img;
        TextView title,describe,address;
        RelativeLayout next;
    }
}
