/*
 * Daily sign-in screen showing the user's saved name, address and photo, the date and time, and a
 * map that follows periodic location fixes. On start it asks the sign service whether signing is
 * allowed. It then compares a locally stored last-sign date with today to either arm the button or
 * show it as already signed. Pressing the armed button posts the start time, street and
 * coordinates taken from the first location fix. On success it stores today's date and pops a
 * confirmation dialog. The location client and map view follow the activity lifecycle and are
 * released in onDestroy.
 */
package com.zt.proverty.sign;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.utils.Utils;
import com.zt.proverty.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SignActivity extends AppCompatActivity implements
		android.view.View.OnClickListener {

	private TextView dakaSign;

	private TextView name, ads, date, time, address;

	// 弹出框
	private AlertDialog dialog_daka = null;
	private Intent intent;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private RoundImageView head;

	/**
	 * Today as yyyy-MM-dd, compared with and stored as the qiandaoTime preference.
	 */
	private String timeSign;

	/**
	 * The HH:mm part of the start time, shown on screen and in the confirmation dialog.
	 */
	private String timeText;

	private LoadingDialog loadingDialog;

	private LocationClient mClient;
	private MyLocationListener myLocationListener = new MyLocationListener();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Stays true until the first fix arrives, and getAddSign refuses to post while it is true.
	 */
	private boolean isFirstLoc = true;

	/**
	 * Set only from the first fix, so a later sign-in still reports where the screen first located
	 * the user.
	 */
	private double latitude, longitude;
	private String Address;

	/**
	 * Start time as yyyy-MM-dd HH:mm, fixed when onCreate runs and sent as signTime.
	 */
	private String system;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		// 预先加载配置
		MyApplication.initImageLoader();

		// All date text derives from one formatted string: characters 0 to 10 give the date and 11
		// to 16 the hour and minute.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		system = formatter.format(curDate);
		timeSign = system.substring(0, 10);
		init();
		// getSign runs before loadingDialog is built. Its callbacks arrive asynchronously, after
		// onCreate has assigned the dialog.
		getSign();

		loadingDialog = new LoadingDialog(this, "签到中..");

		mClient = new LocationClient(this);
		LocationClientOption mOption = new LocationClientOption();

		// Requests a fix every 5000 ms in bd09ll coordinates, with address data and GPS enabled.
		mOption.setScanSpan(5000);
		mOption.setCoorType("bd09ll");
		mOption.setIsNeedAddress(true);
		mOption.setOpenGps(true);
		mClient.setLocOption(mOption);
		mClient.registerLocationListener(myLocationListener);
		mClient.start();
		
		String date = system.substring(0, 10);
		timeText = system.substring(11, 16);
		
		this.date.setText(date);
		time.setText(timeText);
	}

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
		// 退出时停止定位，销毁地图
		mClient.unRegisterLocationListener(myLocationListener);
		mClient.stop();
		mMapView.onDestroy();
		// Nulling the map view makes any late fix return early in the listener.
		mMapView = null;
		super.onDestroy();
	}

	private void init() {
		findViewById(R.id.sign_back).setOnClickListener(this);

		// 初始化 签到按钮 & 历史记录按钮
		dakaSign = (TextView) findViewById(R.id.sign_click);
		// Until getSign replaces it, this listener does nothing for the sign button, since onClick
		// has no case for it.
		dakaSign.setOnClickListener(this);
		findViewById(R.id.sign_record).setOnClickListener(this);

		// 初始化
		head = (RoundImageView) findViewById(R.id.sign_head);
		name = (TextView) findViewById(R.id.sign_name);
		ads = (TextView) findViewById(R.id.sign_Address);
		date = (TextView) findViewById(R.id.sign_date);
		time = (TextView) findViewById(R.id.sign_time);
		address = (TextView) findViewById(R.id.sign_address);

		mMapView = (MapView) findViewById(R.id.mapview_sign);
		// Enabling my-location lets setMyLocationData in the listener draw the user's position.
		mBaiduMap = mMapView.getMap();

		// 设置定位数据为true
		mBaiduMap.setMyLocationEnabled(true);

		name.setText(PreferenceUtils.getPrefString(this, "name", ""));
		ads.setText(PreferenceUtils.getPrefString(this, "address", ""));
		imageLoader.displayImage("https://fp.example/sqfs/group1/"
				+ PreferenceUtils.getPrefString(this, "photo", ""), head);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_back:
			this.finish();
			break;
		case R.id.sign_record:
			intent = new Intent(this, RecordActivity.class);
			// Type "2" makes RecordActivity browse this user's own months instead of a passed-in
			// person and date.
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getSign() {
		RequestParams params = new RequestParams(
				"https://fp.example/fp-web/sign/findSign.do?");
		params.addHeader("cookie", PreferenceUtils.getPrefString(this,
				"sid", ""));
		params.setConnectTimeout(60000);
		x.http().post(params, new CommonCallback<String>() {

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
			public void onSuccess(String arg0) {
				loadingDialog.dismiss();
				Log.i("-----", arg0);
				try {
					Map<String, Object> map = GjsonUtil.toMap(arg0);
					// Only a true success lets the local date check decide whether to arm the
					// button.
					if (ToStrUtil.toStr(map.get("success")).equals("true")) {
						String[] split = timeSign.split("-");
						String year = "";
						String month = "";
						String day = "";
						for (int i = 0; i < split.length; i++) {
							year = split[0];
							month = split[1];
							day = split[2];
						}
						// Dates are compared as integers built by joining year, month and day
						// text, so a yyyy-MM-dd value becomes an eight-digit yyyyMMdd number.
						int i = Integer.parseInt(year + month + day);

						String string = PreferenceUtils.getPrefString(
								SignActivity.this, "qiandaoTime", null);

						int j;
						// A missing stored date counts as 0, which never matches today.
						if (string == null) {
							j = 0;
						} else {
							String[] split1 = string.split("-");
							String year1 = "";
							String month1 = "";
							String day1 = "";
							for (int i1 = 0; i1 < split1.length; i1++) {
								year1 = split1[0];
								month1 = split1[1];
								day1 = split1[2];
							}
							j = Integer
									.parseInt(year1 + month1 + day1);
						}

						// 比较今天与上次签到的日期，判断今天是否已签到
						if (PreferenceUtils.getPrefString(SignActivity.this,
								"qiandaoTime", null) == null) {
							// With no stored sign date, the button is armed.
							dakaSign.setBackgroundResource(R.mipmap.daka);
							dakaSign.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Only taps for which Utils.isFastClick returns true send the
									// request; others are just logged.
									if (Utils.isFastClick()) {
										loadingDialog.show();
										getAddSign();
									} else {
										Log.i("----------》", "不可重复点击");
									}
								}
							});
						} else {
							// The stored date equals today, so the button is locked as signed.
							if (i == j) {
								dakaSign.setBackgroundResource(R.mipmap.xunjian);
								dakaSign.setClickable(false);
								dakaSign.setText("已签到");
							} else {
								// A stored date from another day is cleared and the button is
								// armed again.
								PreferenceUtils.setPrefString(
										SignActivity.this, "qiandaoTime", null);
								dakaSign.setBackgroundResource(R.mipmap.daka);
								dakaSign.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										if (Utils.isFastClick()) {
											loadingDialog.show();
											getAddSign();
										} else {
											Log.i("----------》", "不可重复点击");
										}
									}
								});
							}
						}
					} else {
						// The server refused, so the button is shown signed and disabled and the
						// server's msg is toasted.
						dakaSign.setBackgroundResource(R.mipmap.xunjian);
						dakaSign.setClickable(false);
						dakaSign.setText("已签到");
						ToastUtil.showToast(SignActivity.this,
								ToStrUtil.toStr(map.get("msg")));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void getAddSign() {
		// Without a first fix there are no coordinates or street, so the dialog is closed and the
		// user is asked to wait.
		if (isFirstLoc) { // 还没有定位结果
			loadingDialog.dismiss();
			ToastUtil.showToast(this, "正在定位，请稍后签到");
			return;
		}
		RequestParams params = new RequestParams(
				"https://fp.example/fp-web/sign/addSign.do?");
		params.addHeader("cookie", PreferenceUtils.getPrefString(this,
				"sid", ""));
		params.addBodyParameter("signTime", system);
		params.addBodyParameter("signLoction", Address);
		params.addBodyParameter("longitude", "" + longitude);
		params.addBodyParameter("latitude", "" + latitude);
		params.setConnectTimeout(60000);
		x.http().post(params, new CommonCallback<String>() {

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
			public void onSuccess(String arg0) {
				loadingDialog.dismiss();
				Log.i("-----", arg0);
				try {
					Map<String, Object> map = GjsonUtil.toMap(arg0);
					if (ToStrUtil.toStr(map.get("success")).equals("true")) {
						loadingDialog.dismiss();
						ToastUtil.showToast(SignActivity.this,
								ToStrUtil.toStr(map.get("msg")));
						dakaSign.setBackgroundResource(R.mipmap.xunjian);
						dakaSign.setClickable(false);
						dakaSign.setText("已签到");
						// Storing today's date makes getSign show the signed state on later visits
						// the same day.
						PreferenceUtils.setPrefString(SignActivity.this,
								"qiandaoTime", timeSign);

						// The content view is set on the dialog's window after show().
						dialog_daka = new AlertDialog.Builder(SignActivity.this).create();
						dialog_daka.show();
						dialog_daka.getWindow().setContentView(
								R.layout.activity_sign_dialog);
						dialog_daka.getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

						TextView tv = (TextView) dialog_daka.getWindow()
								.findViewById(R.id.sign_dialog_time);
						// The confirmation shows the HH:mm captured at start, not a time from the
						// server.
						tv.setText(timeText);

						dialog_daka.getWindow().findViewById(R.id.sign_dialog_sure)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog_daka.dismiss();
									}
								});
					} else {
						loadingDialog.dismiss();
						ToastUtil.showToast(SignActivity.this,
								ToStrUtil.toStr(map.get("msg")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Handles every periodic fix by updating the my-location marker. On the first fix it also
	 * records coordinates and street and centres the map at zoom 14. Every fix adds a
	 * semi-transparent red dot, so dots accumulate along the path.
	 */
	class MyLocationListener extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mapView 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);

			// Clearing the flag here is what lets getAddSign post.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				
				// The street from the first fix is sent as signLoction and shown in the address
				// view.
				Address = location.getStreet();
				
				address.setText(Address);
				
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(14.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}

			LatLng point = new LatLng(location.getLatitude(),
					location.getLongitude());
			// 定制Dot图标
			OverlayOptions dotOption = new DotOptions().center(point).color(
					0xAAFF0000);
			// 在地图上添加圆点，并显示
			mBaiduMap.addOverlay(dotOption);
		}
	}

}
