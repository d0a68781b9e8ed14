/*
 * Settings screen that shows the cache size and the stored version name, clears the cache, logs
 * out, and checks for and installs app updates. An update check posts to the version service with
 * the stored sid as cookie, compares the returned major.minor.patch version with the stored
 * VersionName, and for a newer one shows a dialog whose confirm button hands upgradeUrl to
 * DownloadManager. A receiver registered when the download is enqueued reacts to completion, looks
 * the download up by the saved downloadId, and launches the installer only when the downloaded APK
 * has this app's package name and the same signature set. Logging out blanks the stored session
 * and profile values and starts the login screen.
 */
package com.zt.proverty.wxapi;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.proverty.R;
import com.zt.proverty.activity.LoginActivity;
import com.zt.proverty.utils.DataCleanManager;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SetSetActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView huancun;
    private TextView banben;
    private LoadingDialog loadingDialog;
    /**
     * While true, showNoticeDialog adds no decline button, so its update button is the only way
     * out of that dialog.
     */
    private boolean isForceUpdate = true;

    /**
     * Filled from the update check reply; mUrl is the address later given to DownloadManager, so
     * showDownloadDialog relies on getGenxin having found a newer version first.
     */
    private String mDesc,mUrl;
    private AlertDialog dialog_choose_banben = null;
    /**
     * Set to this activity at the end of onCreate; the dialog, download and install code reaches
     * the system through it.
     */
    private Context mContext;

    //下载所需变量
    private DownloadManager mDownloadManager;
    /**
     * Id returned by enqueue, which checkStatus uses to pick this download out of every completion
     * broadcast.
     */
    private long downloadId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, which is why the title bar is
        // removed at the very top of onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        init();
        // The loading dialog is only shown from the exit button, so creating it after init is
        // enough.
        loadingDialog = new LoadingDialog(this,"正在退出...");
        mContext=this;
    }

    private void init() {
        findViewById(R.id.set_back).setOnClickListener(this);
        findViewById(R.id.set_exit).setOnClickListener(this);
        findViewById(R.id.set_qingchu).setOnClickListener(this);
        findViewById(R.id.set_gengxin).setOnClickListener(this);
        huancun=findViewById(R.id.set_huancun);
        // Any failure while measuring the cache is only logged, and the label keeps whatever text
        // the layout gives it.
        try {
            String data = DataCleanManager.getTotalCacheSize(this);
            huancun.setText(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        banben=findViewById(R.id.set_banben);
        // Shows the VersionName stored in preferences, or an empty label when none is stored; the
        // update check parses this same value.
        banben.setText(PreferenceUtils.getPrefString(this,"VersionName",""));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_back://返回
                finish();
                break;
            case R.id.set_gengxin://更新
                getGenxin();
                break;
            case R.id.set_exit://退出
                // The dialog is shown before the request is sent and is dismissed by whichever
                // callback ends it.
                loadingDialog.show();
                getExit();
                break;
            case R.id.set_qingchu://清除缓存
                DataCleanManager.clearAllCache(this);
                // The label is set to 0.0M directly instead of measuring the cache again.
                huancun.setText("0.0M");
                ToastUtil.showToast(this,"缓存已清除");
                break;
        }
    }

    private void getExit() {
        // Logs out on the server, sending the stored sid as the cookie header; the connect timeout
        // of 60000 ms is 60 seconds.
        RequestParams params=new RequestParams("https://server.example/fp-web/logout.do?");
        params.addHeader("cookie",PreferenceUtils.getPrefString(this,"sid",""));
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                Log.i("--------->",result);
                // Every stored login, profile and lookup value is blanked, including VersionName
                // and sid, so nothing from this session remains in preferences.
                PreferenceUtils.setPrefString(SetSetActivity.this,"userName","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"password","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"orgId","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"address","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"levelNum","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"orgName","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"sid","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"loginType","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"VersionName","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"userId","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"dataStandard","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"data","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"dataWhy","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"dataMeasure","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"dataPolitical","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"dataEducation","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"dataRelation","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"dataHealthy","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"shibieType","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"photo","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"name","");
                PreferenceUtils.setPrefString(SetSetActivity.this,"address","");
                // The login activity is requested before the process is ended with killProcess and
                // System.exit, so none of this session's in-memory state survives.
                startActivity(new Intent(SetSetActivity.this,LoginActivity.class));
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed logout only closes the dialog and leaves the stored values as they
                // were.
                loadingDialog.dismiss();
            }


            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished also runs after the other callbacks, so the dialog can be dismissed
                // twice; dismissing a dialog that is already closed does nothing.
                loadingDialog.dismiss();
            }
        });
    }

    private void getGenxin() {
        // Asks the server for the newest app version, again sending the stored sid as the cookie.
        RequestParams params=new RequestParams("https://server.example/fp-web/appVersion/v2/getAppVersion.do?");
        params.addHeader("cookie",PreferenceUtils.getPrefString(this,"sid",""));
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("response----------->",result);
                try {
                    // The reply is parsed into a map where code 0000 marks success, and obj holds
                    // the version data as a nested JSON string that is parsed a second time; a
                    // JSONException from either parse is only logged.
                    Map map= GjsonUtil.toMap(result);
                    String code= ToStrUtil.toStr(map.get("code"));
                    if (code.equals("0000")) {
                        String obj= ToStrUtil.toStr(map.get("obj"));
                        map=GjsonUtil.toMap(obj);
                        String appVersion= ToStrUtil.toStr(map.get("appVersion"));
                        mUrl=ToStrUtil.toStr(map.get("upgradeUrl"));
                        mDesc= ToStrUtil.toStr(map.get("upgradeDesc"));
                        // appVersion needs at least three dot-separated numeric parts; fewer parts
                        // throw ArrayIndexOutOfBoundsException and non-numeric parts throw
                        // NumberFormatException, and the catch below only handles JSONException.
                        String newOne = appVersion.split("\\.")[0];
                        String newTwo = appVersion.split("\\.")[1];
                        String newThree = appVersion.split("\\.")[2];
                        // Each part counts on its own, weighted by 1000. Example: "2.0.0" gives 2000000,
                        // which beats "1.10.0" at 1010000.
                        int newCodes=Integer.valueOf(newOne)*1000000 + Integer.valueOf(newTwo)*1000 + Integer.valueOf(newThree);

                        // The installed version is read from the VersionName preference and split
                        // the same way, so it needs the same three-part form; an empty value fails
                        // at the second part.
                        String mVersionName= PreferenceUtils.getPrefString(SetSetActivity.this,"VersionName","");
                        String sysOne = mVersionName.split("\\.")[0];
                        String sysTwo = mVersionName.split("\\.")[1];
                        String sysThree = mVersionName.split("\\.")[2];
                        int sysCodes=Integer.valueOf(sysOne)*1000000 + Integer.valueOf(sysTwo)*1000 + Integer.valueOf(sysThree);
                        // Only a strictly higher code opens the dialog, so equal versions count as
                        // up to date.
                        if (newCodes > sysCodes) {
                            // The dialog is shown first and its window content is then replaced
                            // with the custom layout, which is why every view is looked up through
                            // getWindow after show.
                            dialog_choose_banben=new AlertDialog.Builder(SetSetActivity.this).create();
                            dialog_choose_banben.show();
                            dialog_choose_banben.getWindow().setContentView(R.layout.activity_home_banben);
                            dialog_choose_banben.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            TextView banbenHao = (TextView)dialog_choose_banben.getWindow().findViewById(R.id.banben_banbenhao);
                            banbenHao.setText("扶贫大数据平台"+appVersion+"版本说明：");
                            TextView banbenTitle = (TextView)dialog_choose_banben.getWindow().findViewById(R.id.banben_miaoshu);
                            banbenTitle.setText(mDesc);
                            dialog_choose_banben.getWindow().findViewById(R.id.choose_quxiao).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_choose_banben.dismiss();
                                }
                            });
                            dialog_choose_banben.getWindow().findViewById(R.id.choose_queding).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Starts the download from the mUrl saved above, then closes
                                    // the version dialog.
                                    showDownloadDialog();
                                    dialog_choose_banben.dismiss();
                                }
                            });
                        }else {
                            ToastUtil.showToast(SetSetActivity.this,"当前已是最新版本");
                        }

                    } else {
                        ToastUtil.showToast(SetSetActivity.this,"获取数据失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors, cancellation and completion are all ignored here, so a failed check
            // shows no message.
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
     * Second update prompt that goes straight to the download when confirmed; it is never
     * cancelable, so Back does not close it.
     */
    private void showNoticeDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("软件更新").setMessage("检测到新版本，立即更新吗")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(mContext, "正在通知栏下载中",Toast.LENGTH_SHORT).show();
                        showDownloadDialog();
                    }
                });
                if (!isForceUpdate) {
                    dialog.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
        dialog.setCancelable(false); //设置按钮是否可以按返回键取消,false则不可以取消
        dialog.show();
    }

    //通知更新
    private void showDownloadDialog(){
        // mUrl is the upgradeUrl from the most recent update check that found a newer version.
        String downPath = mUrl;
        mDownloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downPath);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //禁止漫游时下载
        request.setAllowedOverRoaming(false);
        // The fixed name fpApp.apk in public Downloads must match the path installAPK reads: an
        // earlier package there is deleted first, or the download would be saved under another name.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "fpApp.apk").delete();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "fpApp.apk");
        // Mobile data and Wi-Fi are both allowed, while roaming was excluded above.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);//设置下载的网络类型为流量与WiFi
        request.setMimeType("application/vnd.android.package-archive");//设置下载文件的执行格式
        // The notification stays visible while downloading and after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//设置下载时和下载完后的通知栏显示
        request.setTitle("扶贫大数据平台");
        request.setDescription("正在下载中...");
        // After the request is built it is enqueued, its id is saved in downloadId, and mReceiver
        // is registered for download-complete broadcasts, which is what later leads to
        // installation.
        request.setVisibleInDownloadsUi(true);
        //将下载请求放入队列
        downloadId = mDownloadManager.enqueue(request);
        //注册广播接受者，监听下载状态
        mContext.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    //广播监听下载的各个状态
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // ACTION_DOWNLOAD_COMPLETE is sent for every finished download, not only this app's, so
        // the status is looked up by downloadId rather than acting on the broadcast alone.
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };
    //检查下载状态
    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);//筛选下载任务，传入任务ID，可变参数
        Cursor c = mDownloadManager.query(query);
        // No row means the download no longer exists, and then nothing happens.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                //下载暂停
                case DownloadManager.STATUS_PAUSED:
                    //下载延迟
                case DownloadManager.STATUS_PENDING:
                    //正在下载
                case DownloadManager.STATUS_RUNNING:
                    // Paused, pending and running downloads fall through to this break and need no
                    // action yet.
                    break;
                //下载完成
                case DownloadManager.STATUS_SUCCESSFUL:
                    //自动安装
                    installAPK();
                    break;
                //下载失败
                case DownloadManager.STATUS_FAILED:
                    // A failed download only shows a toast; the update check can be started again
                    // from the settings screen.
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // The cursor is closed whether or not a row was found.
        c.close();
    }

    //安装APK
    private void installAPK(){
        // Reads the same fixed Downloads path that showDownloadDialog saved the package to.
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "fpApp.apk");
        // Installation stops here unless the package passes the package name and signature check.
        if (!isSignedLikeThisApp(apkFile)) {
            Toast.makeText(mContext, "安装包校验失败", Toast.LENGTH_SHORT).show();
            return;
        }
        //启动安装
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            // The authority is this package name plus .fileprovider, so it has to match how the
            // provider is declared, and the read grant lets the installer open the content Uri.
            Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Below Android 7.0 a plain file Uri is handed to the installer.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }

    //校验安装包的包名与签名是否与当前应用一致
    private boolean isSignedLikeThisApp(File apkFile) {
        // Returns true only when the archive can be parsed, declares this app's package name, and
        // carries signatures equal, as a set, to those of the installed app.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            // Reads the installed app's own signatures; NameNotFoundException counts as a failed
            // check.
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Both signature arrays become sets, so order does not matter: archive {A,B} matches
            // installed {B,A}, while {A,B} against {A} fails.
            return new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
