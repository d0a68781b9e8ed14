/*
 * Fills a grid of household cards from row maps. Each card shows a photo, a name, a team, a phone
 * and a property label. The status and quitFlag fields decide whether a badge is shown and which
 * color the property label takes. The image loader passed in is used for every card's photo.
 */
package com.zt.proverty.poor.adapter;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 贫困户adapter
 */
public class PoorGridViewAdapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference; its size is the number of cards.
	 */
	private List<Map<String, Object>> list;// 定义集合
	private LayoutInflater mInflater = null;
	private List<Map<String, Object>> list_more = new ArrayList<Map<String, Object>>();
	private Context context;
	/**
	 * Supplied by the caller and used on every bind, so it must be non-null before the grid draws.
	 */
	private ImageLoader mImageLoader;// 图片加载

	public PoorGridViewAdapter(Context context, List<Map<String, Object>> list,
			ImageLoader imageLoader) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mImageLoader = imageLoader;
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
		// The position is the id, so ids track slots rather than households.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = list.get(position);
		final viewholder holder;
		// Views are found only once per inflated card; recycled cards reuse them through the
		// holder stored in the tag.
		if (convertView == null) {
			// 获得ViewHolder对象
			holder = new viewholder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.poor_gridview_item, null);// item布局文件
			
			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);// 解决ListView中按钮无法获取焦点问题
			holder.next = (LinearLayout) convertView.findViewById(R.id.poor_item_next);
			holder.name = (TextView) convertView.findViewById(R.id.gridview_name);
			holder.address = (TextView) convertView.findViewById(R.id.gridview_address);
			holder.type = (TextView) convertView.findViewById(R.id.gridview_type);
			holder.phone = (TextView) convertView.findViewById(R.id.gridview_phone);
			holder.img = (ImageView) convertView.findViewById(R.id.gridview_img);
			holder.tuopin = (ImageView) convertView.findViewById(R.id.gridview_fugai);
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		// The photo address is a fixed prefix with the row's photoPath appended. The loader fills
		// the image view of whichever card is being bound.
		mImageLoader.displayImage("https://files.example/sqfs/group1/"+ToStrUtil.toStr(map.get("photoPath")), holder.img);
		holder.name.setText(ToStrUtil.toStr(map.get("homeName")));
		holder.address.setText(ToStrUtil.toStr(map.get("team")));
		holder.phone.setText(ToStrUtil.toStr(map.get("phone")));
		holder.type.setText(ToStrUtil.toStr(map.get("property")));
		//是否脱贫！！
		if (ToStrUtil.toStr(map.get("status")).equals("1")
				&& ToStrUtil.toStr(map.get("quitFlag")).equals("3")) {
			holder.tuopin.setVisibility(View.VISIBLE);
			holder.tuopin.setBackgroundResource(R.mipmap.yituopin);
			holder.type.setTextColor(context.getResources().getColor(
					R.color.tab_bottom_text_color_nor));
		} else if (ToStrUtil.toStr(map.get("quitFlag")).equals("1")) {
			holder.tuopin.setVisibility(View.VISIBLE);
			holder.tuopin.setBackgroundResource(R.mipmap.yituopin);
			holder.type.setTextColor(context.getResources().getColor(
					R.color.tab_bottom_text_color_nor));
		} else {
			holder.type.setTextColor(context.getResources().getColor(R.color.tab_bottom_text_color_sel));
			holder.tuopin.setVisibility(View.GONE);
		}

		return convertView;
	}

	// 定义ViewHolder类
	class viewholder {
		/**
		 * No listener is set on this view in getView, so the grid card has no tap action here.
		 */
		LinearLayout next;
		TextView name;
		TextView address;
		TextView type;
		TextView phone;
		ImageView img;
		ImageView tuopin;
	}
}
