/*
 * Turns a list of sign records, each a key-value map, into list rows that show the record's date,
 * time and location. getView reuses recycled rows through a holder kept in the view tag, so each
 * row's child views are looked up only when the row is first inflated. Rows block focus for their
 * children so that taps go to the list row itself.
 */
package com.zt.proverty.sign.adapter;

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

public class SignAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<Map<String, Object>> list;
	private ImageLoader mImageLoader;
	private Context context;
	
	public SignAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		mImageLoader = mImageLoader;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = list.get(position);
		viewholder holder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder is built and stored as the tag; otherwise the cached holder is reused.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_sign_item, null);
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.img = (ImageView) convertView.findViewById(R.id.sign_item_map);
			holder.date = (TextView) convertView.findViewById(R.id.sign_item_date);
			holder.time = (TextView) convertView.findViewById(R.id.sign_item_time);
			holder.address = (TextView) convertView.findViewById(R.id.sign_item_address);
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		
		// signTime is cut at fixed offsets: characters 0–9 become the date and 11–15 the time, so
		// a value shaped like yyyy-MM-dd HH:mm:ss shows yyyy-MM-dd and HH:mm, and a value shorter
		// than 16 characters makes substring throw.
		String signTime = ToStrUtil.toStr(map.get("signTime"));
		String date = signTime.substring(0, 10);
		String time = signTime.substring(11, 16);
		
		holder.date.setText(date);
		holder.time.setText(time);
		holder.address.setText(ToStrUtil.toStr(map.get("signLoction")));
		return convertView;
	}

	class viewholder {
		ImageView img;
		TextView date;
		TextView time;
		TextView address;
	}
	
}
