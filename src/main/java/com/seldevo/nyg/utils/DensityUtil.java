/*
 * Converts between dp and pixels using the display density of the Context's resources.
 */
package com.seldevo.nyg.utils;

import android.content.Context;

/**
 * dp与px转换
 */
public class DensityUtil {

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative input; e.g. 10.3dp at
        // density 2 gives 21.1, so 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
