/*
 * Lets the user pick any number of images from the device's media store and hands the chosen paths
 * back to the caller. onCreate takes any paths the caller already picked, fills list with every
 * image path from MediaStore, newest first, and shows them in a grid. Tapping a cell toggles its
 * path in selected, and the adapter redraws each cell's check box from that list. The OK button
 * returns selected under the same extra key with result code 202, while the back button finishes
 * without setting a result.
 */
package com.zt.proverty.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片：列出手机里的图片，确定后以 202 返回所选图片路径
 */
public class PicSelActivity extends AppCompatActivity implements View.OnClickListener {

    private GridView gridView;
    private List<String> list = new ArrayList<>();
    /**
     * Holds the paths chosen so far: those passed in by the caller, then new taps appended in
     * order. This is the list that is returned.
     */
    private ArrayList<String> selected;
    private PicAdapter adapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_sel);
        MyApplication.initImageLoader();
        findViewById(R.id.pic_sel_back).setOnClickListener(this);
        findViewById(R.id.pic_sel_ok).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.pic_sel_gridview);

        selected = getIntent().getStringArrayListExtra("RESULT_PICS_ARRAY");
        if (selected == null) {
            selected = new ArrayList<>();
        }
        getImages();
        adapter = new PicAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = list.get(position);
                // Works as a toggle: a second tap on the same image removes it, so tapping never
                // adds a path twice.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else {
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 查询手机图片，最新的在前
     */
    private void getImages() {
        // Reads only the DATA column, the file path; ordering by DATE_ADDED descending puts the
        // newest images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves list empty, and the grid shows nothing.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_sel_back://回退
                finish();
                break;
            case R.id.pic_sel_ok://确定
                Intent data = new Intent();
                data.putStringArrayListExtra("RESULT_PICS_ARRAY", selected);
                // 202 is the result code the calling screens test for, together with request code
                // 201.
                setResult(202, data);
                finish();
                break;
        }
    }

    class PicAdapter extends BaseAdapter {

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
            String path = list.get(position);
            viewholder vh;
            // A new cell stores its views in a holder on its tag, so recycled cells skip the
            // lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_pic_sel, parent, false);
                vh = new viewholder();
                vh.picture = (ImageView) convertView.findViewById(R.id.pic_sel_item_img);
                vh.check = (CheckBox) convertView.findViewById(R.id.pic_sel_item_check);
                convertView.setTag(vh);
            } else
                vh = (viewholder) convertView.getTag();

            imageLoader.displayImage("file://" + path, vh.picture);
            // Set on every bind because recycled cells keep the previous item's check state.
            vh.check.setChecked(selected.contains(path));
            return convertView;
        }
    }

    class viewholder {
        ImageView picture;
        CheckBox check;
    }
}
