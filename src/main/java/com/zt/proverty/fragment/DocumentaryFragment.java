/*
 * Shows server records page by page in one of two layouts, a grid inside one SwipeRefreshLayout
 * and a list inside another, and the switch button toggles between them. Both layouts share one
 * `list` of row maps and one `page` counter. Switching, pulling to refresh or scrolling to the
 * bottom resets or advances `page` and then calls the loader for the visible layout. Each loader
 * posts the page number, parses the reply into maps and appends them to `list`. Page 1 attaches a
 * fresh adapter over `list`, and later pages only notify it. Tapping a row opens one of two detail
 * screens, chosen by the row's "countryOrHome" value.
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

import org.xutils.http.RequestParams;

/**
 * 记录tab
 * @ClassName: DocumentaryFragment
 */
public class DocumentaryFragment extends Fragment implements View.OnClickListener {
    private View view;
    private SwipeRefreshLayout gridviewSW;
    private SwipeRefreshLayout listviewSW;
    /**
     * `type` holds the "countryOrHome" value of the last tapped row; `searchType` is "1" while the
     * grid is shown and "2" while the list is shown, and it is passed to the search screen.
     */
    private String type,searchType;
    private GridView gridView;
    /**
     * 0 while the grid container is visible, 1 while the list container is visible; onClick flips
     * it and picks the matching loader.
     */
    private  int  bz =0;
    private DocumGridViewAdapter gridViewAdapter;
    private ListView listView;
    /**
     * Backing store for both adapters; each adapter is built over this same object, so addAll
     * followed by notifyDataSetChanged is enough to show appended rows.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Rows parsed from the most recent reply only; its size tells whether the page just fetched
     * was empty.
     */
    private List<Map<String, Object>> list_more = new ArrayList<>();
    private DocumListViewAdapter listViewAdapter;
    private ImageView switchDocum;
    /**
     * 1-based page number sent to the server; raised on reaching the bottom, reset to 1 on refresh
     * or switch, lowered by one on a failed request when above 1.
     */
    private int page = 1;
    private LinearLayout kong;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private static DocumentaryFragment instance;

    /**
     * Lazily creates one fragment on the first call and returns that same object on every later
     * call.
     */
    public static DocumentaryFragment instance() {
        if (instance == null) {
            instance = new DocumentaryFragment();
        }
        return instance;
    }

