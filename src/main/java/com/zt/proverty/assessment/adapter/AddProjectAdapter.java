/*
 * Binds a list of string-keyed maps to rows of the activity_list_project layout, one map per row.
 * getView inflates a row only when no recycled view is offered, caches its six TextViews in a
 * holder stored as the view tag, and then refills them from fixed map keys on every call, so
 * reused rows never keep the previous row's text.
 */
package com.zt.proverty.assessment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.R;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

public class AddProjectAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<Map<String,Object>> list;
	private Context context;

	private ImageLoader mImageLoader;
	
	/**
	 * The list is kept by reference, not copied, so a caller that changes it must call
	 * notifyDataSetChanged for the count and rows to follow.
	 */
	public AddProjectAdapter(Context ctx, List<Map<String,Object>> list) {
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
		// The row index doubles as the id, so an id matches the same record only while the list
		// order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewholder holder;
		Map<String,Object> map = list.get(position);
		if (convertView == null) {
			// A null parent means the inflater does not apply the row root's layout params;
			// blocking descendant focus keeps child views from taking focus so the row itself
			// receives list clicks.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_list_project, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			holder = new viewholder();
			holder.leibie = (TextView) convertView.findViewById(R.id.project_leibie);
			holder.neirong = (TextView) convertView.findViewById(R.id.project_neirong);
			holder.yaoqiu = (TextView) convertView.findViewById(R.id.project_yaoqiu);
			holder.fenzhi = (TextView) convertView.findViewById(R.id.project_fenzhi);
			holder.defen = (TextView) convertView.findViewById(R.id.project_defen);
			holder.beizhu = (TextView) convertView.findViewById(R.id.project_beizhu);

			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}

		holder.leibie.setText(ToStrUtil.toStr(map.get("ctName")));
		holder.neirong.setText(ToStrUtil.toStr(map.get("ccName")));
		holder.yaoqiu.setText(ToStrUtil.toStr(map.get("cmName")));
		// The 分 suffix is appended whether or not the map holds the key.
		holder.fenzhi.setText(ToStrUtil.toStr(map.get("cmMaxMark")) + "分");
		holder.defen.setText(ToStrUtil.toStr(map.get("cmMark")) + "分");
		holder.beizhu.setText(ToStrUtil.toStr(map.get("cmRemark")));

		return convertView;
	}

	/**
	 * Caches the findViewById results so a recycled row skips the lookups.
	 */
	class viewholder {

		TextView leibie;
		TextView neirong;
		TextView yaoqiu;
		TextView fenzhi;
		TextView defen;
		TextView beizhu;
	}

}
