/*
 * A form screen collects a shared project's name, date, beneficiary, sharer, expected earnings,
 * description and photos, then uploads them all in one multipart POST. Photos come back from
 * PicSelActivity through onActivityResult into listdata, which feeds both the grid preview and the
 * list of files to upload. The date comes from a date picker that writes into the shared Calendar
 * and then into the time TextView. Submitting checks every field in order, shows the loading
 * dialog and sends the request, and the server's JSON reply decides whether the activity closes.
 */
package com.zt.proverty.shareproject;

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
import android.view.Window;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class AddShareProjectActivity extends AppCompatActivity implements View.OnClickListener {
    private ClearEditText name, object, people, earnings;
    private MyEditText describe;
    /**
     * Request code passed with both the storage and the camera permission requests.
     */
    private static final int RESULT_CODE_STARTSTORAGE = 20;
    private TextView time;
    private Calendar cal;
    private SimpleDateFormat df;
    private LoadingDialog loadingDialog;
    private MyGridView shareGridView;
    private ChooseAdapter addPhotoAdapter;
    /**
     * Last selection returned by PicSelActivity. It is sent back to the picker as
     * RESULT_PICS_ARRAY, so the picker receives the current selection when it is reopened.
     */
    ArrayList<String> pics;
    /**
     * Paths of the picked photos. The list is cleared and refilled on each picker result, checked
     * for emptiness before submitting, and turned into the upload's file parts.
     */
    private List<String> listdata;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set, so this call comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addshareproject);
        init();
        // cal starts at the current date and keeps the last picked date. listdata has to exist
        // before a picker result or a submit touches it.
        cal = Calendar.getInstance();
        listdata = new ArrayList<>();
        loadingDialog = new LoadingDialog(this, "正在提交...");
    }

    private void init() {
        findViewById(R.id.add_shareproject_back).setOnClickListener(this);
        findViewById(R.id.add_shareproject_photo).setOnClickListener(this);
        findViewById(R.id.add_time).setOnClickListener(this);
        findViewById(R.id.add_shareproject_finish).setOnClickListener(this);
        name = (ClearEditText) findViewById(R.id.add_shareproject_name);
        time = (TextView) findViewById(R.id.add_shareproject_time);
        object = (ClearEditText) findViewById(R.id.add_shareproject_object);
        people = (ClearEditText) findViewById(R.id.add_shareproject_people);
        earnings = (ClearEditText) findViewById(R.id.add_shareproject_earnings);
        describe = (MyEditText) findViewById(R.id.add_shareproject_describe);
        shareGridView = (MyGridView) findViewById(R.id.add_shareproject_gridview);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_shareproject_back:
                finish();
                break;
            case R.id.add_shareproject_finish:
                // The checks run top to bottom and stop at the first empty field, showing that
                // field's toast. The photo check comes last.
                if (ToStrUtil.toStr(name.getText()).equals("")) {
                    ToastUtil.showToast(this, "项目名称不能为空");
                    return;
                }
                if (ToStrUtil.toStr(time.getText()).equals("")) {
                    ToastUtil.showToast(this, "分享时间不能为空");
                    return;
                }
                if (ToStrUtil.toStr(object.getText()).equals("")) {
                    ToastUtil.showToast(this, "扶贫对象不能为空");
                    return;
                }
                if (ToStrUtil.toStr(people.getText()).equals("")) {
                    ToastUtil.showToast(this, "分享人不能为空");
                    return;
                }
                if (ToStrUtil.toStr(earnings.getText()).equals("")) {
                    ToastUtil.showToast(this, "预期收益不能为空");
                    return;
                }
                if (ToStrUtil.toStr(describe.getText()).equals("")) {
                    ToastUtil.showToast(this, "项目描述不能为空");
                    return;
                }
                if(listdata.size()==0){
                    ToastUtil.showToast(this,"请上传图片");return;
                }
                // The dialog is shown before the request starts, and every callback of the request
                // dismisses it.
                loadingDialog.show();
                getAddFundingPhoto();
                break;
            case R.id.add_shareproject_photo:
                // 获取权限
                if (ContextCompat.checkSelfPermission(AddShareProjectActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Request code 201 is the one onActivityResult matches. The previous
                    // selection, if any, is passed along to the picker.
                    Intent intent = new Intent(this, PicSelActivity.class);
                    if (pics != null)
                        intent.putExtra("RESULT_PICS_ARRAY", pics);
                    startActivityForResult(intent, 201);
                } else {
                    // Without storage permission, storage and camera permissions are requested and
                    // the picker does not open. A later tap opens it once storage permission is
                    // granted.
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, permissions, RESULT_CODE_STARTSTORAGE);
                    String[] permis = {Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(this, permis, RESULT_CODE_STARTSTORAGE);
                }
                break;
            case R.id.add_time:
                showDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 202 for request 201 is accepted, so any other result leaves the
        // previous selection and grid untouched.
        if (requestCode == 201 && 202 == resultCode) {
            listdata.clear();
            pics = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
            if (pics != null) {
                for (int i = 0; i < pics.size(); i++) {
                    String url = pics.get(i);
                    listdata.add(url);
                }
            }
            List<String> afterCompressImagePathList = new ArrayList<>();
            // Each picked file is compressed by AppTools.zipImage, with a limit argument of 300,
            // into a new .jpg in FileUtil.PATH_IMAGE_DIRS named after the current milliseconds.
            // The grid and the upload both read listdata, which holds the original paths.
            for (String s : pics) {
                String afterCompressImagePath = FileUtil.PATH_IMAGE_DIRS + "/" + System.currentTimeMillis() + ".jpg";
                AppTools.zipImage(s, afterCompressImagePath, 300);
                afterCompressImagePathList.add(afterCompressImagePath);
            }
            //临时路径已经存到 afterCompressImagePathList 里面了
            addPhotoAdapter = new ChooseAdapter(this);
            addPhotoAdapter.setData(listdata);
            shareGridView.setAdapter(addPhotoAdapter);
        }
    }

    private void getAddFundingPhoto() {
        RequestParams params = new RequestParams("https://fp.example/fp-web/projectShare/ChangeShareProject.do?");
        // The session cookie is the stored "sid" preference, or an empty string when none has been
        // saved.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        List<KeyValue> list = new ArrayList<>();
        // Each selected path becomes its own part, and all of them share the field name "files".
        for (int i = 0; i < listdata.size(); i++) {
            list.add(new KeyValue("files", new File(listdata.get(i))));
        }
        MultipartBody multipartBody = new MultipartBody(list, "UTF-8");
        params.setRequestBody(multipartBody);
        // The form fields map to parameters as follows: time goes to CreateDate, object to
        // ApplyUser, people to ShareName and earnings to Project_Effect.
        params.addBodyParameter("ProjectName", ToStrUtil.toStr(name.getText()));
        params.addBodyParameter("CreateDate", ToStrUtil.toStr(time.getText()));
        params.addBodyParameter("ApplyUser", ToStrUtil.toStr(object.getText()));
        params.addBodyParameter("ShareName", ToStrUtil.toStr(people.getText()));
        params.addBodyParameter("Project_Effect", ToStrUtil.toStr(earnings.getText()));
        params.addBodyParameter("Project_Desc", ToStrUtil.toStr(describe.getText()));
        // Connect timeout of 60000 ms, i.e. 60 seconds.
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("-------->", s);
                loadingDialog.dismiss();
                try {
                    Map statu = GjsonUtil.toMap(s);
                    // In both outcomes the server's "msg" is shown. Only success closes the
                    // screen, and a failure keeps the form filled so it can be resubmitted.
                    if (ToStrUtil.toStr(statu.get("success")).equals("true")) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AddShareProjectActivity.this, ToStrUtil.toStr(statu.get("msg")));

                        finish();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AddShareProjectActivity.this, ToStrUtil.toStr(statu.get("msg")));
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only printed, and the screen stays open
                    // with the dialog already dismissed.
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("InlinedApi")
    private void showDialog() {
        // The picked year, month and day are copied into cal before updateDate renders them.
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate();
            }
        };
        // The picker opens at cal's current value, so reopening it starts at the last picked date.
        // Both the picker and Calendar use zero-based months.
        new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, listener,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();

    }

    /**
     * DatePickerDialog subclass whose constructor passes every argument through unchanged. Its
     * only change is the empty onStop below.
     */
    class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context, int theme,
                                  OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        }

        // Skips the default onStop so the date callback is not fired again
        @Override
        protected void onStop() {
        }
    }

    private void updateDate() {
        // yyyy-MM-dd turns the zero-based month back into a calendar month, so monthOfYear 0 is
        // shown as 01.
        df = new SimpleDateFormat("yyyy-MM-dd");
        time.setText(df.format(cal.getTime()));
    }
}
