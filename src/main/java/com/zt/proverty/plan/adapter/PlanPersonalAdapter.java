/*
 * Binds person records, each a map, to rows that show a round head image, a name, an address and a
 * points value. A row is inflated only when no recycled view is passed in, and its views are
 * cached in a holder kept as the tag. Each getView call then fills them from the map at position i
 * and loads the head image through the ImageLoader handed to the constructor.
 */
package com.zt.proverty.plan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.R;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.view.RoundImageView;

import java.util.List;
import java.util.Map;

public class PlanPersonalAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public PlanPersonalAdapter(Context context, List<Map<String, Object>> list, ImageLoader imageLoader) {
        this.context = context;
        this.list = list;
        // The loader passed in replaces the one taken at field initialization, so getView uses the
        // caller's instance.
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String, Object> getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Map<String, Object> map = list.get(i);
        viewholder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.activity_mypersonal_item, null);
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder = new viewholder();

            holder.tiaozhuan = (RelativeLayout) view.findViewById(R.id.item_tiaozhuan);
            holder.head = (RoundImageView) view.findViewById(R.id.planlist_item_head);
            holder.name = (TextView) view.findViewById(R.id.planlist_item_name);
            holder.address = (TextView) view.findViewById(R.id.planlist_item_address);
            holder.score = (TextView) view.findViewById(R.id.planlist_item_score);
            view.setTag(holder);
        } else {
            // A recycled view already carries the holder it got when it was inflated.
            holder = (viewholder) view.getTag();
        }
        // The image address is a fixed base path with the record's backup8 value appended; the
        // loader fetches it into the round image view.
        imageLoader.displayImage("https://server.example/sqfs/group1/"+ ToStrUtil.toStr(map.get("backup8")), holder.head);
        holder.name.setText(ToStrUtil.toStr(map.get("username")));
        holder.address.setText(ToStrUtil.toStr(map.get("backup1")));
        // The value under user_points is turned into text before it is shown.
        holder.score.setText(ToStrUtil.toStr(map.get("user_points")));

        return view;
    }

    class viewholder {
        RelativeLayout tiaozhuan;
        RoundImageView head;
        TextView name, address, score;
    }
}
