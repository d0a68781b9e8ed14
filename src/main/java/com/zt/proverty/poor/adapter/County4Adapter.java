/*
 * Binds organization rows into a recycled list item with a fixed icon and an orgName title. A
 * numeric levelNum only decides whether countNextOrg is shown. Both branches start County5Activity
 * with the level and the row's id as string extras, so the target is the same whatever the level.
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
import com.zt.proverty.poor.County5Activity;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the fourth level of organizations. Level 4 rows show countNextOrg; every row opens
 * County5Activity.
 */
public class County4Adapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference; each map is one row and its size is getCount.
	 */
	private List<Map<String, Object>> list;// 定义集合
	private LayoutInflater mInflater = null;
	private Context context;
	private ImageLoader mImageLoader;// 图片加载

	public County4Adapter(Context context, List<Map<String, Object>> list) {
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
		// The position serves as the id, so ids do not follow a row when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = list.get(position);

		viewholder holder;
		// Views are inflated and looked up only when the list has no row to recycle; the holder
		// kept in the tag serves later binds.
		if (convertView == null) {
			// 获得ViewHolder对象
			holder = new viewholder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_county_item, null);// item布局文件

			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);// 解决ListView中按钮无法获取焦点问题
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
		holder.title.setText(ToStrUtil.toStr(map.get("orgName")));
		// The value must be a Double; null or another numeric type throws at this cast. A value of
		// 4.0 becomes 4.
		final int levelNum = (int) ((Double) map.get("levelNum")).doubleValue();
		// This check only affects the count; both branches open County5Activity.
		if (levelNum == 4) {
			// An empty string from ToStrUtil.toStr hides the count. Visibility is set in both
			// branches so a recycled row does not keep the old state.
			if (ToStrUtil.toStr(map.get("countNextOrg")).equals("")) {
				holder.num.setVisibility(View.GONE);
			} else {
				holder.num.setVisibility(View.VISIBLE);
			}
			// The text is set even while hidden so the view does not keep a previous row's value.
			holder.num.setText(ToStrUtil.toStr(map.get("countNextOrg")));

			holder.next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,
							County5Activity.class);
					intent.putExtra("levelNum", levelNum + "");
					intent.putExtra("orgId", ToStrUtil.toStr(map.get("id")));
					context.startActivity(intent);
				}
			});
		} else {
			// Hidden because a recycled level 4 row could still be showing its count.
			holder.num.setVisibility(View.GONE);
			// For example, levelNum 3 sends "3" and the row id to County5Activity. The listener is
			// replaced on every bind so a reused row opens its current record.
			holder.next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,
							County5Activity.class);
					intent.putExtra("levelNum", levelNum + "");
					intent.putExtra("orgId", ToStrUtil.toStr(map.get("id")));
					context.startActivity(intent);
				}
			});
		}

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
