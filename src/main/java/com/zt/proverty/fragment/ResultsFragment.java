/*
 * Shows a paged set of records, fetched by HTTP POST, in one of two layouts: a grid or a list,
 * each inside its own pull-to-refresh container. Both layouts share one backing list, the page
 * counter and searchType. onCreateView starts in grid mode and loads page 1, and the switch button
 * toggles modes, clears the data and reloads from page 1. Pull-to-refresh restarts at page 1,
 * while coming to rest on the last row raises the page and appends. Tapping a row opens one of two
 * detail screens chosen by that row's countryOrHome value.
 */
package com.zt.proverty.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.funding.FundingDocumActivity;
import com.zt.proverty.funding.adapter.DocumGridViewAdapter;
import com.zt.proverty.funding.adapter.DocumListViewAdapter;
import com.zt.proverty.poor.PoorDocumDetailsActivity;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ResultsFragment extends Fragment implements View.OnClickListener {

	private View view;
	private LinearLayout kong;
	private SwipeRefreshLayout gridviewSW;	// 下拉刷新布局
	private SwipeRefreshLayout listviewSW;	// 下拉刷新布局
	private GridView gridView;				//宫格布局
	private ListView listView;				//列表布局
	/**
	 * Set by instance(): the first call creates the fragment and later calls return that same
	 * object.
	 */
	private static ResultsFragment instance;
	private DocumGridViewAdapter gridViewAdapter;
	private DocumListViewAdapter listViewAdapter;
	private ImageView switchDocum;
	/**
	 * 0 while the grid is shown and 1 while the list is shown; onClick flips it and picks which
	 * loader to call.
	 */
	private int bz = 0;			//标志
	/**
	 * Backing data for both adapters and both item-click handlers; a clicked position indexes
	 * straight into it, so it must match what the current adapter shows.
	 */
	private List<Map<String, Object>> list = new ArrayList<>();
	/**
	 * Holds only the rows parsed from the latest response, used to tell an empty page from a
	 * non-empty one.
	 */
	private List<Map<String, Object>> list_more = new ArrayList<>();
	/**
	 * 1-based page sent to the server; reset to 1 on refresh or mode switch, raised by scrolling
	 * to the end, and lowered again when a load fails.
	 */
	private int page = 1;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private String type;
	/**
	 * "1" in grid mode and "2" in list mode; passed on to the search screen.
	 */
	private String searchType;

	public static ResultsFragment instance() {
		if (instance == null) {
			instance = new ResultsFragment();
		}
		return instance;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_results, null);
		// Must run first, because the lines below use kong and gridviewSW, which init looks up.
		init();
		MyApplication.initImageLoader();
		gridviewSW.setVisibility(View.VISIBLE);	// 将表格视图显示出来
		list.clear();
		searchType = "1";
		kong.setVisibility(View.GONE);
		getDocumentList();	// 调用获取documentList列表
		return view;
	}

	private void init(){
		view.findViewById(R.id.two).setOnClickListener(this);
		kong = (LinearLayout) view.findViewById(R.id.kong);
		gridviewSW = (SwipeRefreshLayout) view.findViewById(R.id.Refresh_gridview);
		listviewSW = (SwipeRefreshLayout) view.findViewById(R.id.Refresh_listview);

		gridView = (GridView) view.findViewById(R.id.results_gridview);
		listView = (ListView) view.findViewById(R.id.results_listview);

		switchDocum = (ImageView) view.findViewById(R.id.results_switch);
		switchDocum.setOnClickListener(this);

		gridviewSW.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Page and data are reset before the request, and the adapter is notified so the
				// old rows vanish while the new page loads.
				page = 1;
				list.clear();
				if (gridViewAdapter != null) {
					gridViewAdapter.notifyDataSetChanged();
				}
				kong.setVisibility(View.GONE);
				getDocumentList();
			}
		});

		listviewSW.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				list.clear();
				if (listViewAdapter != null) {
					listViewAdapter.notifyDataSetChanged();
				}
				kong.setVisibility(View.GONE);
				getDocumentList1();
			}
		});

		// 刷新滚动监听
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						// Acts only when scrolling stops with the final row visible. For example,
						// with 10 rows loaded, a last visible position of 9 equals count - 1, so
						// page goes from 1 to 2 and that page is appended.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							page = page + 1;
							getDocumentList();
						}
						break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// 刷新滚动监听
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Same end-of-list paging as the grid, but loads through getDocumentList1.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							page = page + 1;
							getDocumentList1();
						}
						break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A countryOrHome of "1" opens FundingDocumActivity and any other value opens
				// PoorDocumDetailsActivity; both receive the row id plus identical title, flag and
				// biaozhi extras.
				type = ToStrUtil.toStr(list.get(position).get("countryOrHome"));
				if (type.equals("1")) {
					Intent in = new Intent(getActivity(), FundingDocumActivity.class);
					in.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
					in.putExtra("title", "扶贫成效详情");
					in.putExtra("flag", "2");
					in.putExtra("biaozhi", "2");
					startActivity(in);
				} else {
					Intent in = new Intent(getActivity(), PoorDocumDetailsActivity.class);	// 扶贫档案详情
					in.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
					in.putExtra("title", "扶贫成效详情");
					in.putExtra("flag", "2");
					in.putExtra("biaozhi", "2");
					startActivity(in);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same routing as the grid's click handler, reading from the same shared list.
				type = ToStrUtil.toStr(list.get(position).get("countryOrHome"));
				if (type.equals("1")) {
					Intent in = new Intent(getActivity(), FundingDocumActivity.class);
					in.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
					in.putExtra("title", "扶贫成效详情");
					in.putExtra("flag", "2");
					in.putExtra("biaozhi", "2");
					startActivity(in);
				} else {
					Intent in = new Intent(getActivity(), PoorDocumDetailsActivity.class);
					in.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
					in.putExtra("title", "扶贫成效详情");
					in.putExtra("flag", "2");
					in.putExtra("biaozhi", "2");
					startActivity(in);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.results_switch:		//切换  列表与宫格布局
				// Each branch swaps which container is visible, changes the icon, sets searchType,
				// clears the data and reloads from page 1 with the loader for that layout.
				if (bz == 0) {
					bz = 1;
					listviewSW.setVisibility(View.VISIBLE);
					gridviewSW.setVisibility(View.GONE);
					switchDocum.setImageResource(R.mipmap.fu05);
					list.clear();
					searchType = "2";
					kong.setVisibility(View.GONE);
					page = 1;
					getDocumentList1();	// 调用获取documentList列表
				} else if (bz == 1) {
					bz = 0;
					listviewSW.setVisibility(View.GONE);
					gridviewSW.setVisibility(View.VISIBLE);	// 将表格视图显示出来
					switchDocum.setImageResource(R.mipmap.fu04);
					list.clear();
					searchType = "1";
					kong.setVisibility(View.GONE);
					page = 1;
					getDocumentList();	// 调用获取documentList列表
				}
				break;
			case R.id.two:		//搜索
				// Passes the current searchType, so the search screen knows whether the grid or
				// the list was showing.
				Intent in = new Intent(getActivity(), ResultSearchActivity.class);
				in.putExtra("searchType", searchType);
				startActivity(in);
				break;
			default:
				break;
		}
	}

	/**
	 * @categrory 获得documentList列表
	 */
	private void getDocumentList() {
		// Both loaders send this same request and differ only in which view, adapter and refresh
		// layout they update. The page goes as a string body field, and the stored sid preference
		// goes as the cookie header, or an empty string when none is stored.
		RequestParams params = new RequestParams("https://records.example/fp-web/home/record/homeRecord.do?");
		// Connect timeout of 60 seconds, in milliseconds.
		params.setConnectTimeout(60 * 1000);
		params.addBodyParameter("flag", "2");
		params.addBodyParameter("page", page + "");
		params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(), "sid", ""));
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				kong.setVisibility(View.GONE);
				gridviewSW.setRefreshing(false);
				// Undoes the increment from scroll-to-end so the same page is asked for again next
				// time; page 1 is never lowered. E.g. a failed page 3 sets page back to 2, and the
				// next bottom scroll requests 3 again.
				if (page > 1) {
					page--;
				}
				ToastUtil.showToast(getActivity(), "获取数据失败");
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String response) {
				Log.i("--------->", response);
				list_more.clear();
				try {
					// Parsed rows are appended to the shared list before deciding how to show
					// them.
					list_more = GjsonUtil.json2List(response);
					list.addAll(list_more);
					// Page 1 with rows builds a fresh adapter over list; page 1 with no rows shows
					// kong instead. Later pages only notify the existing adapter, or show a toast
					// when the page came back empty.
					if (page == 1) {
						if (list_more.size() > 0) {
							kong.setVisibility(View.GONE);
							gridViewAdapter = new DocumGridViewAdapter(getActivity(), list, mImageLoader);
							gridView.setAdapter(gridViewAdapter);
						} else {
							if (gridViewAdapter != null) {
								gridViewAdapter.notifyDataSetChanged();
							}
							kong.setVisibility(View.VISIBLE);
						}
					} else {
						if (list_more.size() > 0) {
							gridViewAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.showToast(getActivity(), "没有更多数据了");
						}
					}
					// Reached only when parsing and display complete without an exception.
					gridviewSW.setRefreshing(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * @categrory 获得documentList列表
	 */
	private void getDocumentList1() {
		// Same request as getDocumentList, but results go to listView through listViewAdapter,
		// with listviewSW's spinner.
		RequestParams params = new RequestParams("https://records.example/fp-web/home/record/homeRecord.do?");
		params.setConnectTimeout(60 * 1000);
		params.addBodyParameter("flag", "2");
		params.addBodyParameter("page", page + "");
		params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(), "sid", ""));
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				kong.setVisibility(View.GONE);
				listviewSW.setRefreshing(false);
				// Same rollback as the grid loader, so a failed later page is retried on the next
				// scroll to the end.
				if (page > 1) {
					page--;
				}
				ToastUtil.showToast(getActivity(), "获取数据失败");
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String response) {
				Log.i("--------->", response);
				list_more.clear();
				try {
					list_more = GjsonUtil.json2List(response);
					list.addAll(list_more);
					// Mirrors the grid's page-1 handling: a new list adapter when rows arrived,
					// otherwise kong is shown.
					if (page == 1) {
						if (list_more.size() > 0) {
							kong.setVisibility(View.GONE);
							listViewAdapter = new DocumListViewAdapter(getActivity(), list, mImageLoader);
							listView.setAdapter(listViewAdapter);
						} else {
							if (listViewAdapter != null) {
								listViewAdapter.notifyDataSetChanged();
							}
							kong.setVisibility(View.VISIBLE);
						}
					} else {
						if (list_more.size() > 0) {
							listViewAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.showToast(getActivity(), "没有更多数据了");
						}
					}
					listviewSW.setRefreshing(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
	}

}
