/*
 * Feeds a list view with share-project rows, one per map in the supplied list. Each row binds a
 * photo, a project name, a creation date and the ApplyUser value, all read from keys of that row's
 * map. Rows are inflated once and then reused through a holder stored in the view's tag. The
 * shared image loader fetches the photo from the path the map supplies.
 */
package com.zt.proverty.shareproject.adapter;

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

public class ShareProjectAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private ImageLoader imageLoader;

	public ShareProjectAdapter(Context context,
			List<Map<String, Object>> list, ImageLoader imageLoader) {
		super();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = list.get(position);
		viewholder holder;
		if(convertView==null)
		{
			// Inflated without a parent. Blocking descendant focus lets the row itself take focus
			// and clicks instead of its child views.
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shareproject_item, null);
			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder=new viewholder();
			holder.photo=(ImageView) convertView.findViewById(R.id.shareproject_item_photo);
			holder.title=(TextView) convertView.findViewById(R.id.shareproject_item_title);
			holder.time=(TextView) convertView.findViewById(R.id.shareproject_item_time);
			holder.address=(TextView) convertView.findViewById(R.id.shareproject_item_address);
			convertView.setTag(holder);
		}else{
			holder=(viewholder) convertView.getTag();
		}
		
		// The stored PhotoPath is appended to a fixed image-server prefix, and the loader fills
		// the holder's image view.
		imageLoader.displayImage(
				"https://fp.example/sqfs/group1/" + ToStrUtil.toStr(map.get("PhotoPath")),
				holder.photo);
		holder.title.setText(ToStrUtil.toStr(map.get("ProjectName")));
		String time = ToStrUtil.toStr(map.get("CreateDate"));
				if (!time.equals("")) {
					// Keeps the first ten characters, the yyyy-MM-dd part of a timestamp. An empty
					// value leaves the time view untouched.
					time=time.substring(0, 10);
					holder.time.setText(time);
				}
		
		holder.address.setText(ToStrUtil.toStr(map.get("ApplyUser")));
		return convertView;
	}
	
	/**
	 * Caches the four child views found at inflation so reused rows skip findViewById.
	 */
	class viewholder{
		ImageView photo;
		TextView title ;
		TextView time ;
		TextView address ;
	}

}
