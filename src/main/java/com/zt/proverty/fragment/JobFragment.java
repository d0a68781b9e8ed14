/*
 * Builds the work tab: a set of entries, each of which starts another activity, some with fixed
 * extras. On creation it fetches the current user's info and keeps two values from the reply.
 * "backup5" goes into `type`, which picks the assessment screen and its label, and is also saved
 * in preferences. "backup3" goes into `quanxian`, which blocks the five application entries for
 * three role strings. Until the reply arrives, both values are "", so the application entries open
 * normally and the assessment entry opens MyAssessmentActivity.
 */
package com.zt.proverty.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.assessment.AssessmentActivity;
import com.zt.proverty.assessment.MyAssessmentActivity;
import com.zt.proverty.log.LogListActivity;
import com.zt.proverty.log.LogPersonalActivity;
import com.zt.proverty.object.SupportObjectActivity;
import com.zt.proverty.plan.PlanListActivity;
import com.zt.proverty.poor.ApplyPoorActivity;
import com.zt.proverty.poor.InfirmActivity;
import com.zt.proverty.poor.LowResidentsActivity;
import com.zt.proverty.poor.PoorListSearchActivity;
import com.zt.proverty.poor.TemporaryActivity;
import com.zt.proverty.sign.SignActivity;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.xutils.http.RequestParams;

/**
 * 工作tab
 * @ClassName: JobFragment
 */
public class JobFragment extends Fragment implements View.OnClickListener{

    private View view;
    private Context context; // 应用的 context：请求回来时页面可能已离开，getActivity() 为 null
    /**
     * Reused by every click branch that needs extras; it is overwritten each time.
     */
    private Intent intent;
    /**
     * Both stay "" until getPersonal succeeds, and they are never reset afterwards.
     */
    private String type="",quanxian ="";
    private TextView kaoheType;
    private LinearLayout rending,tuichu,wubaohu,dibaohu,linshi;
    private static JobFragment instance;
    /**
     * Lazily creates one fragment on the first call and returns that same object afterwards.
     */
    public static JobFragment instance() {
        if (instance == null) {
            instance = new JobFragment();
        }
        return instance;
    }

