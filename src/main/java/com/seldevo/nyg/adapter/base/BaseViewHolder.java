/*
 * Wraps a RecyclerView row and calls initItemView from its constructor, so subclasses find their
 * child views when the holder is created.
 */
package com.seldevo.nyg.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 通用的ViewHolder,构造时初始化条目控件
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        // This runs before subclass field initializers, and an initializer would overwrite a field
        // set here.
        initItemView(itemView);
    }

    /**
     * 初始化条目控件
     *
     * @param itemView 条目
     */
    public abstract void initItemView(View itemView);
}
