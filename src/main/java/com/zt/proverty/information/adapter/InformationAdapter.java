/*
 * Binds a list of string-keyed record maps to list rows that show a picture, title, source and
 * date, and opens InformationDetailsActivity with the record's id when a row is tapped. Rows are
 * recycled through a ViewHolder stored as the view's tag, so getView inflates and looks up child
 * views only for a new row, then rebinds every field and the click listener on each call.
 */
package com.zt.proverty.information.adapter;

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
import com.zt.proverty.information.InformationDetailsActivity;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

public class InformationAdapter extends BaseAdapter{
	/**
	 * Records read by position; the adapter keeps the caller's list reference rather than its own
	 * copy.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	private ImageLoader imageLoader;

	public InformationAdapter(Context context,List<Map<String, Object>> list,ImageLoader imageLoader) {
		this.context=context;
		this.list=list;
		this.imageLoader=imageLoader;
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
		// The position doubles as the id, so ids follow row order rather than record content.
		return position;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listener created below can capture this position's record.
		final Map<String, Object> map=list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// A null convertView means no recycled row is available, so a new one is inflated;
			// blocking descendant focus keeps child views from taking focus away from the row.
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.activity_information_item, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new ViewHolder();
			holder.item = (RelativeLayout) convertView.findViewById(R.id.information_item);
			holder.describe = (TextView) convertView.findViewById(R.id.information_item_describe);
			holder.institutions= (TextView) convertView.findViewById(R.id.information_item_institutions);
			holder.date= (TextView) convertView.findViewById(R.id.information_item_date);
			holder.picture= (ImageView) convertView.findViewById(R.id.information_item_picture);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The picture URL is a fixed server prefix plus photoPath; every field is rebound on each
		// call because a recycled row still holds the previous record's values.
		imageLoader.displayImage("https://fp.example/sqfs/group1/"+ToStrUtil.toStr(map.get("photoPath")),holder.picture);
		holder.describe.setText(ToStrUtil.toStr(map.get("infoTitle")));
		holder.institutions.setText(ToStrUtil.toStr(map.get("infoFrom")));
		holder.date.setText(ToStrUtil.toStr(map.get("infoDate")));
		// A fresh listener is set on each bind so a recycled row opens the record now at this
		// position.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, InformationDetailsActivity.class);
				intent.putExtra("id", ToStrUtil.toStr(map.get("id")));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row.
	 */
	class ViewHolder {
		RelativeLayout item;
		ImageView picture;
		TextView describe;
		TextView institutions;
		TextView date;
	}
}
