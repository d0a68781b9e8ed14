/*
 * Lets the user confirm their current position on a Baidu map and returns it to the caller.
 * onCreate starts a LocationClient that asks for bd09ll coordinates with address lookup and GPS
 * enabled. The listener keeps only the first fix: it stores latitude, longitude and street, marks
 * and centres the map, and shows the street. The OK button returns these values as extras with
 * RESULT_OK, but only after that fix has arrived; back finishes without a result. onDestroy
 * unregisters and stops the client before tearing down the map.
 */
package com.zt.proverty.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zt.proverty.R;
import com.zt.proverty.map.utils.ViewUtils;
import com.zt.proverty.utils.ToastUtil;

/**
 * 地图选点：定位到当前位置，确定后返回经纬度和街道
 */
public class MapPickerActivity extends AppCompatActivity implements View.OnClickListener {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView addressText;
    private LocationClient mClient;
    private MyLocationListener myLocationListener = new MyLocationListener();
    /**
     * Set by the first accepted fix. It blocks every later fix and gates the OK button.
     */
    private boolean isLocated = false;
    private double latitude, longitude;
    private String street;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_picker);
        findViewById(R.id.map_picker_back).setOnClickListener(this);
        findViewById(R.id.map_picker_ok).setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.map_picker_address);
        mMapView = (MapView) findViewById(R.id.map_picker_mapview);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        mClient = new LocationClient(this);
        LocationClientOption mOption = new LocationClientOption();
        // bd09ll is the coordinate system the Baidu map uses, so the marker lands where the fix
        // says.
        mOption.setCoorType("bd09ll");
        // Address lookup must be on for getStreet to be filled in on the fix.
        mOption.setIsNeedAddress(true);
        mOption.setOpenGps(true);
        mClient.setLocOption(mOption);
        mClient.registerLocationListener(myLocationListener);
        // Fixes arrive asynchronously through myLocationListener.
        mClient.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_picker_back://回退
                finish();
                break;
            case R.id.map_picker_ok://确定
                // Before the first fix the coordinates are still 0.0, so returning a result is
                // refused.
                if (!isLocated) {
                    ToastUtil.showToast(MapPickerActivity.this, "正在定位，请稍候");
                } else {
                    Intent data = new Intent();
                    data.putExtra("latitude", latitude);
                    data.putExtra("longitude", longitude);
                    data.putExtra("street", street);
                    // The key names match what AddFundingActivity reads in its onActivityResult.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed and the client stopped before the map is destroyed. Afterwards
        // mMapView is set to null, which the listener checks, so a fix that arrives late does
        // nothing.
        mClient.unRegisterLocationListener(myLocationListener);
        mClient.stop();
        mMapView.onDestroy();
        mMapView = null;
    }

    class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Skips null fixes, fixes that arrive after teardown, and every fix after the first,
            // so the marker is placed only once.
            if (bdLocation == null || mMapView == null || isLocated) {
                return;
            }
            isLocated = true;
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
            street = bdLocation.getStreet();
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(bdLocation.getDirection()).latitude(latitude)
                    .longitude(longitude).build();
            // This feeds the map's my-location layer, which was enabled in onCreate.
            mBaiduMap.setMyLocationData(locData);

            LatLng point = new LatLng(latitude, longitude);
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_dingwei))
                    .title(street);
            mBaiduMap.addOverlay(option);
            MapStatus.Builder builder = new MapStatus.Builder();
            // Zoom 16 here is closer than the 14 used on the village map.
            builder.target(point).zoom(16.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            addressText.setText(street);
            ViewUtils.showView(addressText);
        }
    }
}
