/*
 * Form for entering a new poor household and posting it to the server. onCreate binds the views in
 * init, sets up the image loader and a loading dialog, then calls initData. The id that identifies
 * the record is read in initData and written in addIdParams; both are protected and can be
 * overridden to reuse the same form. Tapping the head image opens PicSelActivity, and the first
 * returned path becomes the photo; text pickers fill fields from dictionaries cached in
 * preferences or from a date dialog. Submitting checks the name, shows the dialog and posts every
 * field, choosing the endpoint by whether a photo was picked.
 */
package com.zt.proverty.poor;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.photo.PicSelActivity;
import com.zt.proverty.service.HttpUrl;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;
import com.zt.proverty.view.MyEditText;
import com.zt.proverty.view.RoundImageView;

import java.io.File;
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

/**
 * 新增贫困户（ChangePoorArchivesActivity 继承本页做编辑）
 */

public class AddPoorArchivesActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Protected so subclasses can reach the form views.
     */
    protected TextView title;

    protected RoundImageView head;

    protected ClearEditText name,//户主姓名
                        cardId,//证件号码
                        group,//所在组
                        number,//人口数量
                        income,//总的年收入
                        phone;//联系电话

    protected RadioButton man,woman,xinzeng,fanpin;

    protected TextView birthday,//出生日期
                        standard,//识别标准
                        date,//新增日期
                        attribute,//属性
                        why,//致贫原因
                        measures;//扶贫措施

    protected MyEditText note;//备注

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private LoadingDialog loadingDialog;

    /**
     * Last list returned by the picker, passed back in so earlier picks show as checked.
     */
    private ArrayList<String> pics;

    /**
     * Path of the first picked image; stays null until a pick returns at least one path, and
     * decides the endpoint in getAddPoor.
     */
    private String photo;

    /**
     * Read from the launching intent's countryId extra and sent back unchanged.
     */
    private String countryId;

    private static final int RESULT_CODE_STARTSTORAGE = 20;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_poor_archives);
        init();
        MyApplication.initImageLoader();
        loadingDialog = new LoadingDialog(this, "正在提交...");
        // Runs last, after every view and the loading dialog exist, so an override can use them.
        initData();
    }

    private void init(){
        findViewById(R.id.add_poor_back).setOnClickListener(this);
        findViewById(R.id.add_poor_finish).setOnClickListener(this);
        title = (TextView) findViewById(R.id.add_poor_title);
        head = (RoundImageView) findViewById(R.id.add_poor_head);
        head.setOnClickListener(this);
        name = (ClearEditText) findViewById(R.id.add_poor_name);
        man = (RadioButton) findViewById(R.id.add_poor_man);
        woman = (RadioButton) findViewById(R.id.add_poor_woman);
        birthday = (TextView) findViewById(R.id.add_poor_birthday);
        birthday.setOnClickListener(this);
        cardId = (ClearEditText) findViewById(R.id.add_poor_cardid);
        group = (ClearEditText) findViewById(R.id.add_poor_group);
        number = (ClearEditText) findViewById(R.id.add_poor_number);
        xinzeng = (RadioButton) findViewById(R.id.add_poor_xinzeng);
        fanpin = (RadioButton) findViewById(R.id.add_poor_fanpin);
        date = (TextView) findViewById(R.id.add_poor_date);
        date.setOnClickListener(this);
        standard = (TextView) findViewById(R.id.add_poor_mark);
        standard.setOnClickListener(this);
        attribute = (TextView) findViewById(R.id.add_poor_attribute);
        attribute.setOnClickListener(this);
        income = (ClearEditText) findViewById(R.id.add_poor_income);
        phone = (ClearEditText) findViewById(R.id.add_poor_phone);
        why = (TextView) findViewById(R.id.add_poor_why);
        why.setOnClickListener(this);
        measures = (TextView) findViewById(R.id.add_poor_measures);
        measures.setOnClickListener(this);
        note = (MyEditText) findViewById(R.id.add_poor_note);
    }

    /**
     * 新增时只带村id
     */
    protected void initData(){
        countryId = getIntent().getStringExtra("countryId");
    }

    /**
     * 新增时提交村id，编辑时提交贫困户id
     */
    protected void addIdParams(RequestParams params){
        params.addBodyParameter("countryId", countryId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_poor_back:
                finish();
                break;
            case R.id.add_poor_finish:
                // The household head's name is the only field checked before submitting.
                if (ToStrUtil.toStr(name.getText()).equals("")){
                    ToastUtil.showToast(this, "户主姓名不能为空");
                }else {
                    // The dialog is shown before the request starts and is dismissed in the
                    // request callbacks.
                    loadingDialog.show();
                    getAddPoor();
                }
                break;
            case R.id.add_poor_head:
                // The picker reads the media store, so it opens only when storage permission is
                // already granted. Otherwise permission is requested with code 20, and nothing
                // opens on this tap.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, PicSelActivity.class);
                    if (pics != null) {
                        intent.putExtra("RESULT_PICS_ARRAY", pics);
                    }
                    // 201 is matched in onActivityResult together with result 202.
                    startActivityForResult(intent, 201);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RESULT_CODE_STARTSTORAGE);
                }
                break;
            case R.id.add_poor_birthday:
                showDate(birthday);
                break;
            case R.id.add_poor_date:
                showDate(date);
                break;
            case R.id.add_poor_mark:
                showDict(this, standard, "dataStandard", "识别标准");
                break;
            case R.id.add_poor_attribute:
                showDict(this, attribute, "data", "属性");
                break;
            case R.id.add_poor_why:
                showDict(this, why, "dataWhy", "致贫原因");
                break;
            case R.id.add_poor_measures:
                showDict(this, measures, "dataMeasure", "扶贫措施");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so backing out of the picker leaves pics and photo as they were.
        if (requestCode == 201 && 202 == resultCode) {
            pics = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
            if (pics != null && pics.size() > 0) {
                // Only the first selected image is used as the head photo.
                photo = pics.get(0);
                imageLoader.displayImage("file://" + photo, head);
            }
        }
    }

    /**
     * 从首页缓存的字典中选择，显示并提交字典的名称
     */
    public static void showDict(Context context, final TextView view, String key, String dictTitle){
        // Reads the JSON array cached under key and turns it into maps; each map's name becomes
        // one choice.
        List<Map<String, Object>> dict = GjsonUtil.json2List(PreferenceUtils.getPrefString(context, key, ""));
        // With no entries there is nothing to pick, so a toast replaces the dialog.
        if (dict.size() == 0){
            ToastUtil.showToast(context, "暂无可选项");
            return;
        }
        // Final so the click listener can index it with the tapped position.
        final String[] names = new String[dict.size()];
        for (int i = 0; i < dict.size(); i++) {
            names[i] = ToStrUtil.toStr(dict.get(i).get("name"));
        }
        new AlertDialog.Builder(context).setTitle(dictTitle).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                view.setText(names[i]);
            }
        }).show();
    }

    /**
     * Opens a date dialog preset to today and writes the picked date into view as yyyy-MM-dd.
     */
    private void showDate(final TextView view){
        Calendar cal = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months run from 0, so month 0 and day 5 are written as 01 and 05
                // after zero padding.
                view.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * 【提交贫困户】有新照片时走 addPoorFamiy.do，否则走 addPoorFamilyNoPicture.do
     */
    private void getAddPoor() {
        RequestParams params;
        // With a photo, the file goes into a multipart body under files. Without one, the request
        // goes to the other endpoint with form fields only.
        if (photo != null) {
            params = new RequestParams(HttpUrl.ADD_POOR);
            List<KeyValue> list = new ArrayList<KeyValue>();
            list.add(new KeyValue("files", new File(photo)));
            params.setRequestBody(new MultipartBody(list, "UTF-8"));
        } else {
            params = new RequestParams(HttpUrl.CHANGE_ADD_POOR);
        }
        // The stored sid is sent as the cookie header.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        // Lets an override send a different id in place of countryId.
        addIdParams(params);
        params.addBodyParameter("homeName", ToStrUtil.toStr(name.getText()));
        // Coded 0 when man is checked, otherwise 1, so an unchecked pair also sends 1.
        params.addBodyParameter("sex", man.isChecked() ? "0" : "1");
        params.addBodyParameter("birth", ToStrUtil.toStr(birthday.getText()));
        params.addBodyParameter("cardId", ToStrUtil.toStr(cardId.getText()));
        params.addBodyParameter("team", ToStrUtil.toStr(group.getText()));
        params.addBodyParameter("countPerson", ToStrUtil.toStr(number.getText()));
        // Coded 1 when xinzeng is checked, otherwise 2.
        params.addBodyParameter("addFalg", xinzeng.isChecked() ? "1" : "2");
        params.addBodyParameter("sbbz", ToStrUtil.toStr(standard.getText()));
        params.addBodyParameter("pkDate", ToStrUtil.toStr(date.getText()));
        params.addBodyParameter("property", ToStrUtil.toStr(attribute.getText()));
        params.addBodyParameter("earning", ToStrUtil.toStr(income.getText()));
        params.addBodyParameter("phone", ToStrUtil.toStr(phone.getText()));
        params.addBodyParameter("zpyy", ToStrUtil.toStr(why.getText()));
        params.addBodyParameter("fpMeasure", ToStrUtil.toStr(measures.getText()));
        params.addBodyParameter("remark", ToStrUtil.toStr(note.getText()));
        // One minute: 1 × 60 × 1000 = 60000 ms.
        params.setConnectTimeout(1 * 60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i("--------->", response);
                loadingDialog.dismiss();
                try {
                    Map<String, Object> map = GjsonUtil.toMap(response);
                    ToastUtil.showToast(AddPoorArchivesActivity.this, ToStrUtil.toStr(map.get("msg")));
                    // success is compared as text, so only a value that prints as true closes the
                    // form; the server's msg is shown either way.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                // Every failure shows the same retry message.
                ToastUtil.showToast(AddPoorArchivesActivity.this, "请求超时，请重新提交");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the dialog is also
                // dismissed here.
                loadingDialog.dismiss();
            }
        });
    }
}
