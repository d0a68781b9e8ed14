/*
 * Binds area rows into a recycled list item with a fixed icon. Each row shows countryName as its
 * title and countPoolFamily as a count, and the count is hidden when there is no value. Tapping a
 * row opens PoorArchivesActivity with the row's id as countryId and the name as title. No level is
 * read, so the layout and target are the same for all rows.
 */
package com.zt.proverty.poor.adapter;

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
import com.zt.proverty.poor.PoorArchivesActivity;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

public class County5Adapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied; getCount and getView read this list directly.
	 */
	private List<Map<String, Object>> list;// 定义集合
	private LayoutInflater mInflater = null;
	private Context context;
	private ImageLoader mImageLoader;// 图片加载

	public County5Adapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mImageLoader = mImageLoader;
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
		// The position stands in as the id, so ids change when rows move.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Map<String, Object> map = list.get(position);
		viewholder holder;
		// Views are found only when a row is first inflated; reused rows take them from the holder
		// stored in the tag.
		if (convertView == null) {
			// 获得ViewHolder对象
			holder = new viewholder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_county_item, null);// item布局文件

			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);// 🔴🔴解决ListView中按钮无法获取焦点问题
			holder.next = (RelativeLayout) convertView
					.findViewById(R.id.county_item_next);
			holder.title = (TextView) convertView
					.findViewById(R.id.county_item_title);
			holder.num = (TextView) convertView
					.findViewById(R.id.county_item_num);
			holder.tubiao = (ImageView) convertView
					.findViewById(R.id.county_item_bubiao);

			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}

		holder.tubiao.setBackgroundResource(R.mipmap.cun_001);
		holder.title.setText(ToStrUtil.toStr(map.get("countryName")));
		// An empty string from ToStrUtil.toStr hides the family count. Visibility is set in both
		// branches so a recycled row does not keep the old state.
		if (ToStrUtil.toStr(map.get("countPoolFamily")).equals("")) {
			holder.num.setVisibility(View.GONE);
		} else {
			holder.num.setVisibility(View.VISIBLE);
		}
		// The text is set even when hidden, so the view never keeps the count of the row it showed
		// before recycling.
		holder.num.setText(ToStrUtil.toStr(map.get("countPoolFamily")));
		// A listener is set on every bind so a recycled row opens its own area. The same name is
		// shown as the title and passed as the "title" extra.
		holder.next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, PoorArchivesActivity.class);
				intent.putExtra("countryId", ToStrUtil.toStr(map.get("id")));
				intent.putExtra("title",
						ToStrUtil.toStr(map.get("countryName")));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	// 定义ViewHolder类
	class viewholder {
		RelativeLayout next;
		TextView title;
		TextView num;
		ImageView tubiao;
	}
}
