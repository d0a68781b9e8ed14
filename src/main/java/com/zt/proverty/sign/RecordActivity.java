/*
 * Shows a person's sign-in records for one month, with arrows that step the shown month back and
 * forward. A month offset drives a calendar adapter that supplies the year and month for the
 * header. The header text, or a date passed in by the caller, is posted with a user id to the
 * sign-list service. Each month change clears the list, shows the loading dialog and refetches,
 * and the reply either installs a new adapter or reveals the empty view. The next arrow is
 * disabled whenever the offset is back at zero, so the month never moves past the current one.
 */
package com.zt.proverty.sign;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.sign.adapter.CalendarsAdapter;
import com.zt.proverty.sign.adapter.SignAdapter;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("SimpleDateFormat")
public class RecordActivity extends FragmentActivity implements View.OnClickListener {

	private LoadingDialog loadingDialog;
	private Intent intent;

	private LinearLayout mBtnLeft;
	private LinearLayout mBtnRight;
	private TextView right_img;

	// 显示的月份
	private TextView topText = null;
	/** 当前日期月日年 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate;

	/**
	 * Static, so the offset outlives this activity instance and a reopened screen starts on the
	 * last viewed month. onCreate therefore re-checks it to set the next arrow.
	 */
	private static int jumpMonth = 0; // 每次切换，增加或减去一个月,默认为0（即显示当前月）
	private static int jumpYear = 0; // 年份偏移,默认为0(即当前年)

	private LinearLayout recordDate;

	private ListView listView;
	private SignAdapter adapter;
	private CalendarsAdapter calV = null;
	/**
	 * Takes year and month from the current date in the yyyy-MM-d pattern; day_c stays at zero.
	 */
	public RecordActivity() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);

	}

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> fw_list_more = new ArrayList<Map<String, Object>>();

	private LinearLayout kong;
	private String itemId = "";

	private String personId = "";
	private String id = "";
	private String type = "";
	private String date = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		
		init();
		loadingDialog = new LoadingDialog(this, "正在获取...");
		intent = getIntent();
		// id is the logged-in user's own id. personId and date come from the caller and are used
		// only when type is "1".
		id = PreferenceUtils.getPrefString(this, "userId", null);
		personId = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		date = intent.getStringExtra("date");
		// The caller must supply type. "1" views another person's records for a given date and
		// hides the month bar; any other value browses the user's own months.
		if (type.equals("1")) {
			recordDate.setVisibility(View.GONE);
		}else{
			recordDate.setVisibility(View.VISIBLE);
		}
		// Mirrors the arrow logic in onClick, so a non-zero offset kept from an earlier visit
		// leaves the next arrow usable.
		if (jumpMonth == 0) {
			right_img.setBackgroundResource(R.mipmap.fu088);
			mBtnRight.setClickable(false);
		} else {
			mBtnRight.setClickable(true);
			right_img.setBackgroundResource(R.mipmap.fu08);
		}
		
		// The list is cleared before each fetch because onSuccess appends to it.
		list.clear();
		loadingDialog.show();
		kong.setVisibility(View.GONE);
		getSignList();
	}

	private void init() {
		findViewById(R.id.record_back).setOnClickListener(this);
		kong = (LinearLayout) findViewById(R.id.kong);
		recordDate = (LinearLayout) findViewById(R.id.record_date);
		// 注册列表
		listView = (ListView) this.findViewById(R.id.listview_record);

		mBtnLeft = (LinearLayout) this.findViewById(R.id.btn_prev_month);
		mBtnRight = (LinearLayout) this.findViewById(R.id.btn_next_month);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		right_img = (TextView) findViewById(R.id.right_img);
		// Built from the current offset and read here only for the shown year and month in the
		// header.
		calV = new CalendarsAdapter(this, this.getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c);

		topText = (TextView) findViewById(R.id.tv_month);

		addTextToTopTextView(topText);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_next_month:
			// 下一个月
			jumpMonth++;
			// upDateView rebuilds the calendar adapter and header before getSignList reads the
			// header text as the month to request.
			upDateView();

			// 如果定位到当月，箭头不让在滑动
			if (jumpMonth == 0) {
				right_img.setBackgroundResource(R.mipmap.fu088);
				mBtnRight.setClickable(false);
			} else {
				mBtnRight.setClickable(true);
				right_img.setBackgroundResource(R.mipmap.fu08);
			}
			
			list.clear();
			loadingDialog.show();
			kong.setVisibility(View.GONE);
			getSignList();

			break;

		case R.id.btn_prev_month:
			// 前一个月
			jumpMonth--;
			upDateView();

			// 如果定位到当月，箭头不让在滑动
			if (jumpMonth == 0) {
				right_img.setBackgroundResource(R.mipmap.fu088);
				mBtnRight.setClickable(false);
			} else {
				mBtnRight.setClickable(true);
				right_img.setBackgroundResource(R.mipmap.fu08);
			}
			
			list.clear();
			loadingDialog.show();
			kong.setVisibility(View.GONE);
			getSignList();
			break;
		case R.id.record_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 添加头部的年月
	 * 
	 * @param view
	 */
	public void addTextToTopTextView(TextView view) {
		// Pads single-digit months: month 3 yields the year, "-03" and a trailing tab, which
		// getSignList trims off.
		StringBuffer textDate = new StringBuffer();

		if (Integer.parseInt(calV.getShowMonth()) <= 9) {
			textDate.append(calV.getShowYear()).append("-")
					.append("0" + calV.getShowMonth()).append("")
					.append("\t");
		} else {
			textDate.append(calV.getShowYear()).append("-")
					.append(calV.getShowMonth()).append("").append("\t");
		}

		view.setText(textDate);

		view.setTextColor(Color.GRAY);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * 更新日历的方法
	 */

	private void upDateView() {
		// A fresh adapter is built for each change, and the header text is the only output used
		// from it.
		calV = new CalendarsAdapter(this, this.getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c);
		addTextToTopTextView(topText);
	}

	private void getSignList() {
		RequestParams params = new RequestParams(
				"https://fp.example/fp-web/sign/getSignList.do?");
		// The saved session id is sent as the cookie header.
		params.addHeader("cookie",
				PreferenceUtils.getPrefString(this, "sid",""));
		if (type.equals("1")) {
			params.addBodyParameter("signTime",date);
			params.addBodyParameter("userId",personId);
		}else{
			// Sends the trimmed header text, such as the year followed by -03 for month 3, as the
			// month to list.
			params.addBodyParameter("signTime",topText.getText().toString().trim());
			params.addBodyParameter("userId",id);
		}
		// Connect timeout of 60000 ms.
		params.setConnectTimeout(60000);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
				loadingDialog.dismiss();
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				loadingDialog.dismiss();
				kong.setVisibility(View.GONE);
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
					fw_list_more = GjsonUtil.json2List(arg0);
					list.addAll(fw_list_more);
					// A non-empty reply gets a new adapter over the accumulated list. An empty one
					// refreshes any existing adapter, which now sees the cleared list, and shows
					// the empty view.
					if (fw_list_more.size() > 0) {
						kong.setVisibility(View.GONE);
						adapter = new SignAdapter(
								RecordActivity.this, list);
						listView.setAdapter(adapter);
					}else{
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						kong.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {

					// Parse failures are only printed, leaving the cleared list in place and the
					// empty view hidden.
					e.printStackTrace();
				}
			}
		});
	}

}
