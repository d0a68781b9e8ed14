/*
 * Loads one poor-family record by the id passed in the launching intent and fills a header image
 * plus labelled text fields with it. Its buttons open related screens for that family: population,
 * responsible persons, documentary, assistance results, funding, and editing. onResume shows a
 * loading dialog and starts the fetch, and the response callback both fills the views and stores
 * the record id that most buttons forward.
 */
package com.zt.proverty.poor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.funding.DataActivity;
import com.zt.proverty.funding.ForceActivity;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.view.RoundImageView;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PoorArchivesDetailsActivity extends AppCompatActivity implements View.OnClickListener{

    private RoundImageView head;

    private TextView name,//姓名
                        sex,//性别
                        birthday,//生日
                        certificate,//证件号码
                        group,//所在组
                        number,//人口数量
                        xinzOr,//新增或者返贫
                        xinzDate,//新增日期
                        standard,//识别标准
                        attribute,//属性
                        income,//总的年收入
                        phone,//联系电话
                        why,//致贫原因
                        measures,//扶贫措施
                        note;//备注

    private Intent intent;

    private String id;

    /**
     * detailsId is taken from the fetched record and stays null until the response has arrived, so
     * buttons pressed earlier forward a null id.
     */
    private String title,detailsId;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poorarchives_details);
        init();
    }

    private void init(){
        findViewById(R.id.poor_details_back).setOnClickListener(this);
        findViewById(R.id.poor_details_family).setOnClickListener(this);
        findViewById(R.id.poor_details_responsible).setOnClickListener(this);
        findViewById(R.id.poor_details_documentary).setOnClickListener(this);
        findViewById(R.id.poor_details_results).setOnClickListener(this);
        findViewById(R.id.poor_details_data).setOnClickListener(this);
        findViewById(R.id.poor_details_change).setOnClickListener(this);
        head = (RoundImageView)findViewById(R.id.poor_details_head);
        name = (TextView)findViewById(R.id.poor_details_name);
        sex = (TextView)findViewById(R.id.poor_details_sex);
        birthday = (TextView)findViewById(R.id.poor_details_birthday);
        certificate = (TextView)findViewById(R.id.poor_details_certificate);
        group = (TextView)findViewById(R.id.poor_details_group);
        number = (TextView)findViewById(R.id.poor_details_number);
        standard = (TextView)findViewById(R.id.poor_details_mark);
        xinzOr = (TextView)findViewById(R.id.poor_details_xinzengor);
        xinzDate = (TextView)findViewById(R.id.poor_details_xinzengor_date);
        attribute = (TextView)findViewById(R.id.poor_details_attribute);
        income = (TextView)findViewById(R.id.poor_details_income);
        phone = (TextView)findViewById(R.id.poor_details_phone);
        why = (TextView)findViewById(R.id.poor_details_why);
        measures = (TextView)findViewById(R.id.poor_details_measures);
        note = (TextView)findViewById(R.id.poor_details_note);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.poor_details_back://返回
                finish();
                break;
            case R.id.poor_details_family://人口
                intent = new Intent(PoorArchivesDetailsActivity.this,ThePopulationActivity.class);
                // The population, responsible, documentary, results and data screens all receive
                // the record id from the response, not the intent id.
                intent.putExtra("id",detailsId);
                startActivity(intent);
                break;
            case R.id.poor_details_responsible://责任人
                intent = new Intent(PoorArchivesDetailsActivity.this,ForceActivity.class);
                intent.putExtra("id",detailsId);
                // ForceActivity is generic: the title, the list endpoint and type "1" passed here
                // decide what it loads and shows.
                intent.putExtra("title","扶贫责任人");
                intent.putExtra("url","https://api.example/fp-web/familyFpr/findAll.do?");
                intent.putExtra("type","1");
                startActivity(intent);
                break;
            case R.id.poor_details_documentary:
                intent = new Intent(PoorArchivesDetailsActivity.this,PoorDocumActivity.class);
                intent.putExtra("id",detailsId);
                startActivity(intent);
                break;
            case R.id.poor_details_results://帮扶成效
                intent = new Intent(PoorArchivesDetailsActivity.this,PoorResultsActivity.class);
                intent.putExtra("id",detailsId);
                startActivity(intent);
                break;
            case R.id.poor_details_data://资金投入
                intent = new Intent(PoorArchivesDetailsActivity.this,DataActivity.class);
                intent.putExtra("id",detailsId);
                startActivity(intent);
                break;
            case R.id.poor_details_change://编辑
                intent = new Intent(PoorArchivesDetailsActivity.this,ChangePoorArchivesActivity.class);
                // Editing uses the id this screen was launched with, so it works even before the
                // details response has returned.
                intent.putExtra("id",id);
                startActivity(intent);
                break;
        }
    }

    /**
     * 【贫困户信息】
     */
    private void getPoorDetails() {
        RequestParams params = new RequestParams("https://api.example/fp-web/PoorFamily/getPoorFamilyById.do");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        // The record is looked up by the intent id; the same sid cookie and one-minute connect
        // timeout as the list screen apply.
        params.addBodyParameter("id",id);
        params.setConnectTimeout(1 * 60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                try {
                    // The response is parsed into one map, and each field is converted with
                    // ToStrUtil.toStr before being shown.
                    Map<String,Object> map = GjsonUtil.toMap(response);
                    // The photo URL is the fixed image base followed by the record's photoPath
                    // value.
                    imageLoader.displayImage("https://api.example/sqfs/group1/" + ToStrUtil.toStr(map.get("photoPath")), head);
                    name.setText(ToStrUtil.toStr(map.get("homeName")));
                    // Only the value "0" shows the male label; any other value, empty included,
                    // shows the female label.
                    if (ToStrUtil.toStr(map.get("sex")).equals("0")){
                        sex.setText("男");
                    }else {
                        sex.setText("女");
                    }
                    // An empty birth value leaves the field unchanged. Otherwise only the first
                    // ten characters are shown, so the value must be at least ten characters long.
                    String b = ToStrUtil.toStr(map.get("birth"));
                    if (!b.equals("")){
                        String c = b.substring(0,10);
                        birthday.setText(c);
                    }

                    certificate.setText(ToStrUtil.toStr(map.get("cardId")));
                    group.setText(ToStrUtil.toStr(map.get("team")));
                    number.setText(ToStrUtil.toStr(map.get("countPerson")));
                    String o = ToStrUtil.toStr(map.get("addFalg"));
                    // Only addFalg "1" shows the new-case label; every other value shows the
                    // returned-to-poverty label.
                    if (o.equals("1")){
                        xinzOr.setText("新增");
                    }else {
                        xinzOr.setText("返贫");
                    }
                    standard.setText(ToStrUtil.toStr(map.get("sbbz")));
                    xinzDate.setText(ToStrUtil.toStr(map.get("pkDate")));
                    attribute.setText(ToStrUtil.toStr(map.get("property")));
                    income.setText(ToStrUtil.toStr(map.get("earning")));
                    phone.setText(ToStrUtil.toStr(map.get("phone")));
                    why.setText(ToStrUtil.toStr(map.get("zpyy")));
                    measures.setText(ToStrUtil.toStr(map.get("fpMeasure")));
                    note.setText(ToStrUtil.toStr(map.get("remark")));

                    detailsId = ToStrUtil.toStr(map.get("id"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
       // The image loader is initialised before the response callback calls displayImage.
       MyApplication.initImageLoader();
        loadingDialog = new LoadingDialog(PoorArchivesDetailsActivity.this,"正在获取...");
        intent = getIntent();
        // The extras are read again on each resume, so coming back from the edit screen refetches
        // the record and shows any saved changes.
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        loadingDialog.show();
        getPoorDetails();
    }
}
