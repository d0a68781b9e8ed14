/*
 * Feeds a list view with one row per household member map, showing a head photo, name, sex,
 * relation, education and card number. Each text is prefixed with a Chinese label. The caller's
 * list is kept by reference, and rows are recycled through a holder cached in the view's tag. The
 * sex value is read as a number and turned into one of two fixed words.
 */
package com.zt.proverty.poor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.R;
import com.zt.proverty.service.HttpUrl;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

public class PopulationAdapter extends BaseAdapter
{
	private Context context;

	private List<Map<String, Object>> list;

	private ImageLoader mImageLoader;

	public PopulationAdapter(Context context,
			List<Map<String, Object>> object, ImageLoader mImageLoader)
	{
		this.context = context;
		mInflater = LayoutInflater.from(context);

		this.list = object;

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
		// The position is returned as the id, so an id is not tied to a particular person.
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

			// Descendant focus is blocked on each new row so that the row, not a child view,
			// receives focus and clicks.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_population_item, null);

			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			holder = new viewholder();

			holder.name = (TextView) convertView
					.findViewById(R.id.population_item_name);

			holder.sex = (TextView) convertView
					.findViewById(R.id.population_item_sex);

			holder.between = (TextView) convertView
					.findViewById(R.id.population_item_between);

			holder.formal = (TextView) convertView
					.findViewById(R.id.population_item_formal);

			holder.certificate = (TextView) convertView
					.findViewById(R.id.population_item_certificate);

			holder.head = (ImageView) convertView
					.findViewById(R.id.population_item_head);

			// The holder is stored once here and read back on reuse, which avoids repeated
			// findViewById calls while scrolling.
			convertView.setTag(holder);
		}
		else
		{
			holder = (viewholder) convertView.getTag();
		}
		
		// The address is PHOTO_URL followed by the toStr result of photoPath. The image is
		// reloaded on every call, so a recycled row never keeps the previous person's photo.
		mImageLoader.displayImage(HttpUrl.PHOTO_URL
				+ ToStrUtil.toStr(map.get("photoPath")), holder.head);

		// The prefixes are the labels name, relation to the head of household, education and ID
		// number, each followed by a full-width colon.
		holder.name.setText("姓名：" + ToStrUtil.toStr(map.get("personName")));

		// The value must be a Double. A missing key gives null and throws NullPointerException,
		// and an Integer or String throws ClassCastException. The int cast truncates toward zero,
		// so 0.0 and 0.9 both give 0 and show 男 (male). Any other result, such as 1.0 giving 1 or
		// 2.0 giving 2, shows 女 (female).
		int sex = (int)((Double)map.get("sex")).doubleValue();
		
		if (sex == 0)
		{
			holder.sex.setText("男");
		}
		else
		{
			holder.sex.setText("女");
		}

		holder.between.setText("与户主关系：" + ToStrUtil.toStr(map.get("relation")));

		holder.formal.setText("学历：" + ToStrUtil.toStr(map.get("education")));

		holder.certificate.setText("证件号码："
				+ ToStrUtil.toStr(map.get("cardId")));

		return convertView;
	}

	class viewholder
	{
		ImageView head;
		TextView name;
		TextView sex;
		TextView between;
		TextView formal;
		TextView certificate;
	}
}
