/*
 * Shows a list of local image paths as thumbnails, one inflated item view per path. The
 * constructor has MyApplication set up the shared ImageLoader before any image is displayed.
 * Callers hand in the paths with setData, which redraws the list.
 */
package com.zt.proverty.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选照片的缩略图
 */
public class ChooseAdapter extends BaseAdapter {

    private Context context;
    private List<String> list = new ArrayList<>();
    private ImageLoader imageLoader;

    public ChooseAdapter(Context context) {
        this.context = context;
        MyApplication.initImageLoader();
        imageLoader = ImageLoader.getInstance();
    }

    public void setData(List<String> list) {
        // Keeps the caller's list itself rather than a copy, so later changes to it appear on the
        // next redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView picture;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose, parent, false);
        }
        // Looked up on every bind, since no view holder is cached on the recycled view.
        picture = (ImageView) convertView.findViewById(R.id.choose_item_img);
        imageLoader.displayImage("file://" + list.get(position), picture);
        return convertView;
    }
}
