/*
 * Shows one family record fetched from the server by id and flag, and lets the user edit and
 * resubmit it. onCreate reads the intent extras and uses biaozhi to decide whether editing is
 * offered, then calls getDocumentDetails. Its callback fills the text fields, drops a map marker
 * when coordinates exist and fills the image grid. The edit icon toggles the static type flag
 * between read-only and editable, and the confirm button validates the fields before calling
 * getChangeDocumentDetails, which posts them with any photos picked through PicSelActivity.
 * jishiId from the fetch and listdata from the picker carry state from loading and picking into
 * submitting.
 */
package com.zt.proverty.poor;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.funding.adapter.FundingDocumAdapter;
import com.zt.proverty.photo.ChooseAdapter;
import com.zt.proverty.photo.PicSelActivity;
import com.zt.proverty.photolook.viewpager.ImagePagerActivity;
import com.zt.proverty.utils.AppTools;
import com.zt.proverty.utils.FileUtil;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;
import com.zt.proverty.view.MyEditText;
import com.zt.proverty.view.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

//非脱贫记实详情
public class PoorDocumDetailsActivity extends AppCompatActivity implements View.OnClickListener{
	private ClearEditText name;
	private TextView title;
	private TextView time;
	private MyEditText describe;
	private ClearEditText address;
	private MyGridView gridView;
	/**
	 * Image records parsed from the uploadFile field; each map must hold filePath, and the list
	 * backs FundingDocumAdapter.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private FundingDocumAdapter adapter;
	private String Title;
	/**
	 * Edit-mode flag toggled by the edit icon: 0 means read-only, 1 means editable. It is static,
	 * so every instance shares it, and init resets it to 0 on each create.
	 */
	public static int type = 0;
	private ImageView bianji;
	private Button sure;
	private String id;
	private Intent intent;
	private LinearLayout date;
	private Calendar cal;
	private SimpleDateFormat df;
	private String jishiId;
	private LoadingDialog loadingDialog;
	private LoadingDialog loadingDialog1;
	/**
	 * Local paths of the photos last picked; it is cleared and refilled on each picker result, and
	 * each path becomes one "files" part on submit.
	 */
	private List<String> listdata;
	private ChooseAdapter addPhotoAdapter;
	/**
	 * Full image URLs built from list in the same order, so a grid position indexes both lists.
	 */
	private List<String> imageUrls ;
	/**
	 * Request code passed to requestPermissions when storage write access is not yet granted.
	 */
	private static final int RESULT_CODE_STARTSTORAGE = 20;
	/**
	 * Last selection returned by the picker, handed back to it under RESULT_PICS_ARRAY the next
	 * time it opens.
	 */
	ArrayList<String> pics;
	private String biaozhi;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private double latitude;
	private double longitude;
	private boolean isFirstLoc = true;
	/**
	 * Record coordinates, assigned only when the response has non-empty latitude and longitude.
	 */
	private double lat;
	private double lon;
	private Marker mMarkerA;
	private String Address;
	private String familyId;
	private String flag;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fundingdocum_details);
		// init must run before the biaozhi branch below, because it assigns every view that branch
		// touches. It also leaves all fields read-only and the confirm button hidden.
		init();
		imageUrls=new ArrayList<String>();

		cal = Calendar.getInstance();
		loadingDialog = new LoadingDialog(this,"正在获取");
		loadingDialog1 = new LoadingDialog(this,"正在提交");
		listdata=new ArrayList<String>();
		MyApplication.initImageLoader();

		intent = getIntent();
		id = intent.getStringExtra("id");
		familyId = intent.getStringExtra("familyId");
		Title = intent.getStringExtra("title");
		flag = intent.getStringExtra("flag");
		biaozhi = intent.getStringExtra("biaozhi");
		// For "1", the edit icon stays available. For "2" or any other value, the edit icon and
		// confirm button are hidden and every field is locked, so the screen is view-only. Name
		// and date are never editable from this branch.
		if(biaozhi.equals("1")){//待办的
			name.setFocusable(false);
			date.setClickable(false);//设置该控件是否可以被点击
			describe.setFocusable(true);
			address.setFocusable(true);
		}else if(biaozhi.equals("2")){//已办的
			sure.setVisibility(View.GONE);
			bianji.setVisibility(View.GONE);
			name.setFocusable(false);
			date.setClickable(false);
			describe.setFocusable(false);
			address.setFocusable(false);
		}else{
			sure.setVisibility(View.GONE);
			bianji.setVisibility(View.GONE);
			name.setFocusable(false);
			date.setClickable(false);
			describe.setFocusable(false);
			address.setFocusable(false);
		}
		title.setText(Title);

		// The dialog is shown before the request, and every callback of the request dismisses it.
		loadingDialog.show();
		getDocumentDetails();
	}

	/*
	 *  || 初始化
	 */
	private void init() {
		gridView = (MyGridView) findViewById(R.id.fundingdocum_img_gridview);
		findViewById(R.id.fundingdocum_details_back).setOnClickListener(this);
		bianji = (ImageView) findViewById(R.id.fundingdocum_bianji);
		bianji.setOnClickListener(this);
		sure = (Button) findViewById(R.id.funding_sure);
		sure.setOnClickListener(this);
		findViewById(R.id.addfunding_update_photo).setOnClickListener(this);

		date = (LinearLayout) findViewById(R.id.fundingdocum_date);
		date.setOnClickListener(this);
		title = (TextView) findViewById(R.id.details_title);
		name = (ClearEditText) findViewById(R.id.fundingdocum_name);
		time = (TextView) findViewById(R.id.fundingdocum_time);
		describe = (MyEditText) findViewById(R.id.fundingdocum_describe);

		address = (ClearEditText) findViewById(R.id.fundingdocum_address);

		mMapView = (MapView) findViewById(R.id.fundingdocum_mapview);
		mBaiduMap=mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);

		// Fields start non-focusable with confirm hidden, matching type 0, so the first tap on the
		// edit icon switches to editable.
		name.clearFocus();
		name.setFocusable(false);
		describe.clearFocus();
		describe.setFocusable(false);
		address.clearFocus();
		address.setFocusable(false);
		sure.setVisibility(View.GONE);
		type = 0;

		// The tapped position indexes imageUrls, which is filled in the same order as the server
		// images in the grid.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
				imageBrower(position, (ArrayList<String>) imageUrls);
			}
		});
	}
	/**
	 * Opens ImagePagerActivity with the URL list under image_urls and the starting index under
	 * image_index.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fundingdocum_details_back://返回
			finish();
			break;
		case R.id.fundingdocum_bianji://编辑
			// The first tap sets type 1, makes the three fields focusable in touch mode and shows
			// confirm. The requestFocus calls run in sequence, so address ends up holding focus.
			// The next tap reverses all of this and hides the keyboard using the clicked view's
			// window token.
			if(type == 0){
				type = 1;
				// 设置可获得焦点
				name.setFocusable(true);
				name.setFocusableInTouchMode(true);
				// 请求获得焦点
				name.requestFocus();

				describe.setFocusable(true);
				describe.setFocusableInTouchMode(true);
				describe.requestFocus();

				address.setFocusable(true);
				address.setFocusableInTouchMode(true);
				address.requestFocus();

				sure.setVisibility(View.VISIBLE);
			}else{
				type = 0;
				name.clearFocus();
				name.setFocusable(false);
				describe.clearFocus();
				describe.setFocusable(false);
				address.clearFocus();
				address.setFocusable(false);
				sure.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken() ,0);
			}
			break;
		case R.id.funding_sure:
			// Checks recorder, time and record text in that order and reports only the first empty
			// one; the request is sent only when all three are non-empty.
			if(ToStrUtil.toStr(name.getText()).equals("")){
				ToastUtil.showToast(PoorDocumDetailsActivity.this, "记录人不能为空");
			}else if(ToStrUtil.toStr(time.getText()).equals("")){
				ToastUtil.showToast(PoorDocumDetailsActivity.this, "时间不能为空");
			}else if(ToStrUtil.toStr(describe.getText()).equals("")){
				ToastUtil.showToast(PoorDocumDetailsActivity.this, "扶贫纪实不能为空");
			}else {
				loadingDialog1.show();
				getChangeDocumentDetails();
			}

			break;
		case R.id.fundingdocum_date://时间
			showDialog();
			break;
		case R.id.addfunding_update_photo:
			// With storage write granted, opens the picker under request code 201. Otherwise it
			// only asks for the permission, and the user taps again after granting it.
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){//已授权
				Intent intent = new Intent(PoorDocumDetailsActivity.this, PicSelActivity.class);
				if (pics != null) {
					intent.putExtra("RESULT_PICS_ARRAY", pics);
				}
				startActivityForResult(intent, 201);
			}else {//无权限
				String[] permission = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
				ActivityCompat.requestPermissions(this, permission, RESULT_CODE_STARTSTORAGE);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker's result code 202 for request 201 is handled; other results leave
		// listdata and the grid unchanged.
		if (requestCode == 201
				&& 202 == resultCode) {
			// Cleared first so listdata mirrors the latest selection instead of accumulating
			// across picks.
			listdata.clear();
			pics = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
			if (pics != null) {
				for (int i = 0; i < pics.size(); i++) {
					String url = pics.get(i);
					listdata.add(url);
				}
			}
			//图片压缩
			List<String> afterCompressImagePathList = new ArrayList<>();
			for (String string : pics) {
				// Each picked image gets a compressed copy under FileUtil.PATH_IMAGE_DIRS, named
				// by the current time in milliseconds.
				String afterCompressImagePath = FileUtil.PATH_IMAGE_DIRS + "/" + System.currentTimeMillis() + ".jpg";
				AppTools.zipImage(string, afterCompressImagePath, 300);
				afterCompressImagePathList.add(afterCompressImagePath);
			}

			// The grid switches to ChooseAdapter over the picked local paths, replacing the
			// adapter that showed the server images.
			addPhotoAdapter = new ChooseAdapter(this);
			addPhotoAdapter.setData(listdata);
			gridView.setAdapter(addPhotoAdapter);
		}
	}
	/*
     * 获取记实详情
     */
	private void getDocumentDetails() {
		RequestParams params = new RequestParams("https://service.example/fp-web/familyRecord/findById.do?");
		// The session id stored under "sid" in preferences is sent as the cookie header; an empty
		// string is sent when none is stored.
		params.addHeader("cookie", PreferenceUtils.getPrefString(PoorDocumDetailsActivity.this, "sid", ""));
		params.addBodyParameter("id", id);
		params.addBodyParameter("flag", flag);
		// 60 * 1000 milliseconds gives a 60-second connect timeout.
		params.setConnectTimeout(60 * 1000);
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
				// xUtils calls onFinished after success, error or cancel, so dismiss runs twice on
				// each request.
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(String str) {
				loadingDialog.dismiss();
				Log.i("--------->", str);
				try {
					Map<String, Object> map = GjsonUtil.toMap(str);
					name.setText(ToStrUtil.toStr(map.get("userName")));
					String recordDate = ToStrUtil.toStr(map.get("recordDate"));
					// Keeps only the first 10 characters: a 19-character value is cut to 10, and a
					// value of 10 or fewer characters stays whole.
					recordDate = recordDate.length() > 10 ? recordDate.substring(0, 10) : recordDate;
					time.setText(recordDate);
					describe.setText(ToStrUtil.toStr(map.get("record")));
					address.setText(ToStrUtil.toStr(map.get("recordLocation")));
					//没有经纬度的记录不在地图上标注
					boolean located = !ToStrUtil.toStr(map.get("latitude")).equals("")
							&& !ToStrUtil.toStr(map.get("longitude")).equals("");
					if (located) {
						lat = Double.valueOf(ToStrUtil.toStr(map.get("latitude")));
						lon = Double.valueOf(ToStrUtil.toStr(map.get("longitude")));
					}
					// The record id kept here is sent back as id when the edits are submitted.
					jishiId = ToStrUtil.toStr(map.get("id"));

					if (located) {
						//地图
						LatLng point = new LatLng(lat, lon);

						//构建Marker图标
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.mipmap.map_dingwei);
						//构建MarkerOption，用于在地图上添加Marker
						OverlayOptions option = new MarkerOptions()
								.position(point)
								.icon(bitmap)
								.title(ToStrUtil.toStr(map.get("userName")));

						// Animates to the point at zoom 14, then also sets the map centre directly
						// to the same point.
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(point).zoom(14.0f);
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus((builder.build())));
						mBaiduMap.setMapStatus(u);
						//在地图上添加Marker
						mMarkerA = (Marker) (mBaiduMap.addOverlay(option));
					}

					String uploadFile = ToStrUtil.toStr(map.get("uploadFile"));
					if(!uploadFile.equals("")){
						// uploadFile holds a JSON list. Each entry's filePath is appended to a
						// fixed file-server prefix to build imageUrls, and the same list feeds the
						// adapter.
						list = GjsonUtil.json2List(uploadFile);
						for (int i = 0; i <list.size(); i++){
							imageUrls.add("https://service.example/sqfs/group1/" + list.get(i).get("filePath").toString());
						}
						adapter = new FundingDocumAdapter(PoorDocumDetailsActivity.this, list, mImageLoader);
						gridView.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/*
     * 提交记实修改
     */
	private void getChangeDocumentDetails() {

		RequestParams params = new RequestParams("https://service.example/fp-web/familyRecord/addFamilyRecord.do?");
		params.addBodyParameter("id", jishiId);
		params.addBodyParameter("familyId", familyId);
		params.addBodyParameter("flag", flag);
		// Each picked path becomes one "files" part; with no new photos the multipart list is
		// empty.
		List<KeyValue> list = new ArrayList<>();
		for (int i = 0; i < listdata.size(); i++) {
			list.add(new KeyValue("files", new File(listdata.get(i))));
		}
		MultipartBody body = new MultipartBody(list, "UTF-8");
		params.setRequestBody(body);
		// Values are read from the views at submit time, so unsaved edits in the fields are what
		// gets sent.
		params.addBodyParameter("recordDate", ToStrUtil.toStr(time.getText()));
		params.addBodyParameter("userName", ToStrUtil.toStr(name.getText()));
		params.addBodyParameter("record", ToStrUtil.toStr(describe.getText()));
		params.addBodyParameter("recordLocation", ToStrUtil.toStr(address.getText()));//地址
		params.addHeader("cookie", PreferenceUtils.getPrefString(PoorDocumDetailsActivity.this, "sid", ""));
		params.setConnectTimeout(60 * 1000);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
				loadingDialog1.dismiss();
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				loadingDialog1.dismiss();
			}

			@Override
			public void onFinished() {
				loadingDialog1.dismiss();
			}

			@Override
			public void onSuccess(String str) {
				loadingDialog1.dismiss();
				Log.i("--------->", str);
				try {
					Map<String, Object> map = GjsonUtil.toMap(str);
					// On success "true", the server message is shown and the screen closes.
					// Otherwise the message is shown and the screen stays open so the user can
					// correct the data and resubmit.
					if(ToStrUtil.toStr(map.get("success")).equals("true")){
						loadingDialog1.dismiss();
						ToastUtil.showToast(PoorDocumDetailsActivity.this, ToStrUtil.toStr(map.get("msg")));
						finish();
					}else{
						loadingDialog1.dismiss();
						ToastUtil.showToast(PoorDocumDetailsActivity.this, ToStrUtil.toStr(map.get("msg")));
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView needs the activity's resume, pause and destroy calls forwarded to it.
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

	// || 日期控件
	@SuppressLint("InlinedApi")
	private void showDialog() {
		// The picked values go straight into cal. monthOfYear is zero-based like Calendar.MONTH,
		// so no shift is needed.
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDate();
			}
		};

		// The dialog opens at cal's current value, so it reopens on the last pick. cal starts at
		// the current time, not at the loaded recordDate.
		new MyDatePickerDialog(PoorDocumDetailsActivity.this,
				AlertDialog.THEME_HOLO_LIGHT, listener, cal
				.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * The empty onStop replaces DatePickerDialog's own, so the dialog does no work of its own when
	 * it stops; the date reaches the activity only through the listener.
	 */
	class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, int theme,
							OnDateSetListener callBack, int year, int monthOfYear,
							int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onStop() {
		}
	}
	/**
	 * Formats cal as yyyy-MM-dd, the same 10-character form as the loaded recordDate. Calendar
	 * month index 0 prints as 01.
	 */
	private void updateDate() {
		df = new SimpleDateFormat("yyyy-MM-dd");
		time.setText(df.format(cal.getTime()));
	}
}
