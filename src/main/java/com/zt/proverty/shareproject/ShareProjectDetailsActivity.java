/*
 * Shows one shared project fetched from the server by the id passed in the launching Intent, lets
 * the sharer or creator edit and resubmit it, and shares a link to it through QQ, WeChat or WeChat
 * Moments with the Umeng share SDK. onCreate binds views through init, builds the share popup
 * through showpop, reads the extras, picks edit or read-only mode by comparing the stored user
 * name with ShareName and CreateUserName, then calls getShareProjectDetails. That callback fills
 * the fields, sets title for the share text and builds the image URLs behind the grid. The finish
 * button validates every field before getChangeShareProject posts the edits, and both requests
 * send the stored "sid" as a cookie header.
 */
package com.zt.proverty.shareproject;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.funding.adapter.FundingDocumAdapter;
import com.zt.proverty.photolook.viewpager.ImagePagerActivity;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;
import com.zt.proverty.view.MyEditText;
import com.zt.proverty.view.MyGridView;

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
 * 分享项目详情/修改
 */
public class ShareProjectDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Root view inflated in onCreate; the share popup is shown anchored to its bottom edge.
     */
    private View parentView;
    private ClearEditText name;
    private TextView time;
    private ClearEditText object;
    private ClearEditText people;
    private ClearEditText earnings;
    private MyEditText describe;
    /**
     * Project id from the "id" extra; both requests send it and share_url ends with it.
     */
    private String itemId;
    private MyGridView shareGridView;
    private Intent intent;
    /**
     * File records parsed from the response's "uploadFile"; each holds a "filePath", and the grid
     * adapter draws from this list.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private FundingDocumAdapter adapter;
    /**
     * Full image URLs built from list in the same order, so a grid position indexes straight into
     * this list.
     */
    private List<String> imageUrls;
    /**
     * Local file paths; getChangeShareProject turns each entry into a "files" multipart part.
     */
    private List<String> listdata;
    private Button finish;
    /**
     * Shown while the details load; loadingDialog1 below plays the same role for the submit
     * request.
     */
    private LoadingDialog loadingDialog;
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    /**
     * title is assigned only from "ProjectName" when the fetch succeeds, so it stays null until
     * then; it becomes the share description.
     */
    private String title,share_url;
    private LoadingDialog loadingDialog1;
    private TextView shareDescribe;
    private LinearLayout shareDes;
    /**
     * ShareName and CreateUserName come from the extras and decide edit mode against the stored
     * "name" preference.
     */
    private String ShareName;
    private String CreateUserName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Inflated by hand so parentView can be kept as the popup anchor.
        parentView = getLayoutInflater().inflate(R.layout.activity_shareproject_details, null);
        setContentView(parentView);
        //初始化界面
        init();
        //初始化弹框
        showpop();
        // Lets the Umeng SDK pick up an authorization result across activity recreation using the
        // state saved in onSaveInstanceState; all four callbacks are empty, so outcomes are
        // ignored here.
        UMShareAPI.get(this).fetchAuthResultWithBundle(this, savedInstanceState, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
        MyApplication.initImageLoader();
        // Created before the fetch starts, because its success callback appends to imageUrls.
        imageUrls = new ArrayList<String>();
        listdata = new ArrayList<String>();
        intent = getIntent();
        itemId = ToStrUtil.toStr(intent.getStringExtra("id"));
        ShareName = ToStrUtil.toStr(intent.getStringExtra("ShareName"));
        CreateUserName = ToStrUtil.toStr(intent.getStringExtra("CreateUserName"));
        loadingDialog = new LoadingDialog(this, "正在获取");
        loadingDialog1 = new LoadingDialog(this, "正在提交");
        // Built once from itemId; every share target sends this same link.
        share_url = "https://server.example/fp-web/projectShare/shareInfoAndGuide.do?id=" + itemId;
        // Edit mode when the stored "name" equals ShareName or CreateUserName. Example: stored
        // "A", ShareName "B", CreateUserName "A" gives edit mode. With no stored name the default
        // is null, and String.equals(null) is false, so the screen stays read-only.
        if (ShareName.equals(PreferenceUtils.getPrefString(ShareProjectDetailsActivity.this, "name", null)) || CreateUserName.equals(PreferenceUtils.getPrefString(ShareProjectDetailsActivity.this, "name", null))) {
            // Editable description container shown, plain text hidden, each field made focusable,
            // and the finish button shown; focus is requested in turn, so describe, the last one,
            // ends up holding it.
            shareDescribe.setVisibility(View.GONE);
            shareDes.setVisibility(View.VISIBLE);
            name.setFocusable(true);
            name.setFocusableInTouchMode(true);
            name.requestFocus();
            object.setFocusable(true);
            object.setFocusableInTouchMode(true);
            object.requestFocus();
            people.setFocusable(true);
            people.setFocusableInTouchMode(true);
            people.requestFocus();
            earnings.setFocusable(true);
            earnings.setFocusableInTouchMode(true);
            earnings.requestFocus();
            describe.setFocusable(true);
            describe.setFocusableInTouchMode(true);
            describe.requestFocus();
            finish.setVisibility(View.VISIBLE);
        } else {
            // Read-only: finish hidden, each field loses focus and becomes non-focusable so it
            // cannot be typed into, and the description shows as plain text.
            finish.setVisibility(View.GONE);
            name.clearFocus();
            name.setFocusable(false);
            object.clearFocus();
            object.setFocusable(false);
            people.clearFocus();
            people.setFocusable(false);
            earnings.clearFocus();
            earnings.setFocusable(false);
            describe.clearFocus();
            describe.setFocusable(false);
            shareDescribe.setVisibility(View.VISIBLE);
            shareDes.setVisibility(View.GONE);

        }
        // Shown before the request; every callback of the request dismisses it.
        loadingDialog.show();
        getShareProjectDetails();
    }

    /**
     * 初始化界面
     */
    private void init() {
        // Binds the views onCreate relies on; it has to run before the mode branch, which touches
        // these fields.
        findViewById(R.id.add_shareproject_back).setOnClickListener(this);
        findViewById(R.id.add_shareproject_share).setOnClickListener(this);
        finish = (Button) findViewById(R.id.add_shareproject_finish);
        finish.setOnClickListener(this);
        name = (ClearEditText) findViewById(R.id.add_shareproject_name);
        time = (TextView) findViewById(R.id.add_shareproject_time);
        object = (ClearEditText) findViewById(R.id.add_shareproject_object);
        people = (ClearEditText) findViewById(R.id.add_shareproject_people);
        earnings = (ClearEditText) findViewById(R.id.add_shareproject_earnings);
        describe = (MyEditText) findViewById(R.id.add_shareproject_describe);
        shareGridView = (MyGridView) findViewById(R.id.add_shareproject_gridview);
        shareDescribe = (TextView) findViewById(R.id.share_describe); //分享项目描述
        shareDes = (LinearLayout) findViewById(R.id.shareproject_describe); //分享项目描述外层
        // The tapped position indexes imageUrls, which holds the same order as the adapter's list.
        shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imageBrower(position, (ArrayList<String>) imageUrls);
            }
        });
    }

    /**
     * Opens the full-screen image pager with the whole URL list and the tapped index as the start
     * page.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(ShareProjectDetailsActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_shareproject_back: //后退
                finish();
                break;
            case R.id.add_shareproject_finish://完成
                // Fields are checked in order and the first empty one gets a toast with no
                // request. Example: name filled but time empty shows "分享时间不能为空". Since time is
                // only filled by the fetch, a failed fetch blocks submitting.
                if (ToStrUtil.toStr(name.getText()).equals("")) {
                    ToastUtil.showToast(ShareProjectDetailsActivity.this, "项目名称不能为空");
                } else if (ToStrUtil.toStr(time.getText()).equals("")) {
                    ToastUtil.showToast(ShareProjectDetailsActivity.this, "分享时间不能为空");
                } else if (ToStrUtil.toStr(object.getText()).equals("")) {
                    ToastUtil.showToast(ShareProjectDetailsActivity.this, "扶贫对象不能为空");
                } else if (ToStrUtil.toStr(people.getText()).equals("")) {
                    ToastUtil.showToast(ShareProjectDetailsActivity.this, "分享人不能为空");
                } else if (ToStrUtil.toStr(earnings.getText()).equals("")) {
                    ToastUtil.showToast(ShareProjectDetailsActivity.this, "预期收益不能为空");
                } else if (ToStrUtil.toStr(describe.getText()).equals("")) {
                    ToastUtil.showToast(ShareProjectDetailsActivity.this, "项目描述不能为空");
                } else {
                    // Only reached when all six fields are non-empty.
                    loadingDialog1.show();
                    getChangeShareProject();
                }
                break;
            case R.id.add_shareproject_share://分享
                // Starts the slide-in animation on the popup content, then shows the popup at the
                // bottom of parentView.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(ShareProjectDetailsActivity.this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * 获取详情
     */
    private void getShareProjectDetails(){
        // Posts the id with the stored session "sid" as cookie and a 60-second connect timeout.
        RequestParams params = new RequestParams("https://server.example/fp-web/projectShare/findShareProjectByID.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(ShareProjectDetailsActivity.this, "sid", ""));
        params.addBodyParameter("id",itemId);
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);
                try {
                    // The response is read as one flat map; the keys below match the ones
                    // getChangeShareProject sends back.
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    name.setText(ToStrUtil.toStr(map.get("ProjectName")));
                    title = ToStrUtil.toStr(map.get("ProjectName"));
                    describe.setText(ToStrUtil.toStr(map.get("Project_Desc")));
                    // Same ownership test as onCreate: in edit mode the description goes into the
                    // editable describe, otherwise into the plain shareDescribe text.
                    if (ShareName.equals(PreferenceUtils.getPrefString(ShareProjectDetailsActivity.this, "name", null)) || CreateUserName.equals(PreferenceUtils.getPrefString(ShareProjectDetailsActivity.this, "name", null))) {
                        shareDescribe.setVisibility(View.GONE);
                        shareDes.setVisibility(View.VISIBLE);
                        describe.setText(ToStrUtil.toStr(map.get("Project_Desc")));
                    } else {
                        shareDescribe.setVisibility(View.VISIBLE);
                        shareDes.setVisibility(View.GONE);
                        shareDescribe.setText(ToStrUtil.toStr(map.get("Project_Desc")));

                    }
                    object.setText(ToStrUtil.toStr(map.get("ApplyUser")));
                    people.setText(ToStrUtil.toStr(map.get("ShareName")));
                    earnings.setText(ToStrUtil.toStr(map.get("Project_Effect")));
                    String createDate = ToStrUtil.toStr(map.get("CreateDate"));
                    // Keeps the first 10 characters, so a 19-character value becomes its first 10;
                    // values of 10 or fewer are kept whole.
                    createDate = createDate.length() > 10 ? createDate.substring(0, 10) : createDate;
                    time.setText(createDate);
                    String uploadFile = ToStrUtil.toStr(map.get("uploadFile"));
                    // Only when files exist: each record's "filePath" is put after the file-server
                    // prefix to form a URL, while the adapter gets the raw records.
                    if (!uploadFile.equals("")) {
                        list = GjsonUtil.json2List(uploadFile);
                        for (int i1 = 0; i1 < list.size(); i1++) {
                            imageUrls.add("https://server.example/sqfs/group1/" + list.get(i1).get("filePath").toString());
                        }
                        adapter = new FundingDocumAdapter(ShareProjectDetailsActivity.this, list, mImageLoader);
                        shareGridView.setAdapter(adapter);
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

    /**
     * Sends the edited fields under the same keys the details response uses, plus any listdata
     * files as multipart parts.
     */
    private void getChangeShareProject() {
        RequestParams params = new RequestParams("https://server.example/fp-web/projectShare/ChangeShareProject.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(ShareProjectDetailsActivity.this, "sid", ""));
        List<KeyValue> list = new ArrayList<>();
        for (int i = 0; i < listdata.size(); i++) {
            list.add(new KeyValue("files", new File(listdata.get(i))));
        }
        // The multipart body is encoded as UTF-8 and set as the request body before the form
        // fields are added.
        MultipartBody body = new MultipartBody(list, "UTF-8");
        //设置请求体
        params.setRequestBody(body);
        params.addBodyParameter("id", itemId);
        params.addBodyParameter("ProjectName", ToStrUtil.toStr(name.getText()));
        params.addBodyParameter("CreateDate", ToStrUtil.toStr(time.getText()));
        params.addBodyParameter("ApplyUser", ToStrUtil.toStr(object.getText()));
        params.addBodyParameter("ShareName", ToStrUtil.toStr(people.getText()));
        params.addBodyParameter("Project_Effect", ToStrUtil.toStr(earnings.getText()));
        params.addBodyParameter("Project_Desc", ToStrUtil.toStr(describe.getText()));
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                loadingDialog1.dismiss();
                Log.i("--------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    // Success means the "success" value reads "true"; the server's "msg" is
                    // toasted and the screen closes. Otherwise the message shows and the screen
                    // stays for correction.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        loadingDialog1.dismiss();
                        ToastUtil.showToast(ShareProjectDetailsActivity.this, ToStrUtil.toStr(map.get("msg")));
                        finish();
                    } else {
                        loadingDialog1.dismiss();
                        ToastUtil.showToast(ShareProjectDetailsActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog1.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog1.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog1.dismiss();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void showpop() {
        // The popup is built once here and reused each time the share button is tapped.
        pop = new PopupWindow(ShareProjectDetailsActivity.this);
        View view = getLayoutInflater().inflate(R.layout.fenxiang_popupwindow, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.fenxiang_popup);

        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup or Back dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.fenxiang_parent);
        RelativeLayout qq = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_qq);
        RelativeLayout weixin = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_weixin);
        RelativeLayout pengyouquan = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_pengyouquan);

        // Tapping the popup's outer area closes it and drops the entry animation.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Each of the three targets builds the same link card (fixed title, bundled thumbnail,
        // project name as description) and differs only in platform; results go to
        // umShareListener.
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage thumb = new UMImage(ShareProjectDetailsActivity.this, R.mipmap.share_001);
                UMWeb web = new UMWeb(share_url);
                web.setTitle("项目分享");//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(title);//描述
                new ShareAction(ShareProjectDetailsActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(thumb).withMedia(web)
                        .setCallback(umShareListener).share();
            }
        });
        // WeChat chat target; same card as the QQ target.
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage thumb = new UMImage(ShareProjectDetailsActivity.this, R.mipmap.share_001);
                UMWeb web = new UMWeb(share_url);
                web.setTitle("项目分享");//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(title);//描述
                new ShareAction(ShareProjectDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(thumb).withMedia(web)
                        .setCallback(umShareListener).share();
            }
        });
        // WeChat Moments target; same card as the QQ target.
        pengyouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage thumb = new UMImage(ShareProjectDetailsActivity.this, R.mipmap.share_001);
                UMWeb web = new UMWeb(share_url);
                web.setTitle("项目分享");//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(title);//描述
                new ShareAction(ShareProjectDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(thumb).withMedia(web)
                        .setCallback(umShareListener).share();
            }
        });

    }

    /**
     * Reports each share outcome with a toast; onStart does nothing, and onError logs the
     * throwable's message when one is given.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);
            ToastUtil.showToast(ShareProjectDetailsActivity.this,"分享成功");
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showToast(ShareProjectDetailsActivity.this,"分享失败");
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showToast(ShareProjectDetailsActivity.this,"分享取消");
        }
    };
    /**
     * Forwards results to UMShareAPI so the SDK can finish a share or login launched from this
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Stores the SDK's state so the fetchAuthResultWithBundle call in onCreate can use it after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

}
