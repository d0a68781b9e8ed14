/*
 * Feeds a list view with one row per map in the given list, showing a photo and five text values
 * read from the keys photoPath, homeName, countryName, team, zpyy and property. getCount and
 * getItem read the caller's list directly, because only the reference is stored. Changes the
 * caller makes to that list therefore show up once the list view refreshes. getView builds each
 * row from a cached holder and hands the photo address to the shared ImageLoader.
 */
package com.zt.proverty.poor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.R;
import com.zt.proverty.service.HttpUrl;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

public class PoorsListSearchAdapter extends BaseAdapter
{
	private Context context;
	private List<Map<String, Object>> list;

	private ImageLoader mImageLoader;

	public PoorsListSearchAdapter(Context context,
			List<Map<String, Object>> list, ImageLoader mImageLoader)
	{
		this.context = context;
		mInflater = LayoutInflater.from(context);

		this.list = list;

		this.mImageLoader = mImageLoader;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int index)
	{
		return list.get(index);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so an id names a slot in the list, not a record, and it
		// shifts when items are inserted or removed.
		return position;
	}

	private LayoutInflater mInflater = null;

	@Override
	public View getView(final int index, View convertView, ViewGroup parent)
	{
		viewholder holder;
		final Map<String, Object> map = list.get(index);

		if (convertView == null)
		{

			// New rows are inflated without a parent. Blocking descendant focus stops the type
			// Button from taking focus, so a tap on the row still reaches the list's item click
			// handling.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_poorssearch_item, null);

			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			holder = new viewholder();

			holder.photo = (ImageView) convertView
					.findViewById(R.id.poor_search_item_photo);

			holder.name = (TextView) convertView
					.findViewById(R.id.poor_search_item_name);

			holder.address = (TextView) convertView
					.findViewById(R.id.poor_search_item_address);

			holder.team = (TextView) convertView
					.findViewById(R.id.poor_search_item_team);

			holder.why = (TextView) convertView
					.findViewById(R.id.poor_search_item_why);

			holder.type = (Button) convertView
					.findViewById(R.id.poor_search_item_type);

			// The holder is attached once, at inflation. A reused row reads it back instead of
			// calling findViewById again, which requires every recycled view to come from this
			// same layout.
			convertView.setTag(holder);
		}
		else
		{
			holder = (viewholder) convertView.getTag();
		}

		// Every view in the row, the image included, is set again on each call, so a recycled row
		// keeps nothing from its previous position. The address is PHOTO_URL with the toStr result
		// of photoPath appended; a photoPath of a/b.jpg gives PHOTO_URL followed by a/b.jpg.
		mImageLoader.displayImage(HttpUrl.PHOTO_URL
				+ ToStrUtil.toStr(map.get("photoPath")), holder.photo);

		holder.name.setText(ToStrUtil.toStr(map.get("homeName")));

		holder.address.setText(ToStrUtil.toStr(map.get("countryName")));

		holder.team.setText(ToStrUtil.toStr(map.get("team")));

		holder.why.setText(ToStrUtil.toStr(map.get("zpyy")));

		holder.type.setText(ToStrUtil.toStr(map.get("property")));

		return convertView;
	}

	class viewholder
	{
		ImageView photo;
		TextView address;
		TextView team;
		TextView why;
		TextView name;
		Button type;
	}

}
