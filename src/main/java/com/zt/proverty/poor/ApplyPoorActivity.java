/*
 * Collects an applicant's details (name, sex, birthday, ID number, phone, income, village, group,
 * reason and photos) and posts them to the server as an assistance application. It either sends a
 * new application with photo files or resubmits a rejected one. onCreate reads the mode from the
 * intent and starts the village list request; in resubmit mode it also hides the photo button and
 * loads the earlier application to fill the form. Subclasses change only the flow type, the layout
 * and the three addresses, through the protected hooks. Every request carries the stored sid as a
 * cookie and a 60-second connect timeout.
 */
package com.zt.proverty.poor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.funding.adapter.FundingDocumAdapter;
import com.zt.proverty.photo.ChooseAdapter;
import com.zt.proverty.photo.PicSelActivity;
import com.zt.proverty.service.HttpUrl;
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

/**
 * 贫困户申请（五保户、低保户、临时救助申请继承此表单）
 * type "2" 新申请，type "1" 待办中被驳回后修改重新提交
 */
public class ApplyPoorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the storage and camera permission prompt started from the photo button.
     */
    private static final int RESULT_CODE_STARTSTORAGE = 20;
    private TextView title, birthday;
    private ClearEditText name, cardid, phone, money, zubie;
    private RadioGroup sex;
    private Spinner country;
    private MyEditText why;
    private View camea;
    private MyGridView gridView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Paths returned by the picker, null until the first pick; they are handed back to the picker
     * on the next open so the earlier choice is kept.
     */
    private ArrayList<String> pics;
    /**
     * Photo paths shown in the grid and, for a new application, uploaded as files; cleared and
     * refilled on each accepted picker result.
     */
    private List<String> listdata = new ArrayList<>();
    /**
     * Villages parsed from the village list reply, read by their "id" and "countryName" keys;
     * their order matches the spinner positions.
     */
    private List<Map<String, Object>> countryList = new ArrayList<>();
    private LoadingDialog loadingDialog;
    /**
     * Holds the last picked birthday so the date dialog reopens on it; it starts at the current
     * date.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * type "1" means resubmission and any other value takes the new-application path in submit; id
     * and countryName come from the loaded details, and countryId comes from the spinner.
     */
    private String type, processInstanceId, id, countryId, countryName;

    /** 申请的流程类型 */
    protected String appType() {
        return "pkhrd";
    }

    /**
     * Layout hook for subclasses; init still looks up the same view ids, and only apply_money is
     * allowed to be absent.
     */
    protected int layoutId() {
        return R.layout.activity_apply_poor;
    }

    /** 新申请 */
    protected String addUrl() {
        return HttpUrl.APPLY_POOR;
    }

    /** 申请详情 */
    protected String infoUrl() {
        return HttpUrl.GET_DAIBANDETAILS;
    }

    /** 驳回后修改 */
    protected String updateUrl() {
        return HttpUrl.CHANGE_APPLY_POOR;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        init();
        MyApplication.initImageLoader();
        loadingDialog = new LoadingDialog(this, "正在提交...");
        Intent intent = getIntent();
        type = ToStrUtil.toStr(intent.getStringExtra("type"));
        processInstanceId = ToStrUtil.toStr(intent.getStringExtra("processInstanceId"));
        title.setText(ToStrUtil.toStr(intent.getStringExtra("businessTitle")));
        // The village list and the details are requested in parallel, and selectCountry runs after
        // each reply, so the saved village is picked whichever reply arrives last.
        getCountryList();
        if (type.equals("1")) {
            // A resubmission keeps its earlier uploads and submit sends no files in type "1", so
            // the picker is hidden.
            camea.setVisibility(View.GONE);
            getDetails();
        }
    }

    private void init() {
        findViewById(R.id.apply_back).setOnClickListener(this);
        findViewById(R.id.apply_finish).setOnClickListener(this);
        title = (TextView) findViewById(R.id.apply_title);
        name = (ClearEditText) findViewById(R.id.apply_name);
        sex = (RadioGroup) findViewById(R.id.apply_sex);
        birthday = (TextView) findViewById(R.id.apply_birthday);
        birthday.setOnClickListener(this);
        cardid = (ClearEditText) findViewById(R.id.apply_id);
        phone = (ClearEditText) findViewById(R.id.apply_phone);
        money = (ClearEditText) findViewById(R.id.apply_money); // 临时救助没有收入
        country = (Spinner) findViewById(R.id.apply_country);
        zubie = (ClearEditText) findViewById(R.id.apply_zubie);
        why = (MyEditText) findViewById(R.id.apply_why);
        camea = findViewById(R.id.apply_camea);
        camea.setOnClickListener(this);
        gridView = (MyGridView) findViewById(R.id.apply_gridview);
        // The spinner reports positions in the same order as countryList, so pos indexes it
        // directly; countryId stays null until a selection is reported, and the village check in
        // onClick depends on that.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
                countryId = ToStrUtil.toStr(countryList.get(pos).get("id"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_back:
                finish();
                break;
            case R.id.apply_birthday:
                showDialog();
                break;
            case R.id.apply_camea:
                // Only storage is checked, but storage and camera are requested together; this tap
                // only asks, and the picker opens on a tap made after storage is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(this, perms, RESULT_CODE_STARTSTORAGE);
                } else {
                    Intent intent = new Intent(this, PicSelActivity.class);
                    if (pics != null) {
                        intent.putExtra("RESULT_PICS_ARRAY", pics);
                    }
                    // 201 is the request code that onActivityResult matches, and the picker must
                    // reply with result code 202 for its choice to be taken.
                    startActivityForResult(intent, 201);
                }
                break;
            case R.id.apply_finish:
                // Name, ID number and village are checked in that order, and only the first
                // missing one is reported; the other fields may be left empty.
                if (ToStrUtil.toStr(name.getText()).equals("")) {
                    ToastUtil.showToast(this, "姓名不能为空");
                } else if (ToStrUtil.toStr(cardid.getText()).equals("")) {
                    ToastUtil.showToast(this, "证件号码不能为空");
                } else if (ToStrUtil.toStr(countryId).equals("")) {
                    ToastUtil.showToast(this, "请选择所在村");
                } else {
                    // The dialog is shown here and closed by the submit callbacks.
                    loadingDialog.show();
                    submit();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code, such as a cancelled picker, leaves the current photos
        // as they are.
        if (requestCode == 201 && 202 == resultCode) {
            listdata.clear();
            // A new adapter is built on each result; a null list just empties the grid.
            pics = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
            if (pics != null) {
                listdata.addAll(pics);
            }
            ChooseAdapter addPhotoAdapter = new ChooseAdapter(this);
            addPhotoAdapter.setData(listdata);
            gridView.setAdapter(addPhotoAdapter);
        }
    }

    private void showDialog() {
        // Example: picking day 9 of the fifth month of year Y arrives as monthOfYear 4, because
        // Calendar months start at 0, and is shown as Y-05-09.
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                cal.set(year, monthOfYear, dayOfMonth);
                birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
            }
        };
        // Opens on the date held in cal, so a second open starts at the last chosen birthday.
        new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, listener,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    // 选中申请详情里的村
    private void selectCountry() {
        // Matches by name, not by id, because the details reply carries countryName. Nothing
        // changes if there is no match, or while the list or the name is still missing; if names
        // repeat, the last match wins.
        for (int i = 0; i < countryList.size(); i++) {
            if (ToStrUtil.toStr(countryList.get(i).get("countryName")).equals(countryName)) {
                country.setSelection(i);
                countryId = ToStrUtil.toStr(countryList.get(i).get("id"));
            }
        }
    }

    // 村列表
    private void getCountryList() {
        RequestParams params = new RequestParams(HttpUrl.GET_FUNDING);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("--------->", s);
                // The list is replaced here, so the positions read by the spinner listener now
                // refer to this reply.
                countryList = GjsonUtil.json2List(s);
                List<String> names = new ArrayList<>();
                for (int i = 0; i < countryList.size(); i++) {
                    names.add(ToStrUtil.toStr(countryList.get(i).get("countryName")));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ApplyPoorActivity.this,
                        android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                country.setAdapter(adapter);
                // Covers the case where the details reply came first and countryName is already
                // set.
                selectCountry();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 被驳回的申请详情
    private void getDetails() {
        RequestParams params = new RequestParams(infoUrl());
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        // Looks up the rejected application by the processInstanceId taken from the intent.
        params.addBodyParameter("startWorkLlowId", processInstanceId);
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    Map map = GjsonUtil.toMap(s);
                    // Kept for submit, which sends it back as "id" when resubmitting.
                    id = ToStrUtil.toStr(map.get("id"));
                    name.setText(ToStrUtil.toStr(map.get("homeName")));
                    // "0" checks the man button and any other value checks the woman button,
                    // matching how submit encodes sex.
                    sex.check(ToStrUtil.toStr(map.get("sex")).equals("0") ? R.id.apply_man : R.id.apply_woman);
                    birthday.setText(ToStrUtil.toStr(map.get("birth")));
                    cardid.setText(ToStrUtil.toStr(map.get("cardId")));
                    phone.setText(ToStrUtil.toStr(map.get("phone")));
                    // The layout may lack the income field; findViewById then returned null and
                    // the value is dropped.
                    if (money != null) {
                        money.setText(ToStrUtil.toStr(map.get("earning")));
                    }
                    zubie.setText(ToStrUtil.toStr(map.get("team")));
                    why.setText(ToStrUtil.toStr(map.get("zpyy")));
                    countryName = ToStrUtil.toStr(map.get("countryName"));
                    // Covers the case where the village list is already loaded.
                    selectCountry();
                    String uploadFile = ToStrUtil.toStr(map.get("uploadFile"));
                    // uploadFile is itself a JSON list, and the saved files are shown in the same
                    // grid through FundingDocumAdapter.
                    if (!uploadFile.equals("")) {
                        gridView.setAdapter(new FundingDocumAdapter(ApplyPoorActivity.this,
                                GjsonUtil.json2List(uploadFile), imageLoader));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // type "2" 新申请（带照片），type "1" 修改后重新提交
    private void submit() {
        RequestParams params;
        // Resubmission posts to the update address with the process instance and record ids and
        // sends no files.
        if (type.equals("1")) {
            params = new RequestParams(updateUrl());
            params.addBodyParameter("processInstanceId", processInstanceId);
            params.addBodyParameter("id", id);
        } else {
            params = new RequestParams(addUrl());
            // Each chosen path becomes one "files" part; with no photos the multipart body has no
            // file parts.
            List<KeyValue> list = new ArrayList<>();
            for (int i = 0; i < listdata.size(); i++) {
                list.add(new KeyValue("files", new File(listdata.get(i))));
            }
            params.setRequestBody(new MultipartBody(list, "UTF-8"));
        }
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("type", appType());
        params.addBodyParameter("homeName", ToStrUtil.toStr(name.getText()));
        // A checked woman button sends "1"; anything else, including no choice, sends "0".
        params.addBodyParameter("sex", sex.getCheckedRadioButtonId() == R.id.apply_woman ? "1" : "0");
        params.addBodyParameter("birth", ToStrUtil.toStr(birthday.getText()));
        params.addBodyParameter("cardId", ToStrUtil.toStr(cardid.getText()));
        params.addBodyParameter("phone", ToStrUtil.toStr(phone.getText()));
        // earning is sent only when the layout has an income field.
        if (money != null) {
            params.addBodyParameter("earning", ToStrUtil.toStr(money.getText()));
        }
        params.addBodyParameter("countryId", countryId);
        params.addBodyParameter("team", ToStrUtil.toStr(zubie.getText()));
        params.addBodyParameter("zpyy", ToStrUtil.toStr(why.getText()));
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("-------->", s);
                // The reply's msg is shown whatever the outcome, and the screen closes only when
                // success is the string "true", so a refused submit keeps the form for another
                // try.
                loadingDialog.dismiss();
                try {
                    Map map = GjsonUtil.toMap(s);
                    ToastUtil.showToast(ApplyPoorActivity.this, ToStrUtil.toStr(map.get("msg")));
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Every failure shows the same retry message, not only a timeout.
                loadingDialog.dismiss();
                ToastUtil.showToast(ApplyPoorActivity.this, "请求超时，请重新提交");
            }

            @Override
            public void onCancelled(CancelledException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished follows the other callbacks, so the dialog is closed here on every
                // ending path.
                loadingDialog.dismiss();
            }
        });
    }
}
