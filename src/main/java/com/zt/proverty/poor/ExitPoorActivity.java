/*
 * Shows a person's record for an exit request and sends it to a server. onCreate fills the views
 * from Intent extras, then getExitPoorDetails posts processInstanceId and overwrites the same
 * views from the server reply, keeping the returned record id. When type is "1" the camera button
 * is hidden and the finish button posts the beizhu text with that id through getUpdatePoorsPhoto.
 * For any other type the user can pick pictures through PicSelActivity; their paths land in
 * listdata and getExitPoorsPhoto uploads them as multipart files with itemId. Each of the three
 * requests sends the saved "sid" preference as its cookie header and closes the one shared
 * LoadingDialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.funding.adapter.FundingDocumAdapter;
import com.zt.proverty.photo.ChooseAdapter;
import com.zt.proverty.photo.PicSelActivity;
import com.zt.proverty.utils.AppTools;
import com.zt.proverty.utils.FileUtil;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.MyEditText;
import com.zt.proverty.view.MyGridView;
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
 * Acts as its own click listener for the back, camera and finish views that init registers.
 */
public class ExitPoorActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Latest picture paths returned by PicSelActivity; null until the first result arrives, then
     * handed back to the picker so earlier choices reopen selected.
     */
    private ArrayList<String> pics;
    private MyGridView gridView;
    private ImageView camea;
    /**
     * Request code given to both permission requests in onClick.
     */
    private static final int RESULT_CODE_STARTSTORAGE = 20;
    private RoundImageView head;
    private TextView name,sex,birthday,cardid,phone,money,zubie,funding,why,exitTitle;
    private MyEditText beizhu;
    private Intent intent;
    /**
     * Filled from Intent extras in onCreate, each through ToStrUtil.toStr; type and sexs then have
     * equals called on them directly.
     */
    private String type,homeName,sexs,birth,cardId,phones,earning,team,countryName,zpyy,uploadFile,businessTitle,itemId,photopath;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * File entries parsed from the uploadFile extra; each map is read for its "filePath" key.
     */
    private List<Map<String,Object>> list = new ArrayList<>();
    private FundingDocumAdapter adapter;
    /**
     * Paths of the pictures picked in PicSelActivity; they feed the grid and are the files that
     * getExitPoorsPhoto uploads.
     */
    private List<String> listdata;
    /**
     * Full image addresses, each built from a fixed base plus one filePath from list.
     */
    private List<String> imageUrls;
    private ChooseAdapter addPhotoAdapter;
    private LoadingDialog loadingDialog;
    /**
     * id is set only when the details reply is handled, so getUpdatePoorsPhoto sends null if the
     * user submits before that reply arrives.
     */
    private String processInstanceId,id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);//去掉标题栏,这句要放在setContentView()前，不然会报错
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitpoor);
        // Must run before the lines below, because they call setVisibility and setText on views
        // that init looks up.
        init();
        // Image loader setup happens before the first displayImage call for the head view.
        MyApplication.initImageLoader();
        loadingDialog = new LoadingDialog(this, "正在提交...");
        listdata = new ArrayList<>();
        imageUrls = new ArrayList<>();
        intent = getIntent();
        type = ToStrUtil.toStr(intent.getStringExtra("type"));
        itemId = ToStrUtil.toStr(intent.getStringExtra("itemId"));
        photopath = ToStrUtil.toStr(intent.getStringExtra("photoPath"));
        homeName = ToStrUtil.toStr(intent.getStringExtra("homeName"));
        sexs = ToStrUtil.toStr(intent.getStringExtra("sex"));
        birth = ToStrUtil.toStr(intent.getStringExtra("birth"));
        cardId = ToStrUtil.toStr(intent.getStringExtra("cardId"));
        phones = ToStrUtil.toStr(intent.getStringExtra("phone"));
        earning = ToStrUtil.toStr(intent.getStringExtra("earning"));
        team = ToStrUtil.toStr(intent.getStringExtra("team"));
        countryName = ToStrUtil.toStr(intent.getStringExtra("countryName"));
        zpyy = ToStrUtil.toStr(intent.getStringExtra("zpyy"));
        uploadFile = ToStrUtil.toStr(intent.getStringExtra("uploadFile"));
        businessTitle = ToStrUtil.toStr(intent.getStringExtra("businessTitle"));
        processInstanceId = ToStrUtil.toStr(intent.getStringExtra("processInstanceId"));
        // The same "1" check later picks the update request in onClick, so with type "1" no
        // pictures can be added or sent.
        if (type.equals("1")){
            camea.setVisibility(View.GONE);
        }else {
            camea.setVisibility(View.VISIBLE);
        }
        exitTitle.setText(businessTitle);
        // photopath is appended to a fixed server prefix to form the head image address.
        imageLoader.displayImage("https://fp.example/sqfs/group1/" + photopath, head);
        name.setText(homeName);
        // Sex code "0" shows 男 and every other value, empty included, shows 女.
        if (sexs.equals("0")){
            sex.setText("男");
        }else {
            sex.setText("女");
        }
        birthday.setText(birth);
        cardid.setText(cardId);
        phone.setText(phones);
        money.setText(earning);
        zubie.setText(team);
        funding.setText(countryName);
        why.setText(zpyy);
        // With an empty uploadFile the grid gets no adapter here; for a JSON list of two entries,
        // two addresses go into imageUrls and the grid shows two cells.
        if (!uploadFile.equals("")){
            list = GjsonUtil.json2List(uploadFile);
            for (int i = 0;i < list.size();i++) {
                imageUrls.add("https://fp.example/sqfs/group1/" + list.get(i).get("filePath").toString());
            }
            adapter = new FundingDocumAdapter(this,list,imageLoader);
            gridView.setAdapter(adapter);
        }

        // Runs after the extras are shown, so the server values replace them once the asynchronous
        // reply arrives.
        getExitPoorDetails();

    }

    private void init() {
        findViewById(R.id.exit_poor_back).setOnClickListener(this);
        findViewById(R.id.exit_poor_finish).setOnClickListener(this);
        camea = (ImageView) findViewById(R.id.exit_poor_camea);
        camea.setOnClickListener(this);
        head = (RoundImageView) findViewById(R.id.exit_poor_head);
        name = (TextView) findViewById(R.id.exit_poor_name);
        sex = (TextView) findViewById(R.id.exit_poor_sex);
        birthday = (TextView) findViewById(R.id.exit_poor_birthday);
        cardid = (TextView) findViewById(R.id.exit_poor_id);
        phone = (TextView) findViewById(R.id.exit_poor_phone);
        money = (TextView) findViewById(R.id.exit_poor_money);
        zubie = (TextView) findViewById(R.id.exit_poor_zubie);
        funding = (TextView) findViewById(R.id.exit_poor_funding);
        why = (TextView) findViewById(R.id.exit_poor_why);
        gridView = (MyGridView) findViewById(R.id.exit_poor_listview);
        beizhu = (MyEditText) findViewById(R.id.exit_poor_beizhu);
        exitTitle = (TextView) findViewById(R.id.exitpoor_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.exit_poor_back:
                ExitPoorActivity.this.finish();
                break;
            case R.id.exit_poor_camea:
                // Only the storage permission is checked; when it is missing, both permissions are
                // requested and the picker does not open, so the user must tap again after
                // granting.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 没有存储权限时申请存储和相机权限，这里的20为请求码
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, perms, RESULT_CODE_STARTSTORAGE);
                    String[] perms1 = {Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(this, perms1, RESULT_CODE_STARTSTORAGE);
                } else {
                    // 已有权限，打开图片选择
                    Intent intent = new Intent(this, PicSelActivity.class);
                    // On the first open pics is null and the picker starts with no selection.
                    if (pics != null) {
                        intent.putExtra("RESULT_PICS_ARRAY", pics);
                    }
                    // onActivityResult acts on request code 201 only when the result code is 202.
                    startActivityForResult(intent, 201);
                }
                break;
            case R.id.exit_poor_finish:
                // Both branches show the dialog before posting, and every callback of either
                // request dismisses it.
                if (type.equals("1")){
                    loadingDialog.show();
                    getUpdatePoorsPhoto();
                }else {
                    loadingDialog.show();
                    getExitPoorsPhoto();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as leaving the picker with back, leaves listdata and the grid
        // unchanged.
        if (requestCode == 201 && 202 == resultCode) {
            // Clearing first makes each pick replace the earlier set: picking three pictures and
            // then two leaves two.
            listdata.clear();
            pics = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
            if (pics != null) {
                for (int i = 0; i < pics.size(); i++) {
                    String url = pics.get(i);
                    listdata.add(url);
                }
            }
            // Compressed copies are collected in this list, while listdata keeps the original
            // paths that the grid shows and getExitPoorsPhoto uploads.
            List<String> afterCompressImagePathList = new ArrayList<>();
            for (String picPath : pics) {
                // Each copy is named by the current time in milliseconds inside
                // FileUtil.PATH_IMAGE_DIRS.
                String afterCompressImagePath = FileUtil.PATH_IMAGE_DIRS + "/" + System.currentTimeMillis() + ".jpg";
                AppTools.zipImage(picPath, afterCompressImagePath, 300);
                afterCompressImagePathList.add(afterCompressImagePath);
            }
            // This adapter replaces the FundingDocumAdapter that onCreate set on the same grid, so
            // the file entries from uploadFile stop showing.
            addPhotoAdapter = new ChooseAdapter(this);
            addPhotoAdapter.setData(listdata);
            gridView.setAdapter(addPhotoAdapter);
        }
    }

    private void getExitPoorDetails(){
        RequestParams params = new RequestParams("https://fp.example/fp-web/personApp/getAppInfo.do?");
        // Sends the saved sid as the cookie; an empty string is used when none is stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this,"sid",""));
        // processInstanceId goes to the server under the key startWorkLlowId.
        params.addBodyParameter("startWorkLlowId",processInstanceId);
        // The connect timeout is given in milliseconds, so 60000 is one minute.
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // If the reply is not valid JSON the exception is printed and the views keep
                    // the values taken from the Intent.
                    Map map = GjsonUtil.toMap(s);
                    imageLoader.displayImage("https://fp.example/sqfs/group1/" + ToStrUtil.toStr(map.get("photoPath")),head);
                    name.setText(ToStrUtil.toStr(map.get("homeName")));
                    // The record id comes only from this reply and is the value that
                    // getUpdatePoorsPhoto later posts.
                    id = ToStrUtil.toStr(map.get("id"));
                    if (ToStrUtil.toStr(map.get("sex")).equals("0")){
                        sex.setText("男");
                    }else {
                        sex.setText("女");
                    }
                    birthday.setText(ToStrUtil.toStr(map.get("birth")));
                    cardid.setText(ToStrUtil.toStr(map.get("cardId")));
                    phone.setText(ToStrUtil.toStr(map.get("phone")));
                    money.setText(ToStrUtil.toStr(map.get("earning")));
                    zubie.setText(ToStrUtil.toStr(map.get("team")));
                    funding.setText(ToStrUtil.toStr(map.get("countryName")));
                    why.setText(ToStrUtil.toStr(map.get("zpyy")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the dialog is dismissed on
                // every path.
                loadingDialog.dismiss();
            }
        });
    }

    private void getExitPoorsPhoto() {
        RequestParams params = new RequestParams("https://fp.example/fp-web/personApp/addApplicationAndroid.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this,"sid",""));

        // One "files" part is added per picked path; if nothing was picked, the body carries no
        // file parts.
        List<KeyValue> list = new ArrayList<>();
        for (int i = 0;i < listdata.size();i++) {
            list.add(new KeyValue("files", new File(listdata.get(i))));
        }
        // Text in the multipart body is encoded as UTF-8.
        MultipartBody body = new MultipartBody(list, "UTF-8");
        params.setRequestBody(body);
        params.addBodyParameter("type","update");
        // itemId from the Intent identifies the record for this request.
        params.addBodyParameter("id",itemId);
        // The text typed in beizhu is sent as quitReason.
        params.addBodyParameter("quitReason", ToStrUtil.toStr(beizhu.getText()));
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("-------->",s);
                loadingDialog.dismiss();
                try {
                    Map map = GjsonUtil.toMap(s);
                    // success is compared as the string "true"; on a match the server msg is shown
                    // and the screen closes, otherwise msg is shown and the screen stays open for
                    // another submit.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")){
                        loadingDialog.dismiss();
                        ToastUtil.showToast(ExitPoorActivity.this,ToStrUtil.toStr(map.get("msg")));
                        ExitPoorActivity.this.finish();
                    }else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(ExitPoorActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog.dismiss();
                // Every transport error shows the same retry message, whatever its cause.
                ToastUtil.showToast(ExitPoorActivity.this,"请求超时，请重新提交");
            }

            @Override
            public void onCancelled(CancelledException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });

    }

    private void getUpdatePoorsPhoto() {
        // Unlike getExitPoorsPhoto this request carries no picture files, only form fields.
        RequestParams params = new RequestParams("https://fp.example/fp-web/personApp/updateQuit.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this,"sid",""));
        // processInstanceId is sent under the key processInstenceId.
        params.addBodyParameter("processInstenceId",processInstanceId);
        params.addBodyParameter("type","update");
        // Uses the id from the details reply rather than the itemId extra.
        params.addBodyParameter("id",id);
        params.addBodyParameter("quitReason", ToStrUtil.toStr(beizhu.getText()));
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("-------->",s);
                loadingDialog.dismiss();
                try {
                    Map map = GjsonUtil.toMap(s);
                    // Handles the reply the same way as getExitPoorsPhoto: the screen closes only
                    // when success reads "true".
                    if (ToStrUtil.toStr(map.get("success")).equals("true")){
                        loadingDialog.dismiss();
                        ToastUtil.showToast(ExitPoorActivity.this,ToStrUtil.toStr(map.get("msg")));
                        ExitPoorActivity.this.finish();
                    }else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(ExitPoorActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });

    }
}
