/*
 * Builds comment-image views in code: a square thumbnail sized from the screen width, a
 * wrap-content FrameLayout to hold it, and a small delete icon pinned to the frame's top right.
 */
package com.seldevo.nyg.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 评价图片控件
 */
public class ViewCreator {

    /**
     * 评价图片,宽高为屏幕宽度的1/5
     */
    public static ImageView createShopCommentImageView(Context context, DisplayMetrics outMetrics) {
        ImageView imageView = new ImageView(context);
        // E.g. widthPixels 1080 gives 216px squares; at density 3 the margin is 15px on each side.
        int size = outMetrics.widthPixels / 5;
        int margin = (int) (5 * outMetrics.density);
        // FrameLayout.LayoutParams也是MarginLayoutParams,放在FlowLayout和FrameLayout中都可以
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        // CENTER_CROP fills the square and crops the overflow while keeping the aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * 装评价图片和删除按钮的FrameLayout
     */
    public static FrameLayout createShopCommentFrameLayout(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return frameLayout;
    }

    /**
     * 右上角的删除按钮
     */
    public static ImageView createDelImageView(Context context, DisplayMetrics outMetrics) {
        ImageView imageView = new ImageView(context);
        int size = (int) (20 * outMetrics.density);
        // 20dp square, e.g. 60px at density 3; the top-right gravity applies only inside a
        // FrameLayout.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        imageView.setImageResource(android.R.drawable.ic_delete);
        return imageView;
    }
}
