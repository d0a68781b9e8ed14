/*
 * Collects a work-log entry (title, date, author name, text and selected images) and posts it as a
 * multipart request to the job-log change endpoint, closing the screen when the server reports
 * success. onCreate must run init first so the date label exists before it is prefilled with
 * today. Images come back from PicSelActivity through onActivityResult into listdata, which both
 * the grid preview and the upload read. The date picker writes into the shared Calendar cal, and
 * updateDate copies it into the date label.
 */
package com.zt.proverty.log;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.photo.ChooseAdapter;
import com.zt.proverty.photo.PicSelActivity;
import com.zt.proverty.utils.AppTools;
import com.zt.proverty.utils.FileUtil;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;
import com.zt.proverty.view.MyEditText;
import com.zt.proverty.view.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

/**
 * 添加日志
 *
 */
public class AddLogActivity extends AppCompatActivity implements View.OnClickListener{
    private ClearEditText title;
    private TextView name;
    private TextView time;
    private MyEditText describe;
    /**
     * Today's date as yyyy-MM-dd, shown as the default log date.
     */
    private String system;
    /**
     * Holds the last picked date; it starts as now and seeds the next picker.
     */
    private Calendar cal;
    private SimpleDateFormat df;
    private ChooseAdapter addPhotoAdapter;
    /**
     * Paths of the selected images; submission is refused while this is empty, and each path
     * becomes one uploaded file.
     */
    private List<String> listdata;
    /**
     * Kept so that reopening the picker can be handed the previous selection.
     */
    ArrayList<String> pics;
    private LoadingDialog loadingDialog;
    private MyGridView myGridView;
    /**
     * Request code passed with both permission requests.
     */
    private static final int RESULT_CODE_STARTSTORAGE = 20;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addlog);
        init();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date   curDate = new Date(System.currentTimeMillis());
        // yyyy-MM-dd always yields ten characters: four year digits, two month digits and two day
        // digits, joined by hyphens.
        system =formatter.format(curDate);
        time.setText(system);
        loadingDialog=new LoadingDialog(this,"正在提交");
        cal=Calendar.getInstance();
        listdata=new ArrayList<>();
    }

    private void init() {
        findViewById(R.id.add_log_back).setOnClickListener(this);
        findViewById(R.id.add_log_finish).setOnClickListener(this);
        findViewById(R.id.addlog_time).setOnClickListener(this);
        findViewById(R.id.addlog_photo).setOnClickListener(this);
        title= (ClearEditText) findViewById(R.id.log_title);
        name= (TextView) findViewById(R.id.log_name);
        time= (TextView) findViewById(R.id.log_time);
        describe= (MyEditText) findViewById(R.id.addlog_describe);
        myGridView= (MyGridView) findViewById(R.id.log_img_gridview);
        // The author name comes from stored preferences under "name", with null as the default.
        name.setText(PreferenceUtils.getPrefString(this,"name",null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_log_back:                //返回键
                finish();
                break;
            case R.id.add_log_finish: //完成键
                // Checks run in this order and only the first failing one shows its message; the
                // upload starts only when attachments, title, date and text are all non-empty.
                if(listdata.size()==0){
                    ToastUtil.showToast(this, "附件不能为空");
                }else if(ToStrUtil.toStr(title.getText()).equals("")){
                    ToastUtil.showToast(this, "标题不能为空");
                }else if(ToStrUtil.toStr(time.getText()).equals("")){
                    ToastUtil.showToast(this, "时间不能为空");
                }else if(ToStrUtil.toStr(describe.getText()).equals("")){
                    ToastUtil.showToast(this, "日志不能为空");
                }else {
                    // The dialog is shown before the request starts and is dismissed from the
                    // request callbacks.
                    loadingDialog.show();
                    getAddLog();
                }
                break;
            /* 选择图片 */
            case R.id.addlog_photo:
                // With storage permission granted the picker opens; otherwise permissions are
                // requested and the picker is not opened on this tap.
                if (ContextCompat.checkSelfPermission(AddLogActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(AddLogActivity.this,
                            PicSelActivity.class);
                    if (pics != null) {
                        // Hands the earlier selection back under the same key the picker returns
                        // it with.
                        intent.putExtra("RESULT_PICS_ARRAY", pics);
                    }
                    // Request code 201 is matched in onActivityResult together with result code
                    // 202.
                    startActivityForResult(intent, 201);
                } else {
                    // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
                    ActivityCompat.requestPermissions(AddLogActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RESULT_CODE_STARTSTORAGE);
                    ActivityCompat.requestPermissions(AddLogActivity.this, new String[]{Manifest.permission.CAMERA}, RESULT_CODE_STARTSTORAGE);
                }
                break;
            case R.id.addlog_time:
                showDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 201 together with result code 202 is handled, so any other result
        // keeps the current selection; listdata is cleared first so that a new selection replaces
        // the old one rather than adding to it.
        if (requestCode == 201
                && 202 == resultCode) {
            // 返回的图片路径
            listdata.clear();
            pics = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
            if (pics != null) {
                for (int i = 0; i < pics.size(); i++) {
                    String url = pics.get(i);
                    listdata.add(url);
                }
            }
            List<String> afterCompressImagePathList=new ArrayList<>();
            for(String string:pics){
                // Each compressed copy's path is built from FileUtil.PATH_IMAGE_DIRS and the
                // current millisecond, and AppTools.zipImage is called with 300 as its third
                // argument.
                String afterCompressImagePath=FileUtil.PATH_IMAGE_DIRS + "/"+System.currentTimeMillis()+".jpg";//压缩图片文件的保存路径
                AppTools.zipImage(string,afterCompressImagePath,300);
                afterCompressImagePathList.add(afterCompressImagePath);
            }
            // A new ChooseAdapter over listdata replaces the grid's adapter, so the preview shows
            // the current selection.
            addPhotoAdapter = new ChooseAdapter(this);
            addPhotoAdapter.setData(listdata);
            myGridView.setAdapter(addPhotoAdapter);
        }
    }
    private void getAddLog() {
        RequestParams params=new RequestParams("https://fp.example/fp-web/jobLog/ChangeJobLog.do?");
        // Sends the session id saved in preferences as the cookie header, or an empty value if
        // none is stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        List<KeyValue> list=new ArrayList<KeyValue>();
        for(int i=0;i<listdata.size();i++){
            // Every image goes under the same key, files, so the body carries one repeated part
            // per selected path.
            list.add(new KeyValue("files", new File(listdata.get(i))));
        }
        MultipartBody body = new MultipartBody(list, "UTF-8");
        params.setRequestBody(body);
        params.addBodyParameter("JobLogTitle", ToStrUtil.toStr(title.getText()));
        params.addBodyParameter("JobTime", ToStrUtil.toStr(time.getText()));
        params.addBodyParameter("CreateUserName", ToStrUtil.toStr(name.getText()));
        params.addBodyParameter("JobLogContent", ToStrUtil.toStr(describe.getText()));
        // 1000*60 milliseconds gives a 60-second connect timeout.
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
                Log.i("--------->", response);
                loadingDialog.dismiss();
                try {
                    Map map= GjsonUtil.toMap(response);
                    // The server's success field is compared as text with "true"; on a match its
                    // msg is shown and the screen closes, otherwise msg is shown and the screen
                    // stays open for another attempt.
                    if(ToStrUtil.toStr(map.get("success")).equals("true")){
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AddLogActivity.this, ToStrUtil.toStr(map.get("msg")));
                        finish();
                    }else{
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AddLogActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    // A response that fails to parse is only logged, and the screen stays open
                    // with no message.
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("InlinedApi")
    private void showDialog(){

        // Copies the chosen year, zero-based month and day into cal, then refreshes the label.
        DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate();
            }
        };
        // Opens on the date held in cal, so a reopened picker starts on the last chosen date.
        DatePickerDialog dialog=new MyDatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT,listener,
                cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Overrides onStop with an empty body, so DatePickerDialog's own stop handling does not run;
     * the date reaches this screen through the listener passed in.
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
     * Formats cal as yyyy-MM-dd, so a picker month index of 2 prints as 03; the text colour is
     * then set to black.
     */
    private void updateDate(){
        df=new SimpleDateFormat("yyyy-MM-dd");
        time.setText(df.format(cal.getTime()));
        time.setTextColor(AddLogActivity.this.getResources().getColor(R.color.black));
    }
}