    // 初始化资源
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_job, null);
        // Must be set before getPersonal, because its callback writes preferences through this
        // context.
        context = getActivity().getApplicationContext();
        init();
        // Runs after init so that `kaoheType` exists when the reply sets its text.
        getPersonal();
        return view;
    }

    // 初始化控件
    private void init(){
        view.findViewById(R.id.job_duixiang).setOnClickListener(this); // 帮扶对象
        view.findViewById(R.id.job_jihua).setOnClickListener(this); // 扶贫计划
        view.findViewById(R.id.job_qiandao).setOnClickListener(this); // 签到
        view.findViewById(R.id.job_rizhi).setOnClickListener(this); // 日志
        rending = (LinearLayout)view.findViewById(R.id.job_rending); // 贫困认定申请
        rending.setOnClickListener(this);
        tuichu = (LinearLayout)view.findViewById(R.id.job_tuichu);  // 贫困退出申请
        tuichu.setOnClickListener(this);
        wubaohu = (LinearLayout)view.findViewById(R.id.job_wubaohu); // 五保户申请
        wubaohu.setOnClickListener(this);
        dibaohu = (LinearLayout)view.findViewById(R.id.job_dibaohu);  // 低保户申请
        dibaohu.setOnClickListener(this);
        linshi = (LinearLayout)view.findViewById(R.id.job_jiuzhu); // 临时性救助申请
        linshi.setOnClickListener(this);
        view.findViewById(R.id.job_ganbu).setOnClickListener(this); // 考核
        view.findViewById(R.id.job_zhucun).setOnClickListener(this); // 住村
        kaoheType = view.findViewById(R.id.kaohe_type);

    }
    // 响应click 事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 帮扶对象
            case R.id.job_duixiang:
                startActivity(new Intent(getActivity(), SupportObjectActivity.class));
                break;
            // 扶贫计划
            case R.id.job_jihua:
                startActivity(new Intent(getActivity(), PlanListActivity.class));
                break;
            // 签到
            case R.id.job_qiandao:
                startActivity(new Intent(getActivity(), SignActivity.class));
                break;
            // 日志
            case R.id.job_rizhi:
                // The log list is opened with type "2" and leixing "2".
                intent = new Intent(getActivity(), LogListActivity.class);
                intent.putExtra("type","2");
                intent.putExtra("leixing","2");
                startActivity(intent);
                break;
            // 贫困认定申请
            case R.id.job_rending:
                // A `quanxian` equal to any of the three role strings gets a toast instead of the
                // form; any other value, "" included, opens ApplyPoorActivity.
                if (quanxian.equals("区县审核岗")||quanxian.equals("乡镇审核岗")||quanxian.equals("管理员岗")){
                   ToastUtil.showToast(getActivity(),"您没有流程申请权限");
                }else {
                    intent = new Intent(getActivity(), ApplyPoorActivity.class);
                    intent.putExtra("type","2");
                    intent.putExtra("leixing","2");
                    intent.putExtra("businessTitle","贫困户申请");
                    startActivity(intent);
                }
                break;
            // 考核
            case R.id.job_ganbu:
                // A `type` of "Y" opens LogPersonalActivity with no extras; any other value opens
                // MyAssessmentActivity with type "2" and renyuanType "2".
                if (type.equals("Y")){
                    startActivity(new Intent(getActivity(), LogPersonalActivity.class));
                }else {
                    intent = new Intent(getActivity(), MyAssessmentActivity.class);
                    intent.putExtra("type","2");
                    intent.putExtra("renyuanType","2");
                    startActivity(intent);
                }

                break;
            // 贫困退出申请
            case R.id.job_tuichu:
                if (quanxian.equals("区县审核岗")||quanxian.equals("乡镇审核岗")||quanxian.equals("管理员岗")){
                    ToastUtil.showToast(getActivity(),"您没有流程申请权限");
                }else {
                    // The exit entry uses the same role gate but opens a search list with no
                    // extras rather than a form.
                    startActivity(new Intent(getActivity(), PoorListSearchActivity.class));
                }
                break;
            // 五保户申请
            case R.id.job_wubaohu:
                if (quanxian.equals("区县审核岗")||quanxian.equals("乡镇审核岗")||quanxian.equals("管理员岗")){
                    ToastUtil.showToast(getActivity(),"您没有流程申请权限");
                }else {
                    intent = new Intent(getActivity(), InfirmActivity.class);
                    intent.putExtra("type","2");
                    intent.putExtra("leixing","2");
                    intent.putExtra("businessTitle","五保户申请");
                    startActivity(intent);
                }
                break;
            // 低保户申请
            case R.id.job_dibaohu:
                if (quanxian.equals("区县审核岗")||quanxian.equals("乡镇审核岗")||quanxian.equals("管理员岗")){
                    ToastUtil.showToast(getActivity(),"您没有流程申请权限");
                }else {
                    intent = new Intent(getActivity(), LowResidentsActivity.class);
                    intent.putExtra("type","2");
                    intent.putExtra("leixing","2");
                    intent.putExtra("businessTitle","低保户申请");
                    startActivity(intent);
                }

                break;
            // 驻村
            case R.id.job_zhucun:
                startActivity(new Intent(getActivity(), AssessmentActivity.class));
                break;
            // 临时救助
            case R.id.job_jiuzhu:
                if (quanxian.equals("区县审核岗")||quanxian.equals("乡镇审核岗")||quanxian.equals("管理员岗")){
                    ToastUtil.showToast(getActivity(),"您没有流程申请权限");
                }else {
                    // Unlike the other application forms, this one receives no leixing extra.
                    intent = new Intent(getActivity(), TemporaryActivity.class);
                    intent.putExtra("type","2");
                    intent.putExtra("businessTitle","临时性救助");
                    startActivity(intent);
                }

                break;
        }

    }

    // 查询个人信息
    private void getPersonal() {
        // Posts with only the session cookie from preference "sid" and a 60000 ms connect timeout,
        // and with no body parameters.
        RequestParams params=new RequestParams("https://api.example/fp-web/fp/user/admin/userInfo.do?");
        params.setConnectTimeout(60000);
        params.addHeader("cookie",PreferenceUtils.getPrefString(getActivity(),"sid",""));
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->",result);
                try {
                    // Pulls "backup5" and "backup3" out of the parsed reply; a JSONException
                    // leaves both fields at their earlier values.
                    Map map = GjsonUtil.toMap(result);
                    type = ToStrUtil.toStr(map.get("backup5")); // 存储识别类型
                    quanxian = ToStrUtil.toStr(map.get("backup3")); // 判断是否区县乡镇,还是管理员
                    // Persists the raw "backup5" value under preference key "shibieType".
                    PreferenceUtils.setPrefString(context,"shibieType", ToStrUtil.toStr(map.get("backup5")));
                    // The label follows the same "Y" test that onClick uses to pick the assessment
                    // screen.
                    if (type.equals("Y")) {
                        kaoheType.setText("干部考核");
                    } else {
                        kaoheType.setText("我的考核");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
