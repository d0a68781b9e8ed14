/*
 * Collects one relief record (photos, a date, a person's name, a description and a location) and
 * posts it as a multipart request. onCreate builds the views and starts a Baidu location client.
 * The first location fix fills the coordinates and address, and a pick from MapPickerActivity
 * overwrites them. The photo picker's result fills listdata with file paths. The finish button
 * checks the inputs in order, then getAddFundingPhoto sends everything to the url taken from the
 * launching intent, closing the screen when the server reports success.
 */
package com.zt.proverty.funding;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zt.proverty.R;
import com.zt.proverty.map.MapPickerActivity;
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
 * 添加扶贫纪实
 */
public class AddFundingDocumActivity extends AppCompatActivity implements View.OnClickListener {

    private MyGridView gridView;
    /**
     * Paths of the picked photos. It is both the grid adapter's data and the list of files
     * attached to the upload, so an empty list blocks submission.
     */
    private List<String> listdata;
    private ChooseAdapter addPhotoAdapter;
    /**
     * Request code used for both permission requests made from the photo button.
     */
    private static final int RESULT_CODE_STARTSTORAGE = 20;
    private Intent intent;
    /**
     * Read from the launching intent in onCreate: url is the POST target, and type "1" sends id as
     * countryId, while any other value sends it as familyId.
     */
    private String id, url, type;
    private EditText describe;
    private ClearEditText name;
    private Calendar cal;
    private SimpleDateFormat df;
    private TextView time;
    private TextView Address;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Created at field initialisation so that onCreate registers, and onDestroy unregisters, the
     * very same instance.
     */
    private MyLocationListener myLocationListener = new MyLocationListener();
    /**
     * Only the first fix writes coordinates and address and recentres the map; later fixes just
     * move the location layer and add a dot.
     */
    private boolean isFirstLoc = true;
    private LocationClient mClient;
    /**
     * Request code for MapPickerActivity, matched against requestCode inside the RESULT_OK branch
     * of onActivityResult.
     */
    final static private int REQUEST_LOCATION = 1;
    /**
     * lat/lon mirror latitude/longitude in both places that set them; the upload reads latitude
     * and longitude.
     */
    private double lat, lon;
    private double latitude, longitude;
    private String address;
    private LoadingDialog loadingDialog;
    private Marker mMarkerA;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfundingdocum);
        // Views are looked up before the location client starts, because its listener writes into
        // mBaiduMap and Address.
        init();
        mClient = new LocationClient(this);
        LocationClientOption mOption = new LocationClientOption();
        // A new fix every 5000 ms; each one adds a dot to the map for as long as the screen lives.
        mOption.setScanSpan(5000);
        // bd09ll coordinates match the Baidu map's own system, so fixes line up with the tiles.
        mOption.setCoorType("bd09ll");
        // Without address data the fix's getStreet would have nothing to put in the address field.
        mOption.setIsNeedAddress(true);
        mOption.setOpenGps(true);
        mClient.setLocOption(mOption);
        mClient.registerLocationListener(myLocationListener);
        mClient.start();

        cal = Calendar.getInstance();
        // Shown just before the upload and dismissed in every callback.
        loadingDialog = new LoadingDialog(this, "正在提交...");

        listdata = new ArrayList<>();
        intent = getIntent();
        id = intent.getStringExtra("id");
        url = intent.getStringExtra("url");
        type = intent.getStringExtra("type");


    }

    private void init() {
        findViewById(R.id.add_fundingdocum_back).setOnClickListener(this);
        findViewById(R.id.add_fundingdocum_finish).setOnClickListener(this);
        findViewById(R.id.addfunding_update_photo).setOnClickListener(this);
        findViewById(R.id.addfundingdocum_location).setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.bmapView);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        Address = (TextView) findViewById(R.id.addfunding_address);
        time = (TextView) findViewById(R.id.add_time);
        time.setOnClickListener(this);
        name = (ClearEditText) findViewById(R.id.add_name);
        describe = (EditText) findViewById(R.id.addfunding_describe);
        gridView = (MyGridView) findViewById(R.id.fundingdocum_img_gridview);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_fundingdocum_back://回退
                finish();
                break;
            case R.id.add_fundingdocum_finish://完成
                // Checks run in order (photos, time, name, description, address), and only the
                // first failing one shows a toast; the request starts only when all pass.
                if (listdata.size() == 0) {
                    ToastUtil.showToast(AddFundingDocumActivity.this, "请上传照片");
                } else if (ToStrUtil.toStr(time.getText()).equals("")) {
                    ToastUtil.showToast(AddFundingDocumActivity.this, "时间不能为空");
                } else if (ToStrUtil.toStr(name.getText()).equals("")) {
                    ToastUtil.showToast(AddFundingDocumActivity.this, "扶贫人不能为空");
                } else if (ToStrUtil.toStr(describe.getText()).equals("")) {
                    ToastUtil.showToast(AddFundingDocumActivity.this, "扶贫纪实不能为空");
                } else if (ToStrUtil.toStr(Address.getText()).equals("")) {
                    ToastUtil.showToast(AddFundingDocumActivity.this, "地址不能为空");
                } else if (listdata.size() == 0) {
                    ToastUtil.showToast(AddFundingDocumActivity.this, "请上传图片");
                } else {
                    // The dialog is shown before the asynchronous post starts and is closed by its
                    // callbacks.
                    loadingDialog.show();
                    getAddFundingPhoto();
                }
                break;
            case R.id.addfunding_update_photo://上传照片
                // The picker needs storage access. When granted, the previous selection is passed
                // in so the picker can start from it.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, PicSelActivity.class);
                    if (pics != null)
                        intent.putExtra("RESULT_PICS_ARRAY", pics);
                    // Request code 201 pairs with the picker's result code 202 in
                    // onActivityResult.
                    startActivityForResult(intent, 201);
                } else {
                    // Storage and camera are requested under the same code; the picker is not
                    // opened on this tap.
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, perms, RESULT_CODE_STARTSTORAGE);
                    String[] perms1 = {Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(this, perms1, RESULT_CODE_STARTSTORAGE);
                }
                break;
            case R.id.add_time://填写时间
                showDialog();
                break;
            case R.id.addfundingdocum_location://获取地理位置---》跳转地图获取
                // The picker returns longitude, latitude and street extras with RESULT_OK.
                startActivityForResult(new Intent(this, MapPickerActivity.class), REQUEST_LOCATION);
                break;
        }
    }

    /**
     * The last selection, kept so that reopening the picker hands it back.
     */
    ArrayList<String> pics;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker answers with its own result code 202, not RESULT_OK, so this branch is
        // separate from the switch below.
        if (requestCode == 201 && 202 == resultCode) {
            // 选择照片页面返回

            listdata.clear();
            // A new result replaces the old selection entirely: listdata is cleared, then refilled
            // from this array.
            pics = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
            if (pics != null) {
                for (int i = 0; i < pics.size(); i++) {
                    String url = pics.get(i);
                    //加图片路径
                    listdata.add(url);
                }
            }
            // Each picked image is written as a compressed copy into FileUtil.PATH_IMAGE_DIRS
            // under a name built from the current milliseconds, with 300 passed as
            // AppTools.zipImage's limit.
            List<String> afterCompressImagePathList = new ArrayList<>();
            for (String string : pics) {
                String afterCompressImagePath = FileUtil.PATH_IMAGE_DIRS + "/" + System.currentTimeMillis() + ".jpg";
                AppTools.zipImage(string, afterCompressImagePath, 300);
                afterCompressImagePathList.add(afterCompressImagePath);
            }

            // A fresh adapter is built on every pick, so the grid always shows exactly listdata.
            addPhotoAdapter = new ChooseAdapter(AddFundingDocumActivity.this);
            addPhotoAdapter.setData(listdata);
            gridView.setAdapter(addPhotoAdapter);
        }

        // RESULT_OK is -1, so a picker result carrying 202 never reaches this switch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOCATION:
                    // Missing extras fall back to 0.0, which would then be uploaded as the
                    // coordinate.
                    longitude = data.getDoubleExtra("longitude", 0.0);
                    latitude = data.getDoubleExtra("latitude", 0.0);
                    address = data.getStringExtra("street");
                    Address.setText(address);
                    // Keeps the mirror copies equal to the picked point.
                    lat = latitude;
                    lon = longitude;
                    LatLng point = new LatLng(lat, lon);
                    //构建Marker图标
                    BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(R.mipmap.map_dingwei);
                    //构建MarkerOption，用于在地图上添加Marker
                    OverlayOptions option = new MarkerOptions()
                            .position(point)
                            .icon(bitmap)
                            .title(address);

                    /**设置地图的中心点   */
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);

                    /**百度地图的一个状态： ★设置中心点。★设置缩放比例。 */
                    MapStatus.Builder builder = new MapStatus.Builder();
                    // Zoom 14 matches the level used for the first location fix.
                    builder.target(point).zoom(14.0f);

                    /** 给地图设置状态 ★以动画方式更新地图状态 */
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    // Centres on the same point as the animated status above.
                    mBaiduMap.setMapStatus(u);
                    /** 把覆盖物添加到地图上 */
                    mMarkerA = (Marker) (mBaiduMap.addOverlay(option));
                    mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Returning false leaves the click unconsumed.
                            return false;
                        }
                    });
                    break;
            }
        }
    }

    /**
     * 上传纪实图片
     */
    private void getAddFundingPhoto() {
        // url comes from the launching intent.
        RequestParams params = new RequestParams(url);
        // Allows 60 × 1000 = 60000 ms to connect, since several photos may be sent.
        params.setConnectTimeout(60 * 1000);
        List<KeyValue> list = new ArrayList<>();
        for (int i = 0; i < listdata.size(); i++) {
            // Every photo becomes a part under the same field name "files", in selection order.
            list.add(new KeyValue("files", new File(listdata.get(i))));
        }
        MultipartBody body = new MultipartBody(list, "UTF-8");
        params.setRequestBody(body);
        // The session value stored under "sid" in preferences is sent as the cookie header, or an
        // empty string if none is stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        // Chooses which key carries id, depending on the type extra.
        if (type.equals("1")) {
            params.addBodyParameter("countryId", id);
        } else {
            params.addBodyParameter("familyId", id);
        }
        params.addBodyParameter("flag", "1");
        // The date text set by updateDate, in yyyy-MM-dd form.
        params.addBodyParameter("recordDate", ToStrUtil.toStr(time.getText()));//扶贫时间格式：yyyy-MM-dd
        params.addBodyParameter("userName", ToStrUtil.toStr(name.getText()));//扶贫人
        params.addBodyParameter("record", ToStrUtil.toStr(describe.getText()));//纪实内容
        // Concatenation turns the double into text, e.g. 116.4 becomes "116.4", and 0.0 becomes
        // "0.0" when no location was ever set.
        params.addBodyParameter("longitude", "" + longitude);//经度
        params.addBodyParameter("latitude", "" + latitude);//纬度
        // Street from the first fix or from the map picker, whichever came last.
        params.addBodyParameter("recordLocation", address);//地址
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // Runs after any of the other outcomes, so the dialog is closed however the
                // request ends.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("-------->", response);
                loadingDialog.dismiss();
                try {
                    // The response is parsed into a map, and success is compared as text with
                    // "true".
                    Map map = GjsonUtil.toMap(response);
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AddFundingDocumActivity.this, ToStrUtil.toStr(map.get("msg")));
                        // On success the screen closes; on failure the inputs stay, so the user
                        // can correct them and submit again.
                        finish();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AddFundingDocumActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 弹出一个窗确认时间
     */
    @SuppressLint("InlinedApi")
    private void showDialog() {
        // The chosen date is written into the shared cal, so the next dialog opens on it and
        // updateDate formats it.
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged;
                // March arrives as 2.
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate();
            }

        };
        // Opens on cal's values: today at first, afterwards the last chosen date.
        new MyDatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, listener, cal
                .get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
                .get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * onStop 不调用父类实现的 DatePickerDialog
     */
    class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context, int theme,
                                  OnDateSetListener callBack, int year,
                                  int monthOfYear, int dayOfMonth) {
            super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {
        }
    }

    /**
     * 更新日期显示
     */
    private void updateDate() {
        // Calendar months are zero-based, so month index 2 and day 5 print as "-03-05".
        df = new SimpleDateFormat("yyyy-MM-dd");
        time.setText(df.format(cal.getTime()));
    }

    @Override
    protected void onDestroy() {
        // mMapView is nulled here so that a fix delivered after teardown is dropped by the
        // listener's null check.
        super.onDestroy();
        mMapView.onDestroy();
        mMapView = null;
        // Leaves foreground location mode before the listener is removed and the client stopped.
        mClient.disableLocInForeground(true);
        mClient.unRegisterLocationListener(myLocationListener);
        mClient.stop();
    }

    class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Skips empty fixes and any that arrive after onDestroy.
            if (bdLocation == null || mMapView == null) {
                return;
            }

            // Feeds the map's own location layer with the fix's accuracy radius and direction.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(bdLocation.getDirection()).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // The first fix alone fills the coordinates, the address field and the map centre. A
            // later map-picker choice overwrites these, and later fixes never do.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(bdLocation.getLatitude(),
                        bdLocation.getLongitude());
                lat = bdLocation.getLatitude();
                lon = bdLocation.getLongitude();
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
                address = bdLocation.getStreet();
                Address.setText(address);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(14.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
            // Every fix, the first included, adds a dot in colour 0xAAFF0000 (ARGB: alpha AA, red
            // FF). At a 5000 ms scan this leaves a trail of dots over time.
            LatLng point = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            OverlayOptions dotOption = new DotOptions().center(point).color(0xAAFF0000);
            mBaiduMap.addOverlay(dotOption);
        }
    }


}
