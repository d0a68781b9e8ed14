/*
 * Form for adding one member to a family and posting it to the server. onCreate binds the views,
 * sets up the image loader and loading dialog, and only then calls initData. initData and
 * addIdParams decide which id is sent; both are protected so a subclass can swap the id. The head
 * image opens PicSelActivity and the first returned path becomes the photo, while relation,
 * education, political and healthy are filled from dictionaries cached in preferences via
 * AddPoorArchivesActivity.showDict. Submitting requires a name, then posts the fields to one of
 * two endpoints depending on whether a photo was picked.
 */
package com.zt.proverty.poor;

import android.Manifest;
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
import com.zt.proverty.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

/**
 * 新增家庭人口（ChangePopulationActivity 继承本页做编辑）
 */

public class AddPopulationActivity extends AppCompatActivity implements View.OnClickListener{

    protected TextView title;

    protected RoundImageView head;

    protected ClearEditText name,//姓名
                        cardId;//证件号码

    protected RadioButton man,woman;

    protected TextView relation,//与户主关系
                        education,//学历
                        political,//政治面貌
                        healthy;//健康状况

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private LoadingDialog loadingDialog;

    /**
     * Last picker result, handed back on the next pick so those images start checked.
     */
    private ArrayList<String> pics;

    /**
     * First picked image path; null until the picker returns at least one path, and it selects the
     * endpoint in getAddPopulation.
     */
    private String photo;

    /**
     * The launching intent's id extra, sent back as familyId.
     */
    private String familyId;

    private static final int RESULT_CODE_STARTSTORAGE = 20;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_population);
        init();
        MyApplication.initImageLoader();
        loadingDialog = new LoadingDialog(this, "正在提交...");
        // Runs after init and the loading dialog, so an override finds every view bound.
        initData();
    }

    private void init(){
        findViewById(R.id.add_population_back).setOnClickListener(this);
        findViewById(R.id.add_population_finish).setOnClickListener(this);
        title = (TextView) findViewById(R.id.add_population_title);
        head = (RoundImageView) findViewById(R.id.add_population_head);
        head.setOnClickListener(this);
        name = (ClearEditText) findViewById(R.id.add_population_name);
        man = (RadioButton) findViewById(R.id.add_population_man);
        woman = (RadioButton) findViewById(R.id.add_population_woman);
        cardId = (ClearEditText) findViewById(R.id.add_population_cardid);
        relation = (TextView) findViewById(R.id.add_population_relation);
        relation.setOnClickListener(this);
        education = (TextView) findViewById(R.id.add_population_education);
        education.setOnClickListener(this);
        political = (TextView) findViewById(R.id.add_population_political);
        political.setOnClickListener(this);
        healthy = (TextView) findViewById(R.id.add_population_healthy);
        healthy.setOnClickListener(this);
    }

    /**
     * 新增时 id 为家庭户id
     */
    protected void initData(){
        familyId = getIntent().getStringExtra("id");
    }

    /**
     * 新增时提交家庭户id，编辑时提交人口id
     */
    protected void addIdParams(RequestParams params){
        params.addBodyParameter("familyId", familyId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_population_back:
                finish();
                break;
            case R.id.add_population_finish:
                // Name is the one required field; every other field may be empty.
                if (ToStrUtil.toStr(name.getText()).equals("")){
                    ToastUtil.showToast(this, "姓名不能为空");
                }else {
                    // Shown before posting; the request callbacks dismiss it.
                    loadingDialog.show();
                    getAddPopulation();
                }
                break;
            case R.id.add_population_head:
                // Opens the picker only when storage permission is already granted. Otherwise it
                // requests the permission with code 20, and this tap opens nothing.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, PicSelActivity.class);
                    // Re-sending the previous picks makes them appear checked in the grid.
                    if (pics != null) {
                        intent.putExtra("RESULT_PICS_ARRAY", pics);
                    }
                    startActivityForResult(intent, 201);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RESULT_CODE_STARTSTORAGE);
                }
                break;
            case R.id.add_population_relation:
                // The dictionary lists are shared with the household form through its static
                // showDict.
                AddPoorArchivesActivity.showDict(this, relation, "dataRelation", "与户主关系");
                break;
            case R.id.add_population_education:
                AddPoorArchivesActivity.showDict(this, education, "dataEducation", "学历");
                break;
            case R.id.add_population_political:
                AddPoorArchivesActivity.showDict(this, political, "dataPolitical", "政治面貌");
                break;
            case R.id.add_population_healthy:
                AddPoorArchivesActivity.showDict(this, healthy, "dataHealthy", "健康状况");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires request 201 and result 202, which PicSelActivity returns only from its OK
        // button; any other result keeps the current photo.
        if (requestCode == 201 && 202 == resultCode) {
            pics = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
            if (pics != null && pics.size() > 0) {
                // Only the first path is used, and it is shown at once in the head view.
                photo = pics.get(0);
                imageLoader.displayImage("file://" + photo, head);
            }
        }
    }

    /**
     * 【提交家庭人口】有新照片时走 addFamilyPerson.do，否则走 addFamilyFprNoPicture.do
     */
    private void getAddPopulation() {
        RequestParams params;
        // A picked photo is attached as a multipart file part named files on one endpoint. Without
        // a photo, the other endpoint gets only the form fields.
        if (photo != null) {
            params = new RequestParams(HttpUrl.ADD_POPULATION_LIST);
            List<KeyValue> list = new ArrayList<KeyValue>();
            list.add(new KeyValue("files", new File(photo)));
            params.setRequestBody(new MultipartBody(list, "UTF-8"));
        } else {
            params = new RequestParams(HttpUrl.CHANGE_POPULATION_LIST);
        }
        // Session cookie from the stored sid.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        // Hook that adds familyId here; an override can add another id instead.
        addIdParams(params);
        params.addBodyParameter("personName", ToStrUtil.toStr(name.getText()));
        // 0 when man is checked, else 1.
        params.addBodyParameter("sex", man.isChecked() ? "0" : "1");
        params.addBodyParameter("cardId", ToStrUtil.toStr(cardId.getText()));
        params.addBodyParameter("relation", ToStrUtil.toStr(relation.getText()));
        params.addBodyParameter("education", ToStrUtil.toStr(education.getText()));
        params.addBodyParameter("political", ToStrUtil.toStr(political.getText()));
        params.addBodyParameter("healthy", ToStrUtil.toStr(healthy.getText()));
        // 60000 ms, the same one-minute connect timeout as the household form.
        params.setConnectTimeout(1000 * 60);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i("--------->", response);
                loadingDialog.dismiss();
                try {
                    Map<String, Object> map = GjsonUtil.toMap(response);
                    ToastUtil.showToast(AddPopulationActivity.this, ToStrUtil.toStr(map.get("msg")));
                    // The form closes only when success reads as true; the msg toast shows in
                    // every parsed case.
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
                // Any error, not only a timeout, gets this message.
                ToastUtil.showToast(AddPopulationActivity.this, "请求超时，请重新提交");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished closes the dialog after every outcome, including ones already handled
                // above.
                loadingDialog.dismiss();
            }
        });
    }
}
