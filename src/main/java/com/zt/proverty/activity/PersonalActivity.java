/*
 * Lets the user view and edit their name, position and avatar. On start it loads the current
 * profile with the stored session cookie and fills the form. Tapping the photo area opens a
 * picture picker once storage permission is granted, and the picked file path is kept until save.
 * Saving posts the text fields, plus the image as a multipart file when one was picked. On success
 * it copies the values into preferences and closes the screen.
 */
package com.zt.proverty.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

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
 * 个人信息：查看和修改姓名、职务、头像
 */
public class PersonalActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the permission prompt. The picker itself uses request code 201 and replies
     * with result code 202.
     */
    private static final int RESULT_CODE_STARTSTORAGE = 20;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private RoundImageView head;
    private ClearEditText name, position;
    private LoadingDialog loadingDialog;
    /**
     * Empty until a picture is picked; getChangePersonal checks whether it is empty to choose
     * between the text-only request and the upload request.
     */
    private String photoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        init();
        loadingDialog = new LoadingDialog(this, "正在提交");
        // Makes sure the shared loader is set up before getPersonal and the picker result display
        // images through it.
        MyApplication.initImageLoader();
        getPersonal();
    }

    private void init() {
        findViewById(R.id.personal_back).setOnClickListener(this);
        findViewById(R.id.personal_save).setOnClickListener(this);
        findViewById(R.id.personal_photo).setOnClickListener(this);
        head = (RoundImageView) findViewById(R.id.personal_head);
        name = (ClearEditText) findViewById(R.id.personal_name);
        position = (ClearEditText) findViewById(R.id.personal_position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_back:
                finish();
                break;
            case R.id.personal_photo:
                // Only the write-storage permission is checked. When it is missing, storage and
                // camera are both requested and the picker is not opened on this tap.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(this, PicSelActivity.class), 201);
                } else {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(this, perms, RESULT_CODE_STARTSTORAGE);
                }
                break;
            case R.id.personal_save:
                // Only the name is required and the position may be left empty. The name is not
                // trimmed here, so a name made only of spaces passes this check.
                if (ToStrUtil.toStr(name.getText()).equals("")) {
                    ToastUtil.showToast(this, "姓名不能为空");
                } else {
                    loadingDialog.show();
                    getChangePersonal();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: 201 is the request sent from the photo click, and 202 is the
        // result code the picker returns with its selection.
        if (requestCode == 201 && 202 == resultCode) {
            ArrayList<String> pics = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
            if (pics != null && pics.size() > 0) {
                // Only the first picked path is used. It is shown at once from the local file,
                // while the upload waits until save.
                photoPath = pics.get(0);
                imageLoader.displayImage("file://" + photoPath, head);
            }
        }
    }

    /**
     * 个人信息
     */
    private void getPersonal() {
        RequestParams params = new RequestParams(HttpUrl.PERSONAL_URL);
        params.setConnectTimeout(60000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->", result);
                try {
                    Map map = GjsonUtil.toMap(result);
                    // The avatar address is the server's photo base URL followed by the backup8
                    // value. The name comes from username and the position from backup1.
                    imageLoader.displayImage(HttpUrl.PHOTO_URL + ToStrUtil.toStr(map.get("backup8")), head);
                    name.setText(ToStrUtil.toStr(map.get("username")));
                    position.setText(ToStrUtil.toStr(map.get("backup1")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Load errors and cancellation are ignored, so the form keeps what the layout gave it.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 修改个人信息：选了新头像时带图片上传，否则只提交文字
     */
    private void getChangePersonal() {
        RequestParams params;
        // Two endpoints are used: CHANGE_PERSONAL_URLS when no new picture was chosen, and
        // otherwise CHANGE_PERSONAL_URL with a multipart body that carries the file under "files".
        if (photoPath.equals("")) {
            params = new RequestParams(HttpUrl.CHANGE_PERSONAL_URLS);
        } else {
            params = new RequestParams(HttpUrl.CHANGE_PERSONAL_URL);
            List<KeyValue> list = new ArrayList<KeyValue>();
            list.add(new KeyValue("files", new File(photoPath)));
            MultipartBody body = new MultipartBody(list, "UTF-8");
            params.setRequestBody(body);
        }
        params.setConnectTimeout(60000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("username", ToStrUtil.toStr(name.getText()));
        params.addBodyParameter("backup1", ToStrUtil.toStr(position.getText()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->", result);
                loadingDialog.dismiss();
                try {
                    Map map = GjsonUtil.toMap(result);
                    if (ToStrUtil.toStr(map.get("code")).equals("succ")) {
                        // On success the entered values are saved to preferences, with the name
                        // under "name" and the position under the key "address".
                        PreferenceUtils.setPrefString(PersonalActivity.this, "name", ToStrUtil.toStr(name.getText()));
                        PreferenceUtils.setPrefString(PersonalActivity.this, "address", ToStrUtil.toStr(position.getText()));
                        ToastUtil.showToast(PersonalActivity.this, "修改成功");
                        finish();
                    } else {
                        // A code other than "succ" keeps the screen open and shows the server's
                        // msg.
                        ToastUtil.showToast(PersonalActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }
}
