/*
 * Home screen fragment that wires eight shortcut buttons, a paged record list with
 * pull-to-refresh, and an auto-cycling image banner, then starts one list request and eight
 * dictionary requests as soon as its view is built. Every request posts with the stored "sid"
 * preference as its cookie header. getLogin writes that value as "sid=<value>" after a successful
 * login. List responses are appended into list, which the adapter renders, while list_more holds
 * only the latest page. Each dictionary response is cached raw in preferences under its own key.
 * The funding and archive buttons choose their target screen from the stored "levelNum".
 */
package com.zt.proverty.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.activity.PovertyAnalysisActivity;
import com.zt.proverty.activity.PovertyMapActivity;
import com.zt.proverty.adapter.HomeFragmentAdapter;
import com.zt.proverty.datatheme.DataThemeActivity;
import com.zt.proverty.figure.CycleViewPager;
import com.zt.proverty.figure.bean.ADInfo;
import com.zt.proverty.figure.utils.ViewFactory;
import com.zt.proverty.funding.County1Activity;
import com.zt.proverty.funding.County2Activity;
import com.zt.proverty.funding.CountyActivity;
import com.zt.proverty.funding.FundingArchivesActivity;
import com.zt.proverty.funding.FundingDocumActivity;
import com.zt.proverty.information.InformationActivity;
import com.zt.proverty.poor.County3Activity;
import com.zt.proverty.poor.County4Activity;
import com.zt.proverty.poor.County5Activity;
import com.zt.proverty.poor.PoorDocumDetailsActivity;
import com.zt.proverty.shareproject.ShareProjectListActivity;
import com.zt.proverty.todo.ToDoActivity;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.MyListView;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * Description: 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Root of the inflated layout; init finds every child view through it, so inflation must come
     * first.
     */
    private View view;
    private Context context; // 应用的 context：请求回来时页面可能已离开，getActivity() 为 null
    /**
     * The single shared fragment handed out by instance(). Because the same object is reused,
     * list, list_more, infos and views outlive each view, which is why onCreateView and initialize
     * clear them before refilling.
     */
    private static HomeFragment instance;
    /**
     * Built only when the first page returns rows, then reused; later pages and refreshes just
     * notify it. It is null before that, hence the null check in onRefresh.
     */
    private HomeFragmentAdapter adapter;
    /**
     * All rows loaded so far across pages and the adapter's backing list. The item click handler
     * indexes it by position, so its order must match the displayed rows.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Rows parsed from the most recent list response only; its size decides whether a page counts
     * as empty.
     */
    private List<Map<String, Object>> list_more = new ArrayList<Map<String, Object>>();
    private MyListView listView;
    /**
     * Made visible on every successful list response.
     */
    private View line;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared loader passed into the adapter; MyApplication.initImageLoader runs in onCreateView
     * before any adapter is built.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();//图片加载技术

    /**
     * Page number posted as "page". A value of 1 makes getHomeList build a new adapter; any other
     * value only notifies the existing one. Refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Values copied from the clicked row; together, "1"/"2" pairs choose which detail screen
     * opens.
     */
    private String countryOrHome, flag;
    /**
     * One-shot flag so the "no more data" toast appears once. It goes from 0 to 1 and is not reset
     * by refresh, so it stays 1 for the life of this object.
     */
    private int bz = 0;

    /**
     * Lazily creates the fragment on the first call and returns that same object on every later
     * call.
     */
    public static HomeFragment instance() {
        if (instance == null) {
            instance = new HomeFragment();
        }
        return instance;
    }

    /**
     * Order matters: inflate, read the application context while the activity is attached, bind
     * views, set up the image loader, empty the lists left over on the shared instance, then start
     * requests whose callbacks use those views.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's XML layout params are not resolved against the container;
        // the fragment framework attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_home, null);
        context = getActivity().getApplicationContext();
        init();

        MyApplication.initImageLoader();
        // Without these clears, reopening the screen would append the first page again after the
        // previous view's rows.
        list.clear();
        list_more.clear();

        // Loads whatever page currently holds; on a new object that is 1.
        getHomeList();

        initialize();//初始化轮播图

        // These eight dictionary requests are independent and may finish in any order. Each writes
        // a distinct preference key, so no ordering between them is required.
        getStandard();
        getDocument();
        getAddPoorWhy();
        getAddPoorMeasures();
        getGuanxi();
        getZhengzhi();
        getJiankang();
        getWenhua();

        return view;
    }

    /**
     * Binds the list, divider and refresh views and registers the listeners. It must run before
     * any request callback touches line, listView or swipeRefreshLayout.
     */
    private void init() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.home_swipeRefreshLayout);
        line = view.findViewById(R.id.fragment_home_line);
        listView = (MyListView) view.findViewById(R.id.listview_home);

        view.findViewById(R.id.home_funding).setOnClickListener(this);
        view.findViewById(R.id.home_poor).setOnClickListener(this);
        view.findViewById(R.id.home_sign).setOnClickListener(this);
        view.findViewById(R.id.home_assessment).setOnClickListener(this);
        view.findViewById(R.id.home_information).setOnClickListener(this);
        view.findViewById(R.id.home_plan).setOnClickListener(this);
        view.findViewById(R.id.home_map).setOnClickListener(this);
        view.findViewById(R.id.home_analysis).setOnClickListener(this);

        // Picks the detail screen from the clicked row. Example: a row with countryOrHome "2" and
        // flag "1" opens PoorDocumDetailsActivity with the familyRecord URL and flag "1". Any
        // other combination opens nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                countryOrHome = ToStrUtil.toStr(list.get(position).get("countryOrHome"));
                flag = ToStrUtil.toStr(list.get(position).get("flag"));

                //扶贫纪实
                if (countryOrHome.equals("1") && flag.equals("1")) {
                    Intent intent = new Intent(getActivity(), FundingDocumActivity.class);
                    // The four branches pass the same extra names and the same biaozhi "3". Only
                    // the target activity, the URL prefix and the flag and title values differ.
                    intent.putExtra("url", "https://fp.example/fp-web/countryRecord/findById.do?");
                    intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                    intent.putExtra("flag", "1");
                    intent.putExtra("title", "扶贫纪实详情");
                    intent.putExtra("biaozhi", "3");
                    startActivity(intent);
                }
                //扶贫成效
                else if (countryOrHome.equals("1") && flag.equals("2")) {
                    Intent intent = new Intent(getActivity(), FundingDocumActivity.class);
                    intent.putExtra("url", "https://fp.example/fp-web/countryRecord/findById.do?");
                    intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                    intent.putExtra("flag", "2");
                    intent.putExtra("title", "扶贫成效详情");
                    intent.putExtra("biaozhi", "3");
                    startActivity(intent);
                }
                //扶贫纪实
                else if (countryOrHome.equals("2") && flag.equals("1")) {
                    // countryOrHome "2" rows go to the family-record screen; "1" rows above use
                    // the country-record one.
                    Intent intent = new Intent(getActivity(), PoorDocumDetailsActivity.class);
                    intent.putExtra("url", "https://fp.example/fp-web/familyRecord/findById.do?");
                    intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                    intent.putExtra("flag", "1");
                    intent.putExtra("title", "扶贫纪实详情");
                    intent.putExtra("biaozhi", "3");
                    startActivity(intent);
                }
                //扶贫成效
                else if (countryOrHome.equals("2") && flag.equals("2")) {
                    Intent intent = new Intent(getActivity(), PoorDocumDetailsActivity.class);
                    intent.putExtra("url", "https://fp.example/fp-web/familyRecord/findById.do?");
                    intent.putExtra("id", ToStrUtil.toStr(list.get(position).get("id")));
                    intent.putExtra("flag", "2");
                    intent.putExtra("title", "扶贫成效详情");
                    intent.putExtra("biaozhi", "3");
                    startActivity(intent);
                }

            }
        });

        // Pull-to-refresh restarts from page 1. Both lists are emptied and the adapter is notified
        // first, because it wraps this same list and would otherwise keep drawing rows that no
        // longer exist.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                list.clear();
                list_more.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getHomeList();
            }
        });
    }

    /**
     * Funding and archive buttons route by the stored levelNum and forward levelNum, orgId and
     * orgName. levelNum is read with a null default and equals is called on it, so it must already
     * be stored when these buttons are pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_funding://资金项目
                // Funding routing: "4" opens FundingArchivesActivity, "1" CountyActivity, "2"
                // County1Activity, and every other value falls to County2Activity.
                if (PreferenceUtils.getPrefString(getActivity(), "levelNum", null).equals("4")) {
                    Intent intent = new Intent(getActivity(), FundingArchivesActivity.class);
                    intent.putExtra("levelNum", PreferenceUtils.getPrefString(getActivity(), "levelNum", null));
                    intent.putExtra("orgId", PreferenceUtils.getPrefString(getActivity(), "orgId", null));
                    intent.putExtra("orgName", PreferenceUtils.getPrefString(getActivity(), "orgName", null));
                    startActivity(intent);
                } else if (PreferenceUtils.getPrefString(getActivity(), "levelNum", null).equals("1")) {
                    Intent intent = new Intent(getActivity(), CountyActivity.class);
                    intent.putExtra("levelNum", PreferenceUtils.getPrefString(getActivity(), "levelNum", null));
                    intent.putExtra("orgId", PreferenceUtils.getPrefString(getActivity(), "orgId", null));
                    intent.putExtra("orgName", PreferenceUtils.getPrefString(getActivity(), "orgName", null));
                    startActivity(intent);
                } else if (PreferenceUtils.getPrefString(getActivity(), "levelNum", null).equals("2")) {
                    Intent intent = new Intent(getActivity(), County1Activity.class);
                    intent.putExtra("levelNum", PreferenceUtils.getPrefString(getActivity(), "levelNum", null));
                    intent.putExtra("orgId", PreferenceUtils.getPrefString(getActivity(), "orgId", null));
                    intent.putExtra("orgName", PreferenceUtils.getPrefString(getActivity(), "orgName", null));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), County2Activity.class);
                    intent.putExtra("levelNum", PreferenceUtils.getPrefString(getActivity(), "levelNum", null));
                    intent.putExtra("orgId", PreferenceUtils.getPrefString(getActivity(), "orgId", null));
                    intent.putExtra("orgName", PreferenceUtils.getPrefString(getActivity(), "orgName", null));
                    startActivity(intent);
                }
                break;
            // Archive routing covers one level more than funding: "4" opens County5, "1"
            // poor.County1, "2" poor.County2, "3" County3, and anything else, for example "5",
            // County4.
            case R.id.home_poor://贫困档案
                if (PreferenceUtils.getPrefString(getActivity(), "levelNum", null).equals("4")) {
                    Intent intent = new Intent(getActivity(), County5Activity.class);
                    intent.putExtra("levelNum", PreferenceUtils.getPrefString(getActivity(), "levelNum", null));
                    intent.putExtra("orgId", PreferenceUtils.getPrefString(getActivity(), "orgId", null));
                    intent.putExtra("orgName", PreferenceUtils.getPrefString(getActivity(), "orgName", null));
                    startActivity(intent);
                } else if (PreferenceUtils.getPrefString(getActivity(), "levelNum", null).equals("1")) {
                    // Written with the full package name because the funding package's
                    // County1Activity and County2Activity are the imported ones.
                    Intent intent = new Intent(getActivity(), com.zt.proverty.poor.County1Activity.class);
                    intent.putExtra("levelNum", PreferenceUtils.getPrefString(getActivity(), "levelNum", null));
                    intent.putExtra("orgId", PreferenceUtils.getPrefString(getActivity(), "orgId", null));
                    intent.putExtra("orgName", PreferenceUtils.getPrefString(getActivity(), "orgName", null));
                    startActivity(intent);
                } else if (PreferenceUtils.getPrefString(getActivity(), "levelNum", null).equals("2")) {
                    Intent intent = new Intent(getActivity(), com.zt.proverty.poor.County2Activity.class);
                    intent.putExtra("levelNum", PreferenceUtils.getPrefString(getActivity(), "levelNum", null));
                    intent.putExtra("orgId", PreferenceUtils.getPrefString(getActivity(), "orgId", null));
                    intent.putExtra("orgName", PreferenceUtils.getPrefString(getActivity(), "orgName", null));
                    startActivity(intent);
                } else if (PreferenceUtils.getPrefString(getActivity(), "levelNum", null).equals("3")) {
                    Intent intent = new Intent(getActivity(), County3Activity.class);
                    intent.putExtra("levelNum", PreferenceUtils.getPrefString(getActivity(), "levelNum", null));
                    intent.putExtra("orgId", PreferenceUtils.getPrefString(getActivity(), "orgId", null));
                    intent.putExtra("orgName", PreferenceUtils.getPrefString(getActivity(), "orgName", null));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), County4Activity.class);
                    intent.putExtra("levelNum", PreferenceUtils.getPrefString(getActivity(), "levelNum", null));
                    intent.putExtra("orgId", PreferenceUtils.getPrefString(getActivity(), "orgId", null));
                    intent.putExtra("orgName", PreferenceUtils.getPrefString(getActivity(), "orgName", null));
                    startActivity(intent);
                }
                break;
            // The remaining six buttons open a fixed screen with no extras.
            case R.id.home_sign://签约项目
                startActivity(new Intent(getActivity(), ShareProjectListActivity.class));
                break;
            case R.id.home_assessment://数据统计
                startActivity(new Intent(getActivity(), DataThemeActivity.class));
                break;
            case R.id.home_information://待办事宜
                startActivity(new Intent(getActivity(), ToDoActivity.class));
                break;
            case R.id.home_plan://通知公告
                startActivity(new Intent(getActivity(), InformationActivity.class));
                break;
            case R.id.home_map://贫困地图
                startActivity(new Intent(getActivity(), PovertyMapActivity.class));
                break;
            case R.id.home_analysis://贫困分析
                startActivity(new Intent(getActivity(), PovertyAnalysisActivity.class));
                break;
        }
    }

    /**
     * @Title: getHomeList
     * @Description: 获取首页列表
     * @return void
     */
    private void getHomeList() {
        // Posts the current page with a 60-second connect timeout. The cookie header is the stored
        // "sid" string, already in "sid=value" form as getLogin saves it, or empty if nothing is
        // stored.
        RequestParams params = new RequestParams("https://fp.example/fp-web/home/record/homeRecord.do?");
        params.addBodyParameter("page", page + "");
        params.setConnectTimeout(60 * 1000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(), "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String res) {
                Log.i("--------->", res);

                // Empties the previous page object before the parse result replaces the reference.
                list_more.clear();
                line.setVisibility(View.VISIBLE);

                try {
                    // Each parsed page is appended to list, so list grows page after page while
                    // list_more holds only this response.
                    list_more = GjsonUtil.json2List(res);
                    list.addAll(list_more);

                    // Example: the first page returns 10 rows, so an adapter is built over list
                    // and set on the ListView. If it returns none, only the "no data" toast shows
                    // and no adapter exists yet. A later page with rows just notifies, and an
                    // empty later page shows the "no more data" toast once, guarded by bz.
                    if (page == 1) {
                        if (list_more.size() > 0) {
                            // The adapter wraps list itself, not a copy made here, so later addAll
                            // plus notifyDataSetChanged is enough to show new rows.
                            adapter = new HomeFragmentAdapter(getActivity(), list, mImageLoader);
                            listView.setAdapter(adapter);
                        } else {
                            ToastUtil.showToast(getActivity(), "未查询到数据");
                        }
                    } else {
                        if (list_more.size() > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            if (bz == 0) {
                                ToastUtil.showToast(getActivity(), "没有更多数据了");
                                bz = 1;
                            }
                        }
                    }

                    // Stops the pull-to-refresh spinner once the response has been handled.
                    swipeRefreshLayout.setRefreshing(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // On failure, the spinner is stopped and a toast shown; list keeps whatever rows
                // it already had.
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.showToast(getActivity(), "获取数据失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * @return void
     * @Title: getStandard
     * @Description: 词典标准
     */
    private void getStandard() {
        // Fetches the dictionary for key "sbbzDict" and caches the raw response under
        // "dataStandard". Failures are ignored, so any earlier cached value stays.
        RequestParams params = new RequestParams("https://fp.example/fp-web/dict/findDict.do?");
        params.addBodyParameter("dictKey", "sbbzDict");
        params.setConnectTimeout(60 * 1000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(), "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String res) {
                Log.i("--------->", res);
                // Uses the application context so the write still works if the fragment has
                // detached before the response arrives.
                PreferenceUtils.setPrefString(context, "dataStandard", res);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * @return void
     * @Title: getDocument
     * @Description: 获取字典信息
     */
    private void getDocument() {
        // Same dictionary endpoint with key "pkDict"; the raw response is cached under "data".
        RequestParams params = new RequestParams("https://fp.example/fp-web/dict/findDict.do?");
        params.addBodyParameter("dictKey", "pkDict");
        params.setConnectTimeout(60 * 1000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(), "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String res) {
                Log.i("--------->", res);
                PreferenceUtils.setPrefString(context, "data", res);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * @return void
     * @Title: getAddPoorWhy
     * @Description: 词典
     */
    private void getAddPoorWhy() {
        // Dictionary key "zpyyDict"; the response is cached under "dataWhy".
        RequestParams params = new RequestParams("https://fp.example/fp-web/dict/findDict.do?");
        params.addBodyParameter("dictKey", "zpyyDict");
        params.setConnectTimeout(60 * 1000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(), "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String res) {
                Log.i("--------->", res);
                PreferenceUtils.setPrefString(context, "dataWhy", res);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * @return void
     * @Title: getAddPoorMeasures
     * @Description: 词典
     */
    private void getAddPoorMeasures() {
        // Dictionary key "fpMeasure"; the response is cached under "dataMeasure".
        RequestParams params = new RequestParams("https://fp.example/fp-web/dict/findDict.do?");
        params.addBodyParameter("dictKey", "fpMeasure");
        params.setConnectTimeout(60 * 1000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(), "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String res) {
                Log.i("--------->", res);
                PreferenceUtils.setPrefString(context, "dataMeasure", res);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * @return void
     * @Title: getZhengzhi
     * @Description: 词典
     */
    private void getZhengzhi() {
        // Dictionary key "political"; the response is cached under "dataPolitical".
        RequestParams params = new RequestParams("https://fp.example/fp-web/dict/findDict.do?");
        params.addBodyParameter("dictKey", "political");
        params.setConnectTimeout(60 * 1000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(), "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String res) {
                Log.i("--------->", res);
                PreferenceUtils.setPrefString(context, "dataPolitical", res);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * @return void
     * @Title: getWenhua
     * @Description: 词典
     */
    private void getWenhua() {
        // Dictionary key "education"; the response is cached under "dataEducation".
        RequestParams params = new RequestParams("https://fp.example/fp-web/dict/findDict.do?");
        params.addBodyParameter("dictKey", "education");
        params.setConnectTimeout(60 * 1000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(), "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String res) {
                Log.i("--------->", res);
                PreferenceUtils.setPrefString(context, "dataEducation", res);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * @return void
     * @Title: getGuanxi
     * @Description: 词典
     */
    private void getGuanxi() {
        // Dictionary key "relation"; the response is cached under "dataRelation".
        RequestParams params = new RequestParams("https://fp.example/fp-web/dict/findDict.do?");
        params.addBodyParameter("dictKey", "relation");
        params.setConnectTimeout(60 * 1000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(), "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String res) {
                Log.i("--------->", res);
                PreferenceUtils.setPrefString(context, "dataRelation", res);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * @return void
     * @Title: getJiankang
     * @Description: 词典
     */
    private void getJiankang() {
        // Dictionary key "healthy"; the response is cached under "dataHealthy".
        RequestParams params = new RequestParams("https://fp.example/fp-web/dict/findDict.do?");
        params.addBodyParameter("dictKey", "healthy");
        params.setConnectTimeout(60 * 1000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(), "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String res) {
                Log.i("--------->", res);
                PreferenceUtils.setPrefString(context, "dataHealthy", res);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /*******************************************************************************************************/

    /**
     * 轮播图
     */
    @SuppressLint("NewApi")
    private void initialize() {
        // The banner fragment is looked up through the activity's platform FragmentManager rather
        // than the support one, by its layout id. The rest builds one ADInfo per URL plus a view
        // list padded with wrap-around copies, then configures and starts the pager.
        cycleViewPager = (CycleViewPager) getActivity().getFragmentManager().findFragmentById(
                R.id.fragment_cycle_viewpager_content);

        // 单例的视图每次重建都从头放图，不接在上次的后面
        infos.clear();
        views.clear();
        // One ADInfo per URL, in array order, labelled with its index.
        for (int i = 0; i < imageUrls.length; i++) {
            ADInfo info = new ADInfo();
            info.setUrl(imageUrls[i]);
            info.setContent("图片-->" + i);
            infos.add(info);
        }
        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));

        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);

        // 设置数据
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        // 设置轮播
        cycleViewPager.setWheel(true);

        // 设置轮播时间
        cycleViewPager.setTime(3000);
        // 设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();
    }

    /**
     * Banner image sources; their order is the slide order. initialize reads the first and last
     * entries, so the array must not be empty.
     */
    private String[] imageUrls = {
            "http://n.sinaimg.cn/dfzqycs/transform/20170424/E3QM-fyeqcac1601279.png",
            "http://upload.ishaanxi.com/2017/0223/1487822241403.jpg",
            "http://p5.pccoo.cn/news/20160729/2016072907543321903241.png"};
    /**
     * ImageViews handed to the pager, including the two edge copies.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    /**
     * One ADInfo per banner URL, the same length and order as imageUrls.
     */
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    private CycleViewPager cycleViewPager;
    /**
     * Banner click callback. With cycling on, the position passed in counts the leading copy, so
     * it is shifted down by one; for example, position 1 becomes 0, the first real image.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                position = position - 1;
            }
        }
    };

    /**
     * @return void
     * @Title: getLogin
     * @Description: 自动登陆
     */
    private void getLogin() {
        // Posts the stored userName and password with clientType "mobile". No cookie header is
        // added here, since this call is what obtains a new sid.
        RequestParams params = new RequestParams("https://fp.example/fp-web/upm/login/loginSend.do?");
        params.setConnectTimeout(60 * 1000);
        params.addBodyParameter("loginUser.userLoginName", ToStrUtil.toStr(PreferenceUtils.getPrefString(getActivity(), "userName", null)));
        params.addBodyParameter("loginUser.userLoginPwd", ToStrUtil.toStr(PreferenceUtils.getPrefString(getActivity(), "password", null)));
        params.addBodyParameter("clientType", "mobile");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String res) {
                Log.i("--------->", res);

                try {
                    // The response is parsed as a map, and only a "code" of "succ" counts as a
                    // successful login. A JSONException is caught and logged, leaving the stored
                    // sid unchanged.
                    Map<String, Object> _map = GjsonUtil.toMap(res);
                    //登陆成功
                    if (ToStrUtil.toStr(_map.get("code")).equals("succ")) {


                        // Scans the cookies xUtils recorded from responses. Each cookie named
                        // "sid" is saved as "sid=<value>", the form the other requests send as
                        // their cookie header; for example, value abc is stored as "sid=abc". If
                        // several match, the last one wins.
                        List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                        for (HttpCookie item : cookies) {
                            String cookieName = item.getName();
                            String cookieValue = item.getValue();
                            if (cookieName.equals("sid")) {
                                PreferenceUtils.setPrefString(context, "sid",
                                        "sid=" + cookieValue);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
