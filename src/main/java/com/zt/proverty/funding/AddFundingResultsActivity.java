/*
 * Lets the user fill in a dated record with a person's name, a description, an address and photos,
 * and posts it as one multipart request to the URL given in the starting intent. onCreate builds
 * the views and starts a Baidu location client. Its first fix fills the address field and centres
 * the map, and a point picked in MapPickerActivity later overwrites the same coordinate and
 * address fields. Photos returned by PicSelActivity go into listdata, which both feeds the grid
 * and lists the files to upload. The extras id and type decide which id field the upload carries.
 */
package com.zt.proverty.funding;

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
import com.zt.proverty.view.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class AddFundingResultsActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView Address;
    private EditText time, name, describe;
    /**
     * Endpoint for the upload, read from the "url" intent extra.
     */
    private String url;
    private LoadingDialog loadingDialog;
    private String address;
    /**
     * id is sent as countryId when type is "1" and as familyId for any other type.
     */
    private String id,type;
    private MyGridView gridView;
    private ChooseAdapter addPhotoAdapter;
    /**
     * Paths of the currently selected photos; they fill the grid and each becomes one "files"
     * part, and an empty list blocks submission.
     */
    private List<String> listdata;

    private LocationClient mClient;
    /**
     * latitude/longitude are the values uploaded, and lat/lon mirror them for map drawing; both
     * pairs are set together by the first fix and by a map pick.
     */
    private double latitude;
    private double longitude;
    private double lat;
    private double lon;
    /**
     * Created at field initialisation so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private MyLocationListener myLocationListener = new MyLocationListener();
    /**
     * Last array returned by the photo picker, handed back to it so the earlier selection can be
     * shown again.
     */
    ArrayList<String> pics;
    private static final int REQUEST_LOCATION = 1;
    /**
     * Request code used when asking for storage permission before opening the photo picker.
     */
    private static final int RESULT_CODE_STARTSTORAGE = 20;
    private Marker mMarkerA;
    /**
     * Only the first location fix fills the address and moves the camera; later fixes just update
     * the position shown.
     */
    private boolean isFirstLoc = true;
    /**
     * Holds the chosen date; it starts at the current time and seeds the date dialog.
     */
    private Calendar cal;
    private SimpleDateFormat df;
    private Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfundingresult);
        // init must run before the location client starts, because the listener draws on mBaiduMap
        // and checks mMapView.
        init();

        //定位配置
        mClient = new LocationClient(this);
        LocationClientOption mOption = new LocationClientOption();
        //返回的定位结果是百度经纬度
        mOption.setScanSpan(5000);
        mOption.setCoorType("bd09ll");
        //需要获得街道地址
        mOption.setIsNeedAddress(true);
        //是否打开Gps
        mOption.setOpenGps(true);
        mClient.setLocOption(mOption);
        // The listener is registered before start so every fix is delivered to it.
        mClient.registerLocationListener(myLocationListener);
        mClient.start();

        cal = Calendar.getInstance();
        loadingDialog = new LoadingDialog(this, "正在提交...");
        listdata = new ArrayList<>();

        intent=getIntent();
        id=intent.getStringExtra("id");
        url=intent.getStringExtra("url");
        type=intent.getStringExtra("type");
    }

    private void init() {
        findViewById(R.id.add_fundingdocum_back).setOnClickListener(this);
        findViewById(R.id.add_fundingdocum_finish).setOnClickListener(this);
        findViewById(R.id.addfunding_update_photo).setOnClickListener(this);
        findViewById(R.id.addfundingresult_location).setOnClickListener(this);
        mMapView=(MapView)findViewById(R.id.bmapView);

        //获取到BaiduMap对象
        mBaiduMap=mMapView.getMap();
        // Turns on the my-location layer that setMyLocationData in the listener updates.
        mBaiduMap.setMyLocationEnabled(true);
        Address=(TextView)findViewById(R.id.addfunding_address);
        time=(EditText)findViewById(R.id.add_time);
        time.setOnClickListener(this);
        name=(EditText)findViewById(R.id.add_name);
        describe=(EditText)findViewById(R.id.addfunding_describe);
        gridView=(MyGridView) findViewById(R.id.fundingdocum_img_gridview);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_fundingdocum_back:
                finish();
                break;
            case R.id.add_fundingdocum_finish:
                // Checks run in order and the first failing one shows its message and stops; only
                // when all pass is the dialog shown and the upload started.
                if (listdata.size() == 0) {
                    ToastUtil.showToast(this, "请上传照片");
                    return;
                }
                if (ToStrUtil.toStr(time.getText()).equals("")) {
                    ToastUtil.showToast(this, "时间不能为空");
                    return;
                }
                if (ToStrUtil.toStr(name.getText()).equals("")) {
                    ToastUtil.showToast(this, "扶贫人不能为空");
                    return;
                }
                if (ToStrUtil.toStr(describe.getText()).equals("")) {
                    ToastUtil.showToast(this, "扶贫纪实不能为空");
                    return;
                }
                // The address text stays empty until either the first location fix or a map pick
                // sets it.
                if (ToStrUtil.toStr(Address.getText()).equals("")) {
                    ToastUtil.showToast(this, "地址不能为空");
                    return;
                }
                if (listdata.size()==0){
                    ToastUtil.showToast(this,"请上传图片");
                    return;
                }
                // The dialog is dismissed from the request callbacks, not here.
                loadingDialog.show();
                getAddFundingPhoto();
                break;
            case R.id.add_time:
                showDialog();
                break;
            case R.id.addfunding_update_photo:
                // Without storage permission this only requests it and does not open the picker,
                // so the user has to tap again after granting.
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(AddFundingResultsActivity.this, PicSelActivity.class);
                    if (null != pics) {
                        intent.putExtra("RESULT_PICS_ARRAY", pics);
                    }
                    // Request code 201 is matched in onActivityResult together with result code
                    // 202.
                    startActivityForResult(intent, 201);
                } else {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, perms, RESULT_CODE_STARTSTORAGE);
                }
                break;
            case R.id.addfundingresult_location:
                // The map picker is expected to return RESULT_OK with longitude, latitude and
                // street extras.
                Intent intent= new Intent(this,MapPickerActivity.class);
                startActivityForResult(intent,REQUEST_LOCATION);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the photo picker's 202 result replaces the selection; clearing first means the
        // returned array replaces the old list instead of adding to it.
        if (201 == requestCode && 202 == resultCode) {
            listdata.clear();

            pics = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
            if (null != pics) {
                for (int i = 0; i < pics.size(); i++) {
                    String url = pics.get(i);

                    listdata.add(url);
                }
            }
            // Each picked image is compressed by AppTools.zipImage with 300 into a new file under
            // FileUtil.PATH_IMAGE_DIRS named by the current milliseconds.
            List<String> afterCompressImagePathList = new ArrayList<>();
            for (String string : pics) {
                String afterCompressImagePath = FileUtil.PATH_IMAGE_DIRS + "/" + System.currentTimeMillis() + ".jpg";

                AppTools.zipImage(string, afterCompressImagePath, 300);

                afterCompressImagePathList.add(afterCompressImagePath);
            }
            // A fresh adapter is set on each return so the grid shows exactly the new listdata.
            addPhotoAdapter = new ChooseAdapter(AddFundingResultsActivity.this);
            addPhotoAdapter.setData(listdata);
            gridView.setAdapter(addPhotoAdapter);
        }

        //返回定位结果
        if (resultCode==RESULT_OK && requestCode==REQUEST_LOCATION){
            longitude=data.getDoubleExtra("longitude",0.0);
            latitude=data.getDoubleExtra("latitude",0.0);
            address = data.getStringExtra("street");
            Address.setText(address);
            lat= latitude;
            lon= longitude;
            LatLng point= new LatLng(lat,lon);
            //构造图标
            BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(R.mipmap.map_dingwei);
            OverlayOptions option=new MarkerOptions().position(point).icon(bitmap).title(address);
            //设置地图的中心点
            MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(point);
            mBaiduMap.setMapStatus(u);
            // Centres the map on the picked point and marks it with the pin icon, titled with the
            // street.
            mMarkerA=(Marker) mBaiduMap.addOverlay(option);
            // 添加一个点击事件
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    return false;
                }
            });

        }
    }

    /**
     * Builds one multipart body with a "files" part per path in listdata, adds the session cookie
     * stored under "sid", then the form fields, and posts with a 60000 ms (60 s) connect timeout.
     */
    private void getAddFundingPhoto() {
        RequestParams params = new RequestParams(url);
        List<org.xutils.common.util.KeyValue> list = new ArrayList<org.xutils.common.util.KeyValue>();
        // 上传本地图片
        for (int i = 0; i < listdata.size(); i++) {
            list.add(new org.xutils.common.util.KeyValue("files", new File(listdata.get(i))));
        }

        MultipartBody body = new MultipartBody(list, "UTF-8");
        params.setRequestBody(body);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        if (type.equals("1")) {
            params.addBodyParameter("countryId", id);
        } else {
            params.addBodyParameter("familyId", id);
        }

        // flag is always sent as "2".
        params.addBodyParameter("flag","2");
        params.addBodyParameter("recordDate",ToStrUtil.toStr(time.getText()));
        params.addBodyParameter("userName", ToStrUtil.toStr(name.getText()));
        params.addBodyParameter("record", ToStrUtil.toStr(describe.getText()));
        // Coordinates are sent as decimal strings by concatenation, e.g. 0.0 becomes "0.0" when no
        // fix or pick has set them.
        params.addBodyParameter("longitude",""+longitude);
        params.addBodyParameter("latitude",""+latitude);
        params.addBodyParameter("recordLocation",address);
        params.setConnectTimeout(60000);
        // Every callback dismisses the loading dialog, so it closes whichever way the request
        // ends.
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
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("-------->", response);
                loadingDialog.dismiss();
                try {
                    Map map = GjsonUtil.toMap(response);
                    // success is compared as the string "true"; the server's msg is shown either
                    // way, but only success closes the screen.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AddFundingResultsActivity.this, ToStrUtil.toStr(map.get("msg")));
                        finish();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AddFundingResultsActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Overrides onStop with an empty body, so DatePickerDialog's own stop handling is skipped and
     * the date reaches the screen only through dateListener.
     */
    class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {
            // 不调用父类的onStop
        }

    }

    /**
     * Copies the picked day into cal and shows it; DatePicker and Calendar both count months from
     * 0, so monthOfYear is passed through unchanged.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDate();
        }
    };

    @SuppressLint("InlinedApi")
    private void showDialog() {
        // Seeded from cal, so reopening the dialog starts at the last chosen date, or today at
        // first.
        new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, dateListener, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void updateDate() {
        // yyyy-MM-dd pads month and day to two digits; this text is what the upload sends as
        // recordDate.
        df = new SimpleDateFormat("yyyy-MM-dd");
        time.setText(df.format(cal.getTime()));
    }

    //定位SDK需要
    class  MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // mMapView is nulled in onDestroy, so fixes arriving after that are ignored.
            if (bdLocation==null || mMapView==null){
                return;
            }
            MyLocationData locData=new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(bdLocation.getDirection())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            //第一次定位，获取到一个定位点
            if (isFirstLoc){
                isFirstLoc=false;
                LatLng ll=new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude());

                lat=bdLocation.getLatitude();
                lon=bdLocation.getLongitude();
                latitude=bdLocation.getLatitude();
                longitude=bdLocation.getLongitude();
                address=bdLocation.getStreet();
                Address.setText(address);
                MapStatus.Builder builder=new MapStatus.Builder();

                builder.target(ll).zoom(14.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            }
            //添加自定义覆盖物
            LatLng point=new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude());

            // Each fix adds its own dot overlay at its position, about every 5 s.
            OverlayOptions dotOption=new DotOptions().center(point).color(0xAAFF0000);
            mBaiduMap.addOverlay(dotOption);
        }


    }
    //显示地图
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is destroyed and then nulled so the listener's null check ignores any late
        // fix.
        mMapView.onDestroy();
        mMapView=null;

        //退出时，销毁定位
        mClient.disableLocInForeground(true);
        mClient.unRegisterLocationListener(myLocationListener);
        mClient.stop();
    }
}
