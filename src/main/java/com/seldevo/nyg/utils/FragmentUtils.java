/*
 * Runs one-step fragment transactions on an activity's support FragmentManager, replacing or
 * stacking onto a container.
 */
package com.seldevo.nyg.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Fragment工具类
 */
public class FragmentUtils {

    /**
     * 替换容器中的Fragment
     */
    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        // Not added to the back stack, so Back does not undo it; commit runs later on the main
        // thread and throws IllegalStateException once the activity state is saved.
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * 添加Fragment到容器中
     */
    public static void addFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }
}
