/*
 * Base for RecyclerView adapters built on UltimateViewAdapter. It puts an optional header row at
 * position 0 and an optional load-more row at the end, and maps every other position to a data
 * index for the subclass. getItemViewType picks the row kind and onCreateViewHolder and
 * onBindViewHolder branch on it, so only data rows reach onCreateViewHolderItem and
 * onBindDataForItem.
 */
package com.seldevo.nyg.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * RecyclerView的通用适配器,索引头和加载更多尾由UltimateViewAdapter管理,
 * 子类只需要关心数据条目
 */
public abstract class BaseAdapter<T> extends UltimateViewAdapter<BaseViewHolder> {

    /**
     * 索引头和加载更多尾的ViewType,不能与子类的条目类型重复
     */
    private static final int TYPE_HEADER = Integer.MAX_VALUE - 1;
    /**
     * Values near Integer.MAX_VALUE keep these two types apart from small subclass types such as
     * the default 0.
     */
    private static final int TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    protected List<T> data;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public BaseAdapter(List<T> data) {
        this.data = data;
    }

    /**
     * 绑定条目数据
     *
     * @param holder   BaseViewHolder
     * @param position 数据下标,已减去索引头
     */
    public abstract void onBindDataForItem(BaseViewHolder holder, int position);

    /**
     * 创建条目的ViewHolder
     */
    public abstract BaseViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType);

    /**
     * 包装索引头和加载更多尾的ViewHolder
     */
    @Override
    public abstract BaseViewHolder getViewHolder(View view);

    /**
     * 条目类型
     *
     * @param position 在RecyclerView中的位置,包含索引头
     * @return viewType
     */
    public int getItemType(int position) {
        return 0;
    }

    /**
     * 清空数据,数据源与Activity/Fragment是同一个List
     */
    public void clearData() {
        data.clear();
    }

    /**
     * 总行数 = 数据行数 + 索引头 + 加载更多尾
     */
    @Override
    public int getItemCount() {
        // With 10 items, a header and a load-more view, this returns 12.
        return data.size() + getExtraCount();
    }

    /**
     * 数据行数,由getItemCount()推出,子类重写getItemCount()时保持一致
     */
    @Override
    public int getAdapterItemCount() {
        // Because this subtracts from getItemCount, 12 rows with both extra views give back 10.
        return getItemCount() - getExtraCount();
    }

    /**
     * customHeaderView and customLoadMoreView are inherited from UltimateViewAdapter; each one
     * that is not null adds one row.
     */
    private int getExtraCount() {
        int count = 0;
        if (customHeaderView != null) count++;
        if (customLoadMoreView != null) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The load-more test runs first. With a header, a load-more view and no data the count is
        // 2, so position 1 is load-more and position 0 is the header.
        if (customLoadMoreView != null && position == getItemCount() - 1) {
            return TYPE_LOAD_MORE;
        }
        if (customHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        return getItemType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return getViewHolder(customHeaderView);
        }
        if (viewType == TYPE_LOAD_MORE) {
            BaseViewHolder holder = getViewHolder(customLoadMoreView);
            // 没有数据时不显示加载更多
            if (getAdapterItemCount() == 0) {
                holder.itemView.setVisibility(View.GONE);
            }
            return holder;
        }
        return onCreateViewHolderItem(parent, viewType);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent) {
        // Delegates with view type 0, the same value getItemType returns by default.
        return onCreateViewHolderItem(parent, 0);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER || viewType == TYPE_LOAD_MORE) {
            return;
        }
        // With a header, position 3 binds data index 2; without one it binds index 3.
        onBindDataForItem(holder, customHeaderView != null ? position - 1 : position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // No section headers are used: no holder is created for them, and every position gets -1
        // as its header id.
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public long generateHeaderId(int position) {
        return -1;
    }
}
