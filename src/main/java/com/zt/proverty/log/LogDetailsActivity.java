/*
 * Loads one work-log entry by the itemId extra, fills the title, author, date, text and an image
 * grid from the server response, and lets the user switch into edit mode and post the changed
 * fields back. The static type flag records the mode: 0 is read-only, with the text fields
 * unfocusable, the date row not clickable and the submit button hidden; 1 reverses each of these.
 * onCreate sets up the views, calendar, image loader and lists before getLoglist runs, because its
 * callback writes into them. Grid taps open ImagePagerActivity on the full image URL list at the
 * tapped position.
 */
package com.zt.proverty.log;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.funding.adapter.FundingDocumAdapter;
import com.zt.proverty.photolook.viewpager.ImagePagerActivity;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.MyEditText;
import com.zt.proverty.view.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

/**
 * 日志详情
 *
 */
public class LogDetailsActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Attachment records parsed from the response; each map's filePath builds one image URL.
     */
    private List<Map<String, Object>> list=new ArrayList<>();
    private MyEditText title;
    private TextView name;
    private TextView time;
    private EditText describe;
    private Intent intent;
    private String itemId;
    /**
     * Static, so the mode value is shared by every instance of this screen; init resets it to 0 on
     * each creation.
     */
    public static int type=0;
    private FundingDocumAdapter adapter;
    private Button tijiao;
    private Calendar cal;
    private SimpleDateFormat df;
    /**
     * Full image URLs in the same order as list, so one grid position indexes both.
     */
    private List<String> imageUrls;// 图片数据
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Local file paths sent with a change request, each added as one files part.
     */
    private List<String> listdata;
    private LoadingDialog loadingDialog;
    private MyGridView gridView;
    /**
     * Date row; clicks reach onClick only while it is clickable, which is only in edit mode.
     */
    private RelativeLayout times;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logdetails);
        init();
        cal=Calendar.getInstance();
        // The shared image loader is set up here, before the response callback builds the adapter
        // that uses it.
        MyApplication.initImageLoader();
        imageUrls = new ArrayList<String>();
        listdata=new ArrayList<>();
        loadingDialog=new LoadingDialog(this,"正在获取...");
        intent=getIntent();
        // Id of the entry to load, which is also sent back with changes.
        itemId = intent.getStringExtra("itemId");
        // The dialog is shown before the request and is dismissed from its callbacks.
        loadingDialog.show();
        getLoglist();
    }
    private void init() {
        findViewById(R.id.log_details_back).setOnClickListener(this);
        tijiao= (Button) findViewById(R.id.log_details_finish);
        tijiao.setOnClickListener(this);
        times= (RelativeLayout) findViewById(R.id.log_details_time);
        times.setOnClickListener(this);
        findViewById(R.id.log_bianji).setOnClickListener(this);
        title= (MyEditText) findViewById(R.id.log_title);
        name= (TextView) findViewById(R.id.log_name);
        time= (TextView) findViewById(R.id.log_time);
        describe= (EditText) findViewById(R.id.log_describe);
        gridView= (MyGridView) findViewById(R.id.log_img_gridview);

        // Starts in read-only mode; setClickable(false) must come after setOnClickListener,
        // because setting a listener makes the view clickable again.
        title.clearFocus();
        title.setFocusable(false);
        describe.clearFocus();
        describe.setFocusable(false);
        times.setClickable(false);
        tijiao.setVisibility(View.GONE);
        type = 0;


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Passes the tapped position straight through, which works because the grid and
                // imageUrls share one order.
                imageBrower(position, (ArrayList<String>) imageUrls);// 查看大图

            }
        });
    }
    /*
     * 查看大图
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        // Hands the whole URL list and the start index to the pager.
        Intent intent = new Intent(LogDetailsActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls",urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.log_details_back:      //返回键
                finish();
                break;
            case R.id.log_bianji:
                // Toggles the mode; entering edit mode makes both fields focusable in touch mode
                // and requests focus on title and then describe, so describe ends up with focus.
                if(type==0){//点击编辑
                type=1;
                title.setFocusable(true);
                title.setFocusableInTouchMode(true);
                title.requestFocus();
                    describe.setFocusable(true);
                    describe.setFocusableInTouchMode(true);
                    describe.requestFocus();
                times.setClickable(true);
                    tijiao.setVisibility(View.VISIBLE);
                }else{//点击预览
                    // Leaving edit mode reverses each change and hides the soft keyboard using the
                    // tapped view's window token.
                    type=0;
                    title.clearFocus();
                    title.setFocusable(false);
                    describe.clearFocus();
                    describe.setFocusable(false);
                    times.setClickable(false);
                    tijiao.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏输入法
                }
                break;
            case R.id.log_details_finish:     //完成键
                getLogChange();
                break;
            case R.id.log_details_time:
                showDialog();
                break;
        }
    }
    private void getLoglist() {
        // Fetches the single entry by id, with the stored session id as the cookie and a 60-second
        // connect timeout.
        RequestParams params=new RequestParams("https://fp.example/fp-web/jobLog/findJobLogByID.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", itemId);
        params.setConnectTimeout(1000*60);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>(){
            @Override
            public void onCancelled(CancelledException arg0) {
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
                Log.i("---------------->", response);
                try {
                    final Map map= GjsonUtil.toMap(response);
                    title.setText(ToStrUtil.toStr(map.get("JobLogTitle")));
                    // The author name shown comes from preferences, not from the response.
                    name.setText(PreferenceUtils.getPrefString(LogDetailsActivity.this, "name",null));
                    describe.setText(ToStrUtil.toStr(map.get("JobLogContent")));
                    String jobTime=ToStrUtil.toStr(map.get("JobTime"));
                    // Keeps only the first ten characters, the yyyy-MM-dd part: a 19-character
                    // value with a space and HH:mm:ss after the date is cut to 10, while a value
                    // of 10 or fewer characters is kept whole.
                    jobTime = jobTime.length() > 10 ? jobTime.substring(0,10) : jobTime;
                    time.setText(jobTime);
                    String uploadFile=ToStrUtil.toStr(map.get("uploadFile"));
                        // An empty uploadFile leaves the grid without an adapter; otherwise it is
                        // parsed as a JSON list of attachment maps.
                        if(!uploadFile.equals("")){
                            list = GjsonUtil.json2List(uploadFile);
                            for (int i = 0; i < list.size(); i++) {
                                // Each URL is the fixed server prefix plus that record's filePath,
                                // appended in list order.
                                imageUrls.add("https://fp.example/sqfs/group1/" + list.get(i).get("filePath").toString());
                            }
                            // The adapter gets the same list that imageUrls was built from, so
                            // grid positions line up with the URLs.
                            adapter = new FundingDocumAdapter(LogDetailsActivity.this, list,imageLoader);
                            gridView.setAdapter(adapter);
                        }
                } catch (JSONException e) {
                    // A response that fails to parse is only logged, and the fields keep their
                    // current text.
                    e.printStackTrace();
                }
            }
        });
    }

    private void getLogChange() {
        // Posts to the same change endpoint that AddLogActivity uses, adding this entry's id to
        // the fields.
        RequestParams params=new RequestParams("https://fp.example/fp-web/jobLog/ChangeJobLog.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", itemId);
        List<KeyValue> list=new ArrayList<KeyValue>();
        for(int i=0;i<listdata.size();i++){
            // Each path in listdata becomes one files part of the multipart body.
            list.add(new KeyValue("files", new File(listdata.get(i))));
        }
        MultipartBody body = new MultipartBody(list, "UTF-8");
        params.setRequestBody(body);
        params.addBodyParameter("JobLogTitle", ToStrUtil.toStr(title.getText()));
        // JobTime carries the label text, which is either the loaded value cut to ten characters
        // or the date last picked.
        params.addBodyParameter("JobTime", ToStrUtil.toStr(time.getText()));
        params.addBodyParameter("CreateUserName", ToStrUtil.toStr(name.getText()));
        params.addBodyParameter("JobLogContent", ToStrUtil.toStr(describe.getText()));
        params.setConnectTimeout(1000*60);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>(){
            @Override
            public void onCancelled(CancelledException arg0) {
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
                Log.i("---------------->", response);
                try {
                    Map map= GjsonUtil.toMap(response);
                    // A success value of "true" shows msg and closes the screen; anything else
                    // shows msg and keeps the form open.
                    if(ToStrUtil.toStr(map.get("success")).equals("true")){
                        loadingDialog.dismiss();
                        ToastUtil.showToast(LogDetailsActivity.this, ToStrUtil.toStr(map.get("msg")));
                        finish();
                    }else{
                        loadingDialog.dismiss();
                        ToastUtil.showToast(LogDetailsActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @SuppressLint("InlinedApi")
    private void showDialog(){
        DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The month is zero-based here and in Calendar, so it is stored unchanged.
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate();
            }
        };
        // cal is set to the current time in onCreate and never from the loaded JobTime, so the
        // first picker opens on today.
        DatePickerDialog dialog=new MyDatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT,listener,
                cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Overrides onStop with an empty body, so DatePickerDialog's own stop handling does not run;
     * the date arrives through the listener.
     */
    class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, int theme,
                                  OnDateSetListener callBack, int year, int monthOfYear,
                                  int dayOfMonth) {
            super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        }
        @Override
        protected void onStop() {
        }
    }
    /**
     * Writes cal as yyyy-MM-dd into the date label, so a month index of 2 prints as 03, and sets
     * the text colour to black.
     */
    private void updateDate(){
        df=new SimpleDateFormat("yyyy-MM-dd");
        time.setText(df.format(cal.getTime()));
        time.setTextColor(LogDetailsActivity.this.getResources().getColor(R.color.black));
    }
}
