/*
 * Renders assessment records, given as maps, into rows of activity_assessment_item, recycling row
 * views through a holder stored as the view tag. Four text fields come straight from map keys,
 * while the header badge is chosen by parsing the record's recordText field as JSON and reading
 * its gread value. The holder also captures an item_next layout that getView never writes to.
 */
package com.zt.proverty.assessment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.R;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AssessmentAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<Map<String, Object>> list;
	private Context context;

	private ImageLoader mImageLoader;

	public AssessmentAdapter(Context ctx, List<Map<String, Object>> list) {
		this.context = ctx;
		this.mInflater = LayoutInflater.from(ctx);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewholder holder;
		Map<String, Object> map = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_assessment_item, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			holder = new viewholder();
			holder.next = (RelativeLayout) convertView
					.findViewById(R.id.item_next);
			holder.head = (TextView) convertView
					.findViewById(R.id.assessment_item_head);
			holder.title = (TextView) convertView
					.findViewById(R.id.assessment_item_title);
			holder.village = (TextView) convertView
					.findViewById(R.id.assessment_item_village);
			holder.time = (TextView) convertView
					.findViewById(R.id.assessment_item_time);
			holder.score = (TextView) convertView
					.findViewById(R.id.assessment_item_score);

			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}

		holder.title.setText(ToStrUtil.toStr(map.get("name")));
		holder.village.setText(ToStrUtil.toStr(map.get("unitName")));
		holder.time.setText(ToStrUtil.toStr(map.get("createDate")));
		holder.score.setText(ToStrUtil.toStr(map.get("countMark")));

		// recordText is a JSON string nested inside the map, and it is parsed again on every bind,
		// including when a row is recycled.
		String recordText = ToStrUtil.toStr(map.get("recordText"));

		try {
			// gread "1" and "2" select the first two labels and their backgrounds; any other value
			// falls through to the third, e.g. gread "2" gives 省考 on the xunjian background.
			Map textList = GjsonUtil.toMap(recordText);
			if (ToStrUtil.toStr(textList.get("gread")).equals("1")) {
				holder.head.setText("国考");
				holder.head.setBackgroundResource(R.mipmap.daka);
			} else if (ToStrUtil.toStr(textList.get("gread")).equals("2")) {
				holder.head.setText("省考");
				holder.head.setBackgroundResource(R.mipmap.xunjian);
			} else {
				holder.head.setText("巡检");
				holder.head.setBackgroundResource(R.mipmap.shengkao);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Holds one row's views; next is looked up but not used in getView.
	 */
	class viewholder {
		RelativeLayout next;
		TextView head;
		TextView title;
		TextView village;
		TextView time;
		TextView score;
	}

}
