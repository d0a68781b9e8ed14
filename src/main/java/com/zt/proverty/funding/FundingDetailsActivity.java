/*
 * Shows one village's details, fetched by the id passed in the launching intent. It fills three
 * read-only text fields and places a marker on the map when the response has coordinates. onCreate
 * sets up the views through init, then shows the loading dialog and posts the lookup; the callback
 * fills the fields and stores the server id that the navigation buttons pass on to other screens.
 * The edit button toggles the static type flag between read-only and editable, and the submit
 * button is visible only while editable. Submitting checks the name and description, posts the
 * edited fields and finishes the activity when the server reports success.
 */
package com.zt.proverty.funding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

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
import com.zt.proverty.poor.PoorArchivesActivity;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;
import com.zt.proverty.view.MyEditText;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 村庄详情，可编辑村名与简介
 */

public class FundingDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reused for every outgoing navigation: onCreate first stores the launching intent here, and
     * each navigation click overwrites it with a new one.
     */
    private Intent intent;
    /**
     * Id taken from the launching intent; both the lookup and the save request send it.
     */
    private String id;
    private String funTitle;
    private LoadingDialog loadingDialog;
    private ClearEditText detailsAddress, title;
    private MyEditText introduction;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Button tijiao;
    /**
     * 0 means read-only and 1 means editable. It is static, so all instances share it; init resets
     * it to 0 so a new screen starts read-only even if an earlier one was left editing.
     */
    public static int type = 0;
    private double lat;
    private double lon;
    private String name;
    /**
     * Id from the lookup response. It stays null until onSuccess sets it, so a navigation tap
     * before the response arrives passes a null extra.
     */
    private String detailsId;
    private Marker mMarkerA;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); /*去掉标题栏*/
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funding_details);
        // Runs before the request is posted, because the response callback writes into the views
        // and map that init looks up.
        init();
        // The dialog must exist before the request starts, since every callback of the request
        // dismisses it.
        loadingDialog = new LoadingDialog(this, "正在获取...");
        intent = getIntent();
        id = intent.getStringExtra("id");
        funTitle = intent.getStringExtra("title");
        loadingDialog.show();
        getVillageDetails();
    }

    private void init() {
        findViewById(R.id.funding_details_back).setOnClickListener(this);
        findViewById(R.id.funding_details_roster).setOnClickListener(this);
        findViewById(R.id.funding_details_force).setOnClickListener(this);
        findViewById(R.id.funding_details_documentary).setOnClickListener(this);
        findViewById(R.id.funding_details_results).setOnClickListener(this);
        findViewById(R.id.funding_details_data).setOnClickListener(this);
        tijiao = (Button) findViewById(R.id.funding_details_change);
        tijiao.setOnClickListener(this);
        findViewById(R.id.funding_details_bianji).setOnClickListener(this);
        detailsAddress = (ClearEditText) findViewById(R.id.funding_details_address);
        title = (ClearEditText) findViewById(R.id.information_title);
        introduction = (MyEditText) findViewById(R.id.information_introduction);
        mMapView = (MapView) findViewById(R.id.funding_details_mapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // Fields start non-focusable, so they show data but cannot be edited until the edit button
        // sets type to 1.
        title.clearFocus();
        title.setFocusable(false);
        detailsAddress.clearFocus();
        detailsAddress.setFocusable(false);
        introduction.clearFocus();
        introduction.setFocusable(false);
        tijiao.setVisibility(View.GONE);
        type = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.funding_details_back:
                finish();
                break;
            case R.id.funding_details_roster:
                intent = new Intent(this, PoorArchivesActivity.class);
                intent.putExtra("countryId", detailsId);
                // Forwards the title from the launching intent, not the village name loaded from
                // the server.
                intent.putExtra("title", funTitle);
                startActivity(intent);
                break;
            case R.id.funding_details_force:
                intent = new Intent(this, ForceActivity.class);
                intent.putExtra("id", detailsId);
                intent.putExtra("title", "驻村工作队");
                intent.putExtra("url", "https://api.example/fp-web/CountryTeam/findCountryTeam.do?");
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            case R.id.funding_details_documentary:
                intent = new Intent(this, DocumentaryActivity.class);
                intent.putExtra("id", detailsId);
                startActivity(intent);
                break;
            case R.id.funding_details_results:
                intent = new Intent(this, ResultsActivity.class);
                intent.putExtra("id", detailsId);
                startActivity(intent);
                break;
            case R.id.funding_details_data:
                intent = new Intent(this, DataActivity.class);
                intent.putExtra("id", detailsId);
                startActivity(intent);
                break;
            case R.id.funding_details_change:
                // Only the name and the description are required; an empty location is still sent.
                // ToStrUtil.toStr turns the editable text into a String before the comparison.
                if (ToStrUtil.toStr(title.getText()).equals("")) {
                    ToastUtil.showToast(this, "贫困村不能为空");
                } else if (ToStrUtil.toStr(introduction.getText()).equals("")) {
                    ToastUtil.showToast(this, "简介不能为空");
                } else {
                    loadingDialog.show();
                    getChangeVillageDetails();
                }
                break;
            case R.id.funding_details_bianji:
                // Read-only to editable: makes the fields focusable in touch mode and shows the
                // submit button. The other branch reverses every step.
                if (type == 0) {
                    type = 1;
                    title.setFocusable(true);
                    title.setFocusableInTouchMode(true);
                    title.requestFocus();
                    detailsAddress.setFocusable(true);
                    detailsAddress.setFocusableInTouchMode(true);
                    detailsAddress.requestFocus();
                    introduction.setFocusable(true);
                    introduction.setFocusableInTouchMode(true);
                    // Each requestFocus moves focus, so after the three calls the description
                    // field holds it.
                    introduction.requestFocus();
                    tijiao.setVisibility(View.VISIBLE);
                } else {
                    type = 0;
                    title.clearFocus();
                    title.setFocusable(false);
                    detailsAddress.clearFocus();
                    detailsAddress.setFocusable(false);
                    introduction.clearFocus();
                    introduction.setFocusable(false);
                    tijiao.setVisibility(View.GONE);
                    //强制隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the clicked button's window token, which closes any
                    // keyboard left open from editing.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
        }
    }


    /**
     * 获取村庄详情
     */
    private void getVillageDetails() {
        // Form POST that carries the session cookie stored under "sid" (empty string when absent)
        // and uses a 60-second connect timeout.
        RequestParams params = new RequestParams("https://api.example/fp-web/CountrySide/findCountryById.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", id);
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed here and again in onFinished; repeated dismiss calls follow the same
                // pattern in every callback.
                loadingDialog.dismiss();
                Log.i("--------->", result);
                try {
                    Map map = GjsonUtil.toMap(result);
                    title.setText(ToStrUtil.toStr(map.get("countryName")));
                    introduction.setText(ToStrUtil.toStr(map.get("description")));
                    detailsAddress.setText(ToStrUtil.toStr(map.get("location")));
                    //没有经纬度的村不在地图上标注
                    boolean located = !ToStrUtil.toStr(map.get("latitude")).equals("")
                            && !ToStrUtil.toStr(map.get("longitude")).equals("");
                    if (located) {
                        lat = Double.valueOf(ToStrUtil.toStr(map.get("latitude")));
                        lon = Double.valueOf(ToStrUtil.toStr(map.get("longitude")));
                    }
                    name = ToStrUtil.toStr(map.get("countryName"));
                    // Later navigation taps read this server-side id rather than the intent id.
                    detailsId = ToStrUtil.toStr(map.get("id"));
                    if (located) {
                        LatLng point = new LatLng(lat, lon);
                        //构建Marker图标
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_dingwei);
                        //构建MarkerOption，用于在地图上添加Marker
                        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).title(name);
                        // First animates to the point at zoom 14, then sets the status again with
                        // newLatLng, which centers the map on the same point.
                        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(point).zoom(14.0f);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        mBaiduMap.setMapStatus(mMapStatusUpdate);
                        // The cast works because the options added are MarkerOptions.
                        mMarkerA = (Marker) (mBaiduMap.addOverlay(option));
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
     * 修改村庄
     */
    private void getChangeVillageDetails() {
        // Sends the intent id together with the edited name, description and location, with the
        // same cookie header and timeout as the lookup.
        RequestParams params = new RequestParams("https://api.example/fp-web/CountrySide/addCountry.do?");
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", id);
        params.addBodyParameter("countryName", ToStrUtil.toStr(title.getText()));
        params.addBodyParameter("description", ToStrUtil.toStr(introduction.getText()));
        params.addBodyParameter("location", ToStrUtil.toStr(detailsAddress.getText()));

        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);
                try {
                    Map map = GjsonUtil.toMap(result);
                    // Compares the text form of "success" with "true". For any other value the
                    // server's msg is shown and the screen stays open with the edits kept.
                    if (ToStrUtil.toStr(map.get("success")).equals("true")) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(FundingDetailsActivity.this, ToStrUtil.toStr(map.get("msg")));
                        // Closes the screen only after a reported success, returning to the
                        // previous activity.
                        finish();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(FundingDetailsActivity.this, ToStrUtil.toStr(map.get("msg")));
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
     * The map view has its own lifecycle, so each activity lifecycle call is forwarded to it after
     * the superclass call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
