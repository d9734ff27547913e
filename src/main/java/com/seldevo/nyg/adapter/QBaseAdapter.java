/*
 * Base for ListView adapters that keeps the items in a list and hands row creation to subclasses
 * through getAdapterViewAtPosition.
 */
package com.seldevo.nyg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView的通用适配器
 */
public abstract class QBaseAdapter<T> extends BaseAdapter {

    /**
     * Public and mutable, so callers may change it directly, but the ListView only sees changes
     * after notifyDataSetChanged.
     */
    public List<T> datas = new ArrayList<>();
    protected LayoutInflater mInflater;

    public QBaseAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * add一个数据
     */
    public void addOneData(T item) {
        // Only appends the item; no change notice is sent here.
        datas.add(item);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getAdapterViewAtPosition(position, convertView, parent);
    }

    public abstract View getAdapterViewAtPosition(int position, View convertView, ViewGroup parent);
}
