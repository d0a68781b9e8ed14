package com.zt.proverty.todo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.zt.proverty.R;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 待办事项
 */

public class ToDoActivity extends Activity implements OnClickListener {


	private Context context = this;
	private ListView todoListView;
	private SwipeRefreshLayout refresh;
	private ToDoAdapter adapter;
	private LoadingDialog loadingDialog;
	private List<Map<String, Object>> list_more = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Empty-state view, shown when the first page has no rows or the server answer is not a
	 * success.
	 */
	private LinearLayout kong;
	private RadioGroup todoRadioGroup;
	private RadioButton daiban, yunxingzhong, yijieshu;
	/**
	 * Tab code passed to the adapter to pick its row branch; "3" also makes onSuccess drop rows
	 * whose deleteReason is "强制结束".
	 */
	private String status;
	private String url;
	/**
	 * One-based page number sent as a body field; raised by scrolling and stepped back on a
	 * request error.
	 */
	private int page = 1;
	private int bz = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todo);
		// init looks views up, so it has to run after setContentView.
		init();
		loadingDialog = new LoadingDialog(ToDoActivity.this, "正在获取...");
		list.clear();
		status = "1";
		page=1;
		// The default url matches status "1", so the first fetch, made in onResume right after
		// onCreate, loads the first tab.
		url="https://poverty.example/fp-web/appTask/listTask.do?";
	}

	private void init() {
		kong = (LinearLayout) findViewById(R.id.kong);
		refresh = (SwipeRefreshLayout) findViewById(R.id.Refresh_listview);
		todoListView = (ListView) findViewById(R.id.todo_listview);
		todoListView.setVerticalScrollBarEnabled(false);
		todoRadioGroup = (RadioGroup) findViewById(R.id.todo_rb);
		daiban = (RadioButton) findViewById(R.id.daishenpi);
		yunxingzhong = (RadioButton) findViewById(R.id.yishenpi);
		yijieshu = (RadioButton) findViewById(R.id.daiban);
		findViewById(R.id.todo_back).setOnClickListener(this);
		// 单选事件
		todoRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each branch highlights the chosen button and greys the other two. It
						// then clears both lists and notifies, so stale rows vanish before the new
						// request. Last it resets page, status and url for that tab.
						if (daiban.isChecked()) {
							daiban.setBackgroundResource(R.drawable.shape_yellow);
							daiban.setTextColor(context.getResources().getColor(
									R.color.white));
							yunxingzhong
									.setBackgroundResource(R.color.light_grey);
							yunxingzhong
									.setTextColor(context.getResources()
											.getColor(
													R.color.tab_bottom_text_color_nor));
							yijieshu.setBackgroundResource(R.color.light_grey);
							yijieshu.setTextColor(context.getResources()
									.getColor(
											R.color.tab_bottom_text_color_nor));
							list_more.clear();
							list.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// status and url change together: "1" reads listTask, "2" reads
							// listPro, "3" reads listHis.
							status = "1";
							page = 1;
							kong.setVisibility(View.GONE);
							url="https://poverty.example/fp-web/appTask/listTask.do?";
							loadingDialog.show();
							getTodo();
						} else if (yunxingzhong.isChecked()) {
							yunxingzhong
									.setBackgroundResource(R.drawable.shape_yellow);
							yunxingzhong.setTextColor(context.getResources()
									.getColor(R.color.white));
							daiban.setBackgroundResource(R.color.light_grey);
							daiban.setTextColor(context.getResources().getColor(
									R.color.tab_bottom_text_color_nor));
							yijieshu.setBackgroundResource(R.color.light_grey);
							yijieshu.setTextColor(context.getResources()
									.getColor(
											R.color.tab_bottom_text_color_nor));
							list_more.clear();
							list.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							status = "2";
							page = 1;
							kong.setVisibility(View.GONE);
							url="https://poverty.example/fp-web/appTask/listPro.do?";
							loadingDialog.show();
							getTodo();
						} else {
							yijieshu.setBackgroundResource(R.drawable.shape_yellow);
							yijieshu.setTextColor(context.getResources().getColor(
									R.color.white));
							daiban.setBackgroundResource(R.color.light_grey);
							daiban.setTextColor(context.getResources().getColor(
									R.color.tab_bottom_text_color_nor));
							yunxingzhong.setBackgroundResource(R.color.light_grey);
							yunxingzhong
									.setTextColor(context.getResources()
											.getColor(
													R.color.tab_bottom_text_color_nor));
							list_more.clear();
							list.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							status = "3";
							page = 1;
							kong.setVisibility(View.GONE);
							url="https://poverty.example/fp-web/appTask/listHis.do?";
							loadingDialog.show();
							getTodo();
						}
					}
				});
		// 刷新
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh keeps the current tab's url and status and only restarts paging;
				// the spinner is stopped in getTodo's callbacks.
				page = 1;
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getTodo();
			}
		});
		// 滚动加载
		todoListView.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Fires once scrolling stops with the last row visible; for example, with 10
					// rows loaded and last visible position 9 == 10 - 1, page goes to 2 and the
					// next page is requested.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						page++;
						getTodo();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.todo_back:
			finish();
			break;
		}
	}

	/**
	 * 获取待办事项
	 */
	private void getTodo() {
		// url is read when the call is made, so the request follows whichever tab was selected
		// last.
		RequestParams params =new RequestParams(url);
		// The session id saved in preferences goes out as the raw cookie header, with null as the
		// fallback when none is stored.
		params.addHeader("cookie", PreferenceUtils.getPrefString(this,
				"sid", null));
		params.addBodyParameter("page", "" + page);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				loadingDialog.dismiss();
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				loadingDialog.dismiss();
				kong.setVisibility(View.GONE);
				refresh.setRefreshing(false);
				// Stepping page back means the next scroll to the end asks for the same page
				// again; page 1 is never lowered.
				if (page > 1) {
					page--; // 下次滑到底部重新获取这一页
				}
			}

			@Override
			public void onFinished() {
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(String response) {
				list_more.clear();
				Map<String, Object> map;
				try {
					map = GjsonUtil.toMap(response);
					// A response counts as a success only when the string form of "success" is
					// "true"; otherwise the empty view is shown and list is left as it was.
					if (ToStrUtil.toStr(map.get("success")).equals("true")) {
						loadingDialog.dismiss();
						kong.setVisibility(View.GONE);
						String data = ToStrUtil.toStr(map.get("obj"));
						list_more = GjsonUtil.json2List(data);
						// Rows are appended before filtering, so filtered rows are taken out of
						// list afterwards with remove(Object), which drops the first equal map.
						list.addAll(list_more);
						// Page 1 binds a fresh adapter built with the current status to list;
						// later pages reuse that adapter and only notify it.
						if (page == 1) {
							if (list_more.size() > 0) {
								// For tab "3" the adapter is built again for each row that is
								// kept, so the ListView ends up bound to list whenever at least
								// one row of the page survives.
								if(status.equals("3")){
									for (int i = 0; i < list_more.size(); i++) {
										if (ToStrUtil.toStr(list_more.get(i).get("deleteReason")).equals("强制结束")) {
											list.remove(list_more.get(i));
										}else {
											adapter = new ToDoAdapter(ToDoActivity.this, list, status);
											todoListView.setAdapter(adapter);
										}
									}
								}else{
									adapter = new ToDoAdapter(ToDoActivity.this, list, status);
									todoListView.setAdapter(adapter);
								}
							} else {
								// On an empty first page, an existing adapter is notified so the
								// cleared rows disappear before the empty view is shown.
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								kong.setVisibility(View.VISIBLE);
							}
						} else {
							if (list_more.size() > 0) {
								if (status.equals("3")) { // 后面各页同样去掉强制结束的
									for (int i = 0; i < list_more.size(); i++) {
										if (ToStrUtil.toStr(list_more.get(i).get("deleteReason")).equals("强制结束")) {
											list.remove(list_more.get(i));
										}
									}
								}
								// This needs the adapter made for page 1; for example, page 2 with
								// 10 rows raises the adapter's count from 10 to 20.
								adapter.notifyDataSetChanged();
							} else {
								ToastUtil.showToast(context, "没有更多数据了");
							}
						}
					} else {
						kong.setVisibility(View.VISIBLE);
						loadingDialog.dismiss();
					}
					// Reached only when the response parsed, so a JSONException leaves the refresh
					// spinner running.
					refresh.setRefreshing(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 页面跳转JPush统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// JPush statistics need onPause and onResume to be called in pairs, matching the Activity
		// lifecycle.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Each return to the screen reloads the current tab from page 1 and drops earlier pages.
		page=1;
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		list_more.clear();
		kong.setVisibility(View.GONE);
		loadingDialog.show();
		getTodo();
	}

}
