/*
 * Shows a list of check results as rows with an icon, a name and a score, recycling row views
 * through a tag-stored holder. The icon alternates between two drawables by row parity and does
 * not depend on the data.
 */
package com.zt.proverty.assessment.adapter;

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

public class MyAssessmentAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<Map<String,Object>> list;
	private Context context;

	private ImageLoader mImageLoader;
	
	public MyAssessmentAdapter(Context ctx, List<Map<String,Object>> list) {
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
	public Map<String,Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewholder holder;
		Map<String,Object> map = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_myassessment_item, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			holder = new viewholder();
			holder.img = (ImageView) convertView.findViewById(R.id.myassessment_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.myassessment_item_title);
			holder.score = (TextView) convertView.findViewById(R.id.myassessment_item_score);

			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		// Rows 0, 2 and 4 get dingwei, and rows 1 and 3 get bianji_01. Because the choice is made
		// on every bind, a recycled view moved to a row of the other parity is redrawn correctly.
		if((position%2)==0){
			holder.img.setBackgroundResource(R.mipmap.dingwei);
		}else{
			holder.img.setBackgroundResource(R.mipmap.bianji_01);
		}
		
		holder.title.setText(ToStrUtil.toStr(map.get("checkName")));
		// The suffix is joined to the raw object before toStr, so a null scores value becomes the
		// text null through Java string concatenation, not through toStr.
		holder.score.setText(ToStrUtil.toStr(map.get("scores")+"分"));

		return convertView;
	}

	class viewholder {

		ImageView img;
		TextView title;
		TextView score;
	}

}
