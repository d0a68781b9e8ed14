/*
 * Full-screen image browser: the caller passes a list of image addresses and a starting index, and
 * a ViewPager shows one image per page with a position/total counter. The pager adapter creates an
 * ImageView for each page as it is needed and removes it when the pager discards the page. The
 * page-change listener keeps the counter in step with swiping.
 */
package com.zt.proverty.photolook.viewpager;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;

import java.util.ArrayList;

/**
 * 查看大图：左右滑动浏览，显示 当前/总数
 */
public class ImagePagerActivity extends AppCompatActivity {

    private ViewPager pager;
    private TextView indicator;
    private ArrayList<String> urls;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        MyApplication.initImageLoader();
        urls = getIntent().getStringArrayListExtra("image_urls");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        // Starts at the first image when no index is supplied.
        int index = getIntent().getIntExtra("image_index", 0);
        pager = (ViewPager) findViewById(R.id.image_pager);
        indicator = (TextView) findViewById(R.id.image_pager_indicator);
        pager.setAdapter(new ImageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page 0 of 5 reads 1/5.
                indicator.setText((position + 1) + "/" + urls.size());
            }
        });
        pager.setCurrentItem(index);
        // Set directly because selecting the page that is already current, such as index 0, does
        // not trigger onPageSelected.
        indicator.setText((pager.getCurrentItem() + 1) + "/" + urls.size());
    }

    class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageLoader.displayImage(urls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
