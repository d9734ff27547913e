// Stand-in for ConvenientBanner (com.bigkoo:convenientbanner): a ViewPager with indicator dots and auto turning, written from its callers.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * 图片轮播控件
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /**
     * Only two page transformers exist in this stub, and DefaultTransformer clears the animation;
     * the library's enum offers many more effects.
     */
    public enum Transformer {
        DefaultTransformer, DepthPageTransformer
    }

    private ViewPager viewPager;
    private LinearLayout loPageTurningPoint;
    private int[] pageIndicatorId;
    private Handler timeHandler = new Handler();
    private long autoTurningTime;
    private boolean turning;

    /**
     * Turning here never pauses on touch, and there is no stopTurning, unlike the library, which
     * stops turning on touch down and resumes it on release.
     */
    private Runnable adSwitchTask = new Runnable() {
        @Override
        public void run() {
            if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
                int next = (viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount();
                viewPager.setCurrentItem(next);
            }
            timeHandler.postDelayed(adSwitchTask, autoTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loPageTurningPoint = new LinearLayout(context);
        loPageTurningPoint.setOrientation(LinearLayout.HORIZONTAL);
        loPageTurningPoint.setGravity(Gravity.CENTER);
        LayoutParams pointParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointParams.addRule(ALIGN_PARENT_BOTTOM);
        pointParams.addRule(CENTER_HORIZONTAL);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        pointParams.bottomMargin = margin;
        addView(loPageTurningPoint, pointParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        viewPager.setAdapter(new CBPageAdapter<T>(holderCreator, datas));
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }
        return this;
    }

    /**
     * @param page_indicatorId {未选中, 选中} 两个drawable
     */
    public ConvenientBanner setPageIndicator(int[] page_indicatorId) {
        pageIndicatorId = page_indicatorId;
        loPageTurningPoint.removeAllViews();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int padding = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView pointView = new ImageView(getContext());
            pointView.setPadding(padding, 0, padding, 0);
            loPageTurningPoint.addView(pointView);
        }
        updateIndicator(viewPager.getCurrentItem());
        return this;
    }

    public void setPageTransformer(Transformer transformer) {
        if (transformer == Transformer.DepthPageTransformer) {
            viewPager.setPageTransformer(true, new DepthPageTransformer());
        } else {
            viewPager.setPageTransformer(false, null);
        }
    }

    /**
     * 开始自动翻页
     *
     * @param autoTurningTime 翻页间隔,毫秒
     */
    public void startTurning(long autoTurningTime) {
        this.autoTurningTime = autoTurningTime;
        turning = true;
        timeHandler.removeCallbacks(adSwitchTask);
        timeHandler.postDelayed(adSwitchTask, autoTurningTime);
    }

    private void updateIndicator(int position) {
        if (pageIndicatorId == null) return;
        for (int i = 0; i < loPageTurningPoint.getChildCount(); i++) {
            ImageView pointView = (ImageView) loPageTurningPoint.getChildAt(i);
            pointView.setImageResource(i == position ? pageIndicatorId[1] : pageIndicatorId[0]);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            timeHandler.removeCallbacks(adSwitchTask);
            timeHandler.postDelayed(adSwitchTask, autoTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        timeHandler.removeCallbacks(adSwitchTask);
        super.onDetachedFromWindow();
    }

    /**
     * 纵深效果的翻页动画
     */
    static class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            if (position <= 0 || position > 1) {
                page.setAlpha(position < -1 || position > 1 ? 0 : 1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            } else {
                page.setAlpha(1 - position);
                page.setTranslationX(pageWidth * -position);
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            }
        }
    }
}
