/*
 * Builds on the base fragment to show a list in a pull-to-refresh recycler view with an optional
 * load-more footer. initView creates the layout manager and the adapter, attaches the pull header
 * and refresh handler, adds a scroll listener that toggles the host's swipe-back, adds the footer,
 * and then sets the adapter. The adapter asks this fragment for item count, types, layouts, view
 * holders and bound data, so subclasses supply those through the abstract hooks and fill the data
 * list. Paging state lives in isMaxPage: onRefresh clears it, loadMore shows the loading footer
 * while it is false, and disableLoadMore finalises the footer once it is true.
 */
package com.seldevo.nyg.fragment.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.adapter.base.BaseAdapter;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.fragment.MallIndexFragment;
import com.seldevo.nyg.fragment.ProductFirstClassifyFragment;
import com.seldevo.nyg.fragment.ProductSecondClassifyFragment;
import com.seldevo.nyg.fragment.ShoppingCartFragment;
import com.seldevo.nyg.view.AlmightyRecyclerView;
import com.seldevo.nyg.view.CustomPtrHeader;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends BaseFragment implements UltimateRecyclerView.OnLoadMoreListener {
    protected AlmightyRecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Found only when isEnableLoadMore returns true in initView; otherwise this and the hint text
     * stay null, and loadMore and disableLoadMore cannot use them.
     */
    private ProgressBar bottom_progress_bar;
    private TextView tv_load_more_hint;

    /**
     * Drives the adapter's item count through getCount. Subclasses add to it with addOne or addAll
     * and then call notifyDataChange.
     */
    protected List<Object> data = new ArrayList<>();
    public BaseListFragment.GeneralAdapter mGeneralAdapter;
    /**
     * True once the last page has been reached; it gates both the loading footer in loadMore and
     * the work in disableLoadMore.
     */
    protected boolean isMaxPage = false;

    @Override
    protected void initView(View parentView) {
        // Called first, so an override of getLayoutManager decides between a list and a grid
        // before the adapter is attached.
        layoutManager = getLayoutManager();
        mGeneralAdapter = new GeneralAdapter(data);
        recyclerView = (AlmightyRecyclerView) parentView.findViewById(R.id.generalRecyclerView);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setCustomSwipeToRefresh();
        //创建下拉头部
        CustomPtrHeader customPtrHeader = new CustomPtrHeader(parentActivity);
        recyclerView.mPtrFrameLayout.addPtrUIHandler(customPtrHeader);
        recyclerView.mPtrFrameLayout.setHeaderView(customPtrHeader);
        // A pull gesture ends up in onRefresh, which subclasses override to reload their data.
        recyclerView.mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                onRefresh();
            }
        });

        //判断是否允许左右滑动
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                ((BaseActivity) parentActivity).setSwipeBackEnable((newState == RecyclerView.SCROLL_STATE_IDLE && !(BaseListFragment.this instanceof MallIndexFragment) && !(BaseListFragment.this instanceof ProductFirstClassifyFragment) && !(BaseListFragment.this instanceof ProductSecondClassifyFragment) && !(BaseListFragment.this instanceof ShoppingCartFragment)));
            }
        });

        if (isEnableLoadMore()) {
            // Inflated with the recycler view as parent for its layout params but not attached;
            // the adapter receives it as its load-more view.
            View mLoadMoreView = inflater.inflate(getLoadMoreViewResId(), recyclerView, false);
            bottom_progress_bar = (ProgressBar) mLoadMoreView.findViewById(R.id.bottom_progress_bar);
            tv_load_more_hint = (TextView) mLoadMoreView.findViewById(R.id.tv_load_more_hint);
            recyclerView.setOnLoadMoreListener(this);
            mGeneralAdapter.setCustomLoadMoreView(mLoadMoreView);
            recyclerView.setEnableLoadMore();
        }

        // Set last, after the load-more view has been handed to the adapter.
        recyclerView.setAdapter(mGeneralAdapter);
    }

    protected void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        recyclerView.addItemDecoration(itemDecoration);
    }

    protected void setAdapter(UltimateViewAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    protected void setNormalHeader(View header) {
        recyclerView.setNormalHeader(header);
    }

    public void onRefresh() {
        // Clearing the flag and re-enabling load more lets paging start again from the top. An
        // override that does not call super keeps the old paging state.
        isMaxPage = false;
        recyclerView.setEnableLoadMore();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Once the last page has been reached, scrolling to the end leaves the footer unchanged.
        if (!isMaxPage) {
            bottom_progress_bar.setVisibility(View.VISIBLE);
            tv_load_more_hint.setText(res.getString(R.string.lab_load_more_hint_loading));
        }
    }

    /**
     * 设置空布局
     *
     * @param emptyResourceId
     */
    protected void setEmptyView(int emptyResourceId) {
        recyclerView.setEmptyView(emptyResourceId);
    }

    /**
     * 不启用加载更多
     *
     * @param loadMoreHint
     */
    protected void disableLoadMore(String loadMoreHint) {
        // A null or empty hint falls back to the no-more string resource.
        if (TextUtils.isEmpty(loadMoreHint)) {
            loadMoreHint = res.getString(R.string.lab_load_more_hint_no_more);
        }

        // Does nothing unless isMaxPage is already true, so the subclass must set the flag before
        // calling.
        if (isMaxPage) {
            bottom_progress_bar.setVisibility(View.GONE);
            tv_load_more_hint.setText(loadMoreHint);
            recyclerView.setDisableLoadMore();
        }
    }

    /**
     * 获取布局管理器
     *
     * @return
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(parentActivity);
    }

    /**
     * 是否启用加载更多功能
     *
     * @return
     */
    protected boolean isEnableLoadMore() {
        return true;
    }

    /**
     * 获取加载更多视图布局id
     *
     * @return
     */
    protected int getLoadMoreViewResId() {
        return R.layout.layout_custom_bottom_progressbar;
    }

    public class GeneralAdapter extends BaseAdapter<Object> {
        public GeneralAdapter(List<Object> data) {
            super(data);
        }

        @Override
        public void onBindDataForItem(BaseViewHolder holder, int position) {
            holder.itemView.setOnClickListener(new onClickListener(position));
            initItemData(holder, position);
        }

        @Override
        public BaseViewHolder onCreateViewHolderItem(ViewGroup parent, int type) {
            View itemView = inflater.inflate(getItemLayoutResId(type), parent, false);
            return BaseListFragment.this.getViewHolder(itemView, type);
        }

        @Override
        public int getItemCount() {
            // Each present header and load-more view adds one row: 5 data items with both present
            // gives 7.
            int headerOrFooter = 0;
            if (customHeaderView != null) headerOrFooter++;
            if (customLoadMoreView != null) headerOrFooter++;
            return BaseListFragment.this.getCount() + headerOrFooter;
        }

        @Override
        public int getItemType(int position) {
            return BaseListFragment.this.getItemType(position);
        }

        @Override
        public BaseViewHolder getViewHolder(View view) {
            // No view type is known here, so -1 is passed to the subclass hook.
            return BaseListFragment.this.getViewHolder(view, -1);
        }
    }

    /**
     * 获取Item类型
     *
     * @param position
     * @return
     */
    protected int getItemType(int position) {
        return 0;
    }

    class onClickListener implements View.OnClickListener {
        /**
         * Holds the position from the last bind; after inserts or removals it changes only when
         * the row is bound again.
         */
        private int position;

        public onClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The inner RecyclerView of the wrapper is passed as the parent.
            onItemClick(recyclerView.mRecyclerView, v, position);
        }
    }

    /**
     * Item单击事件
     *
     * @param v
     */
    protected void onItemClick(RecyclerView parent, View v, int position) {
    }

    protected abstract int getItemLayoutResId(int viewType);
    protected abstract void initItemData(BaseViewHolder holder, int position);
    protected abstract BaseViewHolder getViewHolder(View itemView, int viewType);

    /**
     * 添加一个数据对象
     *
     * @param o
     */
    protected void addOne(Object o) {
        data.add(o);
    }

    /**
     * 添加多条数据
     *
     * @param data
     */
    protected void addAll(List<?> data) {
        this.data.addAll(data);
    }

    /**
     * 获取数据总数
     *
     * @return
     */
    protected int getCount() {
        return data.size();
    }

    /**
     * 删除所有的数据
     */
    protected void clearAllData() {
        mGeneralAdapter.clearData();
    }

    protected void notifyDataChange() {
        // Ends the pull-to-refresh animation before redrawing, so the header closes even when a
        // refresh brings no new rows.
        recyclerView.mPtrFrameLayout.refreshComplete();
        mGeneralAdapter.notifyDataSetChanged();
    }

    /**
     * 插入一个数据
     *
     * @param object
     * @param position
     */
    protected void insertOne(Object object, int position) {
        // The adapter is given this fragment's list together with the object and the index to
        // insert at.
        mGeneralAdapter.insert(data, object, position);
    }

    /**
     * 删除一个数据
     *
     * @param position
     */
    protected void removeOne(int position) {
        mGeneralAdapter.remove(data, position);
    }

    protected void resetAdapter() {
        recyclerView.setAdapter(mGeneralAdapter);
    }

    public void setEnableSwipeRefresh(boolean isEnable) {
        // Disabling the pull frame turns off pull-to-refresh without touching load more.
        recyclerView.mPtrFrameLayout.setEnabled(isEnable);
    }
}
