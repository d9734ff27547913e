/*
 * Shows a list of image URLs full screen in a ViewPager, one ImageView per page, starting at a
 * given position, with a text that shows the current page number and the total. The list and the
 * start position come from getStringArrayList and getInt. The adapter and the page-change listener
 * both read imgUrls, which is not changed after initData. Tapping an image closes the screen.
 */
package com.seldevo.nyg.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.application.MallApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看图片
 */
public class LookImageActivity extends BaseActivity {

    private ViewPager vp_look_image;
    private TextView tv_look_image_index;
    private List<String> imgUrls;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_look_image);
    }

    @Override
    protected void initView() {
        vp_look_image = (ViewPager) findViewById(R.id.vp_look_image);
        tv_look_image_index = (TextView) findViewById(R.id.tv_look_image_index);
        // 左右滑动看图,关闭侧滑返回
        setSwipeBackEnable(false);
    }

    @Override
    protected void initData() {
        imgUrls = getStringArrayList("imgUrls");
        // An empty list takes the place of a missing one, so getCount and the index text never
        // read null.
        if (imgUrls == null) {
            imgUrls = new ArrayList<>();
        }
        int imgPosition = getInt("imgPosition", 0);

        vp_look_image.setAdapter(new ImagePagerAdapter());
        vp_look_image.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setIndexText(position);
            }
        });
        vp_look_image.setCurrentItem(imgPosition);
        // For a non-empty list ViewPager clamps the requested page into range, so the text reads
        // back getCurrentItem instead of using imgPosition as given.
        setIndexText(vp_look_image.getCurrentItem());
    }

    private void setIndexText(int position) {
        // Position is zero-based, so the third of five images shows 3/5.
        tv_look_image_index.setText((position + 1) + "/" + imgUrls.size());
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is built for every page the pager asks for and removed again in
            // destroyItem, so views are not reused.
            ImageView imageView = new ImageView(LookImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageLoader.displayImage(imgUrls.get(position), imageView, MallApplication.options);
            // 点击图片关闭
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
