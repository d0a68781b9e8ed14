/*
 * Form screen that adds a poverty-relief lead or village work-team member, with an optional
 * avatar, and posts it to a URL handed in by the caller. onCreate reads id, title, type and url
 * from the launching intent. Tapping the avatar checks storage permission and opens the picture
 * picker, whose result fills pics and photo. The finish button checks name, unit and phone, then
 * calls getAddForce, which builds the request from the form and photo. When the server answers
 * with success true the screen closes; otherwise the server message is shown.
 */
package com.zt.proverty.funding;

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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.photo.PicSelActivity;
import com.zt.proverty.poor.AddPoorArchivesActivity;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;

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
 * 新增扶贫负责人和驻村工作队
 */
public class AddForceActivity extends AppCompatActivity implements View.OnClickListener {

    //获取上个页面传过来的值
    private Intent intent;
    /**
     * All four are copied from intent extras in onCreate. id is sent as familyId or countryId,
     * type chooses which, title fills the header, and url is the post target.
     */
    private String id, title, type, url;
    private TextView addTitle, political;
    private ClearEditText name, ssdw, phone;
    private RadioGroup sex;
    private ImageView head;
    private LoadingDialog loadingDialog;
    /**
     * Request code passed with the storage permission request made from the avatar tap.
     */
    private static final int RESULT_CODE_STARTSTORAGE = 20;
    //图片加载器
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Paths returned by the picker. They are handed back to it as RESULT_PICS_ARRAY the next time
     * it opens.
     */
    ArrayList<String> pics;
    //选中的头像
    private String photo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, or the framework throws, so
        // it comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_force);
        // init must run before addTitle.setText below, because addTitle stays null until init
        // looks it up.
        init();
        MyApplication.initImageLoader();
        loadingDialog = new LoadingDialog(this, "正在提交...");
        intent = getIntent();
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        url = intent.getStringExtra("url");
        addTitle.setText(title);
    }

    private void init() {
        findViewById(R.id.add_force_back).setOnClickListener(this);
        findViewById(R.id.add_force_finish).setOnClickListener(this);
        head = (ImageView) findViewById(R.id.add_force_head);
        head.setOnClickListener(this);
        addTitle = (TextView) findViewById(R.id.addforce_title);
        name = (ClearEditText) findViewById(R.id.add_force_name);
        sex = (RadioGroup) findViewById(R.id.add_force_sex);
        ssdw = (ClearEditText) findViewById(R.id.add_force_ssdw);
        political = (TextView) findViewById(R.id.add_force_political);
        political.setOnClickListener(this);
        phone = (ClearEditText) findViewById(R.id.add_force_phone);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_force_back:
                finish();
                break;
            case R.id.add_force_finish:
                // Checks run in order and stop at the first empty field. Political status and
                // avatar are not checked, so both may be blank when the form is submitted.
                if (ToStrUtil.toStr(name.getText()).equals("")) {
                    ToastUtil.showToast(this, "姓名不能为空");
                } else if (ToStrUtil.toStr(ssdw.getText()).equals("")) {
                    ToastUtil.showToast(this, "所属单位不能为空");
                } else if (ToStrUtil.toStr(phone.getText()).equals("")) {
                    ToastUtil.showToast(this, "手机号不能为空");
                } else {
                    // The dialog is dismissed only by the request callbacks inside getAddForce.
                    loadingDialog.show();
                    getAddForce();
                }
                break;
            case R.id.add_force_head://选择头像
                // Without the permission only the request is made; the picker opens on a later tap
                // once permission is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, PicSelActivity.class);
                    if (pics != null) {
                        intent.putExtra("RESULT_PICS_ARRAY", pics);
                    }
                    // 201 is matched in onActivityResult together with result code 202 from the
                    // picker.
                    startActivityForResult(intent, 201);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RESULT_CODE_STARTSTORAGE);
                }
                break;
            case R.id.add_force_political://政治面貌
                AddPoorArchivesActivity.showDict(this, political, "dataPolitical", "政治面貌");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's 202 result is handled, so any other result leaves pics and photo as
        // they were.
        if (requestCode == 201 && 202 == resultCode) {
            pics = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
            if (pics != null && pics.size() > 0) {
                // Only the first path becomes the avatar. For example, picking [a.jpg, b.jpg] sets
                // photo to a.jpg.
                photo = pics.get(0);
                imageLoader.displayImage("file://" + photo, head);
            }
        }
    }

    //新增人员
    private void getAddForce() {
        RequestParams params = new RequestParams(url);
        //有头像时以 files 上传
        if (photo != null) {
            List<KeyValue> list = new ArrayList<>();
            list.add(new KeyValue("files", new File(photo)));
            params.setRequestBody(new MultipartBody(list, "UTF-8"));
        }
        // The stored session id, empty by default, goes in the cookie header.
        params.addHeader("cookie", PreferenceUtils.getPrefString(AddForceActivity.this, "sid", ""));
        // The caller must pass a type extra. A value of "1" sends id as familyId; any other value
        // sends it as countryId.
        if (type.equals("1")) {
            params.addBodyParameter("familyId", id);
        } else {
            params.addBodyParameter("countryId", id);
        }
        params.addBodyParameter("fprName", ToStrUtil.toStr(name.getText()));
        // 0 男，1 女
        if (sex.getCheckedRadioButtonId() == R.id.add_force_man) {
            params.addBodyParameter("sex", "0");
        } else {
            params.addBodyParameter("sex", "1");
        }
        params.addBodyParameter("ssdw", ToStrUtil.toStr(ssdw.getText()));
        // Political status is sent as whatever text the view shows at submit time, as filled in by
        // the dictionary picker.
        params.addBodyParameter("political", ToStrUtil.toStr(political.getText()));
        params.addBodyParameter("phone", ToStrUtil.toStr(phone.getText()));
        // The connect timeout is 60 × 1000 = 60,000 ms.
        params.setConnectTimeout(60 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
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
                // onFinished follows every outcome, so the dialog is dismissed here even if an
                // earlier callback already dismissed it.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String arg0) {
                loadingDialog.dismiss();
                Log.i("--------->", arg0);
                try {
                    Map map = GjsonUtil.toMap(arg0);
                    // Only a success value that reads "true" closes the screen. Both branches show
                    // the server's msg text.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        ToastUtil.showToast(AddForceActivity.this, ToStrUtil.toStr(map.get("msg")));
                        finish();
                    } else {
                        ToastUtil.showToast(AddForceActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only logged, and the form stays open.
                    e.printStackTrace();
                }
            }
        });
    }
}
