/*
 * Receives the push SDK's broadcasts and branches on the intent action. Registration, connection,
 * plain-notification and rich-push callback events are only logged. Custom messages are relayed
 * inside the app. A tapped notification opens a screen chosen by the "config" field of its extra
 * JSON. Custom messages pass through processCustomMessage, which forwards them over
 * LocalBroadcastManager only while MasterActivity reports itself in the foreground. printBundle
 * formats the extras of a bundle as key/value lines, reading each known key with its own type.
 */
package com.zt.proverty.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.zt.proverty.MasterActivity;
import com.zt.proverty.log.AddLogActivity;
import com.zt.proverty.sign.SignActivity;
import com.zt.proverty.todo.ToDoActivity;
import com.zt.proverty.utils.ExampleUtil;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.ToStrUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-Example";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Any exception thrown by a branch, such as a null bundle or an unparsable extra, ends
		// handling of this broadcast without being rethrown.
		try {
			Bundle bundle = intent.getExtras();
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Log.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Log.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
				processCustomMessage(context, bundle);
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Log.i(TAG, "[MyReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Log.i(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Log.i(TAG, "[MyReceiver] 用户点击打开了通知");
				// The extra is a JSON string, which GjsonUtil turns into a map so that its
				// "config" value can pick the target screen.
				String s= intent.getStringExtra("cn.jpush.android.EXTRA");
				Log.i("------------->",s);
				Map extras=GjsonUtil.toMap(s);
				if(ToStrUtil.toStr(extras.get("config")).equals("sign")){
					Intent intent1=new Intent();
					intent1.setClass(context, SignActivity.class);
					// A receiver's context is not an activity, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);
				}else if(ToStrUtil.toStr(extras.get("config")).equals("log")){
					Intent intent2=new Intent();
					intent2.setClass(context, AddLogActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent2);
				}else {
					Intent intent4=new Intent();
					intent4.setClass(context,ToDoActivity.class);
					intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent4);
				}
			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				Log.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				// Reads false when the extra is absent.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Log.i(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to "+connected);
			} else {
				Log.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e){

		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// NOTIFICATION_ID is stored as an int and CONNECTION_CHANGE as a boolean, so they use
		// typed getters. EXTRA is expanded to one line per top-level JSON key, e.g. {"a":1} gives
		// "key:cn.jpush.android.EXTRA, value: [a - 1]".
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// A missing or empty EXTRA is logged and skipped instead of being parsed.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.i(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	//send msg to MasterActivity while it is in the foreground
	private void processCustomMessage(Context context, Bundle bundle) {
		// When MasterActivity is not in the foreground, the custom message goes no further than
		// the log line in onReceive.
		if (MasterActivity.isForeground) {
			String message = bundle.getString("cn.jpush.android.MESSAGE");
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			Intent msgIntent = new Intent("com.zt.proverty.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			// Extras are attached only when they parse as a JSON object with at least one key.
			// "{}" or malformed text leaves the intent carrying only "message".
			if (!ExampleUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {

				}

			}
			LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
		}
	}
}
