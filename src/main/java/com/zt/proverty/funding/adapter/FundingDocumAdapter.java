/*
 * Grid adapter that shows each row's filePath as an image. The image is loaded from a fixed server
 * prefix plus that path, using the image loader supplied by the caller. Each cell's views are kept
 * in a holder stored as the view's tag, so recycled cells skip inflation and view lookup.
 */
package com.zt.proverty.funding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.R;
import com.zt.proverty.utils.ToStrUtil;

import java.util.List;
import java.util.Map;

/**
 * 详情页的附件图片九宫格，条目为上传文件 {filePath}
 */
public class FundingDocumAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;
    private LayoutInflater mInflater = null;
    private ImageLoader mImageLoader;

    public FundingDocumAdapter(Context context, List<Map<String, Object>> list, ImageLoader mImageLoader) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.mImageLoader = mImageLoader;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the rows carry no id of their own here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewholder mHolder = null;
        Map<String, Object> map = list.get(position);
        if (convertView == null) {
            // Inflated with a null parent, so layout params declared on the item's root are not
            // applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_funding_docum, null);
            mHolder = new viewholder();
            mHolder.img = (ImageView) convertView.findViewById(R.id.funding_docum_img);
            convertView.setTag(mHolder);
        } else {
            // A recycled view already has its holder, so the image view is reused instead of
            // looked up again.
            mHolder = (viewholder) convertView.getTag();
        }
        String url = ToStrUtil.toStr(map.get("filePath"));
        // The path is appended directly after the fixed prefix; for example, a path of "x/a.jpg"
        // is loaded from the prefix followed by "x/a.jpg".
        mImageLoader.displayImage("https://server.example/sqfs/group1/" + url, mHolder.img);
        return convertView;
    }

    class viewholder {
        ImageView img;
    }
}
