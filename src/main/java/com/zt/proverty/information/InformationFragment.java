/*
 * Shows a paged list of information items for one topic, with pull-to-refresh and load-more on
 * reaching the bottom. The topic id and name come from the arguments set in newInstance, and each
 * view creation resets to page 1 and fetches. getInformation posts the topic and page number and
 * appends the parsed items to list. On page 1 it builds an InformationAdapter over that same list,
 * or shows the kong layout when nothing came back; later pages only notify the adapter. Refresh
 * and load-more both adjust page and list before calling getInformation, and a failed load steps
 * page back.
 */
package com.zt.proverty.information;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.information.adapter.InformationAdapter;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public final class InformationFragment extends Fragment {
    View rootView;
    private ListView listview;
    /**
     * Shared by reference with the adapter, so whatever is cleared or appended here is what the
     * ListView shows after a notify.
     */
    private List<Map<String,Object>>list=new ArrayList<>();
    private List<Map<String,Object>>list_more=new ArrayList<>();
    private int page=1;//分页加载时添加
    private SwipeRefreshLayout swipeRefreshLayout;//刷新
    private InformationAdapter adapter;
    private LinearLayout kong;
    /**
     * Set to 1 after the first empty later page and never reset, so the no-more-data toast shows
     * once per fragment instance, refreshes included.
     */
    private int bz=0;
    private String infoTopicId;
    private String name;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public static InformationFragment newInstance(Map<String,Object>map) {
       InformationFragment mInformationFragment = new InformationFragment();
        // 主题放进 arguments：系统重建页面时用无参构造，只带回 arguments
        Bundle args = new Bundle();
        if (map.get("id")!=null) {
            args.putString("id", map.get("id").toString());
        }
        // Unlike id, name is required: a map without it throws a NullPointerException here.
        args.putString("name", map.get("name").toString());
        mInformationFragment.setArguments(args);
        return mInformationFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        infoTopicId = getArguments().getString("id");
        name = getArguments().getString("name");
        init();
        if (swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
        MyApplication.initImageLoader();
        // The fragment's fields outlive its view, so resetting page and clearing list keeps a
        // recreated view from appending onto items loaded for the previous one.
        page=1;
        list.clear();
        getInformation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate
                (R.layout.information_fragemnt, null);
        return rootView;
    }

    private void init(){
        kong=(LinearLayout)rootView.findViewById(R.id.kong);
        listview=(ListView)rootView.findViewById(R.id.listview_information);
        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.reshf_information);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page=1;
                list.clear();
                // Clearing and then notifying empties the ListView at once. Before the first
                // adapter is built there is nothing to notify.
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                getInformation();
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                switch (scrollState) {
                    // 当屏幕停止滚动时
                    case SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // Runs when scrolling stops with the last row in view. With 20 rows,
                            // the last visible index 19 equals 20 - 1, so page 2 is requested.
                            page++;
                            getInformation();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
    private void getInformation(){
        RequestParams params=new RequestParams("https://server.example/fp-web/info/getInfoItemList.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(),"sid",""));
        params.addBodyParameter("infoTopicId",infoTopicId);
        // The page number is sent as a decimal string, counting from 1.
        params.addBodyParameter("page",page+"");
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->",result);
                list_more.clear();
                try {
                    list_more= GjsonUtil.json2List(result);
                    // Appended before the branch below, so on page 1 the new adapter already sees
                    // the first items.
                    list.addAll(list_more);
                    if (page==1){
                        if (list_more.size()>0){
                            adapter=new InformationAdapter(getActivity(),list,imageLoader);
                            listview.setAdapter(adapter);
                        }else{
                            kong.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if (list_more.size()>0){
                            adapter.notifyDataSetChanged();
                        }else{
                            if (bz==0){
                                ToastUtil.showToast(getActivity(),"没有更多数据了");
                                bz=1;
                            }
                        }
                    }
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                swipeRefreshLayout.setRefreshing(false);
                // Stepping back lets the next bottom scroll retry the same page. If page 3 fails,
                // page returns to 2 and the next load asks for 3 again; page 1 is never lowered.
                if (page>1){
                    page--;
                }
                ToastUtil.showToast(getActivity(),"获取数据失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
