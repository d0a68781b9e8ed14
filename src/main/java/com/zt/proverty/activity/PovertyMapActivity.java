/*
 * Shows villages as markers on a Baidu map. onCreate builds the view, then getPovertyMap posts to
 * the server with the saved session cookie. On success the parsed rows replace list, and
 * initOverlay adds one marker for each row that has both coordinates. Each marker's title packs
 * name, description and location into one string, which the click handler splits again to fill a
 * pop-up button shown as an InfoWindow.
 */
package com.zt.proverty.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zt.proverty.R;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PovertyMapActivity extends AppCompatActivity implements View.OnClickListener {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Marker mMarkerA;

    private InfoWindow mInfoWindow;
    private LatLng ll;
    private double lat;
    private double lon;
    private View parentView;

    /**
     * Overwritten for each row in initOverlay, so after the loop they hold the last row read.
     */
    private String name;
    private String orgName;
    private String description;

    private List<Map<String, Object>> list = new ArrayList<>();

    private String addresss;
    private String titles;
    private String jianjies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set; requesting it after
        // setContentView makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_povertymap, null);
        setContentView(parentView);
        initViews();
        getPovertyMap();
    }

    /**
     * 初始化
     */
    private void initViews() {
        findViewById(R.id.poverty_map_back).setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);// 开启定位图层

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu's MapView must be told of the activity's resume, pause and destroy; these
        // overrides forward each one.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.poverty_map_back:
                finish();
                break;
        }
    }

    /**
     * Must run after list is filled; each row is read by the keys countryName, description,
     * location, latitude and longitude.
     */
    private void initOverlay() {
        for (Map<String, Object> map : list) {
            name = map.get("countryName").toString();
            description = map.get("description").toString();
            orgName = map.get("location").toString();
            // 没有经纬度的村不在地图上标注
            if (ToStrUtil.toStr(map.get("latitude")).equals("") || ToStrUtil.toStr(map.get("longitude")).equals("")) {
                continue;
            }
            // A non-numeric coordinate throws here; the try in getPovertyMap catches it, and the
            // remaining rows get no marker.
            lat = Double.valueOf(map.get("latitude").toString());
            lon = Double.valueOf(map.get("longitude").toString());
            LatLng point = new LatLng(lat, lon);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_dingwei);
            // Packs the texts as name-description.location, so A, B and C give A-B.C, which is the
            // layout the click handler splits.
            OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).title(name + "-" + description + "." + orgName);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
            // The map is centred on each marker as it is added, so it ends on the last row with
            // coordinates.
            mBaiduMap.setMapStatus(u);
            mMarkerA = (Marker) (mBaiduMap.addOverlay(option));
            // Each pass replaces the map's one marker click listener; all of them behave alike,
            // reading only the clicked marker's title.
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    String title = marker.getTitle();
                    // Splits at the first dash and the last dot, so A-B.C gives back A, B and C;
                    // this holds only when the name has no dash and the location has no dot.
                    titles = ToStrUtil.toStr(title.substring(0, title.indexOf("-")));
                    jianjies = ToStrUtil.toStr(title.substring(title.indexOf("-") + 1, title.lastIndexOf(".")));
                    addresss = ToStrUtil.toStr(title.substring(title.lastIndexOf(".") + 1));
                    String jian = "";
                    // Descriptions over 30 characters are cut to 20, so one of 35 shows 20 while
                    // one of 25 shows all 25.
                    if (jianjies.length() > 30) {
                        jian = jianjies.substring(0, 20);
                    } else {
                        jian = jianjies;
                    }
                    Button button = new Button(getApplicationContext());
                    button.setBackgroundResource(R.mipmap.pop);
                    button.setWidth(100);
                    button.setHeight(200);
                    button.setGravity(Gravity.LEFT);
                    button.setPadding(10, 10, 10, 10);
                    if (title != null) {
                        button.setText("名称：" + titles + "\n地址：" + addresss + "\n" + "简介：" + jian + "\n");
                        button.setTextColor(getResources().getColor(R.color.white));
                        button.setTextSize(13);
                        ll = marker.getPosition();
                        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, 0, null);
                        mBaiduMap.showInfoWindow(mInfoWindow);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 贫困分布图
     */
    private void getPovertyMap() {
        // Posts with the session id saved under sid as the cookie header, and a 60-second connect
        // timeout.
        RequestParams params = new RequestParams("https://app.example/fp-web/map/getMapCountryList.do?");
        params.setConnectTimeout(60000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i("--------->", response);
                try {
                    // The parsed rows replace list before markers are drawn; a parse failure is
                    // printed and adds no markers.
                    list = GjsonUtil.json2List(response);
                    initOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

        });
    }

}
