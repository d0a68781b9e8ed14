/*
 * Sets up the shared libraries once per process when the application starts: the xUtils HTTP
 * layer, the Baidu map SDK and the image loader. The application context is kept in a static field
 * for later use.
 */
package com.zt.proverty;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * 应用入口：初始化 xUtils、百度地图和图片加载器
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before initImageLoader runs, because the loader configuration is built from this
        // context.
        context = getApplicationContext();
        x.Ext.init(this);
        SDKInitializer.initialize(getApplicationContext());
        initImageLoader();
    }

    /**
     * 初始化 ImageLoader，已初始化时直接返回
     */
    public static void initImageLoader() {
        // The guard makes repeated calls, such as the one from PersonalActivity, do nothing once
        // the loader is set up.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