    // 初始化资源
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_documentary, null);
        init();
        MyApplication.initImageLoader();
        // Starts in grid mode with `searchType` "1" and requests the first grid page.
        gridviewSW.setVisibility(View.VISIBLE);
        list.clear();
        searchType ="1";
        kong.setVisibility(View.GONE);
        getDocumentList();
        return view;
    }
    private void init(){
        view.findViewById(R.id.two).setOnClickListener(this); //搜索
        kong =view.findViewById(R.id.kong);
        gridviewSW = view.findViewById(R.id.Refresh_gridview);
        listviewSW = view.findViewById(R.id.Refresh_listview);
        gridView = view.findViewById(R.id.document_gridview);
        listView = view.findViewById(R.id.document_listview);
        switchDocum = view.findViewById(R.id.document_switch); //切换
        switchDocum.setOnClickListener(this);
        // 下拉刷新监听
        gridviewSW.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1 and empties the shared rows before fetching, so the reply
                // replaces the old rows instead of being appended to them; the immediate notify
                // keeps the grid from drawing rows that were just removed while the request runs.
                page = 1;
                list.clear();
                if (gridViewAdapter != null) {
                    gridViewAdapter.notifyDataSetChanged();
                }
                getDocumentList();
            }
        });

        // 下拉刷新监听
        listviewSW.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as the grid refresh, but reloads through the list loader and adapter.
                page = 1;
                list.clear();
                if (listViewAdapter != null) {
                    listViewAdapter.notifyDataSetChanged();
                }
                getDocumentList1();
            }
        });
        // 上拉加载更多监听
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            page++;
                            getDocumentList();
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

        // 上拉加载更多监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            page++;
                            getDocumentList1();
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A "countryOrHome" of "1" opens FundingDocumActivity and any other value opens
                // PoorDocumDetailsActivity; both receive the row's id, the same title, flag "1"
                // and biaozhi "2".
                type =ToStrUtil.toStr(list.get(position).get("countryOrHome"));
                if (type.equals("1")){
                    Intent intent=new Intent(getActivity(), FundingDocumActivity.class);
                    intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                    intent.putExtra("title","扶贫纪实详情");
                    intent.putExtra("flag","1");
                    intent.putExtra("biaozhi","2");
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(getActivity(), PoorDocumDetailsActivity.class);
                    intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                    intent.putExtra("title","扶贫纪实详情");
                    intent.putExtra("flag","1");
                    intent.putExtra("biaozhi","2");
                    startActivity(intent);
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same routing as the grid; the position indexes the shared `list`, which the list
                // adapter also reads.
                type =ToStrUtil.toStr(list.get(position).get("countryOrHome"));
                if (type.equals("1")){
                    Intent intent=new Intent(getActivity(), FundingDocumActivity.class);
                    intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                    intent.putExtra("title","扶贫纪实详情");
                    intent.putExtra("flag","1");
                    intent.putExtra("biaozhi","2");
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(getActivity(), PoorDocumDetailsActivity.class);
                    intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                    intent.putExtra("title","扶贫纪实详情");
                    intent.putExtra("flag","1");
                    intent.putExtra("biaozhi","2");
                    startActivity(intent);
                }

            }
        });

    }
    // 响应click事件
    @Override
    public void onClick(View v) {
            switch (v.getId()){
                // 切换
                case R.id.document_switch:
                    // Grid to list: show the list container, hide the grid, change the icon, clear
                    // the rows, set `searchType` to "2", restart at page 1 and load through
                    // getDocumentList1.
                    if (bz == 0){
                        bz =1;
                        listviewSW.setVisibility(View.VISIBLE);
                        gridviewSW.setVisibility(View.GONE);
                        switchDocum.setImageResource(R.mipmap.fu05);
                        list.clear();
                        searchType ="2";
                        kong.setVisibility(View.GONE);
                        page = 1;
                        getDocumentList1();
                    }else if (bz == 1){
                        // List to grid: the mirror of the branch above, restoring `searchType` "1"
                        // and loading through getDocumentList.
                        bz =0;
                        listviewSW.setVisibility(View.GONE);
                        gridviewSW.setVisibility(View.VISIBLE);
                        switchDocum.setImageResource(R.mipmap.fu04);
                        list.clear();
                        kong.setVisibility(View.GONE);
                        searchType ="1";
                        page = 1;
                        getDocumentList();
                    }
                    break;
                // 搜索
                case R.id.two:
                    // The search screen receives the `searchType` of the layout currently shown.
                    Intent intent = new Intent(getActivity(), DocumSearchActivity.class);
                    intent.putExtra("searchType",searchType);
                    startActivity(intent);
                    break;
            }
    }
    // 九架网格列表接口调用
    private void getDocumentList() {
        // Posts flag "1" and the current page as body parameters, with the session value stored
        // under "sid" (empty when unset) sent as the cookie header and a 60000 ms connect timeout.
        RequestParams params=new RequestParams("https://api.example/fp-web/home/record/homeRecord.do?");
        params.setConnectTimeout(60000);
        params.addHeader("cookie",PreferenceUtils.getPrefString(getActivity(),"sid",""));
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("page", "" + page);
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->",result);
                list_more.clear();
                try {
                    // The parsed page is appended to the shared rows; if parsing throws, the
                    // exception is only printed, nothing is added and the refresh indicator is
                    // left as it was.
                    list_more = GjsonUtil.json2List(result);
                    list.addAll(list_more);
                    // On page 1, a non-empty reply gets a new adapter attached over `list`,
                    // replacing any earlier one. An empty reply notifies any existing adapter so
                    // it reflects the cleared rows, and then shows `kong`.
                    if (page == 1) {
                        if(list_more.size()>0){
                            kong.setVisibility(View.GONE);
                            gridViewAdapter = new DocumGridViewAdapter(getActivity(),list,mImageLoader);
                            gridView.setAdapter(gridViewAdapter);
                        }else {
                            if (gridViewAdapter != null) {
                                gridViewAdapter.notifyDataSetChanged();
                            }
                            kong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On later pages, new rows are shown through notifyDataSetChanged; an
                        // empty reply only shows a toast and leaves `page` where it is.
                        if (list_more.size() > 0) {
                            gridViewAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(getActivity(), "没有更多数据了");
                        }
                    }
                    gridviewSW.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Stops the indicator and steps `page` back so the next bottom scroll asks for the
                // same page again. For example, if page 3 fails, `page` returns to 2 and the next
                // scroll requests 3. Page 1 is never lowered.
                kong.setVisibility(View.GONE);
                gridviewSW.setRefreshing(false);
                if (page > 1) {
                    page--;
                }
                ToastUtil.showToast(getActivity(), "获取数据失败");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
    // 列表接口调用
    private void getDocumentList1() {
        // Sends the same request as getDocumentList and differs only in updating the list
        // container and its adapter.
        RequestParams params=new RequestParams("https://api.example/fp-web/home/record/homeRecord.do?");
        params.setConnectTimeout(60000);
        params.addHeader("cookie",PreferenceUtils.getPrefString(getActivity(),"sid",""));
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("page", "" + page);
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->",result);
                list_more.clear();
                try {
                    list_more = GjsonUtil.json2List(result);
                    list.addAll(list_more);
                    if (page == 1) {
                        if(list_more.size()>0){
                            // A non-empty first page attaches a new list adapter over the shared
                            // rows; `kong` is not changed on this path.
                            listViewAdapter = new DocumListViewAdapter(getActivity(),list,mImageLoader);
                            listView.setAdapter(listViewAdapter);
                        }else {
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

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure `kong` is left unchanged, unlike in the grid loader; `page` is
                // stepped back as there.
                listviewSW.setRefreshing(false);
                if (page > 1) {
                    page--;
                }
                ToastUtil.showToast(getActivity(), "获取数据失败");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
