/*
 * Binds a list of string-keyed maps to rows of the activity_datatheme_item layout, showing each
 * map's BankInfoTitle, BankInfoFrom and the leading ten characters of BankInfoDate. Tapping a
 * row's item layout starts DataThemeDetailsActivity, passing the map's id as the "id" extra and
 * using the context given to the constructor. Rows are recycled through a view holder stored in
 * the row's tag. The list is held by reference, so outside changes appear after the adapter is
 * notified.
 */
package com.zt.proverty.datatheme.adapter;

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
import com.zt.proverty.datatheme.DataThemeDetailsActivity;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

public class DataThemeAdapter extends BaseAdapter {

    private List<Map<String, Object>> list;
    private ImageLoader imageLoader;
    private Context context;

    /**
     * The context has to be able to start activities, because row clicks call startActivity on it.
     */
    public DataThemeAdapter(Context context, List<Map<String, Object>> list, ImageLoader imageLoader) {
        this.context = context;
        this.list = list;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String, Object>
    getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Map<String, Object> map = list.get(position);
        viewholder vh;
        // Only a fresh row is inflated and searched. A recycled row returns its holder from the
        // tag, so the five lookups are skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_datatheme_item, null);
            ((ViewGroup) convertView)
                    .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            vh = new viewholder();
            vh.item = (RelativeLayout) convertView.findViewById(R.id.information_item);
            vh.describe = (TextView) convertView.findViewById(R.id.information_item_describe);
            vh.institutions = (TextView) convertView.findViewById(R.id.information_item_institutions);
            vh.date = (TextView) convertView.findViewById(R.id.information_item_date);
            vh.picture = (ImageView) convertView.findViewById(R.id.information_item_picture);
            convertView.setTag(vh);
        } else
            vh = (viewholder) convertView.getTag();


        vh.describe.setText(ToStrUtil.toStr(map.get("BankInfoTitle")));
        vh.institutions.setText(ToStrUtil.toStr(map.get("BankInfoFrom")));
        String bankInfoDate = ToStrUtil.toStr(map.get("BankInfoDate"));
        // The date view is written only when the date string is non-empty, and the value is cut to
        // its first ten characters. For example, a 19-character value shows characters 0 to 9.
        if (!bankInfoDate.equals("")) {
            vh.date.setText(bankInfoDate.substring(0, 10));
        }

        // A new listener is attached on every bind so that it captures this position's map. If a
        // recycled row kept its old listener, it would open the id of whichever entry it showed
        // before.
        vh.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DataThemeDetailsActivity.class);
                intent.putExtra("id", ToStrUtil.toStr(map.get("id")));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views between getView calls. The picture view is looked up but not
     * bound.
     */
    class viewholder {
        RelativeLayout item;
        ImageView picture;
        TextView describe;
        TextView institutions;
        TextView date;
    }

}
