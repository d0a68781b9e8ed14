/*
 * Shows a village's position on a Baidu map. The latitude and longitude arrive as string extras
 * and are parsed in onCreate. initOverlay then centres the map on that point at zoom 14 and places
 * a single marker there. The map view is destroyed together with the activity.
 */
package com.zt.proverty.funding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zt.proverty.R;

/**
 * 村庄位置地图
 */
public class FundingMapActivity extends AppCompatActivity implements View.OnClickListener {

    private Intent intent;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Marker mMarkerA;
    private double lat;
    private double lon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funding_map);
        findViewById(R.id.funding_map_back).setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.funding_mapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        intent = getIntent();
        // Both extras must be numeric text. A missing or malformed value makes Double.valueOf
        // throw, and the screen fails to open.
        lat = Double.valueOf(intent.getStringExtra("latitude"));
        lon = Double.valueOf(intent.getStringExtra("longitude"));
        initOverlay();
    }

    /**
     * 以村庄为中心并添加标记
     */
    private void initOverlay() {
        LatLng point = new LatLng(lat, lon);
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_dingwei);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(point).zoom(14.0f);
        // The centre is applied twice: first as an animated move to zoom 14, then directly through
        // newLatLng to the same point.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        // The returned overlay is cast to Marker because the options built above are
        // MarkerOptions.
        mMarkerA = (Marker) (mBaiduMap.addOverlay(option));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.funding_map_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view has to receive onDestroy along with its activity so the map SDK can release
        // its resources.
        mMapView.onDestroy();
    }
}
