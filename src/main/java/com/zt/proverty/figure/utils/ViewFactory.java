/*
 * Builds a center-cropped ImageView for one carousel slide. It sets up the application's image
 * loader first, then starts loading the given URL into the view, and returns the view at once
 * while the image is still loading.
 */
package com.zt.proverty.figure.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;

/**
 * 轮播图的 ImageView
 */
public class ViewFactory {

    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        MyApplication.initImageLoader();
        ImageLoader.getInstance().displayImage(url, imageView);
        return imageView;
    }
}
