/*
 * Login screen that can remember credentials, scrambles the password before sending it, and after
 * a successful login saves the session cookie and user profile for the rest of the app. init
 * restores the remembered name and password from the "userinfo" preferences. A login tap stores or
 * clears them, builds the scrambled password in pws and calls getLogin. getLogin posts the
 * credentials, copies the "sid" cookie into preferences as a ready-made cookie header, then calls
 * getPersonal, which sends that header and stores profile fields. An about popup offers a website
 * link and a call dialog.
 */
package com.zt.proverty.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zt.proverty.MasterActivity;
import com.zt.proverty.R;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;
import com.zt.proverty.view.ClearEditText;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onRequestPermissionsResult uses to recognise the call-permission reply.
     */
    private static final int REQUEST_CODE_ASK_CALL_PHONE = 123;
    /**
     * True while the password is masked; each eye tap flips it.
     */
    private boolean isHidden = true;
    private CheckBox keepPw;
    private ClearEditText phone, password;
    private Button eyes;
    /**
     * pw is the trimmed plain password, and pws is its scrambled Base64 form that getLogin sends
     * and that a successful login saves as "password".
     */
    private String pw;
    private String pws;
    private LoadingDialog loadingDialog;
    private TextView about;
    private View view_pop;
    private LinearLayout phones, address;
    /**
     * Created on the first about tap and reused after that.
     */
    private PopupWindow mPopupwinow = null;
    /**
     * Private "userinfo" preferences holding "uname", "upswd" and the "checkboxBoolean" flag.
     */
    private SharedPreferences sp = null;
    private AlertDialog myDialog_phone = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // sp is assigned before init because init reads the remembered-login flag from it.
        sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        init();
        loadingDialog = new LoadingDialog(this, "登录中...");
        // The popup content is inflated once here, so its two click listeners are set a single
        // time and reused by every popup showing.
        view_pop = LayoutInflater.from(this).inflate(R.layout.popupwindow, null);
        phones = (LinearLayout) view_pop.findViewById(R.id.popupwindow_phone);
        address = (LinearLayout) view_pop.findViewById(R.id.popupwindow_address);
        phones.setOnClickListener(this);
        address.setOnClickListener(this);
    }

    private void init() {
        findViewById(R.id.login).setOnClickListener(this);
        about = (TextView) findViewById(R.id.login_about);
        about.setOnClickListener(this);
        phone = (ClearEditText) findViewById(R.id.login_phone);
        password = (ClearEditText) findViewById(R.id.login_password);
        keepPw = (CheckBox) findViewById(R.id.login_keep_pw);
        eyes = (Button) findViewById(R.id.login_eye);
        eyes.setOnClickListener(this);
        //判断记住密码多选框的状态
        if (sp.getBoolean("checkboxBoolean", false)) {
            //设置默认是记录密码状态
            phone.setText(sp.getString("uname", null));
            // Values are restored only when the saved flag is true. The password field gets the
            // trimmed plain password from the last remembered login.
            password.setText(sp.getString("upswd", null));
            keepPw.setChecked(true);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                String name = phone.getText().toString();
                String pswd = password.getText().toString();
                pw = password.getText().toString().trim();
                StringBuffer sb1 = new StringBuffer();
                // Each password character is followed by three random characters from getRandom.
                // For example "ab" becomes something like "a7KQb2ZX", 8 characters for a
                // 2-character password.
                for (int i = 0; i < pw.length(); i++) {
                    char item = pw.charAt(i);
                    sb1.append(item + getRandom());
                }
                String sb = sb1.toString();
                // Base64.DEFAULT wraps long output and ends it with a newline, so the sent value
                // includes that newline. pws is computed on every tap, even when the checks below
                // reject the input.
                pws = Base64.encodeToString(sb.getBytes(), Base64.DEFAULT);
                // The user name is checked after trimming; a name of only spaces counts as empty.
                if (name.trim().equals("")) {
                    ToastUtil.showToast(this, "请输入用户名");
                } else if (pswd.trim().equals("")) {
                    ToastUtil.showToast(this, "请输入密码");
                } else {
                    boolean CheckBoxLogin = keepPw.isChecked();
                    //记住用户名、密码、
                    if (CheckBoxLogin) {
                        //实例化SharedPreferences.Editor对象
                        SharedPreferences.Editor editor = sp.edit();
                        //用putString的方法保存数据
                        editor.putString("uname", name);
                        // The remembered password is the trimmed plain text pw, not the scrambled
                        // pws.
                        editor.putString("upswd", pw);
                        editor.putBoolean("checkboxBoolean", true);
                        // commit writes synchronously before the request starts.
                        editor.commit();
                    } else {
                        SharedPreferences.Editor editor = sp.edit();
                        // Unchecked: both values are overwritten with null and the flag set false,
                        // so init skips restoring next time.
                        editor.putString("uname", null);
                        editor.putString("upswd", null);
                        editor.putBoolean("checkboxBoolean", false);
                        editor.commit();
                    }
                    loadingDialog.show();
                    getLogin();
                }
                break;
            case R.id.login_about:
                if (mPopupwinow == null) {
                    // Built as focusable. The transparent background below lets taps outside the
                    // popup dismiss it on older platform versions.
                    mPopupwinow = new PopupWindow(view_pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mPopupwinow.setBackgroundDrawable(new ColorDrawable(0x00000000));//设置透明背景
                }
                // Anchored directly below the about label with no offset.
                mPopupwinow.showAsDropDown(about, 0, 0);    //连接弹窗和按钮位置（控制弹窗位置）
                break;
            case R.id.login_eye:
                if (isHidden) {
                    //设置EditText文本为可见的
                    eyes.setBackgroundResource(R.mipmap.icon_04);
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //设置EditText文本为隐藏的
                    eyes.setBackgroundResource(R.mipmap.icon_05);
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // The flag flips after the icon and transformation change, so the next tap does
                // the opposite.
                isHidden = !isHidden;
                password.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = password.getText();
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text when the text supports selection.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.popupwindow_address:
                Intent intent2 = new Intent();
                intent2.setData(Uri.parse("http://app.example"));//Url 就是你要打开的网址
                intent2.setAction(Intent.ACTION_VIEW);
                LoginActivity.this.startActivity(intent2); //启动浏览器
                break;
            case R.id.popupwindow_phone:
                // A new dialog is built on every tap of the phone entry in the popup.
                myDialog_phone = new AlertDialog.Builder(LoginActivity.this).create();
                myDialog_phone.show();
                // The custom layout is set after show(), once the dialog window exists.
                myDialog_phone.getWindow().setContentView(R.layout.activity_phones);
                myDialog_phone.getWindow().findViewById(R.id.phone_quxiao).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog_phone.dismiss();
                    }
                });
                myDialog_phone.getWindow().findViewById(R.id.phone_hujiao).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From Android 6.0 (API 23), CALL_PHONE must be granted at runtime.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int checkCallPhonePermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE);
                            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                                // When permission is missing, only the request is made and no call
                                // is placed now; the call happens on a later tap once it is
                                // granted.
                                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
                            } else {
                                Intent intent1 = new Intent();
                                intent1.setAction(Intent.ACTION_CALL);
                                intent1.setData(Uri.parse("tel:" + "12345678900"));
                                LoginActivity.this.startActivity(intent1);
                            }
                        } else {
                            //直接拨打电话
                            Intent intent1 = new Intent();
                            // Below API 23 the permission is granted at install, so the call is
                            // placed directly.
                            intent1.setAction(Intent.ACTION_CALL);
                            intent1.setData(Uri.parse("tel:" + "12345678900"));
                            LoginActivity.this.startActivity(intent1);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            // Any other request code goes to the default handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void getLogin() {
        // No cookie header is sent here; the session cookie comes back with this response.
        RequestParams params = new RequestParams("https://app.example/fp-web/upm/login/loginSend.do?");
        params.setConnectTimeout(60 * 1000);
        params.addBodyParameter("loginUser.userLoginName", phone.getText().toString());
        // Sends pws as built by the most recent login tap in onClick.
        params.addBodyParameter("loginUser.userLoginPwd", pws);
        params.addBodyParameter("clientType", "mobile");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->", result);
                try {
                    Map map = GjsonUtil.toMap(result);
                    String code = ToStrUtil.toStr(map.get("code"));
                    // Only "succ" counts as success; otherwise the server's "msg" field is shown
                    // as a toast.
                    if (code.equals("succ")) {
                        loadingDialog.dismiss();
                        PreferenceUtils.setPrefString(LoginActivity.this, "userName", ToStrUtil.toStr(phone.getText()));
                        PreferenceUtils.setPrefString(LoginActivity.this, "password", ToStrUtil.toStr(pws));
                        PreferenceUtils.setPrefString(LoginActivity.this, "loginType", "1");
                        // The xUtils cookie store keeps cookies from HTTP responses. The "sid"
                        // cookie is saved as "sid=<value>", the exact form used later as the
                        // cookie header. If several cookies are named "sid", the last one in the
                        // list wins.
                        DbCookieStore instance = DbCookieStore.INSTANCE;
                        List<HttpCookie> cookies = instance.getCookies();
                        for (HttpCookie cookie : cookies) {
                            String name = cookie.getName();
                            String value = cookie.getValue();//cookie值
                            if (name.equals("sid")) {
                                PreferenceUtils.setPrefString(LoginActivity.this, "sid", "sid=" + value);
                            }
                        }
                        // Called after the sid loop because getPersonal reads the cookie header
                        // from preferences. Its reply arrives asynchronously, possibly after this
                        // activity has finished and the main screen has started.
                        getPersonal();
                        startActivity(new Intent(LoginActivity.this, MasterActivity.class));
                        finish();
                        // Registers the login name as the push alias, using sequence number 1.
                        JPushInterface.setAlias(LoginActivity.this, 1, phone.getText().toString());
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(LoginActivity.this, ToStrUtil.toStr(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished runs after every outcome, so the loading dialog always closes.
                loadingDialog.dismiss();
            }
        });
    }

    private void getPersonal() {
        RequestParams params = new RequestParams("https://app.example/fp-web/fp/user/admin/userInfo.do?");
        params.setConnectTimeout(60 * 1000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->", result);
                // Top-level fields are stored under app keys; "backup1" is saved as "address" and
                // "backup8" as "photo".
                try {
                    Map map = GjsonUtil.toMap(result);
                    PreferenceUtils.setPrefString(LoginActivity.this, "orgId", ToStrUtil.toStr(map.get("orgId")));
                    PreferenceUtils.setPrefString(LoginActivity.this, "userId", ToStrUtil.toStr(map.get("id")));
                    PreferenceUtils.setPrefString(LoginActivity.this, "address", ToStrUtil.toStr(map.get("backup1")));
                    PreferenceUtils.setPrefString(LoginActivity.this, "name", ToStrUtil.toStr(map.get("username")));
                    PreferenceUtils.setPrefString(LoginActivity.this, "photo", ToStrUtil.toStr(map.get("backup8")));
                    // "org" is a nested JSON string, parsed a second time to reach "levelNum" and
                    // "orgName".
                    String org = ToStrUtil.toStr(map.get("org"));
                    map = GjsonUtil.toMap(org);
                    PreferenceUtils.setPrefString(LoginActivity.this, "levelNum", ToStrUtil.toStr(map.get("levelNum")));
                    PreferenceUtils.setPrefString(LoginActivity.this, "orgName", ToStrUtil.toStr(map.get("orgName")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Profile-request failures are ignored, so these keys keep whatever values they held
            // before.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Returns three characters, each picked with nextInt(36) from a new Random. The bound 0..35
     * matches the 36 entries (10 digits, 26 uppercase letters), giving a string such as "K3Z".
     */
    public static String getRandom() {
        String[] beforeShuffle = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "G", "H", "I",
                "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        StringBuffer sb2 = new StringBuffer();
        for (int t = 0; t < 3; t++) {
            sb2.append(beforeShuffle[new Random().nextInt(36)]);
        }
        return sb2.toString();
    }
}
