/*
 * Bound service whose onBind returns a new DownloadBinder on each call. That binder declares no
 * methods of its own.
 */
package com.zt.proverty.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 下载服务（绑定后返回 DownloadBinder）
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    public class DownloadBinder extends Binder {
    }
}
