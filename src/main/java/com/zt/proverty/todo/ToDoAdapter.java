package com.zt.proverty.todo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.poor.ApplyPoorActivity;
import com.zt.proverty.poor.ExitPoorActivity;
import com.zt.proverty.poor.InfirmActivity;
import com.zt.proverty.poor.LowResidentsActivity;
import com.zt.proverty.poor.TemporaryActivity;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

/**
 * 待办事项
 */

public class ToDoAdapter extends BaseAdapter{
	
	private Context context;
	private List<Map<String, Object>> list;
    private String status;
	public ToDoAdapter(Context context, List<Map<String, Object>> list, String status) {
		super();
		this.context = context;
		this.list = list;
		this.status=status;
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
		// The position doubles as the id; no stable ids are declared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // Declared final so each click listener keeps this row's own map even after the view is
		 // recycled.
		 final Map<String, Object> map = list.get(position);
		 viewholder holder;
		 // View-holder reuse: a row is inflated only when no recycled view is offered, and its
		 // child views are cached in the tag.
		 if(convertView==null){
			 convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_todo_item, null);
			    ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				holder=new viewholder();
				holder.next=(RelativeLayout) convertView.findViewById(R.id.todo_item_next);
				holder.title=(TextView) convertView.findViewById(R.id.todo_item_title);
				holder.time=(TextView) convertView.findViewById(R.id.todo_item_time);
				convertView.setTag(holder);
			}else{
				holder=(viewholder) convertView.getTag();
			}
		 if(status.equals("1")){
			    holder.title.setText(ToStrUtil.toStr(map.get("businessTitle")));
			    // processDefinitionId values are expected in "prefix:rest" form, for example
			    // "pkhrd:3:1234".
			    final String type = ToStrUtil.toStr(map.get("processDefinitionId"));
			    String description = ToStrUtil.toStr(map.get("description"));
			    // Keeps the text after the first "=", for example "op=update" gives "update"; with
			    // no "=", indexOf returns -1 and the whole string is kept.
			    final String descriptions = description.substring(description.indexOf("=")+1);
				// Cuts at the first colon, so "pkhrd:3:1234" gives "pkhrd"; a value with no colon
				// makes substring(0, -1) throw StringIndexOutOfBoundsException.
				final String processDefinitionId=type.substring(0, type.indexOf(":"));
				// A listener is set on every bind, in each branch, so a recycled row never keeps
				// the previous row's target.
				if(processDefinitionId.equals("pkhrd")){//扶贫对象申报
					if(descriptions.equals("update")){
						holder.next.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context,ApplyPoorActivity.class);
								intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
								intent.putExtra("processInstanceId", ToStrUtil.toStr(map.get("processInstanceId")));
								intent.putExtra("businessTitle",ToStrUtil.toStr( map.get("businessTitle")));
								// The edit screens in this status get type "1", and all but the
								// last branch also get leixing "1".
								intent.putExtra("type", "1");
								intent.putExtra("leixing", "1");
								context.startActivity(intent);
							}
						});
					}else{
						holder.next.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context,ToDoDetailsActivity.class);
								intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
								intent.putExtra("processDefinitionId", processDefinitionId);
								intent.putExtra("type", "1");
								intent.putExtra("processInstanceId", ToStrUtil.toStr( map.get("processInstanceId")));
								intent.putExtra("businessTitle", ToStrUtil.toStr( map.get("businessTitle")));
								context.startActivity(intent);
							}
						});
					}
				}else if(processDefinitionId.equals("wbhsq")){
					if(descriptions.equals("update")){
						holder.next.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context,InfirmActivity.class);
								intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
								intent.putExtra("processInstanceId", ToStrUtil.toStr(map.get("processInstanceId")));
								intent.putExtra("type", "1");
								intent.putExtra("leixing", "1");
								intent.putExtra("businessTitle",ToStrUtil.toStr( map.get("businessTitle")));
								context.startActivity(intent);
							}
						});
					}else{
						holder.next.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context,ToDoDetailsActivity.class);
								intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
								intent.putExtra("processDefinitionId", processDefinitionId);
								intent.putExtra("type", "1");
								intent.putExtra("processInstanceId", ToStrUtil.toStr( map.get("processInstanceId")));
								intent.putExtra("businessTitle", ToStrUtil.toStr( map.get("businessTitle")));
								context.startActivity(intent);
							}
						});
					}


				}else  if(processDefinitionId.equals("dbhsq")){//低保户
					if(descriptions.equals("update")){
						holder.next.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context,LowResidentsActivity.class);
								intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
								intent.putExtra("processInstanceId", ToStrUtil.toStr(map.get("processInstanceId")));
								intent.putExtra("type", "1");
								intent.putExtra("leixing", "1");
								intent.putExtra("businessTitle",ToStrUtil.toStr( map.get("businessTitle")));
								context.startActivity(intent);
							}
						});
					}else{
						holder.next.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context,ToDoDetailsActivity.class);
								intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
								intent.putExtra("processDefinitionId", processDefinitionId);
								intent.putExtra("type", "1");
								intent.putExtra("processInstanceId", ToStrUtil.toStr( map.get("processInstanceId")));
								intent.putExtra("businessTitle", ToStrUtil.toStr( map.get("businessTitle")));
								context.startActivity(intent);
							}
						});
					}


				}else  if(processDefinitionId.equals("pkhtc")){//退出扶贫
					if(descriptions.equals("update")){
						holder.next.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context,ExitPoorActivity.class);
								// ExitPoorActivity receives the row id under "itemId" rather than
								// "id".
								intent.putExtra("itemId", ToStrUtil.toStr( map.get("id")));
								intent.putExtra("processInstanceId", ToStrUtil.toStr(map.get("processInstanceId")));
								intent.putExtra("type", "1");
								intent.putExtra("leixing", "1");
								intent.putExtra("businessTitle",ToStrUtil.toStr( map.get("businessTitle")));
								context.startActivity(intent);
							}
						});
					}else{
						holder.next.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context,ToDoDetailsActivity.class);
								intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
								intent.putExtra("processDefinitionId", processDefinitionId);
								intent.putExtra("type", "1");
								intent.putExtra("processInstanceId", ToStrUtil.toStr( map.get("processInstanceId")));
								intent.putExtra("businessTitle", ToStrUtil.toStr( map.get("businessTitle")));
								context.startActivity(intent);
							}
						});
					}


				}else{//临时救助
					if(descriptions.equals("update")){
						holder.next.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context,TemporaryActivity.class);
								intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
								intent.putExtra("processInstanceId", ToStrUtil.toStr(map.get("processInstanceId")));
								intent.putExtra("type", "1");
								intent.putExtra("businessTitle",ToStrUtil.toStr( map.get("businessTitle")));
								context.startActivity(intent);
							}
						});
					}else{
						holder.next.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context,TemporaryDetailsActivity.class);
								intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
								intent.putExtra("processDefinitionId", processDefinitionId);
								intent.putExtra("type", "1");
								intent.putExtra("processInstanceId", ToStrUtil.toStr( map.get("processInstanceId")));
								intent.putExtra("businessTitle", ToStrUtil.toStr( map.get("businessTitle")));
								context.startActivity(intent);
							}
						});

					}
				}
		 }else if(status.equals("2")){
			    // Status "2" ignores description; every row opens a details screen with type "2".
			    holder.title.setText(ToStrUtil.toStr( map.get("businessTitle")));
			    String type = ToStrUtil.toStr( map.get("processDefinitionId"));
				final String processDefinitionId=type.substring(0, type.indexOf(":"));
				if(processDefinitionId.equals("lsxjz")){//临时救助
					holder.next.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context,TemporaryDetailsActivity.class);
							intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
							intent.putExtra("processDefinitionId", processDefinitionId);
							intent.putExtra("type", "2");
							intent.putExtra("processInstanceId", ToStrUtil.toStr( map.get("processInstanceId")));
							intent.putExtra("businessTitle", ToStrUtil.toStr( map.get("businessTitle")));
							context.startActivity(intent);
						}
					});
				}else{
					holder.next.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context,ToDoDetailsActivity.class);
							intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
							intent.putExtra("processDefinitionId", processDefinitionId);
							intent.putExtra("type", "2");
							intent.putExtra("processInstanceId", ToStrUtil.toStr( map.get("processInstanceId")));
							intent.putExtra("businessTitle", ToStrUtil.toStr( map.get("businessTitle")));
							context.startActivity(intent);
						}
					});
				}


}else{//已结束
	// For the remaining statuses the title is cut at the last "&", so "Name&extra" shows "Name"
	// and "a&b&c" shows "a&b"; titles without "&" are shown whole.
	if(ToStrUtil.toStr( map.get("businessTitle")).contains("&")){
		String sqname=ToStrUtil.toStr( map.get("businessTitle"));
		sqname=sqname.substring(0, sqname.lastIndexOf("&"));
		 holder.title.setText(sqname);
	}else{
		 holder.title.setText(ToStrUtil.toStr( map.get("businessTitle")));
	}

	 String type = ToStrUtil.toStr( map.get("processDefinitionId"));
	// Uses the same prefix rule as above, so a processDefinitionId without a colon throws here
	// too.
	final String processDefinitionId=type.substring(0, type.indexOf(":"));
	if(processDefinitionId.equals("lsxjz")){//临时救助
		holder.next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,TemporaryDetailsActivity.class);
				intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
				intent.putExtra("processDefinitionId", processDefinitionId);
				// These rows also send type "2", the same value as status "2", so the receiving
				// screens get no separate flag for this status.
				intent.putExtra("type", "2");
				intent.putExtra("processInstanceId", ToStrUtil.toStr( map.get("processInstanceId")));
				intent.putExtra("businessTitle", ToStrUtil.toStr( map.get("businessTitle")));
				context.startActivity(intent);
			}
		});
	}else{
		holder.next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ToDoDetailsActivity.class);
				intent.putExtra("id", ToStrUtil.toStr( map.get("id")));
				intent.putExtra("processDefinitionId", processDefinitionId);
				intent.putExtra("type", "2");
				intent.putExtra("processInstanceId", ToStrUtil.toStr( map.get("id")));
				intent.putExtra("businessTitle", ToStrUtil.toStr( map.get("businessTitle")));
				context.startActivity(intent);
			}
		});
	}

		 }
		return convertView;
	}
	
	/**
	 * Caches the row's clickable layout and two text views; time is looked up but getView never
	 * writes to it.
	 */
	class viewholder{
		RelativeLayout next;
		TextView title,time;
	}



}
